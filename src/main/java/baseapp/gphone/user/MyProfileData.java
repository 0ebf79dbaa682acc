/*
 * Stores the user's own profile as a positional string array indexed by the constants. The no-arg
 * constructor makes LENGTH null slots, so getField returns null, not an empty string, until a
 * field is set.
 */
package baseapp.gphone.user;

public class MyProfileData {
	public static int GID = 0;
	public static int UID = 1;
	public static int AVATAR = 2;
	public static int DISPLAY = 3;
	public static int CREATE_TIME = 4;
	public static int LAST_LOGIN = 5;
	public static int EMAIL = 6;
	public static int LENGTH = 7;
	
	private String[] data_;
	
	public MyProfileData(String[] data) {
		data_ = data;
	}
	
	public MyProfileData() {
		data_ = new String[LENGTH];
	}
	
	public String getField(int field) {
		if (data_ == null || field >= data_.length) {
			return "";
		}
		else {
			return data_[field];
		}
	}
	
	public int setField(int field, String s) {
		if (data_ == null || field >= data_.length) {
			return -1;
		}
		else {
			data_[field] = s;
			return 0;
		}
	}
}
