/*
 * Holds app-wide constants and has no behavior. They cover screen stage numbers, server host and
 * ports, avatar and update file locations, refresh intervals, message and menu codes, game results
 * and emoticon button resource names. ChatList reads MAX_CHAT_RECORDS to cap its history, and a
 * change here reaches every reader at once.
 */
package baseapp.gphone.config;

/**
 * Base Class to hold value config
 * 
 */

public class BaseConfig 
{
	/**
	 * The leading zero makes 01 to 07 octal literals in Java. Each still equals its decimal digit,
	 * but a value such as 08 or 09 would not compile when written this way.
	 */
	public final static int STAGE_LOGIN								=	01;
	public final static int STAGE_REGISTER							=	04;
	public final static int STAGE_GAME								=	03;
	public final static int STAGE_FRIEND_LIST						=	05;
	public final static int STAGE_GAME_CHAT							=	06;
	public final static int STAGE_RESULT							=	07;
	/**
	 * Stage numbers are all distinct but not declared in numeric order. The values 2, 13, 14, 21
	 * and 22 are not taken.
	 */
	public final static int STAGE_PROFILE_GAME_STATS				=	8;	
	public final static int STAGE_PROFILE_FUNCTION					=   9;
	public final static int STAGE_ABOUT								=	10;
	public final static int STAGE_ONLINE_PLAYER_LIST				=	11;
	public final static int STAGE_GAME_LOBBY						=	12;
	public final static int STAGE_AVATAR_PICKER						=	23;
	public final static int STAGE_BLACKLIST							=	24;
	public final static int STAGE_LEADERBOARD						=	15;
	public final static int STAGE_NEW_MAIL							=	20;
	public final static int STAGE_CHAT_ROOM							=	25;
	public final static int STAGE_CHAT_ROOM_LIST					=	16;
	public final static int STAGE_MAIL_LIST							=	19;
	public final static int STAGE_PRIVATE_CHAT_CONTENT				=   17;
	public final static int STAGE_PRIVATE_CHAT_LIST					=   18;
	
	/**
	 * One host name serves both the info and the game server, and only the two port numbers below
	 * tell them apart.
	 */
	public final static String  SERVER_URL =				"game-server.example";
	public final static int		INFO_SERVER_PORT =			13345;
	public final static int		GAME_SERVER_PORT =			13346;
	/**
	 * Avatar location prefix, paired with USER_AVATAR_POSTFIX as the matching file suffix.
	 */
	public final static String 	USER_AVATAR_URL	=			"http://files.example/app/user_avatar/";
	public final static String 	USER_AVATAR_POSTFIX =		".png";
	public final static int 	USER_AVATAR_WIDTH =			60;
	public final static int		MAX_AVA_COUNT	=			1000;
	public final static String 	AVATAR_SERVER_UPLOAD =		"http://files.example/app/upload.php";
	/**
	 * The room list interval of 5000 is one sixth of the 30000 used for friends, blacklist and
	 * online players. It is also half the chat room list's 10000.
	 */
	public final static int		UPDATE_FRIENDS_STATUS_TIMER =	30000;
	public final static int		UPDATE_BLACKLIST_TIMER =	30000;
	public final static int		UPDATE_ONLINE_PLAYER_TIMER= 30000;
	public final static int		UPDATE_ROOM_LIST_TIMER=		5000;
	public final static int		UPDATE_CHAT_ROOM_LIST_TIMER =	10000;
	public final static int		CHAT_INTERVAL_SEC=			5;
	/**
	 * ChatList.addChat removes the oldest record once the list already holds this many, so the
	 * list never exceeds 25. Adding a 26th record drops record 0 first, which leaves 25.
	 */
	public final static int		MAX_CHAT_RECORDS=			25;
	/**
	 * Every code from here through START_PRACTICE has a different value, so no two of them compare
	 * equal.
	 */
	public final static int		POKE_TIMER_UPDATE=			39232;
	public final static int		UPDATE_GAME_RESTART_TIMER=	39281;
	public final static int		UPDATE_REBIND=				39280;
	
	public final static int		GAMEPLAY_CHECK =			39248;
	public final static int		DOING_AI_MOVE =				39253;
	public final static int		DONE_AI_MOVE =				39264;
	
	
	/**
	 * Menu item ids are unique among themselves. The ids 10 to 15 are not used.
	 */
	public final static int		MENU_ROOM=					1;
	public final static int		MENU_PRIVATE_CHAT=			2;		
	public final static int		MENU_MAIL=					3;
	public final static int		MENU_MORE_GAME=				4;
	public final static int		MENU_HELP=					5;
	public final static int		MENU_DONATE=				6;
	public final static int		MENU_GAME_OPP=				7;
	public final static int		MENU_GAME_ADD_FRIEND=		8;
	public final static int		MENU_GAME_LOBBY=			9;
	public final static int		MENU_GAME_HELP=				16;
	public final static int		MENU_BLOCK_PUBLIC_CHAT=		17;
	public final static int		MENU_GAME_SOUND=			18;
	public final static int		MENU_CHAT_ROOM=			    19;
	public final static int		MENU_GAME_PRACTICE=			20;
	
	public final static int		CLEAN_GAME_ROOM_LIST=		39317;
	public final static int 	CLEAN_ROOM_MEMBER_LIST = 	39316;
	public final static int 	CLEAN_FRIEND_LIST = 		39298;
	public final static int 	CLEAN_BLACK_LIST = 			65792;
	public final static int 	CLEAR_ONLINE_USER_LIST = 	39299;
	public final static int		CLEAN_CHAT_ROOM_LIST=		65829;
	
	//Show my Options menu
	public final static int		SHOW_MY_MENU =				65808;
	public final static int		SHOW_OPPO_MENU =			65813;
	public final static int		START_PRACTICE =			65814;			//practice button
	
	/**
	 * Update file location prefix, with DOWNLOAD_UPDATE_FILE_POSTFIX giving the .apk suffix of an
	 * Android package.
	 */
	public final static String DOWNLOAD_UPDATE_FILE_URL =		"http://files.example/app/bin/";
	public final static String DOWNLOAD_UPDATE_FILE_POSTFIX =	".apk";
	
	/**
	 * The result codes run QUIT 0, WIN 1, LOSE 2, TIE 3 and QUICK_WIN 4, though QUICK_WIN is
	 * declared first.
	 */
	public final static int QUICK_WIN = 4;
	public final static int QUIT = 0;
	public final static int WIN = 1;
	public final static int LOSE = 2;
	public final static int	TIE = 3;
	
	/**
	 * Holds 20 resource names. S_EMO_BUTTON_IDS below also holds 20, so any index from 0 to 19 is
	 * valid in both arrays.
	 */
	public final static  String [] EMO_BUTTON_IDS=				{
																	"btn_emo_smile",
																	"btn_emo_big_smile",
																	"btn_emo_xd",
																	"btn_emo_eye",
																	"btn_emo_crying",
																	"btn_emo_sweat",
																	"btn_emo_no",
																	"btn_emo_shock",
																	"btn_emo_suspicious",
																	"btn_emo_sleepy",
																	"btn_emo_teeth",
																	"btn_emo_dead",
																	"btn_emo_dontcare",
																	"btn_emo_want",
																	"btn_emo_love",
																	"btn_emo_dizzy",
																	"btn_emo_meow",
																	"btn_emo_wut",
																	"btn_emo_angry",
																	"btn_emo_omg",
																};
	
	/**
	 * Names run from btn_s1 to btn_s20, so index i holds the name ending in i + 1. For example,
	 * index 0 holds btn_s1.
	 */
	public final static  String [] S_EMO_BUTTON_IDS=				{
																	"btn_s1",
																	"btn_s2",
																	"btn_s3",
																	"btn_s4",
																	"btn_s5",
																	"btn_s6",
																	"btn_s7",
																	"btn_s8",
																	"btn_s9",
																	"btn_s10",
																	"btn_s11",
																	"btn_s12",
																	"btn_s13",
																	"btn_s14",
																	"btn_s15",
																	"btn_s16",
																	"btn_s17",
																	"btn_s18",
																	"btn_s19",
																	"btn_s20",
																};
}
