package baseapp.gphone.chat;

import baseapp.gphone.main.BaseApp;

import connect4.gphone.main.R;

/**
 * data class for chat room instance
 * 
 */
public class ChatRoom 
{
	/**
	 * State codes compared against the value parsed from the room data.
	 */
	public static final int RUNNING		=	12293;
	public static final int DELETING	=	12296;
	
	private boolean hasPW_;
	private String name_;
	private String pw_;
	private String id_;
	private String type_;
	private String maxPlayerNum_;
	private String currentPlayerNum_;
	private String display_;
	private int state_;
	
	/**
	 * constructor by string array
	 * @param data. 0: room name. 1: room id. 2: room type. 4: max player.
	 *         5: current player. 6: current player's host name. 7: has password? y: yes, n: no
	 *         8: state
	 */
	public ChatRoom(String[] data)
	{
		name_ = data[0];
		id_ = data[1];
		type_ = data[2];
		// An empty type falls back to the localized chat room label; a null type throws
		// NullPointerException.
		if (type_.equals(""))
		{
			type_ = BaseApp.getResString(R.string.chat_room);
		}
		maxPlayerNum_ = data[4];
		currentPlayerNum_ = data[5];
		display_ = data[6];
		// Any flag other than "y" or "n" leaves hasPW_ at its default of false.
		if (data[7].equals("y"))
		{
			hasPW_ = true;
		}
		else if (data[7].equals("n"))
		{
			hasPW_ = false;
		}
		
		// Throws NumberFormatException unless index 8 is an integer string.
		state_ = Integer.parseInt(data[8]);
	}
	
	/**
	 * whether this room has password to enter
	 * @return
	 */
	public boolean hasPW()
	{
		return hasPW_;
	}
	
	/**
	 * get room name
	 * @return
	 */
	public String getName()
	{
		return name_;
	}
	
	/**
	 * get room id
	 * @return
	 */
	public String getId()
	{
		return id_;
	}
	
	/**
	 * room type
	 * @return
	 */
	public String getType()
	{
		return type_;
	}
	
	/**
	 * password
	 * @return
	 */
	public String getPW()
	{
		// Nothing in this class assigns pw_, so this returns null.
		return pw_;
	}
	
	/**
	 * current player number
	 * @return
	 */
	public String getCurrentPlayerNumber()
	{
		return currentPlayerNum_;
	}
	
	/**
	 * max player number
	 * @return
	 */
	public String getMaxPlayerNumber()
	{
		return maxPlayerNum_;
	}
	
	/**
	 * set host
	 * @param host
	 */
	public void setHost(String host)
	{
		display_ = host;
	}
	
	/**
	 * get room host display name
	 * @return
	 */
	public String getHost()
	{
		return display_;
	}
	
	/**
	 * set room state
	 * @param state
	 */
	public void setState(int state)
	{
		state_ = state;
	}
	
	/**
	 * get room state
	 * @return
	 */
	public int getState()
	{
		return state_;
	}
}
