/*
 * Holds one game's statistics as a positional string array indexed by the constants. With no
 * array, or an index at or past its end, getField returns an empty string and setField returns -1.
 */
package baseapp.gphone.user;

public class GameStatsData {
	public static int GID = 0;
	public static int GAME = 1;
	public static int UID = 2;
	public static int COUNT = 3;
	public static int WIN = 4;
	public static int LOSE = 5;
	public static int TIE = 6;
	public static int QUIT = 7;
	public static int DC = 8;
	public static int LEVEL = 9;
	public static int SCORE_TO_NEXT = 10;
	public static int SCORE_TOTAL_NEXT = 11;
	public static int RANK = 12;
	public static int LAST_RANK = 13;
	public static int LENGTH = 14;
	
	private String[] data_;
	
	public GameStatsData(String[] data) {
		data_ = data;
	}
	
	/**
	 * No setter replaces the null array, so such an object always reads empty.
	 */
	public GameStatsData() {
		data_ = null;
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
