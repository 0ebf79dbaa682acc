package baseapp.gphone.chat;

/**
 * Class to parse mail data
 * 
 */
public class MailToClient 
{
	public static final int	ID =			0;
	public static final int FROM_ID	=		1;
	public static final int FROM_DISPLAY_NAME =	2;
	public static final int FROM_AVATAR	=	3;
	public static final int TITLE =			4;
	public static final int CREATE_TIME =	5;
	public static final int STATE =			6;
	public static final int CONTENT =		7;
	
	/**
	 * Values compared against the STATE field, which is a string, not an int.
	 */
	public static final String READ =		"2";
	public static final String UNREAD =		"1";
	
	/**
	 * One past CONTENT; the no-argument constructor sizes its array from it.
	 */
	public static final int LENGTH =		8;
	
	private String[] data_;

	public MailToClient(String[]input)
	{
		data_ = input;
	}
	
	public MailToClient()
	{	
		data_ = new String[LENGTH];
	}

	/**
	 * get field value
	 * @param index field index
	 * @return
	 */
	public String getField(int index) 
	{
		// Negative indexes are not checked and throw.
		if (data_ == null || index >= data_.length)
		{
			return "";
		}
		return data_[index];
	}
	
	/**
	 * set field value 
	 * @param index field index
	 * @param input value
	 * @return
	 */
	public int setField(int index, String input) 
	{
		// -1 signals nothing was stored, 0 success.
		if (data_ == null || index >= data_.length)
		{
			return -1;
		}
		data_[index] = input; 
		return 0;
	}

	/**
	 * get string array
	 * @return
	 */
	public String[] getStrings()
	{
		// Returns the live array, not a copy, so changes to it change this object.
		return data_;
	}
}
