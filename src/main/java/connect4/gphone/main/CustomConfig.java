/*
 * Fixed settings for the Connect4 client: the game's name and id, timeouts, in-game timer lengths,
 * the package name, and the background drawable for each kind of chat bar, list row, console bar
 * and dialog. Other classes read these public static final fields directly. The String and int
 * literals are compile-time constants, so Java copies their values into each class that uses them,
 * and those classes must be recompiled when a value changes.
 */
package connect4.gphone.main;

/**
 * @file	: CustomConfig.java
 * @brief	: 確定組件開發使用的素材、格式、內容等設定
 */

public class CustomConfig
{
	//	共通配置：
	public static final String GAME_NAME = "Connect4";	//	遊戲中文名（用於顯示）或者英文名（用於非顯示用途，通常都用英文）
	/**
	 * The id is the String "5", not an int, so any code that needs it as a number has to parse it.
	 */
	public static final String GAME_ID = "5";			//	遊戲的ID
	/**
	 * These two timeouts are in seconds, but GAMEPLAY_TIMER is in milliseconds, so comparing them
	 * needs a factor of 1000: 15 s is 15000 ms.
	 */
	public static final int	   RESTART_TIME_OUT = 15;	//	最長等待對手接受再來一次的時間（單位：秒）
	public static final int 	POKE_TIME_OUT = 20;		//	最長等待對手接受戳戳的時間（單位：秒）
	public static final int 	MAX_AVA_ID = 101;
	/**
	 * Index 0 holds 29000 ms (29 s) and index 1 holds 59000 ms (59 s).
	 */
	public static final int[] GAMEPLAY_TIMER = {29000, 59000};				//	設定此遊戲的遊戲中計時器（單位：毫秒）
	
	//	本組件設定：
	public static final String PACKAGE_NAME = "connect4.gphone.main";		//	本包名
	public static final String BUILD_DATE = "2011-06-02";				//	輸出日期
	
	//	背景素材 Single-Line：
	public static final int BG_SINGLE_CHAT_BOSS = R.drawable.chat_bar_officer;
	/**
	 * BOSS, OFFICER and POWER_OFFICER chat bars all use chat_bar_officer, and all five online-user
	 * rows use dialog_bar_blue; each is a separate field, so repointing one changes only that
	 * role.
	 */
	public static final int BG_SINGLE_CHAT_OFFICER = R.drawable.chat_bar_officer;
	public static final int BG_SINGLE_CHAT_POWER_OFFICER = R.drawable.chat_bar_officer;
	public static final int BG_SINGLE_CHAT_USER = R.drawable.chat_bar_user;
	public static final int BG_SINGLE_CHAT_VIP = R.drawable.chat_bar_vip;
	
	public static final int BG_SINGLE_USER_ONLINE_BOSS = R.drawable.dialog_bar_blue;
	public static final int BG_SINGLE_USER_ONLINE_OFFICER = R.drawable.dialog_bar_blue;
	public static final int BG_SINGLE_USER_ONLINE_POWER_OFFICER = R.drawable.dialog_bar_blue;
	public static final int BG_SINGLE_USER_ONLINE_USER = R.drawable.dialog_bar_blue;
	public static final int BG_SINGLE_USER_ONLINE_VIP = R.drawable.dialog_bar_blue;
	
	public static final int BG_SINGLE_USER_OFFLINE = R.drawable.dialog_bar_grey;
	
	public static final int BG_SINGLE_ROOM_AVAILABLE = R.drawable.dialog_bar_blue;
	public static final int BG_SINGLE_ROOM_FULL = R.drawable.dialog_bar_grey;
	public static final int BG_SINGLE_ROOM_HIGHLIGHT = R.drawable.dialog_bar_yellow;
	
	public static final int BG_SINGLE_RANK_ME = R.drawable.dialog_bar_blue;
	public static final int BG_SINGLE_RANK_OTHER = R.drawable.dialog_bar_yellow;
	
	public static final int BG_SINGLE_EMAIL_UNREAD = R.drawable.dialog_bar_blue;
	public static final int BG_SINGLE_EMAIL_READ = R.drawable.dialog_bar_grey;
	
	public static final int BG_SINGLE_GAME_STATS_ME = R.drawable.dialog_bar_blue;
	public static final int BG_SINGLE_GAME_STATS_OTHER = R.drawable.dialog_bar_blue;
	
	public static final int BG_SINGLE_FUNCTION = R.drawable.dialog_bar_blue;
	
	public static final int BG_SINGLE_CONSOLE = R.drawable.console_bar_blue;
	
	public static final int BG_DIALOG = R.drawable.dialog_bar_blue;
	
}
