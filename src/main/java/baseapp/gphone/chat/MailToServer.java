package baseapp.gphone.chat;

/**
 * Class to parse mail data
 * 
 */
public class MailToServer
{
	public static final int TO_UID			=	0;
	public static final int TITLE			=	1;
	public static final int CONTENT			=	2;
	
	/**
	 * One past CONTENT; sizes the array made by the no-argument constructor.
	 */
	public static final int LENGTH			=	3;
	
	private String[] data_;

	public MailToServer(String[]input)
	{
		data_ = input;
	}
	
	public MailToServer()
	{	
		data_ = new String[LENGTH];
	}

	/**
	 * get field
	 * @param index
	 * @return
	 */
	public String getField(int index) 
	{
		// An out-of-range or null array gives an empty string; negative indexes throw.
		if (data_ == null || index >= data_.length)
		{
			return "";
		}
		return data_[index];
	}
	
	/**
	 * set field value
	 * @param index field index
	 * @param input
	 * @return
	 */
	public int setField(int index, String input) 
	{
		// -1 when nothing was stored, 0 on success.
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
		return data_;
	}
}
