package baseapp.gphone.chat;

import java.util.LinkedList;

import baseapp.gphone.config.BaseConfig;

/**
 * Container class for the list of chat records
 * 
 */
public class ChatList 
{
	LinkedList<ChatDataToClient> chats_;
	
	public ChatList()
	{
		chats_ = new LinkedList<ChatDataToClient>();
	}
	
	/**
	 * return number of chat records
	 * @return
	 */
	public int getSize()
	{
		if (chats_ == null)
		{
			return 0;
		}
		synchronized(chats_)
		{
			return chats_.size();
		}
	}
	
	/**
	 * add a new chat data to the list
	 * @param new_chat
	 */
	public void addChat(ChatDataToClient new_chat)
	{
		// The check and both list changes stay under one lock so the cap cannot be passed by two
		// concurrent adds.
		synchronized(chats_)
		{
			// Keeps at most MAX_CHAT_RECORDS entries by dropping the oldest; with 25 stored, the
			// 26th add removes the first.
			if (chats_.size() >= BaseConfig.MAX_CHAT_RECORDS)
			{
				chats_.removeFirst();
			}
			chats_.add(new_chat);
		}
	}
	
	/**
	 * clear records
	 */
	public void clear()
	{
		synchronized(chats_)
		{
			chats_.clear();
		}
	}
	
	/**
	 * get the chatdata
	 * @param id
	 * @return
	 */
	public ChatDataToClient get(int id)
	{
		if (id < 0)
		{
			return null;
		}
		// The size check and the read share one lock, so a concurrent removal cannot shift or
		// shrink the list between the two.
		synchronized(chats_)
		{
			if (id >= getSize())
			{
				return null;
			}
			return chats_.get(id);
		}
	}
}
