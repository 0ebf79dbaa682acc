/*
 * Keeps level, progress, cash and power values as strings at the constant indexes. Out-of-range
 * reads give an empty string and writes return -1; no-arg slots read null until set.
 */
package baseapp.gphone.user;

public class MyProfileValueData {
	public static int POP_LEVEL = 0;
	public static int POP_TO_NEXT = 1;
	public static int POP_TOTAL_NEXT = 2;
	public static int CASH = 3;
	public static int POWER = 4;
	public static int LENGTH = 5;
	
	private String[] data_;
	
	public MyProfileValueData(String[] data) {
		data_ = data;
	}
	
	public MyProfileValueData() {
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
