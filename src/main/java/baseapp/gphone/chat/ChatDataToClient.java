/*
 * Wraps a String array as one chat record for the client, with FROM_UID through TO_UID naming
 * slots 0 to 8 and LENGTH sizing a fresh array. Instance accessors use the held array and the
 * static twins apply the same bounds rule to any array.
 */
package baseapp.gphone.chat;

/**
 * Class to parse chat data
 * 
 */
public class ChatDataToClient
{
	public static final int FROM_UID			= 0;
	public static final int CONTENT				= 1;
	public static final int DISPLAY				= 2;
	public static final int AVATAR				= 3;
	public static final int GAME				= 4;
	public static final int POP					= 5;
	public static final int COIN				= 6;
	public static final int POWER				= 7;
	public static final int TO_UID				= 8;
	
	public static final int LENGTH				= 9;
	
	private String[] data_;

	public ChatDataToClient(String[]input)
	{
		data_ = input;
	}
	
	public ChatDataToClient()
	{	
		data_ = new String[LENGTH];
	}

	public String getField(int index) 
	{
		// Only null and the upper bound are checked. Index 9 on a 9-slot array gives "", but a
		// negative index throws, and an unset slot returns null.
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
