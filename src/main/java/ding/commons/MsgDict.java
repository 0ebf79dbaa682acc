/*
 * Names the int message-type codes, the kind of value Msg takes as its type, grouped by feature:
 * connection and login, moves, match start and end, score and cash, friends and blacklist, mail,
 * ranking, items, rooms, chat and system control. By their comments, C_ names are client requests
 * and S_ names are server replies or notices. A request and its reply usually sit at adjacent
 * values, but the gap and which one is higher vary between groups. Every field is a compile-time
 * constant, so Java inlines the values into any class that uses them, and those classes need
 * recompiling after a value changes.
 */
package ding.commons;

/* 功能說明：信息類型詞典----實現信息名稱映射到指定類型編號
 */

public class MsgDict {

	
	//系統相關輸入信息
		//	連接信息
		public static final int C_CONNECT_TO_SERVER			=	1280;	//	進行遊戲時連接至遊戲伺服器（publickey）
		/**
		 * The connect, disconnect and authentication codes, plus C_AUTHENTICATION_USER_INFO, are
		 * all multiples of 256. For example, 1280 = 5×256, 1024 = 4×256 and 1792 = 7×256.
		 */
		public static final int C_DISCONNECT_FROM_SERVER	=	256;	//	從遊戲伺服器中主動離線（logout）
		
		//	連接服務器之間的連接確認信息
		public static final int C_SERVER_INFO				=	4353;	//	客戶端請求伺服器系統信息
		
		//	登陸或者登出
		public static final int S_AUTHENTICATION_PASSED		=	1792;	//	當客戶端向服務器請求連接的時候服務器的返回值
		public static final int S_AUTHENTICATION_FAILED		=	1024;	//	客戶端試圖連接server的時候發生錯誤
		
		//	直接連接客戶端信息，也就是S類型的系統控制信息
		public static final int S_CONNECT_TO_CLIENT			=	512;	//	連接客戶端（ok click）
		public static final int S_DISCONNECT_FROM_CLIENT	=	768;	//	從客戶端斷開連接
		
		//	私聊通報:
		public static final int	S_WHISPER_CHAT_INFO			=	2819;	//	私聊信息通報
		
	//用於遊戲練習的信息
		public static final int C_MOVE						=	8194;	//	移動輸入通報
		/**
		 * Move and turn codes sit just above 8192: C_MOVE is 8192+2, C_NEXT 8192+9 and C_SIGN_UP
		 * 8192+16. Their S_ counterparts (8196, 8197, 8210) are not at a fixed offset from the
		 * requests.
		 */
		public static final int C_NEXT						=	8201;	//	移動結束：客戶端通報換手
		public static final int C_SIGN_UP					=	8208;	//	註冊信息輸入通報
	
	//遊戲部分服務器信息
		//	動作判定：
		public static final int S_MOVE						=	8196;	//	移動過程：
		public static final int S_SIGN_UP					=	8210;	//	註冊過程：
		//	換手提示：
		public static final int S_NEXT						=	8197;	//	移動結束：換用戶時發送
		/**
		 * S_NONE (131073) and S_TIE (131074) are S_STAY (65536×2 = 131072) plus 1 and plus 2, so
		 * they fall in that high block, not the 8192 game range.
		 */
		public static final int	S_NONE						=	131073;	//	遊戲過程中其他無效（容錯）信息彈出
		
	// 開始機制：
		public static final int	S_START_GAME				=	4096;	//	開始遊戲
	
	//遊戲結束機制
		public static final int C_END_MATCH					=	4102;	//	結束比賽信息
		/**
		 * Match-end codes sit just above S_START_GAME (4096): 4102/4103 for ending and 4106/4107
		 * for waiting. The leave-room codes take 4097 to 4100. S_WAIT_FOR_END is declared much
		 * further down.
		 */
		public static final int S_END_MATCH					=	4103;	//	服務器通報結束比賽，通報贏者、輸者或平手
		public static final int	S_TIE						=	131074;	//	對戰結束：平手
		public static final int C_WAIT_FOR_END				=	4106;	//	客戶端等待對戰結束
	
	//遊戲之間的變數交換過程
		public static final int C_CHANGE_SCORE				=	4454;	//	客戶端請求增加積分的時候的通訊信息
		/**
		 * In the score and cash pairs the client code is one above the server code (4454 vs 4453,
		 * 4456 vs 4455). This is the reverse of the friend, blacklist and mail pairs, where the
		 * server code is one higher.
		 */
		public static final int S_CHANGE_SCORE				=	4453;	//	服務器通報通知*積分*信息變化時的信息
		/**
		 * At 2369 this sits beside S_CHANGE_POP_LEVEL (2368), not near the 4453 score codes.
		 */
		public static final int	S_CHANGE_SCORE_LEVEL		=	2369;	//	如果得分提升到一定程度服務器會通知用戶升級
		
		public static final int C_CHANGE_CASH				=	4456;	//	客戶端提交修改用戶派彩的信息
		public static final int S_CHANGE_CASH				=	4455;	//	服務器通報通知*派彩*信息變化時的信息
		
	//為連接遊戲服務器的具體信息指定信息類型
		public static final int C_CONNECTION_ERROR_INFO_SERVER	=	80;		//	連接至信息伺服器的時候出錯
		/**
		 * 80 and 81 are the only codes in this dictionary below 256.
		 */
		public static final int C_CONNECTION_ERROR_GAME_SERVER	=	81;		//	連接至遊戲伺服器的時候出錯
	
	//用戶操作動作(C)
		//	已經連接上server的socket的用戶信息登錄（ok click）:
		public static final int C_AUTHENTICATION_USER_INFO	=	1536;	//	認證用戶信息，在遊戲裡該用戶連接至遊戲伺服器
		
		//	加好友，並同時更新本地好朋友列表
		public static final int C_ADD_FRIEND				=	4435;	//	添加好友通報，請求添加某人為朋友的時候的通報
		public static final int S_ADD_FRIEND				=	4436;	//	服務器同意添加好友的時候的通報信息
		public static final int C_UPDATE_FRIEND_LIST		=	4428;	//	請求從伺服器端更新好友列表，請求更新好友列表（ok click）
		public static final int S_UPDATE_FRIEND_LIST		=	4429;	//	服務器端返回好友列表（ok click）
		
		//	移除好友
		public static final int C_REMOVE_FRIEND				=	4432;	//	移除好友信息，請求移除列表中指名朋友時的通報
		public static final int S_REMOVE_FRIEND				=	4433;	//	服務器同意移除好友之後的通報
		
		// 	黑名單更新(從伺服器獲得最新的黑名單資訊，並更新本地的黑名單資料庫)
		public static final int C_UPDATE_BLACK_LIST			=	4430;	//	請求更新黑名單請求
		public static final int S_UPDATE_BLACK_LIST			=	4431;	//	服務器反饋要求
		
		//	加黑名單通報
		public static final int C_ADD_BLACKLIST				=	4439;	//	添加一條新的黑名單信息
		public static final int S_ADD_BLACKLIST				=	4440;	//	服務器同意添加信息
		
		//	去黑名單通報
		public static final int C_REMOVE_BLACKLIST			=	4437;	//	客戶端請求移除黑名單指定用戶信息
		public static final int S_REMOVE_BLACKLIST			=	4438;	//	客戶端移除對該用戶的黑名單中的信息通報
		
		//	讀取指定的新郵件
		public static final int C_GET_MAILS					=	4441;	//	向伺服器請求可以提供的郵件的列表
		public static final int S_GET_MAILS					=	4442;	//	伺服器傳送郵件列表
		
		public static final int C_GET_MAIL_CONTENT			=	4443;	//	向伺服器請求特定郵件內容
		public static final int S_GET_MAIL_CONTENT			=	4444;	//	伺服器傳送指定郵件內容
	
		//	加新郵件到郵件伺服器中
		public static final int C_ADD_MAIL					=	4445;	//	客戶端添加一封新的郵件
		public static final int S_ADD_MAIL					=	4446;	//	服務器同意的後果：提交給客戶端
		
		public static final int C_REMOVE_MAIL				=	4447;	//	從伺服器中刪除一封信
		public static final int S_REMOVE_MAIL				=	4448;	//	伺服器處理郵件刪除，並把id提交給client
		
		//	郵件push信息
		public static final int S_PUSH_MAIL					=	4450;	//	服務器單方面推送給客戶端一封郵件
		
		//	社交行為信息
			//	排名相關請求彈出介面：
		public static final int C_GET_USER_RANK				=	4400;	//	獲取用戶排名列表請求
		public static final int S_GET_USER_RANK				=	4401;	//	服務器返回本玩家在其游戏所有玩家中的排名
		public static final int S_GET_ONE_USER_RANK			=	4402;	//	服務器返回其游戏所有玩家中排名的信息
			//	戳戳：
		public static final int C_POKE				=	4462;	//	客戶端發送戳戳
		/**
		 * Poke also puts the client first: C_POKE 4462 is one above S_POKE 4461. The prompt pair
		 * goes the other way, with S_ACTIVE at 4464 and C_ACTIVE at 4465.
		 */
		public static final int S_POKE				=	4461;	//	服務器通報戳戳
		public static final int S_ACTIVE			=	4464;	//	服務器發送提示
		public static final int	C_ACTIVE			=	4465;	//	用戶點到提示
			//	改密碼：
		public static final int C_CHANGE_PASSWORD	=	4457;	//	用戶請求修改密碼
		public static final int S_CHANGE_PASSWORD	=	4458;	//	伺服器同意用戶修改密碼
		
		public static final int C_GET_ALL_MAIL_HEAD=	4534;	//	請求顯示所有的郵件
		public static final int S_GET_ALL_MAIL_HEAD=	4535;	//	伺服器顯示所有的郵件
		public static final int C_GET_UNREAD_MAIL_HEAD=	4532;	//	請求顯示所有未讀的郵件
		public static final int S_GET_UNREAD_MAIL_HEAD=4533;	//	伺服器顯示所有未讀的郵件
		public static final int C_REMOVE_ALL_MAIL			=	4530;	//	從伺服器中刪除所有信
		public static final int S_REMOVE_ALL_MAIL			=	4530;	//	從伺服器中刪除所有信
		
		//	修改名稱
		public static final int C_CHANGE_NAME		=	4549;	//	用戶請求修改姓名
		public static final int S_CHANGE_NAME		=	4550;	//	服務器同意修改姓名
		
		//	修改人氣/通知服務器增加人氣點
		public static final int C_CHANGE_POPULARITY	=	4544;	//	用戶通知伺服器其已經收到小禮物，請伺服器修改用戶的人氣
		public static final int S_CHANGE_POPULARITY	=	4547;	//	伺服器告訴用戶其得到了人氣
		
			//	虛擬道具
		public static final int C_USE_ITEM			=	4485;	//	用戶在道具區使用道具
		public static final int S_USE_ITEM			=	4486;	//	伺服器告知用戶出現動畫
		
		public static final int C_USE_EMO			=	4488;	//	用戶在表情區使用表情
		public static final int S_USE_EMO			=	4489;	//	伺服器告知用戶出現動畫
		
		/**
		 * One declaration defines both C_USE_ITEM_CONFIRM (4540) and S_USE_ITEM_CONFIRM (4541),
		 * and the trailing comment covers the pair.
		 */
		public static final int C_USE_ITEM_CONFIRM	=	4540
		,  S_USE_ITEM_CONFIRM	=	4541;	//	確認accept
	
	//用戶操作動作(S)	
		//	在線用戶列表
		public static final int C_GET_ONLINE_USER_LIST		=	2320;	//	請求在線用戶人員列表
		/**
		 * The list codes lie in the 2304 (9×256) block: online users 2320, game rooms 2336, chat
		 * rooms 2340. Each reply is its request plus one.
		 */
		public static final int S_GET_ONLINE_USER_LIST		=	2321;	//	取得詳細在線用戶人員列表
		
		//	遊戲房間列表請求
		public static final int C_GET_GAME_ROOM_LIST	=	2336;	//	請求遊戲房間列表
		public static final int S_GET_GAME_ROOM_LIST	=	2337;	//	返回遊戲房間列表
		
		public static final int C_GET_CHAT_ROOM_LIST	=	2340;	//	請求聊天房間列表
		public static final int S_GET_CHAT_ROOM_LIST	=	2341;	//	返回聊天房間列表
		
		//	請求查看某玩家的資料信息
		public static final int	S_VIEW_OTHER_USER_INFO		=	2352;	//	點選其他用戶後的彈出資訊，內容包括公開資料和可以選擇友人分享私人資料
		
		//	人氣等級
		public static final int S_CHANGE_POP_LEVEL		=	2368;	//	服務器通報人氣等級變化
		
		//	請求系統通知以及管理員通報（補充的時候用）
		public static final int S_CONSOLE_INFO			=	4416;	//	系統通報信息
	
		//	房間
		public static final int C_CREATE_GAME_ROOM		=	4128;	//	客戶端發送一個請求要求伺服器新增一個遊戲房間
		/**
		 * Room pairs are one apart with the server code higher: create game 4128/4129, create chat
		 * 4131/4132, join 4133/4134 and 4135/4136, auto-join 4137/4138.
		 */
		public static final int S_CREATE_GAME_ROOM		=	4129;	//	遊戲房間新增完成後，通知客戶端房間已經創建成功
		
		public static final int C_CREATE_CHAT_ROOM		=	4131;	//	客戶端新增了聊天房間
		public static final int S_CREATE_CHAT_ROOM		=	4132;	//	聊天房間新增成功
		
		public static final int C_JOIN_GAME_ROOM		=	4133;	//	客戶端請求加入遊戲房間，附帶房間ID
		public static final int S_JOIN_GAME_ROOM		=	4134;	//	遊戲房間加入成功
		
		public static final int C_JOIN_CHAT_ROOM		=	4135;	//	客戶端請求加入一個聊天房間
		public static final int S_JOIN_CHAT_ROOM		=	4136;	//	聊天房間加入成功
		
		public static final int C_LEAVE_GAME_ROOM		=	4097;	//	客戶端要求離開遊戲房間
		public static final int S_LEAVE_GAME_ROOM		=	4098;	//	遊戲房間離開成功
		
		public static final int C_LEAVE_CHAT_ROOM		=	4099;	//	客戶端要求離開聊天房間
		public static final int S_LEAVE_CHAT_ROOM		=	4100;	//	聊天房間離開成功
		
		//	自動進入遊戲
		public static final int C_AUTO_JOIN_GAME_ROOM	=	4137;	//	速開請求
		public static final int S_AUTO_JOIN_GAME_ROOM	=	4138;	//	速開完成
		
		//	Ready 與 Back
		public static final int C_SET_READY				=	4144;	//	進入遊戲前的準備
		public static final int S_SET_READY				=	4145;	//	伺服器確認準備
		public static final int C_SET_AWAY				=	4146;	//	客戶端要求暫時離開一下
		public static final int S_SET_AWAY				=	4147;	//	伺服器確認暫時離開
		public static final int C_SET_BACK				=	4148;	//	客戶端要求暫時回來
		public static final int S_SET_BACK				=	4149;	//	伺服器確認回來
		
		//	房間邀請訊息
		public static final int	C_REQUEST_QUICK_GAME	=	3072;	//	快速遊戲請求
		/**
		 * Invitation and game-list requests are multiples of 256, from 3072 (12×256) to 3840
		 * (15×256). Their replies are the request plus 3, not plus 1: 3072 gives 3075 and 3840
		 * gives 3843.
		 */
		public static final int	S_REQUEST_QUICK_GAME	=	3075;	//	快速遊戲請求
		
		public static final int	C_REQUEST_REMATCH		=	3584;	//	再來一局的的請求
		
		public static final int	C_REQUEST_ADV_GAME		=	3328;	//	挑戰請求
		
		public static final int C_UPDATE_GAME_LIST		=	3840;	//	更新遊戲列表
		public static final int S_UPDATE_GAME_LIST		=	3843;	//	更新遊戲列表完成
		
		//	用戶平面圖像（ok）
		public static final int C_FLAG_AVATAR			=	12320;	//	上傳使用者平面圖像
		/**
		 * Avatar, referrer and email codes lie just above 12288 (3×4096), each reply one above its
		 * request, e.g. 12320/12321 and 12325/12326.
		 */
		public static final int S_FLAG_AVATAR			=	12321;	//	告知使用者已經上傳於伺服器
		
		//	用戶不良圖像中需手動移除個圖像
		public static final int C_UNFLAG_AVATAR			=	12325;	//	上傳使用者手動移除不良平面圖像
		public static final int S_UNFLAG_AVATAR			=	12326;	//	告知使用者已經向伺服器為上傳使用者手動移除不良平面圖像
		
		//	請求取得第三視窗圖片
		public static final int C_UPDATE_GAME_VIEW1	=	12289;
		
		//	請求取得第二視窗圖片
		public static final int C_UPDATE_GAME_VIEW2		=	12291;
		
		//	發信給有資訊但因故無法顯示於RTVIEW上者
		public static final int C_UPDATE_GAME_VIEW3		=	12292;
		
		//	設定另一個人為引薦人
		public static final int C_SET_REFERRER			=	12304;
		//	設定另一個人為引薦人結果
		public static final int S_SET_REFERRER			=	12305;
		
		//	得到所有被本人引薦的人
		public static final int C_GET_USER_REFERRED_BY_ME=	12308;	//	請求被本人引薦的用戶
		public static final int S_GET_USER_REFERRED_BY_ME=	12309;	//	返回被本人引薦的用戶
		
		//	變更使用者email
		public static final int C_CHANGE_EMAIL			=	12312;
		public static final int S_CHANGE_EMAIL			=	12313;
		
	//系統控制(C)
		public static final int C_INCORRECT_SEND_ID		=	4528;	//	請求重新發送指定範圍的數據包
		/**
		 * The resend pairs are 4526/4527 for the last correct id and 4528/4529 for an incorrect
		 * one; the server code is the higher in both.
		 */
		public static final int C_LAST_CORRECT_SEND_ID	=	4526;	//	確認指定範圍數據包發送成功通報
		
		public static final int C_MUTE_PLAYER			=	4518;	//	屏蔽用戶
		public static final int C_SUSPEND_PLAYER		=	4520;	//	暫停用戶本次遊戲
		
		public static final int	C_RECOVER_ACCOUNT		=	4515;	//	客戶端通報欲恢復賬號
		public static final int	C_LINK_ACCOUNT			=	4512;	//	客戶端通報服務器需要連接兩個賬號
		/**
		 * Retrieve uses the 12288 block (12329, reply 12330), while link (4512/4513) and recover
		 * (4515/4516) sit near 4512.
		 */
		public static final int C_RETRIEVE_ACCOUNT		=	12329;	//	客戶端通報服務器取回身份驗證碼

		/**
		 * In-game chat (2564/2565), public chat (2560/2561) and broadcast (2562) share the 2560
		 * (10×256) block. Whisper uses the next block, 2816 (11×256), with replies at 2817 and
		 * 2819.
		 */
		public static final int C_INGAME_CHAT			=	2564;	//	遊戲中聊天
		
		public static final int C_REQUEST_DRAW			=	4421;	//	請求和棋
		
		public static final int C_BIND_COMMON_SOCKET	=	4501;	//	綁定共用socket
		public static final int C_GET_USER_MATCH_INFO	=	4498;	//	用ID請求用戶資料
		public static final int C_COMMON_SOCKET_FAILED	=	4505;	//	客戶端失敗通報
		public static final int C_UPDATE_GAME_BOARD		=	4506;	//	客戶端要求更新其他用戶的遊戲界面
		public static final int C_ROOM_INVITATION		=	4384;	//	客戶端進行房間邀請通報
		public static final int C_PUBLIC_CHAT			=	2560;	//	大廳中的公聊
		public static final int C_WHISPER_CHAT			=	2816;	//	密聊
		public static final int C_UPDATE_MY_FULL_PROFILE=	2060;	//	客戶端請求查看自身的所有信息
		public static final int C_UPDATE_USER_FULL_PROFILE=	2056;	//	客戶端請求查看用戶信息
		public static final int C_UPDATE_USER_AVATAR	=	2083;	//	客戶端請求更新用戶圖盤信息
		
	//系統控制(S)
		public static final int S_INCORRECT_SEND_ID		=	4529;	//	服務器通知客戶端某一段發送錯誤
		public static final int S_LAST_CORRECT_SEND_ID	=	4527;	//	服務器通知客戶端已正確發送至何段數據包
		
		public static final int S_LINK_ACCOUNT			=	4513;
		public static final int S_RECOVER_ACCOUNT		=	4516;
		public static final int S_RETRIEVE_ACCOUNT		=	12330;

		public static final int S_MUTE_PLAYER			=	4519;	//	屏蔽用戶
		public static final int S_SUSPEND_PLAYER		=	4521;	//	暫停用戶本次遊戲
		
		public static final int	S_DATA_CHANGE_ON_END_MATCH		=	4113;	//	對戰結束之後在服務器方面數據發生了哪些變化

		public static final int	S_GET_USER_MATCH_INFO			=	4499;
		public static final int	S_BIND_COMMON_SOCKET			=	4502;
		public static final int S_AI							=	69632;
		/**
		 * These names, S_AI (69632 = 65536+4096) and S_STAY, S_NONE, S_TIE are the only codes at
		 * or above 65536. The largest code below that is 12330.
		 */
		public static final int S_A								=	65536*1;
		public static final int S_B								=	65536*1+1;
		public static final int S_C								=	65536*1+2;
		/**
		 * S_A to S_H take 65536 plus 0 to 7, but they are not declared in value order: S_R (+5)
		 * appears before S_D (+3) and S_E (+4).
		 */
		public static final int S_R								=	65536*1+5;
		public static final int S_D								=	65536*1+3;
		public static final int S_E								=	65536*1+4;
		public static final int S_G								=	65536*1+6;
		public static final int S_H								=	65536*1+7;
		public static final int S_STAY							=	65536*2;	//	遊戲過程：
		public static final int S_TOAST_L						=	4523;
		/**
		 * The toast codes 4522 and 4523 follow straight after the mute (4518/4519) and suspend
		 * (4520/4521) pairs.
		 */
		public static final int S_TOAST_S						=	4522;
		public static final int S_WAIT_FOR_END					=	4107;

		public static final int S_SYSTEM_ALERT					=	4480;	//	系統提示信息（普通）
		
		public static final int S_ROOM_INVITATION				=	4387;	//	服務器通報房間邀請
		
		public static final int S_UPDATE_GAME_BOARD				=	4507;	//	伺服器通報更新遊戲界面
		
		public static final int S_REQUEST_DRAW					=	4422;	//	對局時要求與對手和棋
		
		public static final int S_GET_OPPONENT_INFO				=	4369;	//	服務器返回對手資料
		
		public static final int S_UPDATE_USER_AVATAR			=	2084;	//	服務器返回用戶圖盤信息
		
		public static final int S_UPDATE_MY_GAME_STATS			=	2067;	//	服務器返回自身戰績
		public static final int S_UPDATE_USER_GAME_STATS		=	2068;	//	服務器返回用戶戰績
		
		/**
		 * Profile and stats codes share the 2048 (8×256) block. Full user profile is 2056/2057,
		 * own full profile 2060/2061 and avatar 2083/2084; the profile and stats notices are at
		 * 2059, 2063, 2065, 2067 and 2068.
		 */
		public static final int S_UPDATE_MY_PROFILE				=	2063;	//	服務器返回自身資料
		public static final int S_UPDATE_MY_PROFILE_VALUES		=	2065;	//	服務器返回自身資料數值
		
		public static final int S_UPDATE_USER_PROFILE			=	2059;	//	服務器返回用戶資料
		public static final int S_UPDATE_USER_FULL_PROFILE		=	2057;	//	服務器返回用戶完整信息
		
		public static final int S_SERVER_INFO					=	4355;	//	伺服器系統信息
		
		public static final int S_UPDATE_MY_FULL_PROFILE		=	2061;	//	服務器更新客戶端自身完整信息
		
		/**
		 * A single statement declares four chat codes separated by commas, each with its own
		 * trailing comment. S_WHISPER_CHAT (2817) is one above C_WHISPER_CHAT (2816).
		 */
		public static final int	S_WHISPER_CHAT					=	2817,	//	用戶密語
		  
								S_PUBLIC_CHAT					=	2561,	//	服務器對公聊的通報的信息類型
		  
								S_BROADCAST_MESSAGE				=	2562,	//	平時廣播
								S_INGAME_CHAT					=	2565;	//	遊戲中聊天
	
}
