/*
 * Wraps a String array as a chat message bound for the server: CONTENT in slot 0, TO_UID in slot
 * 1, and LENGTH 2 sizing the array the no-argument constructor makes. Reads past the end give ""
 * and writes past it return -1, as in ChatDataToClient.
 */
package baseapp.gphone.chat;

/**
 * Class to parse chat data
 * 
 */
public class ChatDataToServer
{
	public static final int CONTENT			=	0;
	public static final int TO_UID			=	1;
	
	public static final int LENGTH			=	2;
	
	private String[] data_;

	public ChatDataToServer(String[]input)
	{
		data_ = input;
	}
	
	public ChatDataToServer()
	{	
		data_ = new String[LENGTH];
	}

	public String getField(int index) 
	{
		if (data_ == null || index >= data_.length)
		{
			return "";
		}
		return data_[index];
	}
	
	public int setField(int index, String input) 
	{
		if (data_ == null || index >= data_.length)
		{
			return -1;
		}
		data_[index] = input; 
		return 0;
	}
	
	public static String getField(String[] data, int index) 
	{
		if (data == null || index >= data.length)
		{
			return "";
		}
		return data[index];
	}
	
	public static int setField(String[] data, int index, String input) 
	{
		if (data == null || index >= data.length)
		{
			return -1;
		}
		data[index] = input; 
		return 0;
	}
	
	public String[] getStrings()
	{
		return data_;
	}
}
