/*
 * Holds a friend's fields in one positional string array indexed by the constants. A read from a
 * missing array or an index at or past its end gives an empty string; such a write returns -1,
 * otherwise 0.
 */
package baseapp.gphone.user;

public class FriendData {
	public static int GID = 0;
	public static int UID = 1;
	public static int AVATAR = 2;
	public static int DISPLAY = 3;
	public static int POP_LEVEL = 4;
	public static int CASH = 5;
	public static int POWER = 6;
	public static int GAME = 7;
	public static int LENGTH = 8;
	
	private String[] data_;
	
	public FriendData(String[] data) {
		data_ = data;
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
	
	public String[] getData() {
		return data_;
	}
	
	public void setData(String[] data) {
		data_ = data;
	}
	
	/**
	 * Shares this array rather than copying it; both classes use the same field order.
	 */
	public OnlineUserData toOnlineUserData() {
		OnlineUserData temp = new OnlineUserData();
		temp.setData(data_);
		return temp;
	}
}
