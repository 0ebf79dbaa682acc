package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import baseapp.gphone.game.AbstractGameView;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import connect4.gphone.main.R;
import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import baseapp.gphone.chat.ChatRoom;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.user.GameStatsData;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.UserFullProfileData;
import connect4.gphone.game.GameRoom;
import java.io.FileOutputStream;
import java.util.TimerTask;
import baseapp.gphone.config.BaseConfig;
import android.view.View.OnClickListener;
import android.widget.AdapterView.OnItemClickListener;
import baseapp.gphone.chat.MailToClient;
import com.mobclix.android.sdk.MobclixAdView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.KeyEvent;
import android.widget.Adapter;
import baseapp.gphone.chat.ChatDataToClient;
import baseapp.gphone.chat.ChatDataToServer;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import java.io.InputStream;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import baseapp.gphone.chat.ChatList;
import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import baseapp.gphone.game.ScoreBoard;
import ding.commons.MsgDict;

public class BaseApp extends Activity implements MobclixAdViewListener {
	/**
	 * This is the cap on concurrent avatar image downloads, and downloadImgTaskNumber_ counts the
	 * downloads in flight.
	 */
	protected static final int MAX_DOWNLOAD_IMG_TASK = 2;
	/**
	 * This static reference holds the most recently created activity, so that code without a
	 * Context can still reach it. It keeps that activity alive until another onCreate replaces it.
	 */
	protected static	Activity baseApp_;
	/**
	 * The set of Unicode blocks treated as Chinese or CJK text. The double-brace initializer makes
	 * an anonymous HashSet subclass that fills itself once when the class loads.
	 */
	protected static Set<Character.UnicodeBlock> chineseUnicodeBlocks = new HashSet<Character.UnicodeBlock>() {
		{
			add(Character.UnicodeBlock.CJK_COMPATIBILITY);
			add(Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS);
			add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS);
			add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);
			add(Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT);
			add(Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION);
			add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
			add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);
			add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B);
			add(Character.UnicodeBlock.KANGXI_RADICALS);
			add(Character.UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS);
		}
	};
	
	/**
	 * Receives every message after the switch below has handled it, so it must be set before the
	 * first message arrives.
	 */
	protected CustomMsgHandler customHandler_ = null;
	protected CustomViewHandler viewHandler_ = null;
	protected Handler handler_;

	/*
	 * A reference to game manager
	 */
	protected Manager manager_;

	protected MobclixMMABannerXLAdView mobclixAdView_;

    // ads
    protected View    adView_;
	protected AudioManager audio_;
	
	protected Vibrator vibrator_;
	
	protected AfkTimerThread afkTimerThread_;
	
	// Signs the user out after 30 idle checks of 30 seconds each
	private class AfkTimerThread extends Thread {
		private int count_;
		/**
		 * isRunning_ is volatile, so the loop sees a terminate() from another thread; it stops
		 * only after the current sleep of up to 30 seconds ends.
		 */
		private volatile boolean isRunning_;
		
		public void terminate() {
			isRunning_ = false;
		}
		
		public void run() {
			// isRunning_ is set inside run() rather than at construction, so a terminate() that
			// lands before the thread starts is overwritten and the thread runs anyway.
			isRunning_ = true;
			count_ = 0;
			while (isRunning_) {
				try {
					// A single pass can sleep less than 30 seconds when interrupted, but it still
					// counts as a tick because the interrupt is only logged and the loop goes on.
					sleep(30000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// count_ is read and changed under the thread's own monitor so that a reset() from
				// another thread cannot interleave with the check-and-increment.
				synchronized (this) {
					// Thirty 30-second ticks come to 900 seconds, so the sign-out fires after
					// about 15 idle minutes. Once count_ reaches 30 it is not reset here, so both
					// notifications repeat every tick until reset() or terminate() is called.
					if (count_>=30) {
						// The message text goes first, and then code 768 is sent with no payload;
						// both go through notifyHandler, which is called from this background
						// thread, not the UI thread.
						notifyHandler(MsgDict.S_TOAST_S,new String[]{getString(R.string.afk_sign_out)});
						notifyHandler(MsgDict.S_DISCONNECT_FROM_CLIENT,null);
					}
					else {
						++count_;
					}
				}
			}
		}
		
		/**
		 * Any sign of user activity should call this to restart the idle count; it does not
		 * restart a sign-out that has already been sent.
		 */
		public void reset() {
			synchronized (this) {
				count_ = 0;
			}
		}
	}	
	
	/**
	 * Serves avatars by numeric position as string ids, from "0" to "100", for the avatar picker
	 * gallery.
	 */
	protected class AvaGalleryAdapter extends BaseAdapter {
		protected Context mContext;
		
		public AvaGalleryAdapter(BaseApp context) {
			mContext = context;
		}
		
		@Override
		public int getCount() {
			// Fixed at 101, so positions 0 through 100 are the only avatar ids the picker can
			// show.
			return 101;
		}
		
		@Override
		public Object getItem(int position) {
			// The bitmap comes from getAvatarImageAsync, so the image it returns depends on that
			// call's caching and download state at the moment the view is built.
			return getAvatarImageAsync(String.valueOf(position));
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;
			// The layout is applied only to a newly created ImageView; a recycled convertView
			// gets the bitmap of its new position below.
			if (convertView == null) {
				i = new ImageView(mContext);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Every gallery cell is laid out at 110 by 60 pixels, and FIT_CENTER scales the
				// avatar into that box while keeping its aspect ratio.
				i.setLayoutParams(new Gallery.LayoutParams(110, 60));
			}
			else {
				i = (ImageView) convertView;
			}
			i.setImageBitmap((Bitmap) getItem(position));
			return i;
		}
	}
	
	//----------------
	// UI Data
	//----------------
    protected View mainView_;

    protected Hashtable<String, Bitmap> icons_;
	
    // Common use items
    protected String dispName_;
    protected String avatarId_;

	/*
	 * For automatically updating
	 */
	protected Timer updateGameRoomListTask_;
    protected Timer updateFriendStatusTask_;
    protected Timer updateBlackListStatusTask_;
    protected Timer updateChatRoomListTask_;
    protected Timer updateOnlineUserListTask_;

	/* Main Frame Top Bar */
	protected ImageView 			barAvatarIV_;
    protected TextView barDispNameTV_;
    protected Button barChatBtn_;
    protected Button barExitBtn_;
    protected Button barHelpBtn_;
    protected Button barMailBtn_;
    protected Button barRoomBtn_;
	/*
	 * Login View
	 */
	protected View loginView_;
    protected View loginButtonView_;
    protected Button loginBlogBtn_;
    protected Button loginContactBtn_;
    protected Button loginNewsBtn_;

	/*
	 * My Profile Data
	 */
	protected ImageView loginUserAvaIV_;
    protected TextView loginUserNameTV_;

	/*
	 * Help/About View
	 */
	protected View helpAboutView_;
    protected TextView mAboutTV;
    protected TextView mAbout2TV;
    protected Button mDonateBtn;
	
	/*
	 * Tab View
	 */
	protected View tabView_;

	/*
	 * Tab Components
	 */
	protected Button tabLobbyBtn_;
    protected Button tabChatBtn_;	
    protected Button tabFriendsBtn_;
    protected Button tabMoreBtn_;
    protected Button tabProfileBtn_;
    
    // Leaderboard View
    protected View leaderboardView_;
    protected ListView leaderboardLV_;
    protected TextView leaderboardTitleTV_;
    protected Button leaderboardTopBtn_;
    protected LeaderboardAdapter leaderboardAdapter_;
    
    // Friend List View
    protected View friendListView_;

	
	/*
	 * Friend List View
	 */
	protected View buddyView_;
    protected Button friendTopBtn_;
    protected ListView friendLV_;
    protected TextView friendListTitleTV_;
    protected TextView friendListEmptyTV_;

	/* remember private chat friend and player list player */
	protected FriendData 		selectedFriend_;
    protected Dialog friendDialog_;
    protected FriendListAdapter friendAdapter_;
	protected TextView friendDispTV_;
	protected ImageView friendAvaIV_;
	protected Button friendRemoveFriendsBtn_;	
	protected Button friendRequestGameBtn_;	
	protected Button friendSendMailBtn_;
	protected Button friendPrivateChatBtn_;
	protected Button friendViewProfileBtn_;
	protected Button friendFlagAvaBtn_;
	protected Button friendUnflagAvaBtn_;
	protected Button friendPopBtn_;
	protected Button friendCoinBtn_;
	protected Button friendMute30MinBtn_;
	protected Button friendMute24HrBtn_;
	protected Button friendMutePermBtn_;
	protected Button friendSuspend60MinBtn_;
	protected Button friendSuspend24HrBtn_;
	protected Button friendSuspendPermBtn_;
	protected Button friendCancelBtn_;
	protected AdapterView.OnItemClickListener friendOnItemClickListener_;
	
    // Black List player
    protected View blackListView_;
    protected Button blackListTopBtn_;
    protected ListView blackListLV_;
    protected TextView blackListEmptyTV_;
    protected OnlineUserData selectedBlackListPlayer_;
    protected Dialog blackListPlayerDialog_ = null;
    protected BlackListAdapter blackListAdapter_;
	protected TextView blackListPlayerDispTV_;
	protected ImageView blackListPlayerAvaIV_;
	protected Button blackListPlayerRemoveBtn_;	
	protected Button blackListPlayerCoinBtn_;
	protected Button blackListPlayerFlagAvaBtn_;
	protected Button blackListPlayerUnflagAvaBtn_;
	protected Button blackListPlayerPopBtn_;
	protected Button blackListPlayerMute30MinBtn_;
	protected Button blackListPlayerMute24HrBtn_;
	protected Button blackListPlayerMutePermBtn_;
	protected Button blackListPlayerSuspend60MinBtn_;
	protected Button blackListPlayerSuspend24HrBtn_;
	protected Button blackListPlayerSuspendPermBtn_;
	protected Button blackListPlayerCancelBtn_;
	protected Button blackListPlayerProfileBtn_;
	protected AdapterView.OnItemClickListener blackListOnItemClickListener_;

	// Profile View
    protected View profileView_;
    protected Button profileRefreshBtn_;
    protected ImageView profileTopAvatarIV_;
	
	/* Profile */
	protected TextView profileTopCoinTV_;
    protected TextView profileTopCreateTimeTV_;
    protected TextView profileTopLastLoginTV_;

	//top profile view
	protected TextView profileTopNameTV_;
    protected TextView profileTopPopTV_;
    protected TextView profileTopPowerTV_;

	// Profile Function
    protected View profileFunctionView_;
    protected ListView profileFunctionListView_;
    protected Button profileFunctionTopBtn_;
    protected ProfileFunctionAdapter profileFunctionAdapter_;

    // Profile - Game Stats View
    protected View profileGameStatsView_;
    protected Button gameStatsTopBtn_;
    protected ListView profileGameStatsListView_;
    protected GameStatsAdapter gameStatsAdapter_;

    // User profile dialog
    protected Dialog userProfileDialog_ = null;
	
	//profile dialog
	protected ImageView profileDlgAvatarIV_;
    protected TextView profileDlgCoinTV_;
    protected TextView profileDlgCreateTimeTV_;
    protected TextView profileDlgLastLoginTV_;
    protected TextView profileDlgNameTV_;
    protected Button profileDlgOKBtn_;
    protected TextView profileDlgPopTV_;
    protected TextView profileDlgPowerTV_;
    protected GameStatsAdapter profileDlgStatsAdapter_;
    protected ListView profileDlgStatsLV_;

    // Room Chat View
    protected View roomChatView_;
    protected Button newGameTopBtn_;
    protected Button roomChatSendBtn_;
    protected EditText roomChatET_;
    protected ListView roomChatLV_;

	/*
	 * Adapter
	 */
	protected RoomChatListAdapter roomChatListAdapter_;
    /**
     * This holds the time of the last room chat message sent, which can be compared against the
     * next send.
     */
    protected long lastChatSentTime_;
    protected Button roomChatEmoBtn_;

	/*
	 * Chats View
	 */
	protected View chatsView_;
    protected View chatRoomListView_;
    protected Button chatRoomsTopBtn_;
    protected ListView chatRoomLV_;
    protected ChatRoomListAdapter chatRoomListAdapter_;
    protected View chatRoomView_;
    protected TextView chatRoomTitleTV_;
    protected Button chatRoomLeaveRoomBtn_;
    protected EditText chatRoomChatET_;
    protected Button chatRoomChatEmoBtn_;
    protected Button chatRoomChatExitBtn_;
    protected ListView chatRoomChatLV_;
    protected ChatRoomChatListAdapter chatRoomChatListAdapter_;
    protected Button chatRoomChatSendBtn_;
	
	//chat room
	protected Dialog joinChatRoomDialog_;
    protected EditText joinChatRoomPWET_;
    protected Button joinChatRoomBtn_;
    protected Button cancelJoinChatRoomBtn_;
    
    // Mail View
    protected View mailView_;
    protected Button mailTopBtn_;
    protected Button mailShowBtn_;
    protected Button mailRemoveAllBtn_;
	
	// EMAIL MAIL
	protected ListView mailLV_;    
    protected MailAdapter mailAdapter_;
    protected TextView mailListEmptyTV_;
    
    // New Mail View
    protected View newMailView_;
    protected ImageView newMailToAvatarIV_;
    protected TextView newMailToNameTV_;
    protected EditText newMailTitleET_; 
    protected EditText newMailContentET_;
    protected Button newMailSendBtn_;
    protected Button newMailDiscardBtn_;
    /**
     * Starts empty rather than null, so string operations on it do not need a null check before a
     * recipient is chosen.
     */
    protected String newMailToId_= "";
	
    // Private Chat Content View
    protected View privateChatContentView_;
    protected View gameRoomChatView_;
    
    protected ListView privateChatContentLV_;    
    protected PrivateChatContentAdapter privateChatContentAdapter_;
    
    protected EditText privateChatContentET_;
    protected Button privateChatContentSendBtn_;

    // Private Chat List View
    protected View privateChatListView_;

	/*
	 * Title Bar Buttons and Views
	 */
	protected Button privateChatTopBtn_;
    protected ListView privateChatLV_;    
    protected PrivateChatListAdapter privateChatListAdapter_;
    protected TextView privateChatListEmptyTV_;
    protected String privateChatWithUid_ = null;
	protected Button privateChatEmoBtn_;

	// Game Room View
    protected View gameRoomListView_;
    protected ListView gameRoomLV_;

	
	/* Active adapter */
	protected GameRoomListAdapter 		gameRoomListAdapter_;
    protected Button gameLobbyTopBtn_;
    protected Button gameRoomMyRoomBtn_;
    protected Button gameRoomCreateRoomBtn_;
    protected Button gameRoomEmptyCreateRoomBtn_;
    
    // Online user view
    protected View onlineUserView_;
    protected Button onlineUserTopBtn_;
    protected ListView onlineUserLV_;
	protected OnlineUserListAdapter onlineUserListAdapter_;
	protected AdapterView.OnItemClickListener playerOnItemClickListener_;
	
	// Player dialog
    protected OnlineUserData selectedPlayer_;
    protected Dialog playerDialog_;
	protected TextView playerDispTV_;
	protected ImageView playerAvaIV_;
	protected Button playerCoinBtn_;
	protected Button playerFlagAvaBtn_;
	protected Button playerUnflagAvaBtn_;
	protected Button playerPopBtn_;
	protected Button playerViewProfileBtn_;
	protected Button playerRequestGameBtn_;	
	protected Button playerSendMailBtn_;
	protected Button playerPrivateChatBtn_;
	protected Button playerMute30MinBtn_;
	protected Button playerMute24HrBtn_;
	protected Button playerMutePermBtn_;
	protected Button playerSuspend60MinBtn_;
	protected Button playerSuspend24HrBtn_;
	protected Button playerSuspendPermBtn_;
	protected Button playerCancelBtn_;
	protected Button playerAddFriendsBtn_;	
	protected Button playerBlackListBtn_;
	
	// Create / join room dialogs
    protected Dialog createRoomDialog_;
	protected EditText createRoomNameET_;
	protected EditText createRoomPWET_;
	protected Button createRoomBtn_;
	protected Button cancelCreateBtn_;
	
	// Join room dialog
	protected Dialog joinRoomDialog_;
    protected EditText joinRoomPWET_;
    protected Button joinRoomBtn_;
    protected Button cancelJoinBtn_;

    // Game progress dialog
    protected ProgressDialog progressDialog_;
    
    protected View gameMainView_;
    protected AbstractGameView gameView_;
    
    // Game Menu View
    protected View roomGameView_;
    protected Button rankScoreBtn_;
    protected Button rankPopBtn_;
    protected Button rankCoinBtn_;
    protected Button gameRoomLeaveRoomBtn_;
    protected Dialog gameResultDialog_ = null;
    protected TextView gameResultTitleTV_;
	protected TextView gameResultScoreTV_;
    protected TextView gameResultCashTV_;
    protected TextView gameResultItemTV_;
    protected TextView gameResultComboTV_;
    protected TextView gameResultBonusTV_;
    protected TextView gameResultDescTV_;
    protected Button gameResultNewGameBtn_;
	protected Button gameResultLeaveBtn_;
	
	/**
	 * Timers started while the result dialog is open. Both result buttons cancel them.
	 */
	protected Timer gameResultRestartTimer_;	
	protected Timer gameResultRestartUpdateTimer_;	
	
	protected Dialog emoHelpDialog_ = null;	
	protected Button emoHelpOKBtn_;

	// Dialogs
	protected Dialog changePWDialog_ = null;
	protected EditText profileOldPWET_;
	protected EditText profileNewPWET_;
	protected EditText profileNewPWPWET_;
	protected Button changePWSubmitBtn_;
	protected Button changePWCancelBtn_;

	// change display name
	protected Dialog changeNameDialog_ = null;
	protected EditText changeNameET_;
	protected Button changeNameSubmitBtn_;
	protected Button changeNameCancelBtn_;

	// change email
	protected Dialog changeEmailDialog_ = null;
	protected TextView changeEmailOldTV_;
	protected EditText changeEmailET_;
	protected Button changeEmailSubmitBtn_;
	protected Button changeEmailCancelBtn_;

	// change referrer
	protected Dialog changeReferrerDialog_ = null;
	protected EditText changeReferrerET_;
	protected Button changeReferrerSubmitBtn_;
	protected Button changeReferrerCancelBtn_;

	// change avatar
	protected Dialog changeAvaDialog_ = null;
	protected RadioGroup changeAvaRG_;
	protected Button changeAvaSubmitBtn_;
	protected Button changeAvaCancelBtn_;
	protected Gallery changeSysAvaGl_;
	
	/*
	 * Avatars
	 */
	protected View avatarPickerView_;
	private int avatarPickerBackPresses_ = 0;

	// rank score range
	protected Button rankScoreOptionNextBtn_;
	protected Button rankScoreOptionCancelBtn_;
	protected RadioGroup rankScoreOptionRG_;

	// /////////////////////////////////////////////
	// Rank score option dialog
	// /////////////////////////////////////////////

	protected Dialog rankScoreOptionDialog_ 		= null;
	/**
	 * These are the default leaderboard choices until the rank option dialog changes them.
	 */
	protected String rankType_ = "score";
	protected String rankRange_ = "daily";
	
	// poke
	protected Dialog pokeDialog_ = null;
	
	//poke dialog
	protected Button pokeYesBtn_;
	protected Button pokeNoBtn_;
	protected Timer pokeTimerUpdate_;

	// buttons and stuff for several dialogs.
	protected Timer pokeQuit_;

	// /////////////////////////////////////////////
	// Signup option dialog
	// /////////////////////////////////////////////

	protected Dialog signupOptionDialog_ 		= null;
	protected RadioGroup signupOptionRG_;
	protected Button signupOptionNextBtn_;
	protected Button signupOptionCancelBtn_;

	// /////////////////////////////////////////////
	// Create account dialog
	// /////////////////////////////////////////////

	protected Dialog createAccountDialog_ 		= null;
	protected EditText createAccountDispNameET_;
	protected EditText createAccountEmailET_;
	protected EditText createAccountPWET_;
	protected EditText createAccountPW2ET_;
	protected EditText createAccountReferrerET_;
	protected Button createAccountNextBtn_;
	protected Button createAccountCancelBtn_;

	// /////////////////////////////////////////////
	// Forget account dialog
	// /////////////////////////////////////////////

	protected Dialog forgetAccountDialog_ 		= null;
	protected EditText forgetAccountEmailET_;
	protected Button forgetAccountNextBtn_;
	protected Button forgetAccountCancelBtn_;

	// /////////////////////////////////////////////
	// Signin option dialog
	// /////////////////////////////////////////////

	protected Dialog signinOptionDialog_ 		= null;
	protected RadioGroup signinOptionRG_;
	protected Button signinOptionNextBtn_;
	protected Button signinOptionBackBtn_;
	protected Button signinForgetPWBtn_;

	// /////////////////////////////////////////////
	// Signin email dialog
	// /////////////////////////////////////////////

	protected Dialog signinEmailDialog_ 		= null;
	protected EditText signinEmailEmailET_;
	protected EditText signinEmailPWET_;
	protected Button signinEmailNextBtn_;
	protected Button signinEmailBackBtn_;

	// UI Widgets
	protected Dialog signinIMEIDialog_ = null;
	protected EditText signinIMEIEmailET_;
	protected EditText signinIMEIIMEIET_;
	protected EditText signinIMEIPWET_;
	protected Button signinIMEINextBtn_;
	protected Button signinIMEIBackBtn_;
	protected Button signinIMEIForgetPWBtn_;
	
	protected Dialog confirmAccountDialog_ = null;
	protected ImageView confirmAccountAvatarIV_;
	protected TextView confirmAccountUidTV_;
	protected TextView confirmAccountNameTV_;
	protected TextView confirmAccountCoinTV_;
	protected TextView confirmAccountPopTV_;
	protected TextView confirmAccountPowerTV_;
	protected TextView confirmAccountCreateTimeTV_;
	protected TextView confirmAccountLastLoginTV_;
	protected ListView confirmAccountStatsLV_;
	protected EditText confirmAccountEmailET_;
	protected EditText confirmAccountPWET_;
	protected Button confirmAccountNextBtn_;
	protected Button confirmAccountBackBtn_;
	protected Button confirmAccountForgetPWBtn_;
	
	// Avatar gallery
	protected AvaGalleryAdapter avaAdapter_;
	/**
	 * An Integer is immutable, so every increment replaces the object; a lock on this field would
	 * change with it, so downloadImg counts under the activity's own lock.
	 */
	protected Integer downloadImgTaskNumber_ = new Integer(0);
	
	// Emoticons and inline images
	protected View.OnClickListener emoButtonOnClickListener_;
    
    protected Hashtable<Integer, String> emoDrawableFields_;

	/* Text and Emoticon */
	private Html.ImageGetter emoChatImageGetter_;
	private Html.ImageGetter emoEditImageGetter_;
	private Html.ImageGetter sysImageGetter_;
	
	/**
	 * Holds the number of the view last passed to showView; the handler checks it (for example 12,
	 * 16 and 3) to decide whether list updates or view changes apply.
	 */
	protected int stage_;
	
	//login data
	protected String login_;
	protected String password_;
		
	// Update download
	protected DownloadUpdateFileTask downloadUpdateFileTask_;
	protected Dialog downloadUpdateDialog_ = null;
	protected Button downloadUpdateCancelBtn_;
	protected ProgressBar downloadUpdateProgressBar_;
	protected TextView downloadUpdateProgressTV_;
	protected File pendingAvatarFile_;
	/**
	 * The file browser starts at the filesystem root.
	 */
	protected File currentDirectory_ = new File("/");
	protected FileItemAdapter fileAdapter_;
	protected ListView fileListView_;
	
	/**
	 * The order of setup matters here. The fullscreen flag must be set before setContentView,
	 * because window features are fixed once the content is installed. The handler comes next,
	 * because the manager and the UI may post to it. The first view is shown last, once everything
	 * exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
        // Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							      WindowManager.LayoutParams.FLAG_FULLSCREEN);    
        // The hardware volume keys then adjust the media stream used for game sound instead of the
        // ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        vibrator_ = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
        audio_= (AudioManager) getSystemService(AUDIO_SERVICE);
        
        baseApp_ = this;
        // The idle timer starts out null; it is created elsewhere, so onCreate leaves no idle
        // thread running.
        afkTimerThread_ = null;
        
        this.setContentView(R.layout.main);
        
        initializeHandler();
        initializeManager();  
        initializeUI();
        
        // View id 1 is the first screen shown after launch.
        showView(1);
	}

	/**
	 * Builds the handler that turns numbered messages into UI updates. msg.obj is expected to be a
	 * String[], and some codes also accept null. Runs on the thread that calls this method, which
	 * must have a Looper.
	 */
	protected void initializeHandler()
	{
		handler_ = new Handler() {
			
			@Override
			public void handleMessage (Message msg)
			{
				// A bad payload (a wrong cast, a missing index, a non-numeric field) throws inside
				// its case. The catch below logs it, and customHandler_ is then skipped for that
				// message.
				try
				{
				switch (msg.what)
				{
				// obj is optional here; when present, its first string is shown before the logout
				// and the return to view 1.
				case MsgDict.C_CONNECTION_ERROR_GAME_SERVER: {
					if (msg.obj != null) {
						toastL(((String[])msg.obj)[0]);
					}
					hideProgressDialog();
					logout();
					showView(1);
					break;
				}
				
				case MsgDict.S_ACTIVE:{
					manager_.responseActive();
					break;
				}
				case MsgDict.S_SYSTEM_ALERT: { 
					String title = ((String[])msg.obj)[0];
					// An empty title falls back to the generic server message title. The content
					// in index 1 must still be present.
					if (title.equals("")) {
						title = getString(R.string.server_message_title);
					}
					
					String content = ((String[])msg.obj)[1];
					
					Dialog d = StyledAlertDialog.create(title, content, BaseApp.this);
					StyledAlertDialog.okButton(d, getSysImageString("{check}"
							+ getString(R.string.ok)),
							null);
					d.show();
					vibrateFor(50);
					break;
				}
				case MsgDict.S_SERVER_INFO: {
					String[] m = (String[])msg.obj;
					// Index 2 equal to "off" takes priority over any text in index 1. Empty text
					// in index 1 shows nothing.
					if (m[2].equals("off")) {
						toastL("{info}" + getString(R.string.server_in_maintenance));
					} else if(!m[1].equals("")){
						toastL("{info}" + m[1]);
					}
					break;
				}
				
				case MsgDict.S_PUBLIC_CHAT:
				case MsgDict.S_CONSOLE_INFO:
					addPublicChat((String[])msg.obj);
					break;
					
				case MsgDict.S_INGAME_CHAT:
					addRoomChat((String[])msg.obj);
					break;
					
				case MsgDict.S_DISCONNECT_FROM_CLIENT:
					manager_.logout();
					break;
				
				case MsgDict.S_GET_ALL_MAIL_HEAD: {
					// A null obj marks the end of the mail list: the list is shown and the
					// progress dialog closes. Any other obj is one more mail head.
					if (msg.obj == null) {
						hideProgressDialog();
						mailLV_.setVisibility(View.VISIBLE);
						mailListEmptyTV_.setVisibility(View.INVISIBLE);
						break;
					}
					mailAdapter_.addMailHead((String[])msg.obj);
					break;
				}
				case MsgDict.S_GET_MAIL_CONTENT: {
					String[] m = (String[])msg.obj;
					if (m[0].equals("error")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
					} else {
						mailAdapter_.setMailContent(m);
					}
					hideProgressDialog();
					break;
				}
				case MsgDict.S_ADD_MAIL: {
					String[] m = (String[])msg.obj;
					if (m[0].equals("error")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
					} else 	if (m[0].equals("ignore")) {
						toastL("{close}" + getString(R.string.mail_ignored));
					} else if (m[0].equals("sent")) {
						toastS("{check}" + getString(R.string.mail_done));
						clearNewMailView();
						showView(19);
					}
					hideProgressDialog();
					break;
				}
				case MsgDict.S_REMOVE_MAIL: {
					String[] m = (String[])msg.obj;
					if (m[0].equals("error")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
					} else 	if (m[0].equals("removed")) {
						// Removes the mail at the adapter's current opening position, so that
						// position must still point at the mail the delete was sent for.
						mailAdapter_.removeMail(mailAdapter_.getMailOpeningPosition());
						toastS("{check}" + getString(R.string.mail_removed));
					}
					hideProgressDialog();
					showView(19);
					break;
				}
				case MsgDict.S_PUSH_MAIL: {
					String[] m = (String[])msg.obj;
					toastS("{email}" + getString(R.string.mail_received));
					mailAdapter_.addMailHead(m);
					break;
				}
				
				case MsgDict.S_SIGN_UP: {
					String result = ((String[])msg.obj)[0];
					if (result.equals("exist")) {
						toastL("{close}" + getString(R.string.email_in_use) );
						// Each failure result clears the pending login and password, so they are
						// not saved or reused.
						login_ = "";
						password_ = "";
					} else if (result.equals("max")) {
						login_ = "";
						password_ = "";
						toastS("{close}" + getString(R.string.max_account_for_device));
					} else if (result.equals("error")) {
						login_ = "";
						password_ = "";
						// The server may send its own error text in index 1; without it, the
						// generic unknown-error text is shown.
						if (((String[])msg.obj).length > 1) {
							toastS("{close}" + ((String[])msg.obj)[1]);
						} else {
							toastS("{close}" + getString(R.string.unknown_error));
						}
					} else if (result.equals("done")) {
						// empty marker file on external storage; an unwritable path still ends the sign-up
						try {
							File dp = new File("/sdcard/Android/data");
							dp.mkdirs();
							FileOutputStream outStream = new FileOutputStream("/sdcard/Android/data/system.dat");
							outStream.flush();
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						toastS("{info}" + getString(R.string.welcome_cloudroid));
						hideCreateAccountDialog();
					}
					
					hideProgressDialog();
					
					break;
				}
				
				case MsgDict.C_CONNECTION_ERROR_INFO_SERVER: {
					toastL("{close}" + getString(R.string.verify_version_fail));
					break;
				}
				case MsgDict.S_CONNECT_TO_CLIENT: {
					toastS("{check}" + getString(R.string.verify_version_done));
					if(msg.obj != null){
						// Index 1 equal to "0" means a required update: connection is blocked
						// until the user updates. Index 0 equal to "0" means an optional update
						// that still allows connecting. Otherwise connecting is allowed with no
						// prompt.
						if(((String[])msg.obj)[1].equals("0")){
							manager_.canConnectToServer(false);
							
							Dialog d = StyledConfirmDialog.create(getString(R.string.require_update_title), getString(R.string.require_update_content), BaseApp.this);
							StyledConfirmDialog.yesButton(d,
									getSysImageString("{check}"
											+ getString(R.string.update_download)),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											downloadUpdateFileTask_ = new DownloadUpdateFileTask();
											downloadUpdateFileTask_.execute();
										}
									});
							StyledConfirmDialog.noButton(d,
									getSysImageString("{clock}"
											+ getString(R.string.update_market)),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:ExampleStudio"));
											startActivity(myIntent);
										}
									});
							d.show();
						}
						else if (((String[])msg.obj)[0].equals("0")) {
							manager_.canConnectToServer(true);
							
							Dialog d = StyledConfirmDialog.create(getString(R.string.available_update_title), getString(R.string.available_update_content), BaseApp.this);
							StyledConfirmDialog.yesButton(d,
									getSysImageString("{check}"
											+ getString(R.string.update_download)),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											downloadUpdateFileTask_ = new DownloadUpdateFileTask();
											downloadUpdateFileTask_.execute();
										}
									});
							StyledConfirmDialog.noButton(d,
									getSysImageString("{close}"
											+ getString(R.string.later)),null);
							d.show();
						}
						else {
							manager_.canConnectToServer(true);
						}
					}
					break;
				}
				
				case MsgDict.S_JOIN_GAME_ROOM: {
					String[] m = (String[])msg.obj;
					if (m[0].equals("success")) {
						// Drops the leading "success" marker. The copy has the same length, so its
						// last slot stays null. For example, {"success","a","b","c"} gives
						// {"a","b","c",null}.
						String[] info = new String[((String[])msg.obj).length];
						for (int k = 1; k < ((String[])msg.obj).length; k++) {
							info[k - 1] = ((String[])msg.obj)[k];
						}
						GameRoom room = new GameRoom(info);
						manager_.gameRoom(room);
						gameView_.resetGame();
						updateGamePlayersView();
						toastS("{check}" + getString(R.string.game_room_join_done));
						notifyHandler(MsgDict.S_CONSOLE_INFO, new String[]{"console", getString(R.string.game_room_join_done)});
						// The join dialog closes only if it is open. On failure the join button is
						// enabled again so the user can retry.
						if (joinRoomDialog_ != null && joinRoomDialog_.isShowing()) hideJoinRoomDialog();
					} else {
						toastS("{info}" + ((String[])msg.obj)[0]);
						if (joinRoomDialog_ != null && joinRoomDialog_.isShowing()) joinRoomBtn_.setEnabled(true);
					}
					hideProgressDialog();
					break;
				}
				case MsgDict.S_LEAVE_GAME_ROOM: {
					String leftUid = ((String[])msg.obj)[0];
					// Compares the leaving uid with our own uid first. If it is ours, we left the
					// room; if it is the opponent's, only the opponent slot is cleared and the
					// room stays.
					if (leftUid.equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
						manager_.gameRoom(null);
						toastS("{check}" + getString(R.string.game_room_left));
						notifyHandler(MsgDict.S_CONSOLE_INFO, new String[]{"console", getString(R.string.game_room_left)});
						hideProgressDialog();
						showView(12);
					} else if (manager_.getOpponentProfile() != null && leftUid.equals(manager_.getOpponentProfile().getField(OnlineUserData.UID))) {
						manager_.setOpponentProfile(null);
						toastS("{info}" + getString(R.string.game_room_oppo_left));
						updateGamePlayersView();
						showView(12);
					}
					break;
				}
				case MsgDict.S_UPDATE_USER_AVATAR: {
					if(((String[])msg.obj)[0].equals("done")){
						// Commits the pending avatarId_ only after the server confirms, and saves
						// it together with the stored login.
						manager_.getMyProfile().setField(MyProfileData.AVATAR, avatarId_);
						manager_.dbOpen();
						manager_.dbInsert(login_, password_, avatarId_, dispName_);
						manager_.dbClose();
						
						// IDs longer than 3 characters are treated as a custom image that must be
						// uploaded from pendingAvatarFile_. Shorter IDs are applied
						// locally right away.
						if (avatarId_.length() > 3) 
						{
							//upload avatar
							new uploadImgTask().execute(pendingAvatarFile_);
						} else 
						{
							updateMyAvatarViewLocally();
							updateGamePlayersView();
							refreshAdapters();
							
							toastL("{check}" + 
									getString(R.string.change_avatar_done));
							hideProgressDialog();
						}
					} 
					else if(((String[])msg.obj)[0].equals("low"))
					{
						
						toastS("{close}" + getString(R.string.insufficient_pop_coin));
						// On "low", the pending avatar is rolled back to the one in the profile.
						avatarId_ = manager_.getMyProfile().getField(MyProfileData.AVATAR);
						hideProgressDialog();
					}
					break;
				}
				
				case MsgDict.S_REMOVE_FRIEND: {
					String result = ((String[])msg.obj)[0];
					if (result.equals("no")) {
						toastS("{close}" + getString(R.string.friend_remove_not_found));
					} else if (result.equals("low")) {
						toastS("{close}" + getString(R.string.insufficient_pop_coin));
					} else if (result.equals("removed")) {
						// Uses selectedFriend_, so the selection must not change between sending
						// the request and getting this reply.
						friendAdapter_.remove(selectedFriend_.getField(OnlineUserData.UID));
						toastS("{check}" + getString(R.string.friend_remove_done));
					} else if (result.equals("error")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
					}
					hideProgressDialog();
					break;
				}
				case MsgDict.S_AUTHENTICATION_PASSED:{

					manager_.setMyProfile(new MyProfileData((String[])msg.obj));
					
					// Runs after a successful login: it caches the profile values, marks the
					// session authenticated, clears any game room and saves the login for next
					// time.
					avatarId_ = manager_.getMyProfile().getField(MyProfileData.AVATAR);
					dispName_ = manager_.getMyProfile().getField(MyProfileData.DISPLAY);
					manager_.setIsAuthenticated(true);
					
					manager_.gameRoom(null);
					
					manager_.dbOpen();
					
					manager_.dbInsert(login_, password_, avatarId_, dispName_);
					
					manager_.dbClose();
					
					// Stops any previous timer first so that only one AFK thread counts at a time.
					if (afkTimerThread_ != null)
					{
						afkTimerThread_.terminate();
					}
					afkTimerThread_ = new AfkTimerThread();
					afkTimerThread_.start();
					
					
					hideCreateAccountDialog();
					hideSigninEmailDialog();
					showView(12);
					hideProgressDialog();
					break;
				}
				case MsgDict.S_GET_GAME_ROOM_LIST:{
					// Room entries are only added while the room list (view 12) is showing. The
					// empty-state button is swapped for the list when the first room arrives.
					if (stage_ == 12) {
						if (gameRoomEmptyCreateRoomBtn_.isShown()) {
							gameRoomEmptyCreateRoomBtn_.setVisibility(View.GONE);
							gameRoomLV_.setVisibility(View.VISIBLE);
						}
						gameRoomListAdapter_.addRoom(new GameRoom((String[])msg.obj));
					}
					break;
				}
				
				case MsgDict.S_UPDATE_MY_PROFILE_VALUES:{
					MyProfileValueData data = new MyProfileValueData((String[])msg.obj);
					
					manager_.setMyStats(data);
					
					updatePlayerDialog();
					updateFriendDialog();
					updateBlackListDialog();
					updateMyPopViewLocally();
					updateMyPowerViewLocally();
					updateMyCoinViewLocally();

					break;
				}
				
				case MsgDict.S_UPDATE_MY_GAME_STATS: {
					GameStatsData data = new GameStatsData((String[])msg.obj);
					gameStatsAdapter_.update(data);
					break;
				}
				case MsgDict.S_UPDATE_USER_GAME_STATS:{
					GameStatsData data = new GameStatsData((String[])msg.obj);
					profileDlgStatsAdapter_.update(data);
					break;
				}
				
				case MsgDict.S_UPDATE_USER_FULL_PROFILE: {
					hideProgressDialog();
					showUserProfileDialog();
					break;				
				}
				case MsgDict.S_UPDATE_USER_PROFILE: {
					UserFullProfileData data = new UserFullProfileData((String[])msg.obj);
					profileDlgAvatarIV_.setImageBitmap(getAvatarImageAsync(data.getField(UserFullProfileData.AVATAR)));
					profileDlgNameTV_.setText(data.getField(UserFullProfileData.DISPLAY));
					// POWER must parse as an int; if it does not, the exception leaves the
					// remaining profile fields unset.
					profileDlgPowerTV_.setText(" | " + UserPower.powerName(Integer.parseInt(data.getField(UserFullProfileData.POWER))));
					profileDlgPopTV_.setText(Html.fromHtml(getString(R.string.pop_level) + ": " + data.getField(UserFullProfileData.POP_LEVEL) + "<small> (" + getString(R.string.next_level) + ": " + data.getField(UserFullProfileData.POP_TO_NEXT) + "/" + data.getField(UserFullProfileData.POP_TOTAL_NEXT) + ")</small>"));
					profileDlgCoinTV_.setText(getString(R.string.coin) + ": " + data.getField(UserFullProfileData.CASH));
					profileDlgLastLoginTV_.setText(getString(R.string.last_login) + ": " + data.getField(UserFullProfileData.LAST_LOGIN));
					profileDlgCreateTimeTV_.setText(getString(R.string.account_created) + ": " + data.getField(UserFullProfileData.CREATE_TIME));
							
					break;
				}
				case MsgDict.S_UPDATE_MY_FULL_PROFILE:{
					hideProgressDialog();
					break;
				}
				case MsgDict.S_UPDATE_MY_PROFILE: {
					MyProfileData vData = new MyProfileData((String[])msg.obj);
					
	        		manager_.setMyProfile(vData);
	        		updateMyAvatarViewLocally();
	        		updateMyNameViewLocally();
					
					profileTopNameTV_.setText(getString(R.string.id) + ": " + manager_.getMyProfile().getField(MyProfileData.UID));
					profileTopLastLoginTV_.setText(getString(R.string.last_login) + ": " + vData.getField(MyProfileData.LAST_LOGIN));
					profileTopCreateTimeTV_.setText(getString(R.string.account_created) + ": " + vData.getField(MyProfileData.CREATE_TIME));
					break;
				}
				
				case MsgDict.S_ADD_FRIEND:{
					String result = ((String[])msg.obj)[0];
					if (result.equals("error")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
					} else if (result.equals("comflict")) {
						toastL("{close}" + getString(R.string.friend_add_in_blacklist));
					} else if (result.equals("existed")) {
						toastS("{close}" + getString(R.string.friend_add_already_done));
					} else if (result.equals("max")) {
						toastS("{close}" + getString(R.string.friend_add_full));
					} else {
						friendAdapter_.update((String[])msg.obj);
						toastS("{check}" + getString(R.string.friend_add_done));
					}
					hideProgressDialog();
					break;
				}
				
				case MsgDict.S_REMOVE_BLACKLIST: {
					String result = ((String[])msg.obj)[0];
					if (result.equals("no")) {
						toastS("{close}" + getString(R.string.blacklist_user_not_found));
					} else if (result.equals("low")) {
						toastS("{close}" + getString(R.string.insufficient_pop_coin));
					} else if (result.equals("removed")) {
						// Uses selectedBlackListPlayer_, which must still be the player the
						// request was sent for.
						blackListAdapter_.remove(selectedBlackListPlayer_.getField(OnlineUserData.UID));
						toastL("{check}" + getString(R.string.blacklist_user_undone));
					} else if (result.equals("error")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
					}
					hideProgressDialog();
					break;
				}
				
				case MsgDict.S_ADD_BLACKLIST: {
					String result = ((String[])msg.obj)[0];
					if (result.equals("error")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
					} else if (result.equals("low")) {
						toastL("{close}" + getString(R.string.blacklist_user_low_level));
					} else if (result.equals("comflict")) {
						toastL("{close}" + getString(R.string.blacklist_user_in_friend));
					} else if (result.equals("existed")) {
						toastS("{close}" + getString(R.string.blacklist_user_already_done));
					} else {
						blackListAdapter_.update((String[])msg.obj);
						toastS("{check}" + getString(R.string.blacklist_user_done));
					}
					hideProgressDialog();
					break;
				}
				
				case MsgDict.S_UPDATE_FRIEND_LIST: {
					friendAdapter_.update((String[])msg.obj);
					break;
				}
				case MsgDict.S_UPDATE_BLACK_LIST: {
					blackListAdapter_.update((String[])msg.obj);
					break;
				}
				
				case MsgDict.S_TOAST_S:
				case MsgDict.S_TOAST_L: {
					toastS(((String[])msg.obj)[0]);
					break;
				}

				case MsgDict.S_SUSPEND_PLAYER:{
					if(((String[])msg.obj)[0].equals("done")){
						toastS("{check}" + getString(R.string.ban_done));
					}
					else if(((String[])msg.obj)[0].equals("failed")){
						toastS("{close}" + getString(R.string.insufficient_power));
					}
					break;
				}
				case MsgDict.S_MUTE_PLAYER: {
					if(((String[])msg.obj)[0].equals("done")){
						toastS("{check}" + getString(R.string.mute_done));
					}
					else if(((String[])msg.obj)[0].equals("failed")){
						toastS("{close}" + getString(R.string.insufficient_power));
					}
					break;
				}
				
				case MsgDict.S_UNFLAG_AVATAR: {
					if(((String[])msg.obj)[0].equals("done")){
						toastS("{check}" + getString(R.string.flag_avatar_undone));
					}
					else if(((String[])msg.obj)[0].equals("failed")){
						toastS("{close}" + getString(R.string.insufficient_power));
					}
					break;
				}
				case MsgDict.S_FLAG_AVATAR: {
					if(((String[])msg.obj)[0].equals("done")){
						toastS("{check}" + getString(R.string.flag_avatar_done));
					}
					else if(((String[])msg.obj)[0].equals("failed")){
						toastS("{close}" + getString(R.string.insufficient_power));
					}
					break;
				}
				
				case MsgDict.S_AUTHENTICATION_FAILED:{
					String result = ((String[])msg.obj)[0];
					// "ban" carries the minutes in index 1, and "info" carries text to show. Any
					// other result is treated as a rejected login: the stored accounts are deleted
					// and the login fields are reset to the empty state.
					if (result.equals("ban")) {	
						int time = Integer.parseInt(((String[])msg.obj)[1]);
						toastL("{close}" + getString(R.string.ban_for_time) + time + getString(R.string.minute) + ". " + getString(R.string.try_login_later));
					} else if(result.equals("info")) {
						toastL(((String[])msg.obj)[1]);
					} else {
						manager_.dbOpen();
						manager_.dbDeleteAll();
						manager_.dbClose();
						
						login_ = "";
						password_ = "";
						avatarId_ = "";
						dispName_ = "";
						//clear the login data
						loginUserNameTV_.setText(getString(R.string.get_started));
						loginUserAvaIV_.setImageBitmap(getAvatarImageAsync(avatarId_));
						toastS("{close}" + getString(R.string.incorrect_password));
					}
					hideProgressDialog();
					break;
				}
				
				case MsgDict.S_WHISPER_CHAT: {
					addWhisperChat((String[])msg.obj);
					break;
				}
				
				case MsgDict.S_GET_ONLINE_USER_LIST: {
					onlineUserListAdapter_.update((String[])msg.obj);
					break;
				}
				case MsgDict.S_GET_CHAT_ROOM_LIST: {
					// Chat room entries are only added while the chat room list (view 16) is
					// showing.
					if (stage_ == 16) {
						chatRoomListAdapter_.addRoom(new ChatRoom((String[])msg.obj));
					}
					break;
				}
				case MsgDict.S_CHANGE_POP_LEVEL: {
					// Index 1 must be numeric even when index 0 is neither "up" nor "dn".
					int newLevel = Integer.parseInt(((String[])msg.obj)[1]);
					if (((String[])msg.obj)[0].equals("up")) {
						Dialog d = StyledAlertDialog.create(getString(R.string.congratulations) + "!",
								getString(R.string.pop_level_upgrade_to) + " " + getString(R.string.level) + newLevel + "!", BaseApp.this);
						StyledAlertDialog.okButton(d, getSysImageString("{check}" + getString(R.string.ok)), null);
						d.show();
					} else if (((String[])msg.obj)[0].equals("dn")) {
						Dialog d = StyledAlertDialog.create(getString(R.string.need_more_love),
								getString(R.string.pop_level_degrade_to) + " " + getString(R.string.level) + newLevel + "!", BaseApp.this);
						StyledAlertDialog.okButton(d, getSysImageString("{check}" + getString(R.string.ok)), null);
						d.show();
					}
					break;
				}
				case MsgDict.S_CHANGE_SCORE_LEVEL: {
					int newLevel = Integer.parseInt(((String[])msg.obj)[1]);
					if (((String[])msg.obj)[0].equals("up")) {
						Dialog d = StyledAlertDialog.create(getString(R.string.congratulations) + "!",
								getString(R.string.score_level_upgrade_to) + " " + getString(R.string.level) + newLevel + "!", BaseApp.this);
						StyledAlertDialog.okButton(d, getSysImageString("{check}" + getString(R.string.ok)), null);
						d.show();
					} else if (((String[])msg.obj)[0].equals("dn")) {
						Dialog d = StyledAlertDialog.create(getString(R.string.try_harder),
								getString(R.string.score_level_degrade_to) + " " + getString(R.string.level) + newLevel + "!", BaseApp.this);
						StyledAlertDialog.okButton(d, getSysImageString("{check}" + getString(R.string.ok)), null);
						d.show();
					}
					break;
				}
				case MsgDict.S_LEAVE_CHAT_ROOM: {
					manager_.chatRoom(null);
					toastS("{check}" + getString(R.string.chat_room_left));
					notifyHandler(MsgDict.S_CONSOLE_INFO, new String[]{"console", getString(R.string.chat_room_left)});
					hideProgressDialog();
					// Does not switch to the chat room list while the game view (3) is showing.
					if (stage_ != 3) {
						showView(16);
					}
					break;
				}
				case MsgDict.S_CREATE_GAME_ROOM: {
					// Failure is signalled in index 1, not index 0. On failure the create button
					// is enabled again and the room state is left unchanged.
					if (((String[])msg.obj)[1].equals("fail")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
						if (createRoomDialog_ != null && createRoomDialog_.isShowing()) createRoomBtn_.setEnabled(true);
						break;
					}
					if (createRoomDialog_ != null && createRoomDialog_.isShowing()) hideCreateRoomDialog();
					// A new room starts with no opponent and a reset board; message 65814 is then
					// passed on to customHandler_.
					gameRoomEmptyCreateRoomBtn_.setVisibility(View.INVISIBLE);
					toastS("{check}" + getString(R.string.game_room_created));
					GameRoom room = new GameRoom((String[])msg.obj);
					manager_.gameRoom(room);
					manager_.setOpponentProfile(null);
					gameView_.resetGame();
					updateGamePlayersView();
					hideProgressDialog();
					showView(3);
					notifyHandler(65814, null);
					break;
				}
				case MsgDict.S_JOIN_CHAT_ROOM: {
					if (((String[])msg.obj)[0].equals("success")) {
						String[] info = new String[((String[])msg.obj).length];
						for (int k = 1; k < ((String[])msg.obj).length; k++) {
							info[k - 1] = ((String[])msg.obj)[k];
						}
						ChatRoom room = new ChatRoom(info);
						manager_.chatRoom(room);
						chatRoomTitleTV_.setText(getString(R.string.chat_room) + ": " + room.getName());
						if (joinChatRoomDialog_ != null && joinChatRoomDialog_.isShowing()) hideJoinChatRoomDialog();
						toastS("{check}" + getString(R.string.chat_room_join_done) + ": " + room.getName() + ".");
						notifyHandler(MsgDict.S_CONSOLE_INFO, new String[]{"console", getString(R.string.chat_room_join_done) + ": " + room.getName() + "."});
						showView(25);
						chatRoomChatListAdapter_.clear();
					} else {
						toastS("{info}" + ((String[])msg.obj)[0]);
						if (joinChatRoomDialog_ != null && joinChatRoomDialog_.isShowing()) joinChatRoomBtn_.setEnabled(true);
					}
					hideProgressDialog();
					break;
				}
				case MsgDict.S_GET_OPPONENT_INFO: {
					OnlineUserData data = new OnlineUserData((String[])msg.obj);
					manager_.setOpponentProfile(data);
					updateGamePlayersView();
					break;
				}
				case MsgDict.S_GET_USER_RANK: {
					hideProgressDialog();
					break;
				}
				case MsgDict.S_GET_ONE_USER_RANK: {
					leaderboardAdapter_.update((String[])msg.obj);
					break;
				}
				case MsgDict.S_CHANGE_SCORE: {
					String change = ((String[])msg.obj)[0];
					String message = ((String[])msg.obj)[1];
					String scoreLevel = ((String[])msg.obj)[2];
					String scoreToNext = ((String[])msg.obj)[3];
					String scoreTotalNext = ((String[])msg.obj)[4];
					// Adds a plus sign to non-negative changes: "5" becomes "+5" and "-3" stays as
					// it is. An empty change throws here. A non-empty message is placed on its own
					// line before the value.
					if (change.charAt(0) != '-') {
						change = "+" + change;
					}
					toastL(message + (message.length() > 0 ? "<br>" : "") + "{score}" + getString(R.string.score) + ": " + change);
					gameStatsAdapter_.updateScore(scoreLevel, scoreToNext, scoreTotalNext);
					break;
				}
				case MsgDict.S_CHANGE_CASH: {
					String change = ((String[])msg.obj)[0];
					String message = ((String[])msg.obj)[1];
					String coin = ((String[])msg.obj)[2];
					if (change.charAt(0) != '-') {
						change = "+" + change;
					}
					toastL(message + (message.length() > 0 ? "<br>" : "") + "{coin}" + getString(R.string.coin) + ": " + change);
					// Only the cash value in index 2 is stored; the change is only displayed.
					manager_.getMyStats().setField(MyProfileValueData.CASH, coin);
					updateMyCoinViewLocally();
					updateGamePlayersView();
					break;
				}
				case MsgDict.S_CHANGE_PASSWORD: {
					hideProgressDialog();
					if (((String[])msg.obj)[0].equals("pass")) {
						toastS("{check}" + getString(R.string.change_password_done));
						hideChangePWDialog();
						manager_.dbOpen();
						// Saves the new password_ only after the server answers "pass", so the
						// stored login keeps the old one on failure.
						manager_.dbInsert(login_, password_, avatarId_, dispName_);
						manager_.dbClose();
					} else if (((String[])msg.obj)[0].equals("fail")) {
						toastS("{close}" + ((String[])msg.obj)[1]);
					}
					break;
				}
				case MsgDict.S_POKE: {
					if (((String[])msg.obj)[0].equals("poke")) {
						showPokeDialog();
						pokeYesBtn_.setTag(((String[])msg.obj)[1]);
						// Starts two timers: a countdown update every second after 0.5 s, and a
						// quit after 20 s. The countdown shows 20 down to 1, so it ends at about
						// the time the quit fires.
						pokeTimerUpdate_ = new Timer();
						pokeTimerUpdate_.schedule(new PokeTimerUpdateTask(), 500L, 1000L);
						pokeQuit_ = new Timer();
						pokeQuit_.schedule(new PokeQuitTask(), 20000L);
					} else if (((String[])msg.obj)[0].equals("response")) {
						if (((String[])msg.obj)[1].equals("yes")) {
							toastS("{clock}" + getString(R.string.poke_has_response));
						} else if (((String[])msg.obj)[1].equals("no")) {
							toastS("{check}" + getString(R.string.poke_no_response));
						}
					}
					break;
				}
				case MsgDict.S_LINK_ACCOUNT: {
					String result = ((String[])msg.obj)[0];
					if (result.equals("done")) {
						toastL("{info}" + getString(R.string.convert_account_done));
						hideSigninIMEIDialog();
						hideConfirmAccountDialog();
					} else if (result.equals("exist")) {
						toastL("{close}" + getString(R.string.email_in_use));
					} else if (result.equals("wrong")) {
						toastL("{close}" + getString(R.string.incorrect_password));
					} else if (result.equals("error")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
					}
					hideProgressDialog();
					break;
				}
				case MsgDict.S_RECOVER_ACCOUNT: {
					String result = ((String[])msg.obj)[0];
					if (result.equals("done")) {
						toastS("{check}" + getString(R.string.account_recovery_done));
					} else if (result.equals("failed")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
					} else if (result.equals("not found")) {
						toastS("{close}" + getString(R.string.account_recovery_email_not_found));
					} else if (result.equals("error")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
					}
					hideProgressDialog();
					break;
				}
				case MsgDict.S_LAST_CORRECT_SEND_ID: {
					String[] m = (String[])msg.obj;
					int id = Integer.parseInt(m[0]);
					int flag = Integer.parseInt(m[1]);
					manager_.confirmLastCorrectSendId(id, flag);
					break;
				}
				case MsgDict.S_GET_UNREAD_MAIL_HEAD: {
					mailAdapter_.addMailHead((String[])msg.obj);
					break;
				}
				case MsgDict.S_CHANGE_POPULARITY: {
					String change = ((String[])msg.obj)[0];
					String message = ((String[])msg.obj)[1];
					String popLevel = ((String[])msg.obj)[2];
					String popToNext = ((String[])msg.obj)[3];
					String popTotalNext = ((String[])msg.obj)[4];
					// Same sign rule as the score change. The three pop values replace the cached
					// stats before the view is refreshed.
					if (change.charAt(0) != '-') {
						change = "+" + change;
					}
					toastL(message + (message.length() > 0 ? "<br>" : "") + "{pop}" + getString(R.string.pop) + ": " + change);
					manager_.getMyStats().setField(MyProfileValueData.POP_LEVEL, popLevel);
					manager_.getMyStats().setField(MyProfileValueData.POP_TO_NEXT, popToNext);
					manager_.getMyStats().setField(MyProfileValueData.POP_TOTAL_NEXT, popTotalNext);
					updateMyPopViewLocally();
					break;
				}
				case MsgDict.S_CHANGE_NAME: {
					hideProgressDialog();
					if (((String[])msg.obj)[0].equals("done")) {
						// Commits the pending dispName_ only on "done". On "low", the name is
						// rolled back to the profile's.
						manager_.getMyProfile().setField(MyProfileData.DISPLAY, dispName_);
						manager_.dbOpen();
						manager_.dbInsert(login_, password_, avatarId_, dispName_);
						manager_.dbClose();
						updateMyNameViewLocally();
						updateGamePlayersView();
						toastS("{check}" + getString(R.string.change_dispname_done));
					} else if (((String[])msg.obj)[0].equals("low")) {
						toastS("{close}" + getString(R.string.insufficient_pop_coin));
						dispName_ = manager_.getMyProfile().getField(MyProfileData.DISPLAY);
					}
					break;
				}
				case MsgDict.S_SET_REFERRER: {
					String result = ((String[])msg.obj)[0];
					String type = ((String[])msg.obj)[1];
					if (result.equals("wrong")) {
						notifyHandler(MsgDict.S_SYSTEM_ALERT, new String[]{getString(R.string.refer_set_fail_title), getString(R.string.refer_set_fail_content)});
					} else if (result.equals("exist")) {
						notifyHandler(MsgDict.S_SYSTEM_ALERT, new String[]{getString(R.string.refer_set_already_done_title), getString(R.string.refer_set_already_done_content)});
					} else if (result.equals("done")) {
						notifyHandler(MsgDict.S_SYSTEM_ALERT, new String[]{getString(R.string.refer_set_done_title), getString(R.string.refer_set_done_content)});
					}
					// Only a "set" request opened a progress dialog, so only its reply closes one.
					if (type.equals("set")) {
						hideProgressDialog();
					}
					break;
				}
				case MsgDict.S_GET_USER_REFERRED_BY_ME: {
					hideProgressDialog();
					Dialog d = StyledAlertDialog.create(getString(R.string.referrer),
							getString(R.string.refer_progress_1) + " " + ((String[])msg.obj)[0] + getString(R.string.refer_progress_2),
							BaseApp.this);
					StyledAlertDialog.okButton(d, getSysImageString("{check}" + getString(R.string.ok)), null);
					d.show();
					break;
				}
				case MsgDict.S_CHANGE_EMAIL: {
					hideProgressDialog();
					toastS("{check}" + getString(R.string.change_email_done));
					break;
				}
				case MsgDict.S_RETRIEVE_ACCOUNT: {
					String result = ((String[])msg.obj)[0];
					// "no" opens the sign-in dialog; any other result passes the whole array to
					// the confirm dialog.
					if (result.equals("no")) {
						showSigninIMEIDialog();
					} else {
						showConfirmAccountDialog((String[])msg.obj);
					}
					hideProgressDialog();
					break;
				}
				case 39232: {
					pokeNoBtn_.setText(getString(R.string.quit_game) + " (" + ((String[])msg.obj)[0] + ")");
					break;
				}
				case 39281: {
					gameResultLeaveBtn_.setText(getString(R.string.leave_room) + " (" + ((String[])msg.obj)[0] + ")");
					break;
				}
				case 39299: {
					onlineUserListAdapter_.clear();
					break;
				}
				case 39317: {
					// The empty-state button is shown only when the list was already empty before
					// clean() runs.
					if (gameRoomListAdapter_.getCount() == 0) {
						gameRoomEmptyCreateRoomBtn_.setVisibility(View.VISIBLE);
					}
					gameRoomListAdapter_.clean();
					break;
				}
				case 65808: {
					// Builds a player entry from our own profile so the same player dialog can
					// show ourselves.
					MyProfileData me = manager_.getMyProfile();
					selectedPlayer_ = new OnlineUserData();
					selectedPlayer_.setField(OnlineUserData.AVATAR, me.getField(MyProfileData.AVATAR));
					selectedPlayer_.setField(OnlineUserData.DISPLAY, me.getField(MyProfileData.DISPLAY));
					selectedPlayer_.setField(OnlineUserData.UID, me.getField(MyProfileData.UID));
					if (selectedPlayer_ != null) {
						playerAvaIV_.setImageBitmap(getAvatarImageAsync(selectedPlayer_.getField(OnlineUserData.AVATAR)));
						playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY) + " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
						playerDialog_.show();
					}
					break;
				}
				case 65813: {
					// Does nothing when there is no opponent.
					selectedPlayer_ = manager_.getOpponentProfile();
					if (selectedPlayer_ != null) {
						playerAvaIV_.setImageBitmap(getAvatarImageAsync(selectedPlayer_.getField(OnlineUserData.AVATAR)));
						playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY) + " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
						playerDialog_.show();
					}
					break;
				}
				case 65829: {
					chatRoomListAdapter_.clean();
					break;
				}
				
				default:
					break;
				}
				
				// Runs for every message, handled above or not, unless a case threw.
				customHandler_.handleMessage(msg);
				
				
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
		};
	}
	
	/**
	 * Counts down from 20 on a timer thread and passes each value to the handler as message 39232,
	 * which updates the poke No button. The value goes up to the UI through the handler instead of
	 * setting the button directly.
	 */
	public class PokeTimerUpdateTask extends TimerTask
	{
		private int n = 20;
		@Override
		public void run() {
			if(n > 0) notifyHandler(39232, new String[]{(n--) + ""});
		}
	}

	/**
	 * Order matters here. The console message is posted first, then the poke dialog is hidden, and
	 * only then is the room left.
	 */
	public class PokeQuitTask extends TimerTask {
		public void run() {
			notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] { "console", getString(R.string.poke_done_lose_game) });
			hidePokeDialog();
			leaveGameRoomConfirmed();
		}
	}
	
	public Handler getHandler()
	{
		return handler_;
	}
	
	protected void initializeManager()
	{
		manager_ = new Manager(this);
	}
	
	protected void showProgressDialog(String title, String content)
	{
		// Only one progress dialog is kept. Any earlier one is dismissed first so it is not left
		// on screen with no reference to it.
		if (null != progressDialog_) {
			progressDialog_.dismiss();
		}
		
		// Indeterminate and not cancelable, so it stays until hideProgressDialog or a later show
		// replaces it.
		progressDialog_ = ProgressDialog.show(
				this,
				"",
				content,
				true,
				false);
	}
	
	protected void hideProgressDialog()
	{
		if (null != progressDialog_) {
			progressDialog_.dismiss();
		}
	}
	
	protected void leaveGameRoom()
	{
		// With no current game room, an error alert is shown and the confirm dialog is not.
		if (null != manager_.gameRoom()) {
    		final Dialog dlg = StyledConfirmDialog.create(getString(R.string.leave_room),
													getString(R.string.leave_room_confirm),
													this);
	        StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), new View.OnClickListener() {
	            public void onClick(View v) {
	                showProgressDialog(getString(R.string.leave_room), getString(R.string.leaving_room));
	                leaveGameRoomConfirmed();
	                dlg.dismiss();
	            }
	        });
	        StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
	        dlg.show();
        } else {
        	final Dialog dlg = StyledAlertDialog.create(getString(R.string.error),
    													getString(R.string.game_room_not_in),
    													this);
        	StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)), null);
        	dlg.show();
        }
	}
	
	protected void leaveGameRoomConfirmed()
	{
		manager_.leaveGameRoom();
	}
	
	protected void joinGameRoom(int index)
	{
		// Locks the adapter so the room at this index cannot change while it is read and checked.
		synchronized (gameRoomListAdapter_) {
			GameRoom room = gameRoomListAdapter_.getRoom(index);
			
			// An index with no room does nothing, and no dialog or toast is shown.
			if (null != room) {
				// Player counts arrive as strings. A non-numeric value throws
				// NumberFormatException here.
				int currentPlayer = Integer.parseInt(room.getCurrentPlayerNumber());
				int maxPlayer = Integer.parseInt(room.getMaxPlayerNumber());
				
				// A room counts as full when current >= max, so a room with max 0 can never be
				// joined.
				if (currentPlayer >= maxPlayer) {
					toastS("{close}" + getString(R.string.game_room_full));
					return;
				}
				
				// Rooms with a password open the password dialog. Others are joined at once with
				// an empty password.
				if (room.hasPW()) {
					showJoinRoomDialog(room.getId());
				} else {
					showProgressDialog(getString(R.string.join_room), getString(R.string.joining_room));
					joinGameRoomConfirmed(room.getId(), "");
				}
			}
		}
	}
	
	protected void joinGameRoomConfirmed(String gameRoomId, String password)
	{
		manager_.joinGameRoom(gameRoomId, password);
	}
	
	protected void showJoinRoomDialog(String gameRoomId)
    {
    	createJoinRoomDialog(gameRoomId);
    	joinRoomDialog_.show();
    }
    
    protected void hideJoinRoomDialog()
    {
    	joinRoomDialog_.dismiss();
    }
    
    protected void createGameRoomConfirmed(String title, String type, String password)
	{
		manager_.createGameRoom(title, type, password);
	}
    
    protected void createJoinRoomDialog(final String gameRoomId)
    {
        // A new dialog is built on every show, so the password field starts empty and the join
        // button starts enabled.
        joinRoomDialog_ = new Dialog(BaseApp.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		joinRoomDialog_.setContentView(R.layout.join_gameroom_dialog);
        
        joinRoomDialog_.findViewById(R.id.joindialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
        
        joinRoomPWET_ = (EditText) joinRoomDialog_.findViewById(R.id.djoinpassword);
        
        joinRoomBtn_ = (Button) joinRoomDialog_.findViewById(R.id.djoinbutton);
        joinRoomBtn_.setOnClickListener(
        		new View.OnClickListener() {
        			public void onClick(View v) {
        				// Disabled before the request to block a second join from a double tap.
        				// Nothing in this listener enables it again, and the dialog is rebuilt on
        				// each show.
        				joinRoomBtn_.setEnabled(false);
						
	        			String password = joinRoomPWET_.getText().toString();
	        			showProgressDialog(getString(R.string.join_room), getString(R.string.joining_room));
	        			
	        			joinGameRoomConfirmed(gameRoomId, password);
        			}
        		});
        
        cancelJoinBtn_ = (Button) joinRoomDialog_.findViewById(R.id.dcancelbutton);
        cancelJoinBtn_.setOnClickListener(
        		new View.OnClickListener() {
        			public void onClick(View v) {
        				joinRoomDialog_.dismiss();
        			}
        });
    }
    
    protected void createGameRoom()
    {
    	if (null != manager_.gameRoom()) {
    		final Dialog dlg = StyledConfirmDialog.create(getString(R.string.leave_room),
													getString(R.string.leave_room_confirm),
													this);

	        StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), new View.OnClickListener() {
	            public void onClick(View v) {
	                showProgressDialog(getString(R.string.leave_room), getString(R.string.leaving_room));
	                // Leave is requested first and the create dialog opens right after it, without
	                // waiting for the leave to finish.
	                leaveGameRoomConfirmed();
	                
	                showCreateRoomDialog();
	                
	                dlg.dismiss();
	            }
	        });
	        
	        StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
	        dlg.show();
    	} else {
    		showCreateRoomDialog();
    	}
    }
    
    protected void showCreateRoomDialog()
    {
    	createCreateRoomDialog();
    	createRoomDialog_.show();
    }
    
    protected void hideCreateRoomDialog()
    {
    	createRoomDialog_.dismiss();
    }
    
    /**
     * Rebuilt on every show, like the join dialog, so the fields and the button state reset each
     * time.
     */
    protected void createCreateRoomDialog()
    {
        createRoomDialog_ = new Dialog(BaseApp.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		createRoomDialog_.setContentView(R.layout.create_room_dialog);
        
        createRoomDialog_.findViewById(R.id.createroomdialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
        
        createRoomNameET_ = (EditText) createRoomDialog_.findViewById(R.id.droomname);
        createRoomPWET_ = (EditText) createRoomDialog_.findViewById(R.id.droompassword);
        
        createRoomBtn_ = (Button) createRoomDialog_.findViewById(R.id.droombutton);
        createRoomBtn_.setOnClickListener(
        		new View.OnClickListener() {
        			public void onClick(View v) {
        				// Disabled at once to block double submits. It is enabled again only on
        				// the validation failures below.
        				createRoomBtn_.setEnabled(false);
						
	        			String title = createRoomNameET_.getText().toString();
	        			String password = createRoomPWET_.getText().toString();
	        			
	        			// Check if roomname or password is too long.
	        			
	        			if (title.length() > 18 ||
	        					password.length() > 255) {
	        				toastS("{close}" + getString(R.string.game_room_name_pw_too_long));
	        				createRoomBtn_.setEnabled(true);
	        				return;
	        			}
	        			
	        			// Check if room name has invalid chars.
	        			
	        			for (char ch : title.toCharArray()) {
	        				// Each char must be in a Chinese Unicode block, or be a letter, digit
	        				// or space. For example, "Room 1" passes, while "Room-1" is rejected
	        				// for the '-'.
	        				if (!chineseUnicodeBlocks.contains(Character.UnicodeBlock.of(ch)) &&
	        					!Character.isLetter(ch) &&
	        					!Character.isDigit(ch) &&
	        					!Character.isSpace(ch)) {
	        					toastS("{close}" + getString(R.string.game_room_invalid_name));
	        					createRoomBtn_.setEnabled(true);
	        					return;
	        				}
	        			}
	        			
	        			// This point is reached only once validation passes, so the progress
	        			// dialog never shows for rejected input.
	        			showProgressDialog(getString(R.string.create_room), getString(R.string.creating_room));
	        			createGameRoomConfirmed(title, "", password);
        			}
        });
        
        cancelCreateBtn_ = (Button) createRoomDialog_.findViewById(R.id.dcancelbutton);
        cancelCreateBtn_.setOnClickListener(
        		new View.OnClickListener() {
	    			public void onClick(View v) {
	    				createRoomDialog_.dismiss();
	    			}
	    });        
    }
    
    
	// Download update dialog creation
		protected void createDownloadUpdateDialog()
		{
			downloadUpdateDialog_ = new Dialog(BaseApp.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			
			// Not cancelable, so the dialog can only be closed with the cancel button or in code.
			downloadUpdateDialog_.setCancelable(false);
			
			downloadUpdateDialog_.setContentView(R.layout.download_update_dialog);
			
			downloadUpdateDialog_.findViewById(R.id.download_update_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
			
			downloadUpdateProgressTV_ = (TextView)downloadUpdateDialog_.findViewById(R.id.download_update_progress_text);
			downloadUpdateProgressBar_ = (ProgressBar) downloadUpdateDialog_.findViewById(R.id.download_update_progress_bar);
			
			downloadUpdateCancelBtn_ = (Button)downloadUpdateDialog_.findViewById(R.id.download_update_cancel);
			
			downloadUpdateCancelBtn_.setOnClickListener(
	    			new View.OnClickListener() {
				
						@Override
						public void onClick(View v) {
							// Cancel downloading task.
							downloadUpdateFileTask_.cancel(true);
							hideDownloadUpdateDialog();
						}
			});
		}
		
		protected void showDownloadUpdateDialog()
		{
			// Built lazily and reused, so the progress views keep their last values between shows.
			if (null == downloadUpdateDialog_) {
				createDownloadUpdateDialog();
			}
			
			downloadUpdateDialog_.show();
		}
		
		protected void hideDownloadUpdateDialog()
		{
			if (null != downloadUpdateDialog_) {
				// hide() keeps the dialog so the next show can reuse it.
				downloadUpdateDialog_.hide();
			}
		}
	
		protected void createGameResultDialog()
	    {
			gameResultDialog_ = new Dialog(BaseApp.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			
			// Not cancelable, so the user has to pick one of the two buttons, or code has to close
			// it.
			gameResultDialog_.setCancelable(false);
			
			gameResultDialog_.setContentView(R.layout.game_result_dialog);
			
			gameResultDialog_.findViewById(R.id.result_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
			
			gameResultTitleTV_ = (TextView)gameResultDialog_.findViewById(R.id.result_title);
			gameResultDescTV_ = (TextView)gameResultDialog_.findViewById(R.id.result_desc);
			gameResultComboTV_ = (TextView)gameResultDialog_.findViewById(R.id.result_combo);
			gameResultScoreTV_ = (TextView)gameResultDialog_.findViewById(R.id.result_score);
			gameResultCashTV_ = (TextView)gameResultDialog_.findViewById(R.id.result_cash);
			gameResultBonusTV_ = (TextView)gameResultDialog_.findViewById(R.id.result_bonus);
			gameResultItemTV_ = (TextView)gameResultDialog_.findViewById(R.id.result_item);
			
			gameResultNewGameBtn_ = (Button)gameResultDialog_.findViewById(R.id.result_new_game);
			gameResultNewGameBtn_.setOnClickListener(
					new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							// Cancel the timers.
							if (null != gameResultRestartTimer_) gameResultRestartTimer_.cancel();
							if (null != gameResultRestartUpdateTimer_) gameResultRestartUpdateTimer_.cancel();
							
							gameResultDialog_.dismiss();
							// Staying means marking ready again in the same room.
							manager_.goReady();
							
							toastS("{check}" + getString(R.string.game_room_stay));
						}
			});
			
			gameResultLeaveBtn_ = (Button)gameResultDialog_.findViewById(R.id.result_leave);
			gameResultLeaveBtn_.setOnClickListener(
					new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							// Cancel the timers.
							if (null != gameResultRestartTimer_) gameResultRestartTimer_.cancel();
							if (null != gameResultRestartUpdateTimer_) gameResultRestartUpdateTimer_.cancel(); 
							
							// Leave the room only if the new game button is shown.
							if (gameResultNewGameBtn_.isShown()) {
								leaveGameRoomConfirmed();
							}
							gameResultDialog_.dismiss();
						}
			});
	    }
		
		protected void showGameResultDialog()
		{
			// Built once and reused. The result text views are filled in after creation by whoever
			// shows the dialog.
			if (null == gameResultDialog_) {
				createGameResultDialog();
			}
			
			gameResultDialog_.show();
		}
		
		protected void hideGameResultDialog()
		{
			if (null != gameResultDialog_) {
				gameResultDialog_.dismiss();
			}
		}
	
	protected void leaveChatRoom()
	{
		// With no current chat room, an error alert is shown and the confirm dialog is not.
		if (null != manager_.chatRoom()) {
    		final Dialog dlg = StyledConfirmDialog.create(getString(R.string.leave_chat_room),
													getString(R.string.leave_chat_room_confirm),
													this);

	        StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), new View.OnClickListener() {
	            public void onClick(View v) {
	                showProgressDialog(getString(R.string.leave_chat_room), getString(R.string.leaving_chat_room));
	                leaveChatRoomConfirmed();
	                dlg.dismiss();
	            }
	        });
	        
	        StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
	        dlg.show();
        } else {
        	final Dialog dlg = StyledAlertDialog.create(getString(R.string.error),
    													getString(R.string.chat_room_not_in),
    													this);
        	StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)), null);
        	dlg.show();
        }
	}
	
	protected void leaveChatRoomConfirmed()
	{
		manager_.leaveChatRoom();
	}
	
	protected void joinChatRoom(int index)
	{
		// Same checks as joinGameRoom, for the chat room adapter.
		synchronized (chatRoomListAdapter_) {
			ChatRoom room = chatRoomListAdapter_.getRoom(index);
			
			if (null != room) {
				int currentPlayer = Integer.parseInt(room.getCurrentPlayerNumber());
				int maxPlayer = Integer.parseInt(room.getMaxPlayerNumber());
				
				if (currentPlayer >= maxPlayer) {
					toastS("{close}" + getString(R.string.chat_room_full));
					return;
				}
				
				if (room.hasPW()) {
					showJoinChatRoomDialog(room.getId());
				} else {
					showProgressDialog(getString(R.string.join_chat_room), getString(R.string.joining_chat_room));
					joinChatRoomConfirmed(room.getId(), "");
				}
			}
		}
	}
	
	protected void joinChatRoomConfirmed(String chatRoomId, String password)
	{
		manager_.joinChatRoom(chatRoomId, password);
	}
	
	protected void showJoinChatRoomDialog(String chatRoomId)
    {
    	createJoinChatRoomDialog(chatRoomId);
    	joinChatRoomDialog_.show();
    }
    
    protected void hideJoinChatRoomDialog()
    {
    	joinChatRoomDialog_.dismiss();
    }
    
    protected void createChatRoomConfirmed(String title, String type, String password)
	{
		manager_.createChatRoom(title, type, password);
	}
    
    protected void createJoinChatRoomDialog(final String chatRoomId)
    {
        // Rebuilt on every show, so the password field and button state reset.
        joinChatRoomDialog_ = new Dialog(BaseApp.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		joinChatRoomDialog_.setContentView(R.layout.join_chatroom_dialog);
        
        joinChatRoomDialog_.findViewById(R.id.joindialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
        
        joinChatRoomPWET_ = (EditText) joinChatRoomDialog_.findViewById(R.id.chatroom_joinpassword);
        
        joinChatRoomBtn_ = (Button) joinChatRoomDialog_.findViewById(R.id.chatroom_joinbutton);
        joinChatRoomBtn_.setOnClickListener(
        		new View.OnClickListener() {
        			public void onClick(View v) {
        				// Disabled to block a second join request. Nothing in this listener
        				// enables it again.
        				joinChatRoomBtn_.setEnabled(false);
						
	        			String password = joinChatRoomPWET_.getText().toString();
	        			showProgressDialog(getString(R.string.join_chat_room), getString(R.string.joining_chat_room));
	        			
	        			joinChatRoomConfirmed(chatRoomId, password);
        			}
        		});
        
        cancelJoinChatRoomBtn_ = (Button) joinChatRoomDialog_.findViewById(R.id.chatroom_cancelbutton);
        cancelJoinChatRoomBtn_.setOnClickListener(
        		new View.OnClickListener() {
        			public void onClick(View v) {
        				joinChatRoomDialog_.dismiss();
        			}
        });
    }
    
    protected void createEmoHelpDialog()
    {
    	emoHelpDialog_ = new Dialog(BaseApp.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		emoHelpDialog_.setContentView(R.layout.emo_help_dialog);
        
		emoHelpDialog_.findViewById(R.id.emo_help_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		
		emoHelpOKBtn_ = (Button) emoHelpDialog_.findViewById(R.id.emo_help_close);
		emoHelpOKBtn_.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emoHelpDialog_.dismiss();
					}
		});
		
		// The listener is created before the loops below, because each button found there is given
		// this one instance.
		emoButtonOnClickListener_ = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String drawableField = emoDrawableFields_.get(view.getId());
				// Removes the first four characters of the field name to get the short emoticon
				// name. For example, a field named "abcdxyz" gives "xyz". A name shorter than four
				// characters throws StringIndexOutOfBoundsException.
				String emoShortName = drawableField.substring(4);
				
				// Emoticons starting with "s" need at least role 5.
				if (emoShortName.startsWith("s") &&
						!UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
					                      			5)) {
					toastL("{close}" + getString(R.string.emo_vip_only));
					return;
				}
				
				// The emoticon goes into the chat field that matches the current stage_ value. Any
				// other stage_ value appends nothing, but the dialog is still dismissed below.
				switch (stage_) {
					case 6: {
						roomChatET_.append("{" + emoShortName + "}");
						break;
					}
					
					case 25: {
						chatRoomChatET_.append("{" + emoShortName + "}");
						break;
					}
					
					case 17: {
						privateChatContentET_.append("{" + emoShortName + "}");
						break;
					}
				}
				
				emoHelpDialog_.dismiss();
			}
		};
		
		// A new map is built on each call, but the show method calls this method only while
		// emoHelpDialog_ is null, so that happens once per activity.
		emoDrawableFields_ = new Hashtable<Integer, String>();
		
		for (int i = 0; i < BaseConfig.EMO_BUTTON_IDS.length; i++) {
			try {
				// Button ids are looked up by reflection from the field names in BaseConfig, so
				// every name there must match an R.id field exactly.
				int id = R.id.class.getField(BaseConfig.EMO_BUTTON_IDS[i]).getInt(null);
				// The id-to-name map is what the click listener reads. A button whose name failed
				// to resolve is never put in it and never gets the listener.
				emoDrawableFields_.put(id, BaseConfig.EMO_BUTTON_IDS[i]);
				((Button) emoHelpDialog_.findViewById(id)).setOnClickListener(emoButtonOnClickListener_);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The "S_" list is registered the same way and shares one map and listener with the plain
		// list. This is why the role check above uses the name prefix and not the list the button
		// came from.
		for (int i = 0; i < BaseConfig.S_EMO_BUTTON_IDS.length; i++) {
			try {
				int id = R.id.class.getField(BaseConfig.S_EMO_BUTTON_IDS[i]).getInt(null);
				emoDrawableFields_.put(id, BaseConfig.S_EMO_BUTTON_IDS[i]);
				((Button) emoHelpDialog_.findViewById(id)).setOnClickListener(emoButtonOnClickListener_);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    protected void showEmoHelpDialog()
    {
    	// Built lazily, since building it resolves every emoticon id by reflection.
    	if (null == emoHelpDialog_) {
    		createEmoHelpDialog();
    	}
    	
    	emoHelpDialog_.show();
    }

	/**
	 * This builds the change-password dialog and wires up its buttons. It is called only when
	 * changePWDialog_ is still null.
	 */
	protected void createChangePWDialog()
	{
		// The dialog uses a translucent full-screen theme with no title bar, so the layout draws
		// its own background, set just below.
		changePWDialog_ =
			new Dialog(BaseApp.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changePWDialog_.setContentView(R.layout.change_pw_dialog);
		changePWDialog_.findViewById(R.id.change_pw_bg).setBackgroundResource(
			R.drawable.dialog_bar_blue);

		profileOldPWET_ = (EditText)changePWDialog_.findViewById(R.id.change_pw_old);
		profileNewPWET_ = (EditText)changePWDialog_.findViewById(R.id.change_pw_new);

		profileNewPWPWET_ = (EditText)changePWDialog_.findViewById(R.id.change_pw_new2);

		changePWSubmitBtn_ = (Button)changePWDialog_.findViewById(R.id.change_pw_submit);
		changePWSubmitBtn_.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String oldpw = profileOldPWET_.getText().toString();
				// Only an empty old password is rejected here. An empty new password passes if
				// both new fields are empty, because it still matches itself.
				if (oldpw.equals(""))
				{
					// The "{close}" prefix is part of the text handed to toastS.
					toastS("{close}" + getString(R.string.change_password_old_empty));
					return;
				}
				String newpw = profileNewPWET_.getText().toString();
				String newpwpw = profileNewPWPWET_.getText().toString();
				// The two new-password entries must be exactly equal, compared case-sensitively,
				// before anything is sent.
				if (!newpwpw.equals(newpw))
				{
					toastS("{close}" + getString(R.string.change_password_no_match));
					return;
				}

				// The new password is kept before the request is sent, while the server receives
				// only the values that pass through oneTimeEncrypt.
				password_ = newpw;
				showProgressDialog(getString(R.string.change_password),
					getString(R.string.changing_password));
				manager_.changePassword(oneTimeEncrypt(oldpw), oneTimeEncrypt(newpw));
			}
		});

		changePWCancelBtn_ = (Button)changePWDialog_.findViewById(R.id.change_pw_cancel);
		changePWCancelBtn_.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				changePWDialog_.dismiss();
			}
		});
	}

	protected void hideChangePWDialog()
	{
		// It is safe to call this before the dialog has ever been created.
		if (changePWDialog_ != null)
			changePWDialog_.dismiss();
	}

	/**
	 * This creates the dialog on first use, then clears all three fields on every show so earlier
	 * input never carries over.
	 */
	protected void showChangePWDialog()
	{
		if (changePWDialog_ == null)
		{
			createChangePWDialog();
		}

		// reset the text fields
		profileOldPWET_.setText("");
		profileNewPWET_.setText("");
		profileNewPWPWET_.setText("");
		changePWDialog_.show();
	}

	/**
	 * This builds the poke dialog once. showPokeDialog reuses it afterward.
	 */
	protected void createPokeDialog()
	{
		pokeDialog_ = new Dialog(BaseApp.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		pokeDialog_.setContentView(R.layout.poke_dialog);
		pokeDialog_.findViewById(R.id.poke_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		// The setTitle call has no visible effect under a no-title theme.
		pokeDialog_.setTitle(getString(R.string.poke));

		pokeYesBtn_ = (Button)pokeDialog_.findViewById(R.id.poke_yes);
		pokeYesBtn_.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Both poke timers are cancelled before the dialog closes, so neither can fire
				// after the player has answered. They must have been created before this dialog is
				// shown.
				pokeTimerUpdate_.cancel();
				pokeQuit_.cancel();
				pokeDialog_.dismiss();
				// The poke id travels as the tag on the Yes button. Whoever shows this dialog must
				// set that tag first; the No path reads the same tag.
				manager_.pokeResponse((String)pokeYesBtn_.getTag(), "yes");
			}
		});

		pokeNoBtn_ = (Button)pokeDialog_.findViewById(R.id.poke_no);
		pokeNoBtn_.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A No on the poke opens a leave-room confirmation rather than answering right
				// away. Picking No in that prompt leaves the poke dialog open and its timers
				// running.
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.leave_room), 
						getString(R.string.leave_room_confirm), BaseApp.this);
				
				StyledConfirmDialog.yesButton(dlg, 
						getSysImageString("{check}" + getString(R.string.yes)), 
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						pokeTimerUpdate_.cancel();
						pokeQuit_.cancel();
						// Declining a poke also leaves the room. The "no" response is sent before
						// the poke dialog closes and the leave flow starts, and this happens only
						// once the player confirms the second prompt.
						manager_.pokeResponse((String)pokeYesBtn_.getTag(), "no");
						pokeDialog_.dismiss();
						showProgressDialog(getString(R.string.leave_room), 
								getString(R.string.leaving_room));
						leaveGameRoomConfirmed();
						dlg.dismiss();
					}
				});
				// Passing null as the No listener leaves that button's behaviour to
				// StyledConfirmDialog.
				StyledConfirmDialog.noButton(dlg, 
						getSysImageString("{close}" + getString(R.string.no)), null);
				dlg.show();
			}
		});
	}

	/**
	 * The dialog is reused across pokes, so the caller has to refresh the button tag and timers
	 * before each show.
	 */
	protected void showPokeDialog()
	{
		if (pokeDialog_ == null)
			createPokeDialog();
		pokeDialog_.show();
	}

	protected void hidePokeDialog()
	{
		if (pokeDialog_ != null)
			pokeDialog_.dismiss();
	}

	/**
	 * This builds the blacklist-player dialog with its admin actions. Each action acts on
	 * selectedBlackListPlayer_, which must be set before the dialog is shown.
	 */
	protected void createBlackListDialog()
	{
		blackListPlayerDialog_ = new Dialog(BaseApp.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		blackListPlayerDialog_.setContentView(R.layout.black_list_player_dialog);
		blackListPlayerDialog_.findViewById(R.id.black_list_player_bg).setBackgroundResource(
			R.drawable.dialog_bar_blue);

		blackListPlayerAvaIV_ = (ImageView)blackListPlayerDialog_.findViewById(R.id.black_list_player_avatar);
		blackListPlayerDispTV_ = (TextView)blackListPlayerDialog_.findViewById(R.id.black_list_player_dispname);

		blackListPlayerRemoveBtn_ = (Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_unignore);
		blackListPlayerRemoveBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The remove request goes out first, then the progress dialog appears, and only
				// then does the blacklist dialog close.
				manager_.removeBlackList(selectedBlackListPlayer_.getField(OnlineUserData.UID));
				showProgressDialog(getString(R.string.remove_blacklist_user), 
						getString(R.string.removing_blacklist_user));
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerProfileBtn_ = (Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_profile);
		blackListPlayerProfileBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showProgressDialog(getString(R.string.load_profile), 
						getString(R.string.loading_profile));
				// The progress dialog is shown before the profile request, so it is already up if
				// a reply comes back quickly.
				manager_.getUserProfile(selectedBlackListPlayer_.getField(OnlineUserData.UID));
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerCancelBtn_ = (Button)blackListPlayerDialog_.findViewById(R.id.black_list_cancel);
		blackListPlayerCancelBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Cancel clears the selection. Every other button here expects
				// selectedBlackListPlayer_ to be set before the dialog is shown.
				selectedBlackListPlayer_ = null;
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerFlagAvaBtn_ = 
			(Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_flag_avatar);
		blackListPlayerFlagAvaBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The confirmation body is the player's display name, so the admin sees who will
				// be flagged.
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.flag_avatar), 
						selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				
				StyledConfirmDialog.yesButton(dlg, 
						getSysImageString("{check}" + getString(R.string.yes)), 
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The player is read again when Yes is pressed, not when the prompt was
						// built. The field must still hold the same player at that point, even
						// though the blacklist dialog has already been dismissed.
						manager_.flagAvatar(selectedBlackListPlayer_
								.getField(OnlineUserData.UID));
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, 
						getSysImageString("{close}" + getString(R.string.no)), null);
				dlg.show();
				
				// The blacklist dialog is dismissed right after the confirmation is shown, so only
				// the confirmation stays on screen. The same pattern is used by every action
				// button below.
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerUnflagAvaBtn_ = 
			(Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_unflag_avatar);
		blackListPlayerUnflagAvaBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.unflag_avatar), 
						selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);

				StyledConfirmDialog.yesButton(dlg, 
						getSysImageString("{check}" + getString(R.string.yes)), 
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						manager_.unflagAvatar(selectedBlackListPlayer_
								.getField(OnlineUserData.UID));
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, 
						getSysImageString("{close}" + getString(R.string.no)), null);
				dlg.show();
				
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerPopBtn_ = (Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_pop);
		blackListPlayerPopBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.reward_pop), 
						getString(R.string.reward_pop_to) + " " 
								+ selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY) + "?", BaseApp.this);
				
				StyledConfirmDialog.yesButton(dlg, 
						getSysImageString("{check}" + getString(R.string.yes)), 
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// This awards a fixed 50 pop. The reason text names the current user's
						// display name from their profile.
						manager_.changePop(selectedBlackListPlayer_
								.getField(OnlineUserData.UID), 50, getString(R.string.reward_from) 
								+ " " + manager_.getMyProfile().getField(MyProfileData.DISPLAY));
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, 
						getSysImageString("{close}" + getString(R.string.no)), null);
				dlg.show();
				
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerCoinBtn_ = (Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_coin);
		blackListPlayerCoinBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.reward_coin), 
						getString(R.string.reward_coin_to) + " " 
								+ selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY) + " ?", BaseApp.this);
				
				StyledConfirmDialog.yesButton(dlg, 
						getSysImageString("{check}" + getString(R.string.yes)), 
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// This awards a fixed 100 coins, with the same reason text as the pop
						// reward.
						manager_.changeCash(selectedBlackListPlayer_
								.getField(OnlineUserData.UID), 100, getString(R.string.reward_from) 
								+ " " + manager_.getMyProfile().getField(MyProfileData.DISPLAY));
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, 
						getSysImageString("{close}" + getString(R.string.no)), null);
				dlg.show();
				
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerMute24HrBtn_ = (Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_mute_24);
		blackListPlayerMute24HrBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Dialog dlg = StyledConfirmDialog.create( 
						getString(R.string.mute_24hr), 
						selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				
				StyledConfirmDialog.yesButton(dlg, 
						getSysImageString("{check}" + getString(R.string.yes)), 
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Mute lengths are sent as strings of minutes: "1440" is 24 × 60 for the
						// 24-hour mute. The permanent variant sends the word "permanent" in the
						// same slot.
						manager_.mute(new String[] { 
							selectedBlackListPlayer_.getField(OnlineUserData.UID), "1440"
						});
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, 
						getSysImageString("{close}" + getString(R.string.no)), null);
				dlg.show();
				
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerMutePermBtn_ = (Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_mute_perm);
		blackListPlayerMutePermBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Dialog dlg = StyledConfirmDialog.create( 
						getString(R.string.mute_perm), 
						selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				
				StyledConfirmDialog.yesButton(dlg, 
						getSysImageString("{check}" + getString(R.string.yes)), 
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						manager_.mute(new String[] { 
							selectedBlackListPlayer_.getField(OnlineUserData.UID), "permanent"
						});
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, 
						getSysImageString("{close}" + getString(R.string.no)), null);
				dlg.show();
				
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerMute30MinBtn_ = (Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_mute);
		blackListPlayerMute30MinBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Dialog dlg = StyledConfirmDialog.create( 
						getString(R.string.mute_30min), 
						selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				
				StyledConfirmDialog.yesButton(dlg, 
						getSysImageString("{check}" + getString(R.string.yes)), 
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						manager_.mute(new String[] { 
							selectedBlackListPlayer_.getField(OnlineUserData.UID), "30"
						});
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, 
						getSysImageString("{close}" + getString(R.string.no)), null);
				dlg.show();
				
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerSuspend60MinBtn_ = 
			(Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_suspend);
		blackListPlayerSuspend60MinBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Dialog dlg = StyledConfirmDialog.create( 
						getString(R.string.ban_60min), 
						selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				
				StyledConfirmDialog.yesButton(dlg, 
						getSysImageString("{check}" + getString(R.string.yes)), 
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// This suspend sends "60" minutes, matching its ban_60min title.
						manager_.suspend(new String[] { 
							selectedBlackListPlayer_.getField(OnlineUserData.UID), "60"
						});
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, 
						getSysImageString("{close}" + getString(R.string.no)), null);
				dlg.show();
				
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerSuspend24HrBtn_ = 
			(Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_suspend_24);
		blackListPlayerSuspend24HrBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Dialog dlg = StyledConfirmDialog.create( 
						getString(R.string.ban_24hr), 
						selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				
				StyledConfirmDialog.yesButton(dlg, 
						getSysImageString("{check}" + getString(R.string.yes)), 
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// "1440" minutes is 24 × 60, one day, matching the ban_24hr title.
						manager_.suspend(new String[] { 
							selectedBlackListPlayer_.getField(OnlineUserData.UID), "1440"
						});
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, 
						getSysImageString("{close}" + getString(R.string.no)), null);
				dlg.show();
				
				blackListPlayerDialog_.dismiss();
			}
		});

		blackListPlayerSuspendPermBtn_ = 
			(Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_suspend_perm);
		blackListPlayerSuspendPermBtn_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Dialog dlg = StyledConfirmDialog.create( 
						getString(R.string.ban_perm), 
						selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				
				StyledConfirmDialog.yesButton(dlg, 
						getSysImageString("{check}" + getString(R.string.yes)), 
						new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						manager_.suspend(new String[] {
							selectedBlackListPlayer_.getField(OnlineUserData.UID), "permanent"
						});
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, 
						getSysImageString("{close}" + getString(R.string.no)), null);
				dlg.show();
				
				blackListPlayerDialog_.dismiss();
			}
		});
	}
    
    // Shows only the moderation buttons allowed by the current user's power level.
    private void updateBlackListDialog() {
    	// The power tiers are tested from highest to lowest (20, then 15, then 10), so a user who
    	// meets several thresholds gets the widest set of buttons. Reordering the checks would let
    	// a lower tier match first. Every branch sets all ten buttons, so nothing keeps the
    	// visibility from an earlier call. The stored power is a string, and Integer.parseInt
    	// throws NumberFormatException if it is not a plain integer.
    	if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), UserPower.BOSS)) {
    		blackListPlayerPopBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerCoinBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerSuspend60MinBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerSuspend24HrBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerSuspendPermBtn_.setVisibility(View.GONE);
    		blackListPlayerMute30MinBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerMute24HrBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerMutePermBtn_.setVisibility(View.GONE);
    		blackListPlayerFlagAvaBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerUnflagAvaBtn_.setVisibility(View.VISIBLE);
    	}else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), UserPower.POWER_OFFICER)) {
    		blackListPlayerPopBtn_.setVisibility(View.GONE);
    		blackListPlayerCoinBtn_.setVisibility(View.GONE);
    		blackListPlayerSuspend60MinBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerSuspend24HrBtn_.setVisibility(View.GONE);
    		blackListPlayerSuspendPermBtn_.setVisibility(View.GONE);
    		blackListPlayerMute30MinBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerMute24HrBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerMutePermBtn_.setVisibility(View.GONE);
    		blackListPlayerFlagAvaBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerUnflagAvaBtn_.setVisibility(View.VISIBLE);
    	}else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), UserPower.OFFICER)) {
    		blackListPlayerPopBtn_.setVisibility(View.GONE);
    		blackListPlayerCoinBtn_.setVisibility(View.GONE);
    		blackListPlayerSuspend60MinBtn_.setVisibility(View.GONE);
    		blackListPlayerSuspend24HrBtn_.setVisibility(View.GONE);
    		blackListPlayerSuspendPermBtn_.setVisibility(View.GONE);
    		blackListPlayerMute30MinBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerMute24HrBtn_.setVisibility(View.GONE);
    		blackListPlayerMutePermBtn_.setVisibility(View.GONE);
    		blackListPlayerFlagAvaBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerUnflagAvaBtn_.setVisibility(View.VISIBLE);
    	}else {
    		blackListPlayerPopBtn_.setVisibility(View.GONE);
    		blackListPlayerCoinBtn_.setVisibility(View.GONE);
    		blackListPlayerSuspend60MinBtn_.setVisibility(View.GONE);
    		blackListPlayerSuspend24HrBtn_.setVisibility(View.GONE);
    		blackListPlayerSuspendPermBtn_.setVisibility(View.GONE);
    		blackListPlayerMute30MinBtn_.setVisibility(View.GONE);
    		blackListPlayerMute24HrBtn_.setVisibility(View.GONE);
    		blackListPlayerMutePermBtn_.setVisibility(View.GONE);
    		blackListPlayerFlagAvaBtn_.setVisibility(View.GONE);
    		blackListPlayerUnflagAvaBtn_.setVisibility(View.GONE);
    	}    		
    }
		
	/**
	 * Builds the player action dialog once and wires every button. Each handler reads
	 * selectedPlayer_ when it is clicked, so selectedPlayer_ must be set before the dialog is
	 * shown.
	 */
	protected void initializePlayerDialog() {
		// The translucent, no-title, fullscreen theme lets the custom layout draw its own
		// background bar.
		playerDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		playerDialog_.setContentView(R.layout.player_dialog);
		playerDialog_.findViewById(R.id.player_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

		playerAvaIV_ = (ImageView)playerDialog_.findViewById(R.id.player_avatar);
		playerDispTV_ = (TextView)playerDialog_.findViewById(R.id.player_dispname);

		playerPrivateChatBtn_ = (Button)playerDialog_.findViewById(R.id.player_private_chat);
		playerPrivateChatBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// UIDs are compared as strings, so the user cannot open a private chat with
				// themselves.
				if (selectedPlayer_.getField(OnlineUserData.UID).equals(manager_.getMyProfile().getField(OnlineUserData.UID))) {
					toastS("{close}"+getString(R.string.chat_not_self));
				}else {
		    		// The chat partner is recorded before view 17 is shown, so that view can tell
		    		// whose conversation to display.
		    		privateChatWithUid_ = selectedPlayer_.getField(OnlineUserData.UID);
					privateChatListAdapter_.addConversationTo(selectedPlayer_);
					showView(17);
					playerDialog_.dismiss();
				}
			}
		});
		
		playerAddFriendsBtn_ = (Button)playerDialog_.findViewById(R.id.player_add_friend);
		playerAddFriendsBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The same self-check as private chat, so the user cannot add themselves as a
				// friend.
				if (selectedPlayer_.getField(OnlineUserData.UID).equals(manager_.getMyProfile().getField(OnlineUserData.UID))) {
					toastS("{close}"+getString(R.string.friend_add_not_self));
				}else {
					// The progress dialog is shown before the request is sent. Something outside
					// this method is expected to dismiss it when the reply arrives.
					showProgressDialog(getString(R.string.add_friend), getString(R.string.adding_friend));
					manager_.addFriend(selectedPlayer_.getField(OnlineUserData.UID));
					playerDialog_.dismiss();
				}
			}
		});

		playerRequestGameBtn_ = (Button)playerDialog_.findViewById(R.id.player_request_game);
		playerRequestGameBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});

		playerBlackListBtn_ = (Button)playerDialog_.findViewById(R.id.player_blacklist);
		playerBlackListBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The same self-check, so the user cannot blacklist themselves.
				if (selectedPlayer_.getField(OnlineUserData.UID).equals(manager_.getMyProfile().getField(OnlineUserData.UID))) {
					toastS("{close}"+getString(R.string.blacklist_user_not_self));
				}else {
					// The confirm dialog is a separate Dialog. The player dialog is dismissed
					// right after it is shown, and the add-to-blacklist call only runs if "yes" is
					// pressed.
					final Dialog dlg = StyledConfirmDialog.create(getString(R.string.add_blacklist), getString(R.string.add_blacklist_confirm)+" "+selectedPlayer_.getField(OnlineUserData.DISPLAY)+"?", BaseApp.this);
					StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}"+getString(R.string.yes)),
							new View.OnClickListener() {
								public void onClick(View v) {
									// selectedPlayer_ is read at confirm time, not when the
									// confirm dialog is built. It must still be non-null when
									// "yes" is tapped.
									manager_.addBlackList(selectedPlayer_.getField(OnlineUserData.UID));
							        showProgressDialog(getString(R.string.add_blacklist), getString(R.string.adding_blacklist));
							        dlg.dismiss();
								}
							});
					// Passing null as the "no" listener leaves cancellation entirely to the
					// confirm dialog helper.
					StyledConfirmDialog.noButton(dlg, getSysImageString("{close}"+getString(R.string.no)), null);
					dlg.show();
					playerDialog_.dismiss();
				}
			}
		});

		playerFlagAvaBtn_ = (Button)playerDialog_.findViewById(R.id.player_flag_avatar);
		playerFlagAvaBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The confirm text is just the player's display name, with no extra question text
				// around it.
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.flag_avatar), selectedPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}"+getString(R.string.yes)),
						new View.OnClickListener() {
							public void onClick(View v) {
						        manager_.flagAvatar(selectedPlayer_.getField(OnlineUserData.UID));
						        dlg.dismiss();
							}
						});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}"+getString(R.string.no)), null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerUnflagAvaBtn_ = (Button)playerDialog_.findViewById(R.id.player_unflag_avatar);
		playerUnflagAvaBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.unflag_avatar), selectedPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}"+getString(R.string.yes)),
						new View.OnClickListener() {
							public void onClick(View v) {
						        manager_.unflagAvatar(selectedPlayer_.getField(OnlineUserData.UID));
						        dlg.dismiss();
							}
						});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}"+getString(R.string.no)), null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerPopBtn_ = (Button)playerDialog_.findViewById(R.id.player_pop);
		playerPopBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The reward_pop_to text is joined to the display name with no space between them,
				// unlike the blacklist prompt.
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.reward_pop), getString(R.string.reward_pop_to)+selectedPlayer_.getField(OnlineUserData.DISPLAY)+"?", BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}"+getString(R.string.yes)),
						new View.OnClickListener() {
							public void onClick(View v) {
        				        // Each confirmation grants a fixed 50 pop. The note sent with it
        				        // names the current user as the source, for example the
        				        // reward_from text, a space, then the display name.
        				        manager_.changePop(selectedPlayer_.getField(OnlineUserData.UID), 50, 
        				        		getString(R.string.reward_from)+" "+manager_.getMyProfile().getField(MyProfileData.DISPLAY));
								dlg.dismiss();
							}
						});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}"+getString(R.string.no)), null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerCoinBtn_ = (Button)playerDialog_.findViewById(R.id.player_coin);
		playerCoinBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.reward_coin), getString(R.string.reward_coin_to)+selectedPlayer_.getField(OnlineUserData.DISPLAY)+"?", BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}"+getString(R.string.yes)),
					new View.OnClickListener() {
						public void onClick(View v) {
						    // Each confirmation grants a fixed 100 cash, with the same "reward
						    // from" note as the pop reward.
						    manager_.changeCash(selectedPlayer_.getField(OnlineUserData.UID), 100, 
						    		getString(R.string.reward_from)+" "+manager_.getMyProfile().getField(MyProfileData.DISPLAY));
							dlg.dismiss();
						}
					});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}"+getString(R.string.no)), null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		
		playerMute24HrBtn_ = (Button)playerDialog_.findViewById(R.id.player_mute_24);
		playerMute24HrBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.mute_24hr), selectedPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}"+getString(R.string.yes)),
					new View.OnClickListener() {
						public void onClick(View v) {
							// The mute duration is sent as a string of minutes: 1440 is 24 × 60,
							// one day.
							manager_.mute(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "1440"});
							dlg.dismiss();
						}
					});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}"+getString(R.string.no)), null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});
		
		playerMutePermBtn_ = (Button)playerDialog_.findViewById(R.id.player_mute_perm);
		playerMutePermBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.mute_perm), selectedPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}"+getString(R.string.yes)),
					new View.OnClickListener() {
						public void onClick(View v) {
							// The literal "permanent" is sent in place of a minute count.
							manager_.mute(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "permanent"});
							dlg.dismiss();
						}
					});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}"+getString(R.string.no)), null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});

		playerMute30MinBtn_ = (Button)playerDialog_.findViewById(R.id.player_mute);
		playerMute30MinBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.mute_30min), selectedPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}"+getString(R.string.yes)),
					new View.OnClickListener() {
						public void onClick(View v) {
							// A 30-minute mute. The first array element is always the target UID
							// and the second is the duration.
							manager_.mute(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "30"});
							dlg.dismiss();
						}
					});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}"+getString(R.string.no)), null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});

		playerSuspend60MinBtn_ = (Button)playerDialog_.findViewById(R.id.player_suspend);
		playerSuspend60MinBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.ban_60min), selectedPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}"+getString(R.string.yes)),
						new View.OnClickListener() {
							public void onClick(View v) {
								// The suspend call takes the same two-element array as mute, with
								// the UID followed by the duration. Here the duration is "60",
								// which matches the ban_60min title shown in the confirm dialog.
								manager_.suspend(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "60"});
								dlg.dismiss();
							}
						});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}"+getString(R.string.no)), null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});

		playerSuspend24HrBtn_ = (Button)playerDialog_.findViewById(R.id.player_suspend_24);
		playerSuspend24HrBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.ban_24hr), selectedPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}"+getString(R.string.yes)),
					new View.OnClickListener() {
						public void onClick(View v) {
							// 1440 minutes is a 24-hour suspension.
							manager_.suspend(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "1440"});
							dlg.dismiss();
						}
					});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}"+getString(R.string.no)), null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});

		playerSuspendPermBtn_ = (Button)playerDialog_.findViewById(R.id.player_suspend_perm);
		playerSuspendPermBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.ban_perm), selectedPlayer_.getField(OnlineUserData.DISPLAY), BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}"+getString(R.string.yes)),
						new View.OnClickListener() {
							public void onClick(View v) {
								// A permanent suspension uses the same "permanent" literal as the
								// permanent mute.
								manager_.suspend(new String[] {selectedPlayer_.getField(OnlineUserData.UID), "permanent"});
								dlg.dismiss();
							}
						});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}"+getString(R.string.no)), null);
				dlg.show();
				playerDialog_.dismiss();
			}
		});

		playerViewProfileBtn_ = (Button)playerDialog_.findViewById(R.id.player_profile);
		playerViewProfileBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        // The progress dialog appears before the profile request, as in add-friend. The
		        // profile reply is expected to close it.
		        showProgressDialog(getString(R.string.load_profile), getString(R.string.loading_profile));
				manager_.getUserProfile(selectedPlayer_.getField(OnlineUserData.UID));				
				playerDialog_.dismiss();
			}
		});
		
		playerSendMailBtn_ = (Button)playerDialog_.findViewById(R.id.player_send_mail);
		playerSendMailBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The player dialog is dismissed before the mail composer opens. The two trailing
				// empty strings are passed straight through to createMail.
				playerDialog_.dismiss();
				createMail(selectedPlayer_.getField(OnlineUserData.UID), selectedPlayer_.getField(OnlineUserData.DISPLAY), selectedPlayer_.getField(OnlineUserData.AVATAR), "", "");
			}
		});
				
		playerCancelBtn_ = (Button)playerDialog_.findViewById(R.id.player_cancel);
		playerCancelBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				playerDialog_.dismiss();
				// Cancel is the only action here that clears selectedPlayer_. The other buttons
				// leave it set so their confirm dialogs can still read it.
				selectedPlayer_ = null;
			}
		});
		
		
	}
  
  // Shows the moderation buttons allowed for the current user's power level
  private void updatePlayerDialog () {
    // Tiers are tested from highest to lowest, so the 20 check must stay first. Otherwise a
    // power-20 user would match the 15 tier and lose the pop and coin buttons. Integer.parseInt
    // throws NumberFormatException if the POWER field is null or not a whole number, so the stats
    // must be loaded before this runs.
    if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), UserPower.BOSS)){
      // Every branch sets all ten buttons, VISIBLE or GONE. The dialog is reused, so a button left
      // untouched would keep whatever state an earlier call gave it.
      playerPopBtn_.setVisibility(View.VISIBLE);
      playerCoinBtn_.setVisibility(View.VISIBLE);
      playerSuspend60MinBtn_.setVisibility(View.VISIBLE);
      playerSuspend24HrBtn_.setVisibility(View.VISIBLE);
      // Permanent suspend and permanent mute stay hidden even at the top tier tested here.
      playerSuspendPermBtn_.setVisibility(View.GONE);
      playerMute30MinBtn_.setVisibility(View.VISIBLE);
      playerMute24HrBtn_.setVisibility(View.VISIBLE);
      playerMutePermBtn_.setVisibility(View.GONE);
      playerFlagAvaBtn_.setVisibility(View.VISIBLE);
      playerUnflagAvaBtn_.setVisibility(View.VISIBLE);
    } else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), UserPower.POWER_OFFICER)) {
      playerPopBtn_.setVisibility(View.GONE);
      playerCoinBtn_.setVisibility(View.GONE);
      playerSuspend60MinBtn_.setVisibility(View.VISIBLE);
      playerSuspend24HrBtn_.setVisibility(View.GONE);
      playerSuspendPermBtn_.setVisibility(View.GONE);
      playerMute30MinBtn_.setVisibility(View.VISIBLE);
      playerMute24HrBtn_.setVisibility(View.VISIBLE);
      playerMutePermBtn_.setVisibility(View.GONE);
      playerFlagAvaBtn_.setVisibility(View.VISIBLE);
      playerUnflagAvaBtn_.setVisibility(View.VISIBLE);
    } else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), UserPower.OFFICER)) {
      playerPopBtn_.setVisibility(View.GONE);
      playerCoinBtn_.setVisibility(View.GONE);
      playerSuspend60MinBtn_.setVisibility(View.GONE);
      playerSuspend24HrBtn_.setVisibility(View.GONE);
      playerSuspendPermBtn_.setVisibility(View.GONE);
      playerMute30MinBtn_.setVisibility(View.VISIBLE);
      playerMute24HrBtn_.setVisibility(View.GONE);
      playerMutePermBtn_.setVisibility(View.GONE);
      playerFlagAvaBtn_.setVisibility(View.VISIBLE);
      playerUnflagAvaBtn_.setVisibility(View.VISIBLE);
    } else {
      playerPopBtn_.setVisibility(View.GONE);
      playerCoinBtn_.setVisibility(View.GONE);
      playerSuspend60MinBtn_.setVisibility(View.GONE);
      playerSuspend24HrBtn_.setVisibility(View.GONE);
      playerSuspendPermBtn_.setVisibility(View.GONE);
      playerMute30MinBtn_.setVisibility(View.GONE);
      playerMute24HrBtn_.setVisibility(View.GONE);
      playerMutePermBtn_.setVisibility(View.GONE);
      playerFlagAvaBtn_.setVisibility(View.GONE);
      playerUnflagAvaBtn_.setVisibility(View.GONE);
    }
  }
  
  /**
   * Builds the friend dialog once and wires every button. The handlers read selectedFriend_ when
   * they are clicked, not when they are wired. selectedFriend_ must therefore be non-null whenever
   * the dialog or one of its confirmation dialogs is on screen. Calling this again replaces
   * friendDialog_ and all the button fields.
   */
  protected void initializeFriendDialog () {
    // Inside the anonymous listeners, "this" is the listener, so the activity is captured here for
    // toastS, getString and getSysImageString.
    final BaseApp self=this;
    // The translucent, title-less, fullscreen theme lets the layout's own background, set just
    // below, frame the dialog.
    friendDialog_=new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    friendDialog_.setContentView(R.layout.friend_dialog);
    friendDialog_.findViewById(R.id.friend_bg).
      setBackgroundResource(R.drawable.dialog_bar_blue);
    friendAvaIV_=(ImageView) friendDialog_.findViewById(R.id.friend_avatar);
    friendDispTV_=(TextView) friendDialog_.findViewById(R.id.friend_dispname);
    friendPrivateChatBtn_=(Button) friendDialog_.findViewById(R.id.friend_private_chat);
    friendPrivateChatBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Compares UIDs with the signed-in profile, so a user cannot open a private chat with
        // themselves.
        if (selectedFriend_.getField(OnlineUserData.UID).equals(
            manager_.getMyProfile().getField(OnlineUserData.UID))){
          self.toastS("{close}"+self.getString(R.string.chat_not_self));
        } else {
          friendDialog_.dismiss();
          // The target UID is stored before the conversation is added and view 17 is shown, so the
          // chat view can read which conversation to open.
          privateChatWithUid_=selectedFriend_.getField(OnlineUserData.UID);
          OnlineUserData friend=selectedFriend_.toOnlineUserData();
          
          privateChatListAdapter_.addConversationTo(friend);
          showView(17);
          friendDialog_.dismiss();
        }
      }
    });
    friendRemoveFriendsBtn_=(Button) friendDialog_.findViewById(R.id.friend_remove_friend);
    friendRemoveFriendsBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each confirm-style button follows the same order. It builds the confirmation, shows it,
        // then dismisses the friend dialog. The yes handler runs later and still reads
        // selectedFriend_. Only Cancel clears that field in this class, so Cancel must not be the
        // path that closes the friend dialog before a confirmation is answered.
        final Dialog dlg=StyledConfirmDialog.create(getString(R.string.remove_friend), 
          selectedFriend_.getField(OnlineUserData.DISPLAY), self);
        StyledConfirmDialog.yesButton(dlg, 
          self.getSysImageString("{check}"+self.getString(R.string.yes)),
          new View.OnClickListener (){
            @Override
            public void onClick(View v) {
              // The progress dialog is shown before the request is sent, so it is already on
              // screen when the result arrives.
              showProgressDialog(getString(R.string.remove_friend), 
                  getString(R.string.removing_friend));
              manager_.removeFriend(selectedFriend_.getField(OnlineUserData.UID));
              dlg.dismiss();
            }
          });
        // The "no" button gets a null listener: it performs no manager action.
        StyledConfirmDialog.noButton(dlg, 
            self.getSysImageString("{close}"+self.getString(R.string.no)), 
            null);
        dlg.show();
        
        friendDialog_.dismiss();
      }
    });
    friendRequestGameBtn_=(Button) friendDialog_.findViewById(R.id.friend_request_game);
    friendRequestGameBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    friendViewProfileBtn_=(Button) friendDialog_.findViewById(R.id.friend_match_history);
    friendViewProfileBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The profile request is asynchronous through manager_; the progress dialog covers the
        // wait.
        showProgressDialog(getString(R.string.load_profile), 
            getString(R.string.loading_profile));
        manager_.getUserProfile(selectedFriend_.getField(OnlineUserData.UID));
        
        friendDialog_.dismiss();
      }
    });
    friendSendMailBtn_=(Button) friendDialog_.findViewById(R.id.friend_send_mail);
    friendSendMailBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        friendDialog_.dismiss();
        
        // Mail is prefilled with the friend's UID, display name and avatar. The last two arguments
        // are passed as empty strings.
        createMail (selectedFriend_.getField(OnlineUserData.UID), 
            selectedFriend_.getField(OnlineUserData.DISPLAY), 
            selectedFriend_.getField(OnlineUserData.AVATAR), "", "");
      }
    });
    friendFlagAvaBtn_=(Button) friendDialog_.findViewById(R.id.friend_flag_avatar);
    friendFlagAvaBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Dialog dlg=StyledConfirmDialog.create(getString(R.string.flag_avatar),
            selectedFriend_.getField(OnlineUserData.DISPLAY),
            self);
        StyledConfirmDialog.yesButton(dlg, self.getSysImageString("{check}"+self.getString(R.string.yes)), 
            new View.OnClickListener (){
          @Override
          public void onClick(View v) {
            manager_.flagAvatar(selectedFriend_.getField(OnlineUserData.UID));
            dlg.dismiss();
          }
        });
        StyledConfirmDialog.noButton(dlg, 
            self.getSysImageString("{close}"+self.getString(R.string.no)),
            null);
        dlg.show();
        
        friendDialog_.dismiss();
      }
    });
    friendUnflagAvaBtn_=(Button) friendDialog_.findViewById(R.id.friend_unflag_avatar);
    friendUnflagAvaBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Dialog dlg=StyledConfirmDialog.create(getString(R.string.unflag_avatar),
            selectedFriend_.getField(OnlineUserData.DISPLAY),
            self);
        StyledConfirmDialog.yesButton(dlg, self.getSysImageString("{check}"+self.getString(R.string.yes)), 
            new View.OnClickListener (){
          @Override
          public void onClick(View v) {
            manager_.unflagAvatar(selectedFriend_.getField(OnlineUserData.UID));
            dlg.dismiss();
          }
        });
        StyledConfirmDialog.noButton(dlg, 
            self.getSysImageString("{close}"+self.getString(R.string.no)),
            null);
        dlg.show();
        
        friendDialog_.dismiss();
      }
    });
    
    friendPopBtn_=(Button) friendDialog_.findViewById(R.id.friend_pop);
    friendPopBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Dialog dlg=StyledConfirmDialog.create(
            self.getString(R.string.reward_pop),
            self.getString(R.string.reward_pop_to)+
            selectedFriend_.getField(OnlineUserData.DISPLAY)+"?", 
            self);
        StyledConfirmDialog.yesButton(dlg, 
            self.getSysImageString("{check}"+self.getString(R.string.yes)),
            new View.OnClickListener (){
          @Override
          public void onClick(View v) {
            // Grants 50 pop to the friend. The note sent with it is the reward_from text, a space,
            // and the sender's own display name, for example "<reward_from> Alice".
            manager_.changePop(selectedFriend_.getField(OnlineUserData.UID), 50, 
                self.getString(R.string.reward_from)+" "+
                manager_.getMyProfile().getField(MyProfileData.DISPLAY));
            dlg.dismiss();
          }
        });
        StyledConfirmDialog.noButton(dlg, 
            self.getSysImageString("{close}"+self.getString(R.string.no)), 
            null);
        dlg.show();
        friendDialog_.dismiss();
      }
    });
    
    friendCoinBtn_=(Button) friendDialog_.findViewById(R.id.friend_coin);
    friendCoinBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Dialog dlg=StyledConfirmDialog.create(
            self.getString(R.string.reward_coin),
            self.getString(R.string.reward_coin_to)+
            selectedFriend_.getField(OnlineUserData.DISPLAY)+"?", 
            self);
        StyledConfirmDialog.yesButton(dlg, 
            self.getSysImageString("{check}"+self.getString(R.string.yes)),
            new View.OnClickListener (){
          @Override
          public void onClick(View v) {
            // Grants 100 cash, with the same kind of note as the pop reward.
            manager_.changeCash(selectedFriend_.getField(OnlineUserData.UID), 100, 
                self.getString(R.string.reward_from)+" "+
                manager_.getMyProfile().getField(MyProfileData.DISPLAY));
            dlg.dismiss();
          }
        });
        StyledConfirmDialog.noButton(dlg, 
            self.getSysImageString("{close}"+self.getString(R.string.no)), 
            null);
        dlg.show();
        friendDialog_.dismiss();
      }
    });
    
    // Mute and suspend durations are sent in minutes
    friendMute24HrBtn_=(Button) friendDialog_.findViewById(R.id.friend_mute_24);
    friendMute24HrBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Dialog dlg=StyledConfirmDialog.create(getString(R.string.mute_24hr),
            selectedFriend_.getField(OnlineUserData.DISPLAY),
            self);
        StyledConfirmDialog.yesButton(dlg, self.getSysImageString("{check}"+self.getString(R.string.yes)), 
            new View.OnClickListener (){
          @Override
          public void onClick(View v) {
            // The duration is passed as a string in minutes: 24 h × 60 = 1440.
            manager_.mute(new String[]{selectedFriend_.getField(OnlineUserData.UID), "1440"});
            dlg.dismiss();
          }
        });
        StyledConfirmDialog.noButton(dlg, 
            self.getSysImageString("{close}"+self.getString(R.string.no)),
            null);
        dlg.show();
        
        friendDialog_.dismiss();
      }
    });
    
    friendMutePermBtn_=(Button) friendDialog_.findViewById(R.id.friend_mute_perm);
    friendMutePermBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Dialog dlg=StyledConfirmDialog.create(getString(R.string.mute_perm),
            selectedFriend_.getField(OnlineUserData.DISPLAY),
            self);
        StyledConfirmDialog.yesButton(dlg, self.getSysImageString("{check}"+self.getString(R.string.yes)), 
            new View.OnClickListener (){
          @Override
          public void onClick(View v) {
            // The literal "permanent" replaces the minute count for an unlimited mute. The same
            // literal is used for permanent suspension.
            manager_.mute(new String[]{selectedFriend_.getField(OnlineUserData.UID), 
                "permanent"});
            dlg.dismiss();
          }
        });
        StyledConfirmDialog.noButton(dlg, 
            self.getSysImageString("{close}"+self.getString(R.string.no)),
            null);
        dlg.show();
        
        friendDialog_.dismiss();
      }
    });
    
    friendMute30MinBtn_=(Button) friendDialog_.findViewById(R.id.friend_mute);
    friendMute30MinBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Dialog dlg=StyledConfirmDialog.create(getString(R.string.mute_30min),
            selectedFriend_.getField(OnlineUserData.DISPLAY),
            self);
        StyledConfirmDialog.yesButton(dlg, self.getSysImageString("{check}"+self.getString(R.string.yes)), 
            new View.OnClickListener (){
          @Override
          public void onClick(View v) {
            // A 30-minute mute sends "30".
            manager_.mute(new String[]{selectedFriend_.getField(OnlineUserData.UID), "30"});
            dlg.dismiss();
          }
        });
        StyledConfirmDialog.noButton(dlg, 
            self.getSysImageString("{close}"+self.getString(R.string.no)),
            null);
        dlg.show();
        
        friendDialog_.dismiss();
      }
    });
    
    friendSuspend60MinBtn_=(Button) friendDialog_.findViewById(R.id.friend_suspend);
    friendSuspend60MinBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Dialog dlg=StyledConfirmDialog.create(getString(R.string.ban_60min),
            selectedFriend_.getField(OnlineUserData.DISPLAY),
            self);
        StyledConfirmDialog.yesButton(dlg, self.getSysImageString("{check}"+self.getString(R.string.yes)), 
            new View.OnClickListener (){
          @Override
          public void onClick(View v) {
            // Suspend arguments follow the same pattern as mute: {uid, minutes or "permanent"}.
            manager_.suspend(new String[]{selectedFriend_.getField(OnlineUserData.UID), "60"});
            dlg.dismiss();
          }
        });
        StyledConfirmDialog.noButton(dlg, 
            self.getSysImageString("{close}"+self.getString(R.string.no)),
            null);
        dlg.show();
        
        friendDialog_.dismiss();
      }
    });
    
    friendSuspend24HrBtn_=(Button) friendDialog_.findViewById(R.id.friend_suspend_24);
    friendSuspend24HrBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Dialog dlg=StyledConfirmDialog.create(getString(R.string.ban_24hr),
            selectedFriend_.getField(OnlineUserData.DISPLAY),
            self);
        StyledConfirmDialog.yesButton(dlg, self.getSysImageString("{check}"+self.getString(R.string.yes)), 
            new View.OnClickListener (){
          @Override
          public void onClick(View v) {
            // 24 hours is 1440 minutes, the same value the 24-hour mute uses.
            manager_.suspend(new String[]{selectedFriend_.getField(OnlineUserData.UID), "1440"});
            dlg.dismiss();
          }
        });
        StyledConfirmDialog.noButton(dlg, 
            self.getSysImageString("{close}"+self.getString(R.string.no)),
            null);
        dlg.show();
        
        friendDialog_.dismiss();
      }
    });
    
    friendSuspendPermBtn_=(Button) friendDialog_.findViewById(R.id.friend_suspend_perm);
    friendSuspendPermBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Dialog dlg=StyledConfirmDialog.create(getString(R.string.ban_perm),
            selectedFriend_.getField(OnlineUserData.DISPLAY),
            self);
        StyledConfirmDialog.yesButton(dlg, self.getSysImageString("{check}"+self.getString(R.string.yes)), 
            new View.OnClickListener (){
          @Override
          public void onClick(View v) {
            manager_.suspend(new String[]{selectedFriend_.getField(OnlineUserData.UID), 
                "permanent"});
            dlg.dismiss();
          }
        });
        StyledConfirmDialog.noButton(dlg, 
            self.getSysImageString("{close}"+self.getString(R.string.no)),
            null);
        dlg.show();
        
        friendDialog_.dismiss();
      }
    });
    
    friendCancelBtn_=(Button) friendDialog_.findViewById(R.id.friend_cancel);
    friendCancelBtn_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel is the only handler here that clears selectedFriend_. After this, the dialog must
        // not be shown again until a new friend is selected.
        friendDialog_.dismiss();
        selectedFriend_=null;
      }
    });
  }

	// Shows only the moderation buttons allowed for the user's power level
	private void updateFriendDialog() {
		if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
				UserPower.BOSS)) {
			friendPopBtn_.setVisibility(View.VISIBLE);
			friendCoinBtn_.setVisibility(View.VISIBLE);
			friendSuspend60MinBtn_.setVisibility(View.VISIBLE);
			friendSuspend24HrBtn_.setVisibility(View.VISIBLE);
			friendSuspendPermBtn_.setVisibility(View.GONE);
			friendMute30MinBtn_.setVisibility(View.VISIBLE);
			friendMute24HrBtn_.setVisibility(View.VISIBLE);
			friendMutePermBtn_.setVisibility(View.GONE);
			friendFlagAvaBtn_.setVisibility(View.VISIBLE);
			friendUnflagAvaBtn_.setVisibility(View.VISIBLE);
		} else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
				UserPower.POWER_OFFICER)) {
			friendPopBtn_.setVisibility(View.GONE);
			friendCoinBtn_.setVisibility(View.GONE);
			friendSuspend60MinBtn_.setVisibility(View.VISIBLE);
			friendSuspend24HrBtn_.setVisibility(View.GONE);
			friendSuspendPermBtn_.setVisibility(View.GONE);
			friendMute30MinBtn_.setVisibility(View.VISIBLE);
			friendMute24HrBtn_.setVisibility(View.VISIBLE);
			friendMutePermBtn_.setVisibility(View.GONE);
			friendFlagAvaBtn_.setVisibility(View.VISIBLE);
			friendUnflagAvaBtn_.setVisibility(View.VISIBLE);
		} else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
				UserPower.OFFICER)) {
			friendPopBtn_.setVisibility(View.GONE);
			friendCoinBtn_.setVisibility(View.GONE);
			friendSuspend60MinBtn_.setVisibility(View.GONE);
			friendSuspend24HrBtn_.setVisibility(View.GONE);
			friendSuspendPermBtn_.setVisibility(View.GONE);
			friendMute30MinBtn_.setVisibility(View.VISIBLE);
			friendMute24HrBtn_.setVisibility(View.GONE);
			friendMutePermBtn_.setVisibility(View.GONE);
			friendFlagAvaBtn_.setVisibility(View.VISIBLE);
			friendUnflagAvaBtn_.setVisibility(View.VISIBLE);
		} else {
			friendPopBtn_.setVisibility(View.GONE);
			friendCoinBtn_.setVisibility(View.GONE);
			friendSuspend60MinBtn_.setVisibility(View.GONE);
			friendSuspend24HrBtn_.setVisibility(View.GONE);
			friendSuspendPermBtn_.setVisibility(View.GONE);
			friendMute30MinBtn_.setVisibility(View.GONE);
			friendMute24HrBtn_.setVisibility(View.GONE);
			friendMutePermBtn_.setVisibility(View.GONE);
			friendFlagAvaBtn_.setVisibility(View.GONE);
			friendUnflagAvaBtn_.setVisibility(View.GONE);
		}
	}

	protected void createCreateAccountDialog() {
		createAccountDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		createAccountDialog_.setContentView(R.layout.create_account_dialog);

		createAccountDialog_.findViewById(R.id.createaccountdialog_bg)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		createAccountDispNameET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_disp);

		createAccountPWET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_pw);

		createAccountPW2ET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_pw2);

		createAccountEmailET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_email);
		
		createAccountReferrerET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_referrer);

		createAccountNextBtn_ = (Button) createAccountDialog_.findViewById(R.id.create_acc_next);
		createAccountNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A marker file on the sdcard means this device already reached its account limit
				File tmp = new File("/sdcard/Android/data/system.dat");
				if (tmp.exists()) {
					toastS("{close}" +getString(R.string.max_account_for_device));
				} else {
				
					createAccountDispNameET_.setText(createAccountDispNameET_.getText().toString().trim());
	
					createAccountEmailET_.setText(createAccountEmailET_.getText().toString().trim().replace(" ", "")
							.toLowerCase());
	
					if (checkDisplayName(createAccountDispNameET_.getText().toString().trim())
							&& checkPW(createAccountPWET_.getText().toString(), createAccountPW2ET_.getText().toString())
							&& checkEmail(createAccountEmailET_.getText().toString(), false)) {
						showProgressDialog(getString(R.string.sign_up), getString(R.string.signing_up));
	
						login_ = createAccountEmailET_.getText().toString().toLowerCase();
						password_ = createAccountPWET_.getText().toString();
						dispName_ = createAccountDispNameET_.getText().toString().trim();
	
						manager_.signup(new String[] { login_, oneTimeEncrypt(password_), dispName_,
								"5", getDeviceId_2(), getLanguageCode(),
								createAccountReferrerET_.getText().toString() });
					}
				}
			}
		});

		createAccountCancelBtn_ = (Button) createAccountDialog_.findViewById(R.id.create_acc_cancel);
		createAccountCancelBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createAccountDialog_.dismiss();
				showSignupOptionDialog();
			}
		});

	}

	protected void showCreateAccountDialog() {
		if (createAccountDialog_ == null) {
			createCreateAccountDialog();
		}
		createAccountDialog_.show();
	}

	protected void hideCreateAccountDialog() {
		if (createAccountDialog_ != null) {
			createAccountDialog_.dismiss();
		}
	}

	protected void createForgetAccountDialog() {
		forgetAccountDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		forgetAccountDialog_.setContentView(R.layout.forget_account_dialog);

		forgetAccountDialog_.findViewById(R.id.forgetaccountdialog_id)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		forgetAccountEmailET_ = (EditText) forgetAccountDialog_.findViewById(R.id.forget_acc_email);

		forgetAccountNextBtn_ = (Button) forgetAccountDialog_.findViewById(R.id.forget_acc_next);
		forgetAccountNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forgetAccountEmailET_.setText(forgetAccountEmailET_.getText().toString().trim().toLowerCase()
						.replace(" ", ""));
				if (checkEmail(forgetAccountEmailET_.getText().toString(), false)) {
					showProgressDialog(getString(R.string.retrieve_account), getString(R.string.retrieving_account));

					manager_.recoverAccount(new String[] { forgetAccountEmailET_.getText().toString() });
				}

			}
		});

		forgetAccountCancelBtn_ = (Button) forgetAccountDialog_.findViewById(R.id.forget_acc_cancel);
		forgetAccountCancelBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideForgetAccountDialog();

				showSignupOptionDialog();
			}

		});
	}

	protected void showForgetAccountDialog() {
		if (forgetAccountDialog_ == null) {
			createForgetAccountDialog();
		}

		forgetAccountDialog_.show();
	}

	protected void hideForgetAccountDialog() {
		if (forgetAccountDialog_ != null) {
			forgetAccountDialog_.dismiss();
		}
	}

	protected void createRankScoreOptionDialog() {
		rankScoreOptionDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		rankScoreOptionDialog_.setContentView(R.layout.rank_score_dialog);

		rankScoreOptionDialog_.findViewById(R.id.rank_score_bg)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		rankScoreOptionNextBtn_ = (Button) rankScoreOptionDialog_.findViewById(R.id.rank_score_ok_button);
		rankScoreOptionNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rankType_ = "score";
				switch (rankScoreOptionRG_.getCheckedRadioButtonId()) {
				case R.id.rank_score_0:
					rankRange_ = "daily";
					leaderboardTitleTV_.setText(getString(R.string.rank_by_daily_score));
					leaderboardAdapter_.clear();
					updateUserRank();
					break;
				case R.id.rank_score_1:
					rankRange_ = "weekly";
					leaderboardTitleTV_.setText(getString(R.string.rank_by_weekly_score));
					leaderboardAdapter_.clear();
					updateUserRank();
					break;
				case R.id.rank_score_2:
					rankRange_ = "monthly";
					leaderboardTitleTV_.setText(getString(R.string.rank_by_monthly_score));
					leaderboardAdapter_.clear();
					updateUserRank();
					break;
				case R.id.rank_score_3:
					rankRange_ = "yearly";
					leaderboardTitleTV_.setText(getString(R.string.rank_by_yearly_score));
					leaderboardAdapter_.clear();
					updateUserRank();
					break;
				}

				hideRankScoreDialog();
			}
		});

		rankScoreOptionCancelBtn_ = (Button) rankScoreOptionDialog_.findViewById(R.id.rank_score_cancel_button);
		rankScoreOptionCancelBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rankScoreOptionDialog_.dismiss();
			}
		});
		rankScoreOptionRG_ = (RadioGroup) rankScoreOptionDialog_.findViewById(R.id.rank_score_rg);
	}
	
	protected void updateUserRank() {
		if (rankType_.equals("score")) {
			showProgressDialog(getString(R.string.retrieve_scoreboard), getString(R.string.retrieving_scoreboard));
		} else if (rankType_.equals("cash")) {
			showProgressDialog(getString(R.string.retrieve_coin_rank), getString(R.string.retrieving_coin_rank));
		} else if (rankType_.equals("popularity")) {
			showProgressDialog(getString(R.string.retrieve_pop_rank), getString(R.string.retrieving_pop_rank));
		}

		manager_.getLeaderboard(rankRange_, rankType_);
	}

	protected void showRankScoreDialog() {
		if (rankScoreOptionDialog_ == null) {
			createRankScoreOptionDialog();
		}
		rankScoreOptionDialog_.show();
	}

	protected void hideRankScoreDialog() {
		rankScoreOptionDialog_.dismiss();
	}

	protected void createSignupOptionDialog() {
		signupOptionDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		signupOptionDialog_.setContentView(R.layout.sign_up_options_dialog);

		signupOptionDialog_.findViewById(R.id.signupoptionsdialog_bg)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		signupOptionNextBtn_ = (Button) signupOptionDialog_.findViewById(R.id.signup_next);
		signupOptionNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (signupOptionRG_.getCheckedRadioButtonId()) {
				case R.id.signup_rg_1:
					showCreateAccountDialog();
					break;
				case R.id.signup_rg_2:
					showSigninOptionDialog();
					break;
				case R.id.signup_rg_3:
					showForgetAccountDialog();
					break;
				}

				hideSignupOptionDialog();
			}
		});

		signupOptionCancelBtn_ = (Button) signupOptionDialog_.findViewById(R.id.signup_cancel);
		signupOptionCancelBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signupOptionDialog_.dismiss();
			}
		});

		signupOptionRG_ = (RadioGroup) signupOptionDialog_.findViewById(R.id.signup_rg);
	}

	protected void showSignupOptionDialog() {
		if (signupOptionDialog_ == null) {
			createSignupOptionDialog();
		}

		signupOptionDialog_.show();
	}

	protected void hideSignupOptionDialog() {
		if (signupOptionDialog_ != null) {
			signupOptionDialog_.dismiss();
		}
	}

	protected void createSigninOptionDialog() {
		signinOptionDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		signinOptionDialog_.setContentView(R.layout.sign_in_options_dialog);

		signinOptionDialog_.findViewById(R.id.signinoptionsdialog_bg)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		signinOptionNextBtn_ = (Button) signinOptionDialog_.findViewById(R.id.signin_next);
		signinOptionNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (signinOptionRG_.getCheckedRadioButtonId()) {
				case R.id.signin_rg_1:
					showSigninEmailDialog();
					break;
				case R.id.signin_rg_2:
					String imei = getIMEI();
					if (!imei.equals("")) {
						manager_.retrieveAccount(new String[] { imei });
						showProgressDialog(getString(R.string.auto_detect_account),
								getString(R.string.detecting_account));
					} else {
						showSigninIMEIDialog();
					}
					break;
				}

				hideSigninOptionDialog();
			}
		});

		signinOptionBackBtn_ = (Button) signinOptionDialog_.findViewById(R.id.signin_back);
		signinOptionBackBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSigninOptionDialog();

				showSignupOptionDialog();
			}
		});

		signinOptionRG_ = (RadioGroup) signinOptionDialog_.findViewById(R.id.signin_rg);
	}

	protected void showSigninOptionDialog() {
		if (signinOptionDialog_ == null) {
			createSigninOptionDialog();
		}

		signinOptionDialog_.show();
	}

	protected void hideSigninOptionDialog() {
		if (signinOptionDialog_ != null) {
			signinOptionDialog_.dismiss();
		}
	}

	protected void createSigninEmailDialog() {
		signinEmailDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		signinEmailDialog_.setContentView(R.layout.sign_in_email);

		signinEmailDialog_.findViewById(R.id.signin_email_dialog_bg)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		signinEmailEmailET_ = (EditText) signinEmailDialog_.findViewById(R.id.signin_email_login);

		signinEmailPWET_ = (EditText) signinEmailDialog_.findViewById(R.id.signin_email_pw);

		signinEmailNextBtn_ = (Button) signinEmailDialog_.findViewById(R.id.signin_email_next);
		signinEmailNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signinEmailEmailET_.setText(signinEmailEmailET_.getText().toString().trim().replace(" ", "")
						.toLowerCase());
				login_ = signinEmailEmailET_.getText().toString();
				password_ = signinEmailPWET_.getText().toString();

				if (checkPW(password_, password_) && checkEmail(login_, false)) {
					showProgressDialog(getString(R.string.sign_in), getString(R.string.signing_in));

					manager_.login(new String[] { login_, oneTimeEncrypt(password_),
							"5", getDeviceId_2(), getLanguageCode() });
				}

			}
		});

		signinEmailBackBtn_ = (Button) signinEmailDialog_.findViewById(R.id.signin_email_back);
		signinEmailBackBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSigninOptionDialog();

				hideSigninEmailDialog();
			}
		});

		signinForgetPWBtn_ = (Button) signinEmailDialog_.findViewById(R.id.signin_email_forget_password);
		signinForgetPWBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSigninEmailDialog();
				showForgetAccountDialog();
			}
		});
	}

	protected void showSigninEmailDialog() {
		if (signinEmailDialog_ == null) {
			createSigninEmailDialog();
		}

		signinEmailDialog_.show();
	}

	protected void hideSigninEmailDialog() {
		if (signinEmailDialog_ != null) {
			signinEmailDialog_.dismiss();
		}
	}

	protected void createSigninIMEIDialog() {
		signinIMEIDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		signinIMEIDialog_.setContentView(R.layout.sign_in_imei);

		signinIMEIDialog_.findViewById(R.id.signin_imei_dialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

		signinIMEIIMEIET_ = (EditText) signinIMEIDialog_.findViewById(R.id.signin_imei_login);
		signinIMEIPWET_ = (EditText) signinIMEIDialog_.findViewById(R.id.signin_imei_pw);
		signinIMEIEmailET_ = (EditText) signinIMEIDialog_.findViewById(R.id.signin_imei_email);

		signinIMEINextBtn_ = (Button) signinIMEIDialog_.findViewById(R.id.signin_imei_next);
		signinIMEINextBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// get IMEI
				String imei = signinIMEIIMEIET_.getText().toString();

				// fix email
				signinIMEIEmailET_.setText(signinIMEIEmailET_.getText().toString().trim().toLowerCase().replace(" ", ""));

				// login_ and password_ are overwritten on every click, even when a later check
				// rejects the input.
				login_ = signinIMEIEmailET_.getText().toString();
				password_ = signinIMEIPWET_.getText().toString();

				// Checks run IMEI, then email, then password, and the first failure stops the
				// click with no request sent and the dialog left open.
				if (!checkIMEI(imei)) {
					return;
				}

				if (!checkEmail(login_, false)) {
					return;
				}

				// The password is passed as both arguments, so any check that compares the two
				// always matches here and only the single-value rules apply.
				if (!checkPW(password_, password_)) {
					return;
				}

				showProgressDialog(getString(R.string.sign_in), getString(R.string.converting_account));

				// Array order is positional: IMEI, encrypted password, lowercased email, the
				// literal "5", language code, second device id. Reordering entries changes what
				// linkAccount receives.
				manager_.linkAccount(new String[] { imei, oneTimeEncrypt(password_), login_, "5", getLanguageCode(),
						getDeviceId_2() });
			}
		});

		signinIMEIBackBtn_ = (Button) signinIMEIDialog_.findViewById(R.id.signin_imei_back);
		signinIMEIBackBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				hideSigninIMEIDialog();
				showSigninOptionDialog();
			}
		});

		signinIMEIForgetPWBtn_ = (Button) signinIMEIDialog_.findViewById(R.id.link_acc_forget_password);
		signinIMEIForgetPWBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				hideSigninIMEIDialog();
				showForgetAccountDialog();
			}
		});

	}

	protected void showSigninIMEIDialog() {
		if (signinIMEIDialog_ == null) {
			createSigninIMEIDialog();
		}

		signinIMEIDialog_.show();
	}

	protected void hideSigninIMEIDialog() {
		if (signinIMEIDialog_ != null) {
			signinIMEIDialog_.dismiss();
		}
	}

	protected void createConfirmAccountDialog() {
		confirmAccountDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		confirmAccountDialog_.setContentView(R.layout.sign_in_account_confirm_dialog);

		confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

		confirmAccountAvatarIV_ = (ImageView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_avatar);
		confirmAccountUidTV_ = (TextView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_uid);
		confirmAccountNameTV_ = (TextView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_name);
		confirmAccountPowerTV_ = (TextView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_power);
		confirmAccountLastLoginTV_ = (TextView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_last_login);
		confirmAccountCreateTimeTV_ = (TextView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_create_time);

		confirmAccountPWET_ = (EditText) confirmAccountDialog_.findViewById(R.id.acc_confirm_pw);
		confirmAccountEmailET_ = (EditText) confirmAccountDialog_.findViewById(R.id.acc_confirm_email);
		confirmAccountNextBtn_ = (Button) confirmAccountDialog_.findViewById(R.id.acc_confirm_next);
		confirmAccountNextBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// get IMEI
				String imei = getIMEI();

				// fix email
				confirmAccountEmailET_.setText(confirmAccountEmailET_.getText().toString().trim().toLowerCase().replace(" ", ""));

				login_ = confirmAccountEmailET_.getText().toString();
				password_ = confirmAccountPWET_.getText().toString();

				if (!checkEmail(login_, false)) {
					return;
				}

				if (!checkPW(password_, password_)) {
					return;
				}

				showProgressDialog(getString(R.string.sign_in), getString(R.string.converting_account));

				// Same request layout as the IMEI sign-in dialog, but the IMEI comes from
				// getIMEI() rather than from user input.
				manager_.linkAccount(new String[] { imei, oneTimeEncrypt(password_), login_, "5", getLanguageCode(),
						getDeviceId_2() });

			}
		});

		confirmAccountBackBtn_ = (Button) confirmAccountDialog_.findViewById(R.id.acc_confirm_back);
		confirmAccountBackBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				hideConfirmAccountDialog();
				showSigninOptionDialog();
			}
		});

		confirmAccountForgetPWBtn_ = (Button) confirmAccountDialog_.findViewById(R.id.acc_confirm_forget_password);
		confirmAccountForgetPWBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				hideConfirmAccountDialog();
				showForgetAccountDialog();
			}
		});

	}

	/**
	 * info must hold at least six entries in this order: uid, display name, power, last login,
	 * create time, avatar id. Fewer throws ArrayIndexOutOfBoundsException, and a non-numeric power
	 * throws NumberFormatException.
	 */
	protected void showConfirmAccountDialog(String[] info) {
		if (confirmAccountDialog_ == null) {
			createConfirmAccountDialog();
		}

		String uid = info[0];
		String disp = info[1];
		String power = info[2];
		String lastLogin = info[3];
		String createTime = info[4];
		String avaId = info[5];

		// Whatever bitmap getAvatarImageAsync returns right away is shown first, and the listener
		// replaces it once the download finishes.
		confirmAccountAvatarIV_.setImageBitmap(getAvatarImageAsync(avaId, new OnImgDownloadListener() {

			public void OnImgDownload(Bitmap bmp) {
				confirmAccountAvatarIV_.setImageBitmap(bmp);

			}
		}));
		confirmAccountUidTV_.setText(getString(R.string.uid) + ": " + uid);
		confirmAccountNameTV_.setText(disp);
		// The leading " | " separates the power name from the display name shown beside it.
		confirmAccountPowerTV_.setText(" | " + UserPower.powerName(Integer.parseInt(power)));
		confirmAccountLastLoginTV_.setText(getString(R.string.last_login) + ": " + lastLogin);
		confirmAccountCreateTimeTV_.setText(getString(R.string.account_created) + ": " + createTime);

		confirmAccountDialog_.show();
	}

	protected void hideConfirmAccountDialog() {
		if (confirmAccountDialog_ != null) {
			confirmAccountDialog_.dismiss();
		}
	}

	protected void showLogoutDialog() {
		final Dialog dlg = StyledConfirmDialog.create(getString(R.string.sign_out), getString(R.string.leave_cloudroid), this);
		// The "{check}" and "{close}" markers are passed through getSysImageString before display.
		StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), new Button.OnClickListener() {
			public void onClick(View v) {
				logout();
				dlg.dismiss();
			}
		});
		StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
		dlg.show();
	}

	protected void createUserProfileDialog() {
		userProfileDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		userProfileDialog_.setContentView(R.layout.user_profile_dialog);

		userProfileDialog_.findViewById(R.id.profile_dialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

		profileDlgAvatarIV_ = (ImageView) userProfileDialog_.findViewById(R.id.profile_dialog_top_avatar);
		profileDlgNameTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_name);
		profileDlgPowerTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_power);
		profileDlgPopTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_pop);
		profileDlgCoinTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_coin);
		profileDlgLastLoginTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_last_login);
		profileDlgCreateTimeTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_create_time);
		profileDlgStatsLV_ = (ListView) userProfileDialog_.findViewById(R.id.profile_dialog_bottom_stats);
		profileDlgStatsAdapter_ = new GameStatsAdapter(this);
		profileDlgStatsLV_.setAdapter(profileDlgStatsAdapter_);

		profileDlgOKBtn_ = (Button) userProfileDialog_.findViewById(R.id.profile_ok_button);
		profileDlgOKBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The stats list is emptied on close so the next profile shown does not keep rows
				// from the previous user.
				profileDlgStatsAdapter_.clear();
				userProfileDialog_.dismiss();
			}
		});
	}

	/**
	 * Only builds and shows the dialog. Profile fields and stats are filled elsewhere.
	 */
	protected void showUserProfileDialog() {
		if (userProfileDialog_ == null) {
			createUserProfileDialog();
		}

		userProfileDialog_.show();
	}

	protected void createChangeReferrerDialog() {
		changeReferrerDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeReferrerDialog_.setContentView(R.layout.change_referrer_dialog);

		changeReferrerDialog_.findViewById(R.id.change_referrer_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

		changeReferrerET_ = (EditText) changeReferrerDialog_.findViewById(R.id.change_referrer_new);
		changeReferrerSubmitBtn_ = (Button) changeReferrerDialog_.findViewById(R.id.change_referrer_submit);
		changeReferrerSubmitBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Only surrounding whitespace is removed. An empty id is still sent, because no
				// check runs before setReferrer.
				String id = changeReferrerET_.getText().toString().trim();
				showProgressDialog(getString(R.string.set_referrer), getString(R.string.setting_referrer));
				manager_.setReferrer(id);

			}
		});

		changeReferrerCancelBtn_ = (Button) changeReferrerDialog_.findViewById(R.id.change_referrer_cancel);
		changeReferrerCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeReferrerDialog_.dismiss();
			}
		});

	}

	protected void createChangeEmailDialog() {
		changeEmailDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeEmailDialog_.setContentView(R.layout.change_email_dialog);

		changeEmailDialog_.findViewById(R.id.change_email_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

		changeEmailOldTV_ = (TextView) changeEmailDialog_.findViewById(R.id.change_email_old);
		changeEmailET_ = (EditText) changeEmailDialog_.findViewById(R.id.change_email_new);
		changeEmailSubmitBtn_ = (Button) changeEmailDialog_.findViewById(R.id.change_email_submit);
		changeEmailSubmitBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Unlike the sign-in dialogs, this email is trimmed but neither lowercased nor
				// stripped of inner spaces before checkEmail.
				String email = changeEmailET_.getText().toString().trim();
				if (!checkEmail(email, false)) {
					return;
				}

				showProgressDialog(getString(R.string.change_email), getString(R.string.changing_email));
				manager_.changeEmail(email);
				// The local profile takes the new email as soon as the request is sent, without
				// waiting for the server to reply.
				manager_.getMyProfile().setField(MyProfileData.EMAIL, email);
				changeEmailDialog_.dismiss();
			}
		});

		changeEmailCancelBtn_ = (Button) changeEmailDialog_.findViewById(R.id.change_email_cancel);
		changeEmailCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeEmailDialog_.dismiss();
			}
		});

	}

	protected void createChangeNameDialog() {

		changeNameDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeNameDialog_.setContentView(R.layout.change_name_dialog);

		changeNameDialog_.findViewById(R.id.change_name_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

		changeNameET_ = (EditText) changeNameDialog_.findViewById(R.id.change_name_new);
		changeNameSubmitBtn_ = (Button) changeNameDialog_.findViewById(R.id.change_name_submit);
		changeNameSubmitBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				String name = changeNameET_.getText().toString().trim();
				// The field is rewritten with the trimmed text so the user sees exactly what is
				// checked and sent.
				changeNameET_.setText(name);
				if (!checkDisplayName(name)) {
					return;
				}

				showProgressDialog(getString(R.string.change_name), getString(R.string.changing_name));
				manager_.changeName(name);
				changeNameDialog_.dismiss();
				// dispName_ changes right after the request is sent, so it reflects the requested
				// name whether or not the server accepts it.
				dispName_ = name; // update the result
			}
		});

		changeNameCancelBtn_ = (Button) changeNameDialog_.findViewById(R.id.change_name_cancel);
		changeNameCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeNameDialog_.dismiss();
			}
		});
	}

	// create the change avatar dialog
	protected void createChangeAvaDialog() {

		changeAvaDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeAvaDialog_.setContentView(R.layout.change_avatar_dialog);

		changeAvaDialog_.findViewById(R.id.change_ava_bg).setBackgroundResource(R.drawable.dialog_bar_blue);

		changeAvaRG_ = (RadioGroup) changeAvaDialog_.findViewById(R.id.change_ava_radio);
		changeSysAvaGl_ = (Gallery) changeAvaDialog_.findViewById(R.id.change_ava_gallery);
		avaAdapter_ = new AvaGalleryAdapter(this);
		changeSysAvaGl_.setAdapter(avaAdapter_);

		changeAvaSubmitBtn_ = (Button) changeAvaDialog_.findViewById(R.id.change_ava_submit);
		changeAvaSubmitBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// If user chooses to use Own Image
				if (changeAvaRG_.getCheckedRadioButtonId() == R.id.radio_own_avatar) {
					showView(23);
				} else {
					// The avatar id is the gallery position as a decimal string, e.g. position 7
					// gives "7". With no selection Gallery returns -1, which gives "-1".
					String ava = "" + changeSysAvaGl_.getSelectedItemPosition();
					manager_.updateUserAvatar(ava); // update to manager
					avatarId_ = ava;
					showProgressDialog(getString(R.string.change_avatar), getString(R.string.changing_avatar));
				}

				changeAvaDialog_.dismiss();
			}
		});

		changeAvaCancelBtn_ = (Button) changeAvaDialog_.findViewById(R.id.change_ava_cancel);
		changeAvaCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeAvaDialog_.dismiss();
			}
		});

	}

    
    protected void initializeLoginView() {
        loginView_ = findViewById(R.id.loginview);

        loginButtonView_ = findViewById(R.id.login_button_view);
        loginUserAvaIV_ = (ImageView)findViewById(R.id.login_user_ava);
        loginUserNameTV_ = (TextView)findViewById(R.id.login_user_name);
        loginButtonView_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // When the server cannot be reached, the click only refreshes the server info and
                // never attempts a login, so the user has to tap again once the info arrives.
                if (!manager_.canConnectToServer()) {
                    // if server is closed ...
                    manager_.getServerInfo();
                } else {
                    // An empty login_ means no account is stored on the device, so the user is
                    // sent to sign-up instead. login_ must be non-null here or the click throws.
                    if (login_.equals("")) {    // no registered user
                        showSignupOptionDialog();
                    } else {    // existed user, try to login
                        // The progress dialog is opened before the request goes out, and nothing
                        // in this handler closes it. Whatever handles the login reply has to
                        // dismiss it.
                        showProgressDialog(getString(R.string.sign_in), getString(R.string.signing_in));
                        // The arguments are positional: login, one-time-encrypted password, the
                        // literal "5", device id, then language code. Reordering or inserting
                        // entries changes what each slot means to the receiver.
                        manager_.login(new String[] {
                                login_,
                                oneTimeEncrypt(password_),
                                "5",
                                getDeviceId_2(),
                                getLanguageCode()
                        });
                    }
                }
            }
        });

        loginBlogBtn_ = (Button)findViewById(R.id.login_blog_btn);
        loginBlogBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("http://www.examplesoft.example"));
                startActivity(viewIntent);
            }
        });

        loginNewsBtn_ = (Button)findViewById(R.id.login_news_btn);
        loginNewsBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("http://news.examplesoft.example/"));
                startActivity(viewIntent);
            }
        });

        loginContactBtn_ = (Button)findViewById(R.id.login_contact_btn);
        loginContactBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@examplesoft.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        getString(R.string.tech_support_email_content) +
                        "Sent from " + getString(R.string.app_name) +
                        "\n" +
                        "(IMEI: " + getDeviceId_2() + ")");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.tech_support_email_title)));
            }
        });
    }

    protected boolean checkIMEI(String imei) {
        boolean ok = true;
        // An id is rejected if it contains "@" or its length falls outside 10 to 18 inclusive. For
        // example, 9 characters fail and 18 pass.
        if ( (imei.contains("@")) || (imei.length() < 10) || (imei.length() > 18) ) {
            ok = false;
            toastS("{close}" + getString(R.string.check_imei_invalid));
        }
        return ok;
    }
    
    /**
     * The checks run in order (empty, mismatch, longer than 20), and only the first failure is
     * toasted. The length is tested only after both entries match, so checking pw alone covers pw2
     * too.
     */
    protected boolean checkPW(String pw, String pw2) {
        boolean ok = true;
        if (pw.equals("")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_pw_none));
        } else if (!pw.equals(pw2)) {
            ok = false;
            toastS("{close}" + getString(R.string.check_pw_not_match));            
        } else if (pw.length()>20) {
            ok = false;
            toastS("{close}" + getString(R.string.check_pw_long));
        }
        return ok;
    }

    /**
     * A display name must be non-empty, at most 10 chars (UTF-16 units), and must not start with a
     * space. It must not contain the reserved words in any case, and every char must pass the
     * per-character test. Substring matching means a name like "Sysop" is rejected by the "sys"
     * rule. Only the first failing rule is toasted.
     */
    protected boolean checkDisplayName(String disp) {
        boolean ok = true;

        if (disp.equals("")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_none));
        } else if (disp.length()>10) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_short));
        } else if (disp.startsWith(" ")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_start_space));
        } else if (disp.toLowerCase().contains("develop")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_no_develop));
        } else if (disp.toLowerCase().contains("examplesoft")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_no_cloudroid));
        } else if (disp.toLowerCase().contains("admin")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_no_admin));
        } else if (disp.toLowerCase().contains("sys")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_no_sys));
        } else {
            // Each char is accepted if it lies in one of chineseUnicodeBlocks, is a letter or
            // digit, or passes isSpace. The first char that fails stops the loop, so only one
            // toast is shown. Punctuation such as "_" or "." is refused.
            for (char ch : disp.toCharArray()) {
                boolean allowed = false;
                Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
                if (chineseUnicodeBlocks.contains(block)) {
                    allowed = true;
                } else if (Character.isLetter(ch)) {
                    allowed = true;
                } else if (Character.isDigit(ch)) {
                    allowed = true;
                } else if (Character.isSpace(ch)) {
                    allowed = true;
                }
                if (!allowed) {
                    ok = false;
                    toastS("{close}" + getString(R.string.check_dispname_char));
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * An empty address passes only when canByPass is true; otherwise it is refused. Non-empty
     * input must match the whole pattern, whatever canByPass is.
     */
    protected boolean checkEmail(String email, boolean canByPass) {
        boolean ok = true;
        if (email.equals("")) {
            if (!canByPass) {
                ok = false;
                toastS("{close}" + getString(R.string.check_email_none));
            }
        } else {
            // check email format
            String EMAIL_PATTERN =
                    "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
                            + "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*"
                            + "(\\.[A-Za-z]{2,})$";
            // The pattern is compiled again on every call.
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(email);
            if (!matcher.matches()) {
                ok = false;
                toastS("{close}" + getString(R.string.invalid_email));
            }
        }
        return ok;
    }

    protected void initializeMainView() {
        mainView_ = findViewById(R.id.mainview);

        tabView_ = findViewById(R.id.tab_bar);

        tabLobbyBtn_ = (Button)findViewById(R.id.tab_lobby);
        tabLobbyBtn_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showView(12);
            }
        });
        tabChatBtn_ = (Button)findViewById(R.id.tab_chat);
        tabChatBtn_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showView(16);
            }
        });
        tabFriendsBtn_ = (Button)findViewById(R.id.tab_friends);
        tabFriendsBtn_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showView(5);
            }
        });
        tabProfileBtn_ = (Button)findViewById(R.id.tab_profile);
        tabProfileBtn_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showView(8);
            }
        });
        tabMoreBtn_ = (Button)findViewById(R.id.tab_more);
        tabMoreBtn_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showView(11);
            }
        });
    }

    @Override
    public void onSuccessfulLoad(MobclixAdView adView) {
        // The banner is shown only after an ad has actually loaded.
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailedLoad(MobclixAdView adView, int error) {
        // On a failed load the banner uses GONE, not INVISIBLE, so it takes no layout space.
        adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdClick(MobclixAdView adView) {
    }

    @Override
    public void onCustomAdTouchThrough(MobclixAdView adView, String string) {
    }

    @Override
    public String keywords() {
        // keywords() and query() return the same list, so any change should be made in both.
        return "game,online,friend,social,chat,mail,fun,girl,boy,chess,tetris,checkers,jewels,blocks";
    }

    @Override
    public String query() {
        return "game,online,friend,social,chat,mail,fun,girl,boy,chess,tetris,checkers,jewels,blocks";
    }

    @Override
    public boolean onOpenAllocationLoad(MobclixAdView adView, int code) {
        return false;
    }

    protected void initializeAds() {
        adView_ = findViewById(R.id.adview);
        mobclixAdView_ = (MobclixMMABannerXLAdView)findViewById(R.id.mobclix_adview);
    }

    protected void initializeTopBar() {
        barAvatarIV_ = (ImageView)findViewById(R.id.bar_avatar);
        barDispNameTV_ = (TextView)findViewById(R.id.bar_dispname);
        barExitBtn_ = (Button)findViewById(R.id.bar_exit);
        barExitBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onExit();
            }
        });
        barHelpBtn_ = (Button)findViewById(R.id.bar_help);
        barHelpBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(10);
            }
        });
        barMailBtn_ = (Button)findViewById(R.id.bar_mail);
        barMailBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null mailAdapter_ means the mail list view has not been set up yet, so a full
                // mail download is requested first. The view switch happens right away, before
                // that download finishes.
                if (mailAdapter_ == null) {
                    showProgressDialog(getString(R.string.download_mail), getString(R.string.downloading_mail));
                    manager_.getMails();
                }
                // This runs whether or not a download was started.
                showView(19);
            }
        });
        barChatBtn_ = (Button)findViewById(R.id.bar_chat);
        barChatBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(18);
            }
        });
        barRoomBtn_ = (Button)findViewById(R.id.bar_room);
        barRoomBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a room the button only shows an error dialog and the view is not
                // changed.
                if (manager_.gameRoom() == null) {
                    final Dialog dlg = StyledAlertDialog.create(getString(R.string.error), getString(R.string.game_room_not_in), BaseApp.this);
                    StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)), null);
                    dlg.show();
                } else {
                    showView(3);
                }
            }
        });

    }

    protected void initializeGameMainView() {
        gameMainView_ = findViewById(R.id.game_lobby_leaderboard_view);

        newGameTopBtn_ = (Button)findViewById(R.id.top_button_new_game);
        newGameTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createGameRoom();
            }
        });
        gameLobbyTopBtn_ = (Button)findViewById(R.id.top_button_lobby);
        gameLobbyTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(12);
            }
        });
        leaderboardTopBtn_ = (Button)findViewById(R.id.top_button_leaderboard);
        leaderboardTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(15);
            }
        });
    }

    protected void initializeGameRoomListView() {
        gameRoomListView_ = findViewById(R.id.gameroomlistview);

        gameRoomListAdapter_ = new GameRoomListAdapter(this);

        gameRoomLV_ = (ListView)findViewById(R.id.groomlist); 
        gameRoomLV_.setAdapter(gameRoomListAdapter_);
        gameRoomLV_.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            	// The position is captured in a final local so the confirm button's listener can
            	// use it later.
            	final int selection = position;
            	// If the tapped room is the current one, its view simply opens. A different room
            	// needs confirmation to leave first, and without a current room it is joined
            	// directly.
            	if (manager_.gameRoom()!=null) {
                	// Rooms are compared by id via equals, so the current room's id must be
                	// non-null here.
                	if (manager_.gameRoom().getId().equals(gameRoomListAdapter_.getRoom(position).getId())) {
                    	showView(3);
                	} else {	// different room
                        final Dialog dlg = StyledConfirmDialog.create(getString(R.string.leave_room),
                        		getString(R.string.leave_room_join_new), BaseApp.this);
                		StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), new OnClickListener() {
                			public void onClick(View v) {
                				// The dialog is dismissed only after the join call returns.
                				joinGameRoom(selection);
                				dlg.dismiss();
                			}
                		});
                		StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
                		dlg.show();
                	}
            	} else {	// not in a room
                	joinGameRoom(position);
            	}
            }
        });

        gameRoomEmptyCreateRoomBtn_ = (Button)findViewById(R.id.groomemptycreate);
        gameRoomEmptyCreateRoomBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createGameRoom();
            }
        });
    }

    protected void initializeLeaderboardView() {
        leaderboardView_ = findViewById(R.id.userranklistview);

        leaderboardLV_ = (ListView)findViewById(R.id.userranklist);
        leaderboardAdapter_ = new LeaderboardAdapter(this);
        leaderboardLV_.setAdapter(leaderboardAdapter_);
        // The listener reference is read at this moment. playerOnItemClickListener_ must be
        // assigned before this method runs; assigning it later does not reach this list.
        leaderboardLV_.setOnItemClickListener(playerOnItemClickListener_);
        leaderboardTitleTV_ = (TextView)findViewById(R.id.userrank_title);
        // The initial title matches the defaults of rankType_ ("score") and rankRange_ ("daily").
        leaderboardTitleTV_.setText(getString(R.string.rank_by_daily_score));

        rankScoreBtn_ = (Button)findViewById(R.id.sub_button_rank_score);
        rankScoreBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRankScoreDialog();
            }
        });
        rankPopBtn_ = (Button)findViewById(R.id.sub_button_rank_pop);
        rankPopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popularity ranks have no time range, so the range is cleared. The adapter is
                // emptied before the update so rows from the previous ranking are not shown under
                // the new title.
                rankRange_ = "";
                rankType_ = "popularity";
                leaderboardTitleTV_.setText(getString(R.string.rank_by_pop));
                leaderboardAdapter_.clear();
                updateUserRank();
            }
        });
        rankCoinBtn_ = (Button)findViewById(R.id.sub_button_rank_coin);
        rankCoinBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coin ranks have no time range either, and the same clear-then-update order
                // applies.
                rankRange_ = "";
                rankType_ = "cash";
                leaderboardTitleTV_.setText(getString(R.string.rank_by_coin));
                leaderboardAdapter_.clear();
                updateUserRank();
            }
        });
    }

    protected void initializeChatsView() {
        chatsView_ = findViewById(R.id.chats_view);

        chatRoomsTopBtn_ = (Button)findViewById(R.id.top_button_chat_rooms);
        chatRoomsTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(16);
            }
        });
        privateChatTopBtn_ = (Button)findViewById(R.id.top_button_private_chat);
        privateChatTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(18);
            }
        });
        mailTopBtn_ = (Button)findViewById(R.id.top_button_mail);
        mailTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(19);
            }
        });
    }

    protected void initializeMailListView() {
    	mailView_ = findViewById(R.id.mail_view);
        
        mailAdapter_ = new MailAdapter(this);
    	
    	mailLV_ = (ListView)findViewById(R.id.mail_list);
    	mailLV_ .setAdapter(mailAdapter_);
    	
    	mailLV_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mail_detail belongs to the tapped row, so tapping the row toggles only that
				// mail's detail.
				View mailDetailView = view.findViewById(R.id.mail_detail);
				if (mailDetailView.isShown()) {
			    	mailDetailView.setVisibility(View.GONE);
			    	// -1 tells the adapter that no mail is open.
			    	mailAdapter_.setMailOpeningPosition(-1);
				} else {
					MailToClient mail = mailAdapter_.getMail(position);
			    	// field 7: content, field 0: mail id, field 6: read status
			    	if (mail.getField(MailToClient.CONTENT)==null) {
			    		showProgressDialog(getString(R.string.download_mail), getString(R.string.downloading_mail));
			    		manager_.getMailContent(mail.getField(MailToClient.ID));
			    	}
			    	// Opening the mail moves its read status from "1" to "2" locally only. No
			    	// request is sent for that here, and other values are left unchanged. Field 6
			    	// must be non-null.
			    	if (mail.getField(MailToClient.STATE).equals(MailToClient.UNREAD)) {
			    		mail.setField(MailToClient.STATE, MailToClient.READ);
			    	}
			    	mailDetailView.setVisibility(View.VISIBLE);
			    	mailAdapter_.setMailOpeningPosition(position);
				}
			}
    	});
    	
    	mailShowBtn_ = (Button)findViewById(R.id.mail_show);
    	mailShowBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
	    		showProgressDialog(getString(R.string.download_mail), getString(R.string.downloading_mail));
	    		// This requests the headers of all mails, not their bodies.
	    		manager_.getAllMailHead();
			}
    	});
    	
    	mailRemoveAllBtn_ = (Button)findViewById(R.id.mail_remove_all);
    	mailRemoveAllBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                final Dialog dlg = StyledConfirmDialog.create(getString(R.string.remove_all_mails_title),
                		getString(R.string.remove_all_mails_content), BaseApp.this);
        		StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), new OnClickListener() {
        			public void onClick(View v) {
	    				// The server removal is requested and the local list is cleared at once,
	    				// without waiting for a reply.
	    				manager_.removeAllMail();
	    				mailAdapter_.removeAllMail();
	    				dlg.dismiss();
        			}
        		});
        		StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
        		dlg.show();
			}
    	});

        mailListEmptyTV_ = (TextView)findViewById(R.id.mail_list_empty);
    }
	
	protected void initializeNewMailView() {
		newMailView_ = findViewById(R.id.newmailview);
		newMailToAvatarIV_ = (ImageView)findViewById(R.id.newmail_to_ava);
		newMailToNameTV_ = (TextView)findViewById(R.id.newmail_to_name);
		newMailTitleET_ = (EditText)findViewById(R.id.newmail_title);
		newMailContentET_ = (EditText)findViewById(R.id.newmail_content);
		newMailSendBtn_ = (Button)findViewById(R.id.newmail_send);
		newMailSendBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty title asks for confirmation first; a non-empty title sends at once
				// without a dialog.
				if(newMailTitleET_.getText().toString().equals("")) {
					// no title
					final Dialog dlg = StyledConfirmDialog.create(getString(R.string.send_mail), 
							getString(R.string.send_mail_no_title), BaseApp.this);
					StyledConfirmDialog.yesButton(dlg, getSysImageString("{email}" + getString(R.string.send)), 
							new View.OnClickListener() {
						public void onClick(View v) {
							sendMailConfirmed();
							dlg.dismiss();
						}
					});
					StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.back)), null);
					dlg.show();
				}
				else {
					sendMailConfirmed();
				}
			}
		});
		newMailDiscardBtn_ = (Button)findViewById(R.id.newmail_discard);
		newMailDiscardBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(getString(R.string.discard_mail), 
						getString(R.string.discard_mail_confirm), BaseApp.this);
				StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.discard)), 
						new View.OnClickListener() {
					public void onClick(View v) {
						// Only title and content are cleared; the recipient fields stay until the
						// next createMail.
						clearNewMailView();
						showView(19);
						dlg.dismiss();
					}
				});
				StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.cancel)), null);
				dlg.show();
			}
		});
		
	}
	
	protected void sendMailConfirmed() {
		showProgressDialog(getString(R.string.send_mail), getString(R.string.sending_mail));
		// A progress dialog is shown before the request; closing it is left to whatever handles
		// the server reply.
		manager_.addMail(newMailToId_, newMailTitleET_.getText().toString(), newMailContentET_.getText().toString());
	}
	
	protected void createMail(String toId, String toDispName, String toAvatar, String title, String content) {
		newMailToAvatarIV_.setImageBitmap(getAvatarImageAsync(toAvatar));
		newMailToNameTV_.setText(toDispName);
		// newMailToId_ holds the recipient until send, so the addressee cannot be changed from the
		// form itself.
		newMailToId_ = toId;
		newMailTitleET_.setText(title);
		newMailContentET_.setText(content);
		showView(20);
	}
	
	protected void clearNewMailView() {
		newMailContentET_.setText("");
		newMailTitleET_.setText("");
	}
	
	protected void initializeChatRoomListView() {
		chatRoomListView_ = findViewById(R.id.globbychatview);
		chatRoomListAdapter_ = new ChatRoomListAdapter(this);
		chatRoomLV_ = (ListView)findViewById(R.id.chatroomlist);
		chatRoomLV_.setAdapter(chatRoomListAdapter_);
		chatRoomLV_.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	         public void onItemClick(AdapterView<?> parent, View view, final int position,
						long id) {
	            if(manager_.chatRoom() != null) {
	            	// Tapping the room already joined goes straight to the chat view; a different
	            	// room asks before leaving the current one.
	            	if(manager_.chatRoom().getId().equals(chatRoomListAdapter_.getRoom(position).getId()))
	            		// join the chat room we are already in, direct to chat view
	            		showView(25);
	            	else {
	            		final Dialog dlg = StyledConfirmDialog.create(getString(R.string.leave_chat_room), 
	            				getString(R.string.leave_chat_room_join_new), BaseApp.this);
	            		StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), 
	            				new View.OnClickListener() {
	            			public void onClick(View v) {
	            				// position is final so this later click still joins the row that was
	            				// tapped when the dialog opened.
	            				joinChatRoom(position);
	            				dlg.dismiss();
	            			}
	            		});
	            		StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
	            		dlg.show();
	            	}
	            }
	            else
	            	joinChatRoom(position);
	         }
	      });
		
	}
	
	protected void initializeChatRoomView() {
		chatRoomView_ = findViewById(R.id.chat_room_view);
		chatRoomTitleTV_ = (TextView)findViewById(R.id.chatroom_title);
		chatRoomChatET_ = (EditText)findViewById(R.id.chatroom_chatinput);
		chatRoomChatET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// act on a key event or on action id 4
				if (event != null || actionId == 4)
				{
					String s = chatRoomChatET_.getText().toString();
					// Trimming happens before tag stripping, so "  <b></b> " becomes "" and is
					// dropped, but " <b>x</b> " becomes "x" and is sent.
					s = s.trim().replaceAll("\\<[^>]*>", "");
					if(!s.equals("")) {
						long now = System.currentTimeMillis();
						// The 5000 ms throttle spans both the editor action and the send button
						// because both read and write lastChatSentTime_; the toast's "5" must be
						// changed with this constant.
						if(now - lastChatSentTime_ > 5000L) {
							ChatDataToServer toChat = new ChatDataToServer();
							toChat.setField(ChatDataToServer.CONTENT, s);
							manager_.sendPublicChat(toChat.getStrings());
							// The timestamp is taken after the send, so a slow send pushes the
							// next allowed send slightly later than the check above measured.
							lastChatSentTime_ = System.currentTimeMillis();
							chatRoomChatET_.setText("");
						}
						else {
							toastS(getString(R.string.cannot_send_chat_in_sec) + 5 + getString(R.string.sec));
						}
					}
					return true;
				}
				return false;
			}

		});
		chatRoomChatEmoBtn_ = (Button)findViewById(R.id.chatroom_chatemo);
		chatRoomChatEmoBtn_.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showEmoHelpDialog();
			}
		});
		chatRoomChatSendBtn_ = (Button)findViewById(R.id.chatroom_sendbutton);
		chatRoomChatSendBtn_.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String s = chatRoomChatET_.getText().toString();
				s = s.trim().replaceAll("\\<[^>]*>", "");
				if(!s.equals("")) {
					long now = System.currentTimeMillis();
					if(now - lastChatSentTime_ > 5000L) {
						ChatDataToServer toChat = new ChatDataToServer();
						toChat.setField(ChatDataToServer.CONTENT, s);
						manager_.sendPublicChat(toChat.getStrings());
						lastChatSentTime_ = System.currentTimeMillis();
						chatRoomChatET_.setText("");
					}
					else {
						toastS(getString(R.string.cannot_send_chat_in_sec) + 5 + getString(R.string.sec));
					}
				}
				else {
					// Whitespace-only or tag-only input is cleared instead of sent, matching the
					// editor path which leaves it untouched.
					chatRoomChatET_.setText("");
				}
			}
		});
		chatRoomChatExitBtn_ = (Button)findViewById(R.id.chatroom_exitbutton);
		chatRoomChatExitBtn_.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				leaveChatRoom();
			}
		});
		chatRoomChatLV_ = (ListView)findViewById(R.id.chatroom_chatlist);
		chatRoomChatListAdapter_ = new ChatRoomChatListAdapter(this);
		chatRoomChatLV_.setAdapter(chatRoomChatListAdapter_);
		// playerOnItemClickListener_ is read here at setup time, so
		// initializePlayerOnItemClickListener must run first; otherwise this list keeps a null
		// listener.
		chatRoomChatLV_.setOnItemClickListener(playerOnItemClickListener_);
	}
	
	protected void addPublicChat(String[] s){
		chatRoomChatListAdapter_.addChat(s);
	}
	
	protected void initializePrivateChatContentView() {
		privateChatContentView_ = findViewById(R.id.privatechatcontentview);
		privateChatContentET_ = (EditText)findViewById(R.id.privatechatinput);
		privateChatContentET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// act on a key event or on action id 4
				if (event != null || actionId == 4)
				{
					String s = privateChatContentET_.getText().toString();
					s = s.trim().replaceAll("\\<[^>]*>", "");
					if(!s.equals("")) {
						ChatDataToServer toChat = new ChatDataToServer();
						// Field 1 carries the recipient; privateChatWithUid_ may still be null if
						// no conversation was picked, and it is passed as is.
						toChat.setField(ChatDataToServer.TO_UID, privateChatWithUid_);
						toChat.setField(ChatDataToServer.CONTENT, s);
						// pack the chat data and send it to the server
						manager_.sendPrivateChat(toChat.getStrings());
						privateChatContentET_.setText("");
					}
					return true;
				}
				return false;
			}

		});
		privateChatContentLV_ = (ListView)findViewById(R.id.privatechatcontentlist);
		privateChatContentAdapter_ = new PrivateChatContentAdapter(this);
		privateChatContentLV_.setAdapter(privateChatContentAdapter_);
		privateChatEmoBtn_ = (Button)findViewById(R.id.privatechatemo);
		privateChatEmoBtn_.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showEmoHelpDialog();
			}
		});
		privateChatContentSendBtn_ = (Button)findViewById(R.id.privatechatsendbutton);
		privateChatContentSendBtn_.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String s = privateChatContentET_.getText().toString();
				s = s.trim().replaceAll("\\<[^>]*>", "");
				if(!s.equals("")) {
					ChatDataToServer toChat = new ChatDataToServer();
					toChat.setField(ChatDataToServer.TO_UID, privateChatWithUid_);
					toChat.setField(ChatDataToServer.CONTENT, s);
					// pack the chat data and send it to the server
					manager_.sendPrivateChat(toChat.getStrings());
					privateChatContentET_.setText("");
				}
			}
		});
		// Same ordering rule as the chat room list: the player listener has to exist before this
		// view is initialized.
		privateChatContentLV_.setOnItemClickListener(playerOnItemClickListener_);
	}
	
	protected void initializePrivateChatListView() {
		privateChatListView_ = findViewById(R.id.privatechatlistview);
		privateChatLV_ = (ListView)findViewById(R.id.privatechatlist);
		privateChatListAdapter_ = new PrivateChatListAdapter(this);
		privateChatLV_.setAdapter(privateChatListAdapter_);
		privateChatLV_.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	         public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
	        	 // The id comes from the adapter of the clicked list; a null id means no
	        	 // conversation to open, and privateChatWithUid_ keeps that null.
	        	 privateChatWithUid_ = ((PrivateChatListAdapter)parent.getAdapter()).getSelectedUserId(position);
	        	 if(privateChatWithUid_ != null) {
	        		 // Unread count is cleared before switching views so the list shows zero when
	        		 // the user returns to it.
	        		 privateChatListAdapter_.clearUnreadCounter(privateChatWithUid_);
	        		 // The content adapter is refreshed so it redraws for the newly chosen
	        		 // conversation before view 17 is shown.
	        		 privateChatContentAdapter_.notifyDataSetChanged();
	        		 showView(17);
	        	 }
	         }
	    });
		privateChatListEmptyTV_ = (TextView)findViewById(R.id.private_chat_list_empty);
	}
	
	protected void addWhisperChat(String[] s){
		// One parsed message feeds both adapters, so the conversation list and the open content
		// list stay in step.
		ChatDataToClient data = new ChatDataToClient(s);
		privateChatListAdapter_.addConversationFrom(data);
		privateChatContentAdapter_.addChat(data);
	}
	
	protected void initializeBuddyView() {
		buddyView_ = findViewById(R.id.buddy_view);
		friendTopBtn_ = (Button)findViewById(R.id.top_button_friends);
		friendTopBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showView(5);
			}
		});
		onlineUserTopBtn_ = (Button)findViewById(R.id.top_button_random);
		onlineUserTopBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showView(11);
			}
		});
		blackListTopBtn_ = (Button)findViewById(R.id.top_button_blacklist);
		blackListTopBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showView(24);
			}
		});
	}
	
	protected void initializeFriendListView() {
		friendListView_ = findViewById(R.id.friendlistview);
		friendLV_ = (ListView)findViewById(R.id.friendlist);
		friendAdapter_ = new FriendListAdapter(this);
		friendLV_.setAdapter(friendAdapter_);
		// friendOnItemClickListener_ is captured now, so initializeFriendOnItemClickListener has
		// to be called before this.
		friendLV_.setOnItemClickListener(friendOnItemClickListener_);
		friendListEmptyTV_ = (TextView)findViewById(R.id.friend_list_empty);
		friendListTitleTV_ = (TextView)findViewById(R.id.friendlist_title);
	}
	
	protected void initializeFriendOnItemClickListener() {
		// The dialog and its views are created before the listener so friendAvaIV_, friendDispTV_
		// and friendDialog_ are set when a click arrives.
		initializeFriendDialog();
		friendOnItemClickListener_ = new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem may return null, for example for a non-data row, and the click is then
				// ignored with selectedFriend_ left null.
				selectedFriend_ = (FriendData)parent.getAdapter().getItem(position);
				if(selectedFriend_ != null) {
					friendAvaIV_.setImageBitmap(
							getAvatarImageAsync(
									selectedFriend_.getField(FriendData.AVATAR)
							)
					);
					friendDispTV_.setText(selectedFriend_.getField(FriendData.DISPLAY)
							+ " (" + getString(R.string.uid) + ": " + selectedFriend_
							.getField(FriendData.UID) + ")");
					friendDialog_.show();
				}
			}
		};
	}
	
	
	
	protected void initializeBlackListView() {
		blackListView_ = findViewById(R.id.blacklistview);
		blackListLV_ = (ListView)findViewById(R.id.blacklist);
		blackListAdapter_ = new BlackListAdapter(this);
		blackListLV_.setAdapter(blackListAdapter_);
		// blackListOnItemClickListener_ is captured now, so initializeBlackListOnItemClickListener
		// has to be called before this.
		blackListLV_.setOnItemClickListener(blackListOnItemClickListener_);
		blackListEmptyTV_ = (TextView)findViewById(R.id.black_list_empty);
	}
	
	protected void initializeBlackListOnItemClickListener() {
		// The dialog is built once and reused; the click listener below fills its avatar and text
		// fields each time before showing it.
		if(blackListPlayerDialog_ == null)
			createBlackListDialog();
		blackListOnItemClickListener_ = new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedBlackListPlayer_ = (OnlineUserData)parent.getAdapter().getItem(position);
				if(selectedBlackListPlayer_ != null) {
					blackListPlayerAvaIV_.setImageBitmap(getAvatarImageAsync(
							selectedBlackListPlayer_.getField(OnlineUserData.AVATAR)));
					blackListPlayerDispTV_.setText(selectedBlackListPlayer_.getField(OnlineUserData.DISPLAY)
						+ " (" + getString(R.string.uid) + ": " + selectedBlackListPlayer_.getField(OnlineUserData.UID) + ")");
					blackListPlayerDialog_.show();
				}
			}
		};
	}
	
	protected void initializeOnlinePlayersView() {
		onlineUserView_ = findViewById(R.id.onlinelistview);
		onlineUserListAdapter_ = new OnlineUserListAdapter(this);
		onlineUserLV_ = (ListView)findViewById(R.id.onlinelist);
		onlineUserLV_.setAdapter(onlineUserListAdapter_);
		// playerOnItemClickListener_ must already be built by initializePlayerOnItemClickListener,
		// or clicks on online users do nothing.
		onlineUserLV_.setOnItemClickListener(playerOnItemClickListener_);
	}
	
	protected void initializePlayerOnItemClickListener() {
		// The dialog views must exist before the first click, since the listener writes into them
		// directly.
		initializePlayerDialog();
		playerOnItemClickListener_ = new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selectedPlayer_ is overwritten on every click, including with null, so other
				// code must not assume it still holds the previous player.
				selectedPlayer_ = (OnlineUserData)parent.getAdapter().getItem(position);
				if(selectedPlayer_ != null) {
					playerAvaIV_.setImageBitmap(getAvatarImageAsync(
							selectedPlayer_.getField(OnlineUserData.AVATAR)));
					// Unlike the friend and blacklist dialogs, this label shows the uid in
					// parentheses without the "uid:" prefix.
					playerDispTV_.setText(selectedPlayer_.getField(OnlineUserData.DISPLAY)
						+ " (" + selectedPlayer_.getField(OnlineUserData.UID) + ")");
					playerDialog_.show();
				}
			}
		};
	}

	//-----------------------------------------------------------------------
	// Related to file explorer
	//-----------------------------------------------------------------------
	protected enum DISPLAYMODE{ABSOLUTE, RELATIVE;}

	protected void initializeProfileView() {

		profileView_ = findViewById(R.id.profileview);

		profileTopAvatarIV_ = (ImageView) findViewById(R.id.profile_top_avatar);
		profileTopAvatarIV_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is built lazily on the first avatar tap and reused on later taps.
				if (changeAvaDialog_ == null) {
					createChangeAvaDialog();
				}
				changeAvaDialog_.show();
			}
		});

		profileTopNameTV_ = (TextView) findViewById(R.id.profile_top_name);
		profileTopPowerTV_ = (TextView) findViewById(R.id.profile_top_power);
		profileTopPopTV_ = (TextView) findViewById(R.id.profile_top_pop);
		profileTopCoinTV_ = (TextView) findViewById(R.id.profile_top_coin);
		profileTopLastLoginTV_ = (TextView) findViewById(R.id.profile_top_last_login);
		profileTopCreateTimeTV_ = (TextView) findViewById(R.id.profile_top_create_time);

		profileRefreshBtn_ = (Button) findViewById(R.id.top_button_profile_refresh);
		profileRefreshBtn_.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showProgressDialog(getString(R.string.update_profile),
						getString(R.string.updating_profile));
				// The progress dialog is shown before the request, so the code that receives the
				// profile reply must be the one to close it.
				manager_.updateMyFullProfile();
			}
		});

		gameStatsTopBtn_ = (Button) findViewById(R.id.top_button_profile_stats);
		gameStatsTopBtn_.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// View index 8 shows the game stats panel and 9 the function panel; these numbers
				// must match what showView expects.
				showView(8);
			}
		});

		profileFunctionTopBtn_ = (Button) findViewById(R.id.top_button_profile_function);
		profileFunctionTopBtn_.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showView(9);
			}
		});

	}

	protected void initializeProfileGameStatsView() {
		profileGameStatsView_ = findViewById(R.id.profile_bottom_stats_view);
		profileGameStatsListView_ = (ListView) findViewById(R.id.profile_bottom_stats);
		gameStatsAdapter_ = new GameStatsAdapter(this);
		profileGameStatsListView_.setAdapter(gameStatsAdapter_);
	}

	protected void initializeProfileFunctionView() {
		profileFunctionView_ = findViewById(R.id.profile_bottom_function_view);
		profileFunctionListView_ = (ListView) findViewById(R.id.profile_bottom_function);
		profileFunctionAdapter_ = new ProfileFunctionAdapter(this);
		profileFunctionListView_.setAdapter(profileFunctionAdapter_);
	}

	protected void initializeGameRoomChatView() {
		gameRoomChatView_ = findViewById(R.id.game_roomchat_view);
	}

	protected void initializeGameView() {
		// The game view receives the manager and handler here, so manager_ and handler_ must
		// already be set before this method runs.
		gameView_ = (AbstractGameView) findViewById(R.id.gameview);
		gameView_.setManager(manager_);
		gameView_.setHandler(handler_);
		roomGameView_ = findViewById(R.id.groomgameview);
	}

	protected void initializeGameChatView() {
		roomChatView_ = findViewById(R.id.groomchatview);
		roomChatET_ = (EditText) findViewById(R.id.groomchatinput);
		roomChatET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event with any action other than IME_ACTION_SEND is left to the default
				// handling; a hardware key event or the send action submits the text and consumes
				// the event.
				if (event == null && actionId != EditorInfo.IME_ACTION_SEND) {
					return false;
				} else {
					String s = roomChatET_.getText().toString();
					// Trims, then removes anything shaped like a tag, e.g. "  hi <b>x</b> "
					// becomes "hi x". Input that is empty after stripping sends nothing and leaves
					// the field as is.
					s = s.trim().replaceAll("\\<[^>]*>", "");
					if (!s.equals("")) {
						ChatDataToServer toChat = new ChatDataToServer();
						toChat.setField(ChatDataToServer.CONTENT, s);
						manager_.SendInGameChat(toChat.getStrings());
						roomChatET_.setText("");
					}
				}
				return true;
			}
		});

		roomChatLV_ = (ListView) findViewById(R.id.groomchatlist);
		roomChatListAdapter_ = new RoomChatListAdapter(this);
		roomChatLV_.setAdapter(roomChatListAdapter_);

		roomChatSendBtn_ = (Button) findViewById(R.id.groomsendbutton);
		roomChatSendBtn_.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String s = roomChatET_.getText().toString();
				// Same stripping and empty check as the editor action, so both the keyboard and
				// the button send identical text.
				s = s.trim().replaceAll("\\<[^>]*>", "");
				if (!s.equals("")) {
					ChatDataToServer toChat = new ChatDataToServer();
					toChat.setField(ChatDataToServer.CONTENT, s);
					manager_.SendInGameChat(toChat.getStrings());
					roomChatET_.setText("");
				}
			}
		});

		roomChatEmoBtn_ = (Button) findViewById(R.id.groomchatemo);
		roomChatEmoBtn_.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showEmoHelpDialog();
			}
		});
	}

	/**
	 * Appends one incoming chat row to the room chat list; requires initializeGameChatView to have
	 * run first, since it creates roomChatListAdapter_.
	 */
	protected void addRoomChat(String[] s) {
		roomChatListAdapter_.addChat(s);
	}

	protected void initializeAboutView() {
		helpAboutView_ = findViewById(R.id.aboutview);
		mAboutTV = (TextView) findViewById(R.id.abouttext);
		mAbout2TV = (TextView) findViewById(R.id.abouttext2);
		mDonateBtn = (Button) findViewById(R.id.donate);

		mDonateBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri
						.parse("http://gamestudio.example/donate.html"));
				startActivity(viewIntent);
			}
		});

		// Reads manager_.versionName(), so manager_ must be set before initializeUI runs.
		mAboutTV.setText(Html.fromHtml("<B><h1>" + getString(R.string.app_name) + " v."
				+ manager_.versionName() + "</h1></b><br/>" + "<b>"
				+ getString(R.string.game_blog) + ":</b><br/>"
				+ "http://www.gamestudio.example<br/><br/>" + "<b>"
				+ getString(R.string.game_help) + ":</b><br/>"
				+ "http://help.gamestudio.example/game-help<br/><br/>" + "<b>"
				+ getString(R.string.tech_support) + ":</b><br/>"
				+ "Email: support@gamestudio.example<br/><br/>" + "<b>"
				+ getString(R.string.facebook_group) + ":</b><br/>"
				+ "http://www.facebook.com/group.php?gid=000000000000<br/><br/>" + "<b>"
				+ getString(R.string.twitter) + ":</b><br/>"
				+ "http://twitter.com/examplegames<br/><br/>" + "<b>"
				+ getString(R.string.support_cloudroid_by_donate) + "</b><br/>"));
		mAbout2TV.setText(Html.fromHtml("<br>"
				+ getString(R.string.thank_for_choose_cloudroid) + "<br><BR>"
				+ getString(R.string.cloudroid) + "<br><BR>2011-06-02<br><BR>"));
	}

	protected void initializeUserAvatarView() {
		avatarPickerView_ = findViewById(R.id.user_avatar_view);
		fileListView_ = (ListView) findViewById(R.id.pic_list_view);
		fileAdapter_ = new FileItemAdapter(this);
		fileListView_.setAdapter(fileAdapter_);
		fileListView_.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				FileItemAdapter f = (FileItemAdapter) parent.getAdapter();
				String selectedFileString = ((FileItem) f.getItem(position)).getText();
				// The "current dir" and "up one level" rows are recognised by their localized
				// label text, so these strings must not collide with a real file name.
				if (selectedFileString.equals(getString(R.string.current_dir))) {
					f.refresh();
				} else if (selectedFileString.equals(getString(R.string.up_one_level))) {
					f.upOneLevel();
				} else {
					File clickedFile = null;
					// RELATIVE rows hold names that are appended directly to the current
					// directory's absolute path with no separator added, so they must carry their
					// own separator; ABSOLUTE rows hold a full path. Any other mode leaves
					// clickedFile null and the click is ignored.
					switch (f.displayMode) {
					case RELATIVE:
						clickedFile = new File(getCurrentDirectory().getAbsolutePath()
								+ ((FileItem) f.getItem(position)).getText());
						break;
					case ABSOLUTE:
						clickedFile = new File(((FileItem) f.getItem(position)).getText());
						break;
					}
					if (clickedFile != null) {
						f.browseTo(clickedFile);
					}
				}
			}
		});

		fileListView_.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Thumbnails load only when scrolling stops, so fast flings do not start one task
				// per row passed.
				case OnScrollListener.SCROLL_STATE_IDLE:
					// load thumbnails for the visible rows once scrolling stops
					int first = fileListView_.getFirstVisiblePosition();
					int last = fileListView_.getLastVisiblePosition();
					for (int i = first; i <= last; i++) {
						FileItem fileItem = (FileItem) fileAdapter_.getItem(i);
						if (fileItem != null) {
							// Builds the path the same way as the RELATIVE click case, by plain
							// concatenation of directory and item text.
							File file = new File(getCurrentDirectory() + fileItem.getText());
							// The flag is set before the task starts, so each row requests its
							// icon at most once even if idle fires again before decoding ends.
							if (!fileItem.isIconUpdated() && file.isFile()) {
								fileItem.setIconUpdated(true);
								// The directory is captured now so the task keeps the directory
								// that was current when it was queued.
								new getImgTask(fileItem, getCurrentDirectory()).execute(file);
							}
						}
					}
					break;
				default:
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		// The list starts at the root; currentDirectory_ also starts as "/".
		fileAdapter_.browseToRoot();
	}

	/**
	 * Locks on the File object currently held, and setCurrentDirectory swaps that object, so two
	 * threads can hold different locks; the lock does not order a read against a concurrent swap.
	 */
	protected boolean isAtCurrentDirectory(File dir) {
		synchronized (currentDirectory_) {
			return dir.equals(currentDirectory_);
		}
	}

	public File getCurrentDirectory() {
		synchronized (currentDirectory_) {
			return currentDirectory_;
		}
	}

	protected void setCurrentDirectory(File dir) {
		synchronized (currentDirectory_) {
			currentDirectory_ = dir;
		}
	}

	/**
	 * Decodes one thumbnail off the UI thread and, back on the UI thread, sets it on the row and
	 * refreshes the list.
	 */
	protected class getImgTask extends AsyncTask<File, Object, Bitmap> {

		protected FileItem item;
		protected File dir;

		public getImgTask(FileItem i, File d) {
			item = i;
			dir = d;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			item.setIcon(result);
			fileAdapter_.notifyDataSetChanged();
		}

		@Override
		protected Bitmap doInBackground(File... params) {
			return getThumbnail(params[0]);
		}
	}

	/**
	 * Picks the decode sample size from the file size in bytes, then scales to 50x50 ignoring
	 * aspect ratio. Example: a 100000 byte file is decoded at inSampleSize 4, a quarter of each
	 * side, then stretched to 50x50.
	 */
	protected Bitmap getThumbnail(File f) {
		Bitmap bmp;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (f.length() < 20000) {
				options.inSampleSize = 1;
			} else if (f.length() < 80000) {
				options.inSampleSize = 2;
			} else if (f.length() < 160000) {
				options.inSampleSize = 4;
			} else if (f.length() < 300000) {
				options.inSampleSize = 8;
			} else if (f.length() < 800000) {
				options.inSampleSize = 16;
			} else {
				options.inSampleSize = 32;
			}
			// decodeFile returns null for data it cannot decode; the scaling call then throws and
			// the catch returns the blank image.
			bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			return Bitmap.createScaledBitmap(bmp, 50, 50, false);
		} catch (Exception e) {
			// On any failure the blank drawable is returned at its own size, not at 50x50.
			InputStream is = getResources().openRawResource(
					R.drawable.blank);
			bmp = BitmapFactory.decodeStream(is);
			try { is.close(); } catch (IOException e2) { }
			return bmp;
		}

	}

	/**
	 * Same size-based sampling as getThumbnail, but crops the centred square before scaling to
	 * 60x60, so the aspect ratio is kept.
	 */
	protected Bitmap getSquareThumbnail(File f) {
		{
			Bitmap bmp;
			Bitmap newBmp;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (f.length() < 20000) {
					options.inSampleSize = 1;
				} else if (f.length() < 80000) {
					options.inSampleSize = 2;
				} else if (f.length() < 160000) {
					options.inSampleSize = 4;
				} else if (f.length() < 300000) {
					options.inSampleSize = 8;
				} else if (f.length() < 800000) {
					options.inSampleSize = 16;
				} else {
					options.inSampleSize = 32;
				}
				bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
				int width = bmp.getWidth();
				int height = bmp.getHeight();

				// crop the centre square before scaling
				if (width > height) {
					// Landscape: the offset centres the crop, e.g. 200x100 crops x from 50 to 150.
					// Portrait and square images use the other branch.
					newBmp = Bitmap.createBitmap(bmp, (width - height) / 2, 0, height, height);
					newBmp = Bitmap.createScaledBitmap(newBmp, 60, 60, false);
				} else {
					newBmp = Bitmap.createBitmap(bmp, 0, (height - width) / 2, width, width);
					newBmp = Bitmap.createScaledBitmap(newBmp, 60, 60, false);
				}
				return newBmp;
			} catch (Exception e) {
				// Failures return the blank drawable at its own size rather than 60x60.
				InputStream is = getResources().openRawResource(
						R.drawable.blank);
				bmp = BitmapFactory.decodeStream(is);
				try { is.close(); } catch (IOException e2) { }
				return bmp;
			}
		}
	}

	/**
	 * Item click listeners are created before the views that use them. initializeGameView and
	 * initializeAboutView both depend on manager_, and addRoomChat works only after
	 * initializeGameChatView has run.
	 */
	protected void initializeUI() {
		initializePlayerOnItemClickListener();
		initializeFriendOnItemClickListener();
		initializeBlackListOnItemClickListener();

		initializeMainView();
		initializeGameMainView();
		initializeChatsView();
		initializeBuddyView();
		initializeGameRoomChatView();
		initializeFriendListView();
		initializeLoginView();
		initializeNewMailView();
		initializeTopBar();
		initializeGameRoomListView();
		initializeAboutView();
		initializeMailListView();
		initializeOnlinePlayersView();
		initializeBlackListView();
		initializeProfileView();
		initializeProfileGameStatsView();
		initializeProfileFunctionView();
		initializeChatRoomListView();
		initializeChatRoomView();
		initializeGameView();
		initializeGameChatView();
		initializeLeaderboardView();
		initializePrivateChatContentView();
		initializePrivateChatListView();
		initializeUserAvatarView();
		initializeAds();
		createGameResultDialog();
		createUserProfileDialog();
		createDownloadUpdateDialog();
		initializeImageGetter();
	}

	/**
	 * Re-checks stage_ on every tick, so a run that fires after the user has left the chat room
	 * list does no work even if the Timer was not yet cancelled.
	 */
	protected class UpdateChatRoomListTask extends TimerTask
	{
		@Override
		public void run()
		{
			// only while the chat room list is shown
			if (stage_ == 16)
			{
				// Runs on the Timer thread, not the UI thread; view changes must go through
				// notifyHandler rather than touching views directly here.
				notifyHandler(65829, null);
				manager_.updateChatRoomList();
			}
		}

	}
	
	protected class UpdateOnlineUserListTask extends TimerTask {
		@Override
		public void run() {
			// The online user list is refreshed only on stage 11.
			if(stage_ == 11) {
				notifyHandler(39299, null);
				manager_.UpdateOnlineUserList();
			}
		}
	}
	
	protected class UpdateGameRoomListTask extends TimerTask {
		@Override
		public void run() {
			// The game room list is refreshed only on stage 12.
			if(stage_ == 12) {
				notifyHandler(39317, null);
				manager_.updateGameRoomList();
			}
		}
	}

	
	/*
	 * Show user selected view, hide current view
	 */
	protected void showView(int stage)
	{
		// Re-selecting the current stage is a no-op, so a view is never hidden and re-shown, and
		// no second refresh Timer is started for stage 12 or 16.
		if (stage_ == stage)
			return;

		// Must run before any stage_ assignment below, since hideCurrentView switches on the old
		// stage_ to decide which views to hide and which timers to cancel.
		hideCurrentView();
		
		switch (stage)
		{
		case 1: // main (login) view
		{
			// Open database, Get profile data from database
			manager_.dbOpen();
			Cursor cursor = manager_.dbGetAll();
			// Only the first row is read; with no stored profile the fields fall back to empty
			// strings and the label shows the get-started text instead of a name.
			if (cursor.moveToFirst())
			{
				login_ = cursor.getString(1);
				password_ = cursor.getString(2);
				avatarId_ = cursor.getString(3);
				dispName_ = cursor.getString(4);

				// Show username
				loginUserNameTV_.setText(dispName_);

				// Set profile matirx
				manager_.getMyProfile().setField(MyProfileData.AVATAR, avatarId_);

			} else
			{
				login_ = "";
				password_ = "";
				avatarId_ = "";
				dispName_ = "";
				loginUserNameTV_.setText(getString(R.string.get_started));
			}

			// Runs for both branches, so with no stored profile the avatar lookup receives an
			// empty id.
			loginUserAvaIV_.setImageBitmap(getAvatarImageAsync(avatarId_));

			// close cursor and database
			cursor.close();
			manager_.dbClose();
			
			manager_.getServerInfo();
			// Set only after the database work, so stage_ still holds the previous stage while the
			// profile is loaded.
			stage_ = 1;
			mainView_.setVisibility(View.INVISIBLE);			
			loginView_.setVisibility(View.VISIBLE);
			tabView_.setVisibility(View.VISIBLE);
			break;
		}

		case 3: // game room
		{
			stage_ = 3;
			/*
			 * Show or hide the ad and tab bars depending on screen height.
			 */
			if(is320())
			{
				adView_.setVisibility(View.GONE);
				tabView_.setVisibility(View.GONE);
			}else if(is480() || is750()){
				adView_.setVisibility(View.VISIBLE);
				tabView_.setVisibility(View.GONE);
			}else{
				adView_.setVisibility(View.VISIBLE);
				tabView_.setVisibility(View.VISIBLE);
			}
			gameRoomChatView_.setVisibility(View.VISIBLE);
			roomGameView_.setVisibility(View.VISIBLE);
			barRoomBtn_.setBackgroundResource(R.drawable.bar_on_room_btn);
			tabLobbyBtn_.setBackgroundResource(R.drawable.tab_on_lobby_btn);
			
			break;
		}

		case 5: // friend list
		{
			tabFriendsBtn_.setBackgroundResource(R.drawable.tab_on_online_btn);
			buddyView_.setVisibility(View.VISIBLE);
			friendTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
			friendListView_.setVisibility(View.VISIBLE);
			stage_ = 5;
			
			// An empty list is replaced by its placeholder text; the list is made INVISIBLE, not
			// GONE, so it keeps its place in the layout.
			if (friendAdapter_.getCount() == 0)
			{
				friendListEmptyTV_.setVisibility(View.VISIBLE);
				friendLV_.setVisibility(View.INVISIBLE);
			} else
			{
				friendListEmptyTV_.setVisibility(View.INVISIBLE);
				friendLV_.setVisibility(View.VISIBLE);
			} //end else

			tabView_.setVisibility(View.VISIBLE);
			break;
		}

		case 6: // game room chat
		{
			stage_ = 6;
			// Opening the room chat marks its messages as read.
			roomChatListAdapter_.resetUnread();
			gameRoomChatView_.setVisibility(View.VISIBLE);
			roomChatView_.setVisibility(View.VISIBLE);
			barRoomBtn_.setBackgroundResource(R.drawable.bar_on_room_btn);
			tabLobbyBtn_.setBackgroundResource(R.drawable.tab_on_lobby_btn);
			tabView_.setVisibility(View.VISIBLE);
			break;
		}

		
		case 8: // profile game stats
		{
			stage_ = 8;
			
			gameStatsTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
			profileView_.setVisibility(View.VISIBLE);
			profileGameStatsView_.setVisibility(View.VISIBLE);
			tabProfileBtn_.setBackgroundResource(R.drawable.tab_on_profile_btn);
			tabView_.setVisibility(View.VISIBLE);
			
			break;
		}
		
		case 9: // profile functions
		{
			stage_ = 9;
			profileFunctionTopBtn_
					.setBackgroundResource(R.drawable.top_button_right_clicked);
			profileView_.setVisibility(View.VISIBLE);
			profileFunctionView_.setVisibility(View.VISIBLE);
			tabProfileBtn_.setBackgroundResource(R.drawable.tab_on_profile_btn);
			tabView_.setVisibility(View.VISIBLE);
			break;
		}

		case 10: // help/about
		{
			helpAboutView_.setVisibility(View.VISIBLE);
			stage_ = 10;
			tabView_.setVisibility(View.VISIBLE);
			
			break;
		}

		case 11: // online users
		{  
			mainView_.setVisibility(View.VISIBLE);
			buddyView_.setVisibility(View.VISIBLE);
			onlineUserView_.setVisibility(View.VISIBLE);
			tabFriendsBtn_.setBackgroundResource(R.drawable.tab_on_online_btn);
			stage_ = 11; 
			onlineUserTopBtn_
					.setBackgroundResource(R.drawable.top_button_center_clicked); 
			
			// Only a single refresh; no Timer is created here, so the online user list is not
			// updated periodically while this stage is shown.
			new UpdateOnlineUserListTask().run();
			tabView_.setVisibility(View.VISIBLE);
			break;
		}

		case 12: // game room list
		{
			stage_ = 12;
			gameLobbyTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
			mainView_.setVisibility(View.VISIBLE);
			gameMainView_.setVisibility(View.VISIBLE);
			gameRoomListView_.setVisibility(View.VISIBLE);
			tabLobbyBtn_.setBackgroundResource(R.drawable.tab_on_lobby_btn);

			// Same pattern as the chat room list: stage_ is already 12, so this refresh runs
			// synchronously, and the Timer repeats it every 5 seconds from now on.
			new UpdateGameRoomListTask().run();
			// A Timer cannot be reused after cancel, so a new one is created on every entry to
			// this stage; the previous one was cancelled when stage 12 was left.
			updateGameRoomListTask_ = new Timer();
			updateGameRoomListTask_.schedule(new UpdateGameRoomListTask(), 0,
					5 * 1000);
			tabView_.setVisibility(View.VISIBLE);
			break;
		}
		
		case 15: // leaderboard
		{
			stage_ = 15;

			leaderboardTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
			gameMainView_.setVisibility(View.VISIBLE);
			profileGameStatsView_.setVisibility(View.VISIBLE);
			leaderboardView_.setVisibility(View.VISIBLE);
		
			tabLobbyBtn_.setBackgroundResource(R.drawable.tab_on_lobby_btn);
			
			/*
			 * Check rank type and range
			 */
			if (rankRange_.equals("") && rankType_.equals(""))
			{
				rankRange_ = "daily";
				rankType_ = "score";
			} //end if
			
			// The old entries are cleared before updateUserRank so a stale ranking is not shown
			// while the new one loads.
			leaderboardAdapter_.clear();
			updateUserRank();
			tabView_.setVisibility(View.VISIBLE);
			break;
		}

		case 16: // chat room list
		{
			stage_ = 16;
			chatRoomsTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
			chatsView_.setVisibility(View.VISIBLE);
			chatRoomListView_.setVisibility(View.VISIBLE);
			
			// stage_ is set to 16 above, so this direct call passes the stage check and refreshes
			// at once; the Timer then also fires immediately (delay 0) and every 10 seconds until
			// hideCurrentView cancels it.
			new UpdateChatRoomListTask().run();
			updateChatRoomListTask_ = new Timer();
			updateChatRoomListTask_.schedule(new UpdateChatRoomListTask(), 0, 10 * 1000);
			tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn);
			tabView_.setVisibility(View.VISIBLE);
			break;
		}
			
		case 17: // private chat content
		{
			stage_ = 17;
			privateChatTopBtn_
					.setBackgroundResource(R.drawable.top_button_center_clicked);
			chatsView_.setVisibility(View.VISIBLE);
			privateChatContentView_.setVisibility(View.VISIBLE);
			barChatBtn_.setBackgroundResource(R.drawable.bar_on_chat_btn);
			tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn);
			tabView_.setVisibility(View.VISIBLE);
			break;
		}

		case 18: // private chat list
		{
			stage_ = 18;
			privateChatTopBtn_.setBackgroundResource(R.drawable.top_button_center_clicked); 
			chatsView_.setVisibility(View.VISIBLE);
			privateChatListView_.setVisibility(View.VISIBLE);
			barChatBtn_.setBackgroundResource(R.drawable.bar_on_chat_btn);
			if (privateChatListAdapter_.getCount() == 0)
			{
				privateChatListEmptyTV_.setVisibility(View.VISIBLE);
				privateChatLV_.setVisibility(View.INVISIBLE);
			} else
			{
				privateChatListEmptyTV_.setVisibility(View.INVISIBLE);
				privateChatLV_.setVisibility(View.VISIBLE);
			} //end else
			tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn);
			tabView_.setVisibility(View.VISIBLE);
			break;
		}

		case 19: // my mail
		{
			stage_ = 19;
			mailTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
			chatsView_.setVisibility(View.VISIBLE);
			mailView_.setVisibility(View.VISIBLE);
			barMailBtn_.setBackgroundResource(R.drawable.bar_on_mail_btn);
			if (mailAdapter_.getCount() == 0)
			{
				mailLV_.setVisibility(View.INVISIBLE);
				mailListEmptyTV_.setVisibility(View.VISIBLE);
			} //end if
			else
			{
				mailLV_.setVisibility(View.VISIBLE);
				mailListEmptyTV_.setVisibility(View.INVISIBLE);
			} //end else
			
			tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn);
			tabView_.setVisibility(View.VISIBLE);
			break;

		}

		// Unlike the other chat stages, this one does not make chatsView_ or tabView_ visible; it
		// relies on their current state.
		case 20: // new mail
		{
			tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn);
			stage_ = 20;
			mailTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
			newMailView_.setVisibility(View.VISIBLE);
			barMailBtn_.setBackgroundResource(R.drawable.bar_on_mail_btn);
			break;
			
		}

		case 24: // black list
		{
			tabFriendsBtn_.setBackgroundResource(R.drawable.tab_on_online_btn);
			stage_ = 24;
			
			buddyView_.setVisibility(View.VISIBLE);
			blackListTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
			blackListView_.setVisibility(View.VISIBLE);
			stage_ = 24;
			if (blackListAdapter_.getCount() == 0)
			{
				blackListEmptyTV_.setVisibility(View.VISIBLE);
				blackListLV_.setVisibility(View.INVISIBLE);
			} //end if
			else
			{
				blackListEmptyTV_.setVisibility(View.INVISIBLE);
				
				blackListLV_.setVisibility(View.VISIBLE);
			} //end else
			tabView_.setVisibility(View.VISIBLE);
			
			break;
		}

		case 23: // avatar picker
		{
			
			avatarPickerView_.setVisibility(View.VISIBLE);
			stage_ = 23;
			tabProfileBtn_.setBackgroundResource(R.drawable.tab_on_profile_btn);
			tabView_.setVisibility(View.VISIBLE);
			break; 
		} //end case

		case 25: // chat room chat
		{
			stage_ = 25;
			
			chatRoomView_.setVisibility(View.VISIBLE);
			tabChatBtn_.setBackgroundResource(R.drawable.tab_on_chat_btn);
			tabView_.setVisibility(View.VISIBLE);
			
			break;
		} //end case

		} // end switch stage

	}

	protected void hideCurrentView()
	{
		
		switch (stage_)
		{
		case 1: // main (login) view
		{
			loginView_.setVisibility(View.INVISIBLE);
			break;
		}

		case 3: // game room
		{
			gameRoomChatView_.setVisibility(View.INVISIBLE);
			// Leaving the game room restores the ad and tab bars that stage 3 may have hidden for
			// small screens.
			adView_.setVisibility(View.VISIBLE);
			tabView_.setVisibility(View.VISIBLE);
			barRoomBtn_.setBackgroundResource(R.drawable.bar_room_btn);
			tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn);
			break;
		}

		case 5: // friend list
		{
			buddyView_.setVisibility(View.INVISIBLE);
			friendTopBtn_.setBackgroundResource(R.drawable.top_button_left);
			tabFriendsBtn_.setBackgroundResource(R.drawable.tab_online_btn);
			// These Timer fields may never have been created, hence the null checks before cancel.
			if (updateFriendStatusTask_ != null)
			{
				updateFriendStatusTask_.cancel();
			}
			friendListView_.setVisibility(View.INVISIBLE);
			break;
		}

		case 6: // game room chat
		{
			roomChatView_.setVisibility(View.INVISIBLE);
			gameRoomChatView_.setVisibility(View.INVISIBLE);
			barRoomBtn_.setBackgroundResource(R.drawable.bar_room_btn);
			tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn);
			break;
		}
		
		case 8: // profile game stats
		{
			profileView_.setVisibility(View.INVISIBLE);
			gameStatsTopBtn_.setBackgroundResource(R.drawable.top_button_left);
			tabProfileBtn_.setBackgroundResource(R.drawable.tab_profile_btn);
			profileGameStatsView_.setVisibility(View.INVISIBLE);
			break;
		}

		case 9: // profile functions
		{
			profileView_.setVisibility(View.INVISIBLE);
			profileFunctionTopBtn_
					.setBackgroundResource(R.drawable.top_button_right);
			tabProfileBtn_.setBackgroundResource(R.drawable.tab_profile_btn);
			profileFunctionView_.setVisibility(View.INVISIBLE);
			break;
		}

		case 10: // help/about
		{
			helpAboutView_.setVisibility(View.INVISIBLE);
			break;
		}
		
		case 11: // online users
		{
			buddyView_.setVisibility(View.INVISIBLE);
			onlineUserTopBtn_.setBackgroundResource(R.drawable.top_button_center);
			if (updateOnlineUserListTask_ != null)
			{
				updateOnlineUserListTask_.cancel();
			}
			tabFriendsBtn_.setBackgroundResource(R.drawable.tab_online_btn);			
			onlineUserView_.setVisibility(View.INVISIBLE);
			break;
		}

		case 12: // game room list
		{
			gameLobbyTopBtn_.setBackgroundResource(R.drawable.top_button_left);
			tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn);
			if (updateGameRoomListTask_ != null)
			{
				updateGameRoomListTask_.cancel();
			}
			gameMainView_.setVisibility(View.INVISIBLE);
			gameRoomListView_.setVisibility(View.INVISIBLE);
			break;
		}

		case 15: // leaderboard
		{
			leaderboardTopBtn_.setBackgroundResource(R.drawable.top_button_right);
			tabLobbyBtn_.setBackgroundResource(R.drawable.tab_lobby_btn);
			profileGameStatsView_.setVisibility(View.INVISIBLE);
			gameMainView_.setVisibility(View.INVISIBLE);
			leaderboardView_.setVisibility(View.INVISIBLE);
			break;
		}

		case 16: // chat room list
		{
			chatsView_.setVisibility(View.INVISIBLE);
			chatRoomsTopBtn_
					.setBackgroundResource(R.drawable.top_button_left);
			tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn);
			chatRoomListView_.setVisibility(View.INVISIBLE);
			if (updateChatRoomListTask_ !=null)
			{
				updateChatRoomListTask_.cancel();
			}
			break;
		}

		case 17: // private chat content
		{
			chatsView_.setVisibility(View.INVISIBLE);
			privateChatTopBtn_
					.setBackgroundResource(R.drawable.top_button_center);
			privateChatContentView_.setVisibility(View.INVISIBLE);
			tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn);
			barChatBtn_.setBackgroundResource(R.drawable.bar_chat_btn);
			break;
		}

		case 18: // private chat list
		{
			chatsView_.setVisibility(View.INVISIBLE);
			privateChatTopBtn_
					.setBackgroundResource(R.drawable.top_button_center);
			privateChatListView_.setVisibility(View.INVISIBLE);
			tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn);
			barChatBtn_.setBackgroundResource(R.drawable.bar_chat_btn);
			break;
		}

		case 19: // my mail
		{
			chatsView_.setVisibility(View.INVISIBLE);
			mailTopBtn_.setBackgroundResource(R.drawable.top_button_right);
			mailView_.setVisibility(View.INVISIBLE);
			tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn);
			barMailBtn_.setBackgroundResource(R.drawable.bar_mail_btn);
			break;
		}

		case 20: // new mail
		{
			chatsView_.setVisibility(View.INVISIBLE);
			newMailView_.setVisibility(View.INVISIBLE);
			barMailBtn_.setBackgroundResource(R.drawable.bar_mail_btn);
			tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn);
			break;
		}

		case 24: // black list
		{
			buddyView_.setVisibility(View.INVISIBLE);
			tabFriendsBtn_.setBackgroundResource(R.drawable.tab_online_btn);
			blackListTopBtn_
					.setBackgroundResource(R.drawable.top_button_right);	
			
			if(updateBlackListStatusTask_ != null)
			{
				updateBlackListStatusTask_.cancel();
			}
				
			blackListView_.setVisibility(View.INVISIBLE);
			break;
		}

		case 23: // avatar picker
		{
			avatarPickerView_.setVisibility(View.INVISIBLE);
			tabProfileBtn_.setBackgroundResource(R.drawable.tab_profile_btn);
			break;
		}
		
		case 25: // chat room chat
		{
			chatRoomView_.setVisibility(View.INVISIBLE);
			tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_btn);
			break;
		}
		
		} // end switch stage_

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Builds the menu through onPrepareOptionsMenu so the first display and later displays use
		// the same stage-dependent rules.
		return onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt from scratch every time it is shown, because its items depend on the
		// current stage.
		menu.clear();

		// no menu on the main and log in views
		if (stage_ != 1 && stage_ != 4)
		{
			if(stage_ != 3)
			{
				menu.add(0, 1, 0, getString(R.string.my_game))
						.setIcon(R.drawable.ic_menu_myplaces);
				menu.add(0, 19, 0, getString(R.string.chat_room))
						.setIcon(R.drawable.ic_menu_start_conversation);
				menu.add(0, 2, 0, getString(R.string.my_pms))
						.setIcon(R.drawable.ic_menu_start_conversation);
				menu.add(0, 3, 0, getString(R.string.my_mail))
						.setIcon(R.drawable.ic_menu_send);
				menu.add(0, 4, 0, getString(R.string.more_game))
						.setIcon(android.R.drawable.ic_menu_search);
				menu.add(0, 5, 0, getString(R.string.help))
						.setIcon(android.R.drawable.ic_menu_help);
				menu.add(0, 6, 0, getString(R.string.donate))
						.setIcon(R.drawable.donate);
			} else {
				// Item ids must match the cases in onMenuItemSelected; 16 is a second help id used
				// only in the game room menu, and 19 appears in both menus.
				menu.add(0, 18, 0, getString(R.string.toggle_sound))
					.setIcon(android.R.drawable.ic_lock_silent_mode_off);
				menu.add(0, 9, 0, getString(R.string.game_lobby))
					.setIcon(R.drawable.ic_menu_home);
				menu.add(0, 19, 0, getString(R.string.chat_room))
						.setIcon(R.drawable.ic_menu_start_conversation);
				menu.add(0, 16, 0, getString(R.string.help))
					.setIcon(android.R.drawable.ic_menu_help);
			}
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		boolean returnVal = true;
		// Unknown ids return false so the platform can go on handling the selection.
		switch (item.getItemId())
		{
		case 1: // my game
		{
			// Opening the game room without having joined one shows an error dialog instead of
			// switching stage.
			if (manager_.gameRoom() == null)
			{
				Dialog dlg = StyledAlertDialog.create(
						getString(R.string.error),
						getString(R.string.game_room_not_in), this);
				StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)), null);
				dlg.show();
			} //end if
			else
			{
				showView(3);
			} //end else
			break;
		}
		case 9: // game lobby
		{
			showView(12);
			break;
		}

		case 4: // more games
		{
			Intent viewIntent = new Intent(
					"android.intent.action.VIEW",
					Uri.parse("http://downloads.example/game-downloads/"));
			startActivity(viewIntent);
			break;
		}

		case 3: // my mail
		{
			showView(19);
			break;
		}

		case 2: // my private chats
		{
			showView(18);
			break;
		}
		case 5: // help
		{
			showView(10);
			break;
		}
		case 16: // help (game room menu)
		{
			showView(10);
			break;
		}
		case 6: // donate
		{
			Intent viewIntent = new Intent(
					"android.intent.action.VIEW",
					Uri.parse("http://donate.example/donate.html"));
			startActivity(viewIntent);
			break;
		}
		// No menu built in onPrepareOptionsMenu uses id 7.
		case 7:
		{
			notifyHandler(65813, null);
			break;
		}
		case 19: // chat room
		{
			// Opening a chat room without having joined one shows an error dialog instead of
			// switching stage.
			if (manager_.chatRoom() == null)
			{
				Dialog dlg = StyledAlertDialog.create(
						getString(R.string.error),
						getString(R.string.chat_room_not_in), this);
				StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)), null);
				dlg.show();
			} //end if
			else
			{
				showView(25);
			} //end else
			break;
		}
		case 18: // toggle sound
		{
			// toggleSound returns the new state: true means sound is now on.
			if(manager_.toggleSound())
				toastS("{speaker}" + getString(R.string.sound_on));
			else
				toastS("{speaker}" + getString(R.string.sound_off));
			
			break;
		}
		default:
			returnVal = false;
		}
		return returnVal;
	}


	/**
	 * Height bands of mainView_ in pixels: up to 420, 421 to 500, 501 to 750 and above 750. Each
	 * height falls in exactly one band; a view not yet laid out has height 0 and counts as is320.
	 */
	protected boolean is320()
	{
		return (mainView_.getHeight() <= 420);
	}
	
	protected boolean is480()
	{
		return (mainView_.getHeight() > 420 && mainView_.getHeight() <= 500);
	}
	
	protected boolean is750()
	{
		return (mainView_.getHeight() > 500 && mainView_.getHeight() <= 750);
	}

	protected boolean isLarge750()
	{
		return (mainView_.getHeight() > 750);
	}
	
	//下载图片的
	protected class downloadImgTask extends AsyncTask<String, Object, Bitmap> {
		protected String avatarId;
		protected OnImgDownloadListener onImgDownloadListener;
		
		public downloadImgTask(String avatarId, OnImgDownloadListener listener)
		{
			this.avatarId = avatarId;
			this.onImgDownloadListener = listener;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed download is not cached and no listeners are told.
			if(result != null)
			{
				// The bitmap is cached under its avatar id before any view is refreshed, so
				// redraws find it in icons_.
				icons_.put(avatarId, result);
				if(onImgDownloadListener != null)
				{
					onImgDownloadListener.OnImgDownload(result);
				}
				else
				{
					updateMyAvatarViewLocally();  //自己的图片
					updateGamePlayersView();
					refreshAdapters();
				}
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadImg("http://avatars.example/user_avatar/" + avatarId + ".png");
		}	
	}
	protected void logout() {
		
		if(manager_.getIsAuthenticated())
		{
			toastS("{clock}" + getString(R.string.signing_out));
			manager_.disconnect();
			manager_.logout();
		}
		manager_.canConnectToServer(false);
		selectedFriend_ = null;
		selectedPlayer_ = null;
		
		if(gameRoomListAdapter_ != null) gameRoomListAdapter_.clear();
		if(mailAdapter_ != null) {
			mailAdapter_.setMailOpeningPosition(-1);
			mailAdapter_.clear();
		}
		if(roomChatListAdapter_ != null){
			roomChatListAdapter_.clear();
		}
		if(profileDlgStatsAdapter_ != null)
			profileDlgStatsAdapter_.clear();
		if(friendAdapter_ != null) friendAdapter_.clear();
		if(afkTimerThread_ != null) {
			afkTimerThread_.terminate();
			afkTimerThread_ = null;
		}
		clearNewMailView();
		showView(1);
	}
	
	/* on back key pressed */
	protected void onExit()
	{
		switch(stage_)
		{
		case 1:
			finish();
			break;
		case 3:
			showView(12);
			break;
		case 4:
			showView(1);
			break;
		case 12:
			showLogoutDialog();
			break;
		case 17:
			showView(18); 
			break;
		case 23:
			if(avatarPickerBackPresses_==0) {
				toastS("{info}"+getString(R.string.back_again_to_return));
				avatarPickerBackPresses_++;
			} else {
				showView(9);
				avatarPickerBackPresses_ = 0;
			}
			break;
		case 25:
			showView(16);
			break;
		default:
			if(manager_.gameRoom() != null && manager_.gameRoom().getState() == GameRoom.STARTED)
				showView(3);
			else
				showView(12);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
               onExit();
                return true;
        default:
        		return super.onKeyDown(keyCode, event);
		}
	}
	
	public void notifyHandler(int what, Object obj){
		final Message msg = new Message();
		msg.what = what;
		msg. obj = obj;
		handler_.sendMessage(msg);
	}
	public void notifyHandler(Message msg){
		handler_.sendMessage(msg);
	}
	
	protected void convertClassText(int uclass, TextView tvclass) {
		
		switch(uclass)
		{		
		case 1:
			tvclass.setTextColor(Color.GRAY);
			break;
		case 2:
			tvclass.setTextColor(Color.parseColor("#000000"));
			break;
		case 3:
			tvclass.setTextColor(Color.parseColor("#009900"));
			break;
		case 4:
			tvclass.setTextColor(Color.parseColor("#0000cc"));
			break;
		case 5:
			tvclass.setTextColor(Color.parseColor("#cc00cc"));
			break;
		case 6:
			tvclass.setTextColor(Color.parseColor("#cc3300"));
			break;
		default:
			tvclass.setTextColor(Color.BLACK);
			break;
		}
	}
	
	protected String oneTimeEncrypt(String pass)
	{
		final String password = pass + "<PASSWORD_SALT>";		
		final byte plainText[] = password.getBytes();
		MessageDigest sha1 = null;
		byte encodedPassword[] = null;
		try {sha1 = MessageDigest.getInstance("SHA");} 
		catch (NoSuchAlgorithmException nsae){ return password;}
		sha1.reset();
		sha1.update(plainText);
		encodedPassword = sha1.digest();

		final StringBuilder hexString = new StringBuilder();
		for (int i=0; i<encodedPassword.length; i++) {
			if ((encodedPassword[i]&0xff) < 0x10) hexString.append("0");
			hexString.append(Long.toString(encodedPassword[i]&0xff, 36));
		}
		return hexString.toString();
	}
	
	protected void pause(final int ms){ try {Thread.sleep(ms);} catch (InterruptedException e) {e.printStackTrace();} }
	
	@Override
    public void onUserInteraction()
    {
    	super.onUserInteraction();
    	if(afkTimerThread_ != null)
    		afkTimerThread_.reset();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(manager_.getIsAuthenticated() == false)
		{
			finish();
		}
	}
	
	// From Activity
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(manager_.getIsAuthenticated())
		{
			manager_.disconnect();
		}
		else if(manager_.getIsRunning())
		{
			manager_.disconnect();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	/* Called when the device configuration is changed */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    public View makeView() {
        final TextView t = new TextView(this);
        t.setTextSize(13);
        t.setTextColor(Color.BLACK);
        return t;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		icons_.clear();
		fileAdapter_.gc();
		System.gc();
	}
	
	/* File Upload */
	public void httpPostFileUpload(HttpClient httpclient, String fileName, String uploadUrl) throws ClientProtocolException, IOException
	{
		HttpPost httpPost = new HttpPost(uploadUrl);
			MultipartEntity multipartEntity = new MultipartEntity();
			httpclient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			
			multipartEntity.addPart("uploadedfile", new FileBody(new File(fileName)));
			
			httpPost.setEntity(multipartEntity);
		try {
			httpclient.execute(httpPost);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	public Bitmap getAvatarImageAsync(String avatarId )
	{
		return getAvatarImageAsync(avatarId, null);
	}

	public Bitmap getAvatarImageAsync(String avatarId, OnImgDownloadListener onImgDownloadListener )
	{
		if(icons_ == null) icons_ = new Hashtable<String, Bitmap>();
		Bitmap aIcon = null;

		if( avatarId == null ) return BitmapFactory.decodeResource(getResources(), R.drawable.defaultava );

		aIcon = icons_.get(avatarId);
		if(aIcon != null) return aIcon;

		if( avatarId.equals( "999" ) )
		{
			icons_.put(avatarId, BitmapFactory.decodeResource(getResources(), R.drawable.ava_sys));			
		}
		else if ( avatarId.equals( "flagged" ) )
		{
			icons_.put(avatarId, BitmapFactory.decodeResource(getResources(), R.drawable.ava_flagged));			
		}
		else if ( avatarId.equals( "" ) )
		{
			icons_.put(avatarId, BitmapFactory.decodeResource(getResources(), R.drawable.defaultava));			
		}
		else
		{
			try
			{
				Bitmap icon;

				if ( avatarId.length() > 3 )
				{
					icon = null;
					
					// downloaded avatars are cached by the task once they arrive
					new downloadImgTask( avatarId, onImgDownloadListener ).execute((String) null);
				}
				else
					icon = getAvatarResource( avatarId );

				if( icon == null )
					return BitmapFactory.decodeResource(getResources(), R.drawable.defaultava);
				else
					icons_.put(avatarId, icon);
			}
			catch (Exception e)
			{
				return BitmapFactory.decodeResource(getResources(), R.drawable.defaultava);
			}
		}

		return icons_.get(avatarId);
	}

	protected Bitmap getAvatarResource( String avatarId )
	{
		Bitmap icon = null;
		try 
		{
			icon = 
				BitmapFactory.decodeResource(getResources(), 
					R.drawable.class.getField("ava"+String.format( "%04d", Integer.parseInt(avatarId))).getInt(null));         
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			icon = BitmapFactory.decodeResource(getResources(), R.drawable.defaultava);
		}				

		return icon;
	}
	
	protected Bitmap downloadImg(String url) 
	{
		synchronized( this )
		{
			if( this.downloadImgTaskNumber_ > MAX_DOWNLOAD_IMG_TASK ) return null;
			else this.downloadImgTaskNumber_ = this.downloadImgTaskNumber_ + 1;
		}

		Bitmap bitmap_user = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);

		try 
		{
			// avatar
			HttpResponse response = httpclient.execute(httpget);
			// get the response entity
			HttpEntity resEntity = response.getEntity();
			if(resEntity != null) 
			{
				InputStream instream = resEntity.getContent();
				bitmap_user = BitmapFactory.decodeStream(instream);
				instream.close();
			} 
			else httpget.abort();
		} 
		catch (Exception e) { httpget.abort(); }
		httpclient.getConnectionManager().shutdown();

		synchronized( this )
		{
			this.downloadImgTaskNumber_ = this.downloadImgTaskNumber_ - 1;
		}
		return bitmap_user;
	}
	
	protected void refreshAdapters()
	{
		switch(stage_)
		{
		case 5:
			friendAdapter_.notifyDataSetChanged();
			break;
		case 15:
			leaderboardAdapter_.notifyDataSetChanged();
			break;
		case 11:
			onlineUserListAdapter_.notifyDataSetChanged();
			break;
		case 6:
			roomChatListAdapter_.notifyDataSetChanged();
			break;
		case 17:
			privateChatContentAdapter_.notifyDataSetChanged(); 
			break;
		case 18:
			privateChatListAdapter_.notifyDataSetChanged();
			break;
		case 16:
			chatRoomChatListAdapter_.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/* device id 2*/
	protected String getDeviceId_2()
	{
		String mac = getIMEI();
		if(mac.equals("")) {
			WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			mac = wifiInf.getMacAddress();
			if (TextUtils.isEmpty(mac))
				mac = "";
			else if(mac.length() < 5)
				mac = "";
			mac = mac.toLowerCase();
		}
		return mac;
	}
	
	/* device id */
	protected String getIMEI()
	{
		String imei = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		if(TextUtils.isEmpty(imei))
			imei = ""; // not available
		else if(imei.length() < 5)
			imei = ""; // not available
		else
			imei = imei.toLowerCase();
		return imei;
	}

	/* vibrate for (n)ms */
	protected void vibrateFor(long ms) {
		long v[] = {
				0, ms
			};
		vibrator_.vibrate(v, -1);
	}
	
	protected static String now(String dateFormat)
	{
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(cal.getTime());
	}
	
	/* Resources Controller */

	// game icon
	public int getGameIconByGid(String gameCode)
	{
		if(gameCode.equals("1"))
			return R.drawable.gid_1;
		else if(gameCode.equals("2"))
			return R.drawable.gid_2;
		else if(gameCode.equals("3"))
			return R.drawable.gid_3;
		else if(gameCode.equals("4"))
			return R.drawable.gid_4;
		else if(gameCode.equals("5"))
			return R.drawable.gid_5;
		else if(gameCode.equals("6"))
			return R.drawable.gid_6;
		else if(gameCode.equals("7"))
			return R.drawable.gid_7;
			
		else return R.drawable.offline;
	}
	
	// get user table bg by user level
	public int getUserBgByPower(String power)
	{
		int lev = Integer.parseInt(power);
		int bg = 0;
		if(UserPower.noLessThanRole(lev, UserPower.BOSS))
			bg = R.drawable.dialog_bar_blue;
		else if(UserPower.noLessThanRole(lev, UserPower.POWER_OFFICER))
			bg = R.drawable.dialog_bar_blue;
		else if(UserPower.noLessThanRole(lev, UserPower.OFFICER))
			bg = R.drawable.dialog_bar_blue;
		else if(UserPower.noLessThanRole(lev, UserPower.VIP))
			bg = R.drawable.dialog_bar_blue;
		else
			bg = R.drawable.dialog_bar_blue;
		return bg;
	}

	// get chat button bg by user level
	public int getChatBgByPower(String power)
	{
		int lev = Integer.parseInt(power);
		int bg = 0;
		if(UserPower.noLessThanRole(lev, UserPower.BOSS))
			bg = R.drawable.chat_bar_officer;
		else if(UserPower.noLessThanRole(lev, UserPower.POWER_OFFICER))
			bg = R.drawable.chat_bar_officer;
		else if(UserPower.noLessThanRole(lev, UserPower.OFFICER))
			bg = R.drawable.chat_bar_officer;
		else if(UserPower.noLessThanRole(lev, UserPower.VIP))
			bg = R.drawable.chat_bar_vip;
		else
			bg = R.drawable.chat_bar_user;
		return bg;
	}
	
	protected void updateMyAvatarViewLocally()
	{
		try{
			if(manager_.getMyProfile().getField(MyProfileData.AVATAR).equals("999")) {
				barAvatarIV_.setImageResource(R.drawable.ava_sys);
				profileTopAvatarIV_.setImageResource(R.drawable.ava_sys);
				loginUserAvaIV_.setImageResource(R.drawable.ava_sys);
			} else {
				barAvatarIV_.setImageBitmap(getAvatarImageAsync(manager_.getMyProfile().getField(MyProfileData.AVATAR)));
				loginUserAvaIV_.setImageBitmap(getAvatarImageAsync(manager_.getMyProfile().getField(MyProfileData.AVATAR)));
				profileTopAvatarIV_.setImageBitmap(getAvatarImageAsync(manager_.getMyProfile().getField(MyProfileData.AVATAR)));
			}
		}catch(Exception e){}
	}
	
	protected void updateMyNameViewLocally()
	{
		barDispNameTV_.setText(manager_.getMyProfile().getField(MyProfileData.DISPLAY));
		loginUserNameTV_.setText(manager_.getMyProfile().getField(MyProfileData.DISPLAY));
	}
	
	protected void updateMyPopViewLocally()
	{
		profileTopPopTV_.setText(Html.fromHtml(getString(R.string.pop_level)+": "+manager_.getMyStats().getField(MyProfileValueData.POP_LEVEL)+"<small> ("+getString(R.string.next_level)+": "+manager_.getMyStats().getField(MyProfileValueData.POP_TO_NEXT)+"/"+manager_.getMyStats().getField(MyProfileValueData.POP_TOTAL_NEXT)+")</small>"));
	}
	
	protected void updateMyCoinViewLocally()
	{
		profileTopCoinTV_.setText(getString(R.string.coin)+": "+manager_.getMyStats().getField(MyProfileValueData.CASH));
	}
	
	protected void updateMyPowerViewLocally()
	{
		profileTopPowerTV_.setText(" | "+UserPower.powerName(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER))));
	}
	
	protected void updateGamePlayersView()
	{
		manager_.getOpponentProfile();
	}
	
	/* Small toasts */
	protected void toastS(final String message) {
		Toast t = Toast.makeText(this, getSysImageString(message), Toast.LENGTH_SHORT);
		t.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 10);
		t.show();
	}
	
	/* Long toasts */
	protected void toastL(final String message) {
		Toast t = Toast.makeText(this, getSysImageString(message), Toast.LENGTH_LONG);
		t.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 10);
		t.show();
	}
	
	/* System Images */
	protected Spanned getSysImageString(String input)
	{
		String output = input;
		output = output.replace("{check}", "<img src=sys_check> ");
		output = output.replace("{clock}", "<img src=sys_clock> ");
		output = output.replace("{close}", "<img src=sys_close> ");
		output = output.replace("{email}", "<img src=sys_email> ");
		output = output.replace("{info}", "<img src=sys_info> ");
		output = output.replace("{score}", "<img src=icon_score> ");
		output = output.replace("{pop}", "<img src=icon_popularity> ");
		output = output.replace("{coin}", "<img src=icon_coin> ");
		output = output.replace("{speaker}", "<img src=sys_speaker> ");
		output = output.replace("{rank}", "<img src=icon_rank> ");
	
		return htmlImgSys(output);
	}
	
	/* Emoticons */
	protected Spanned getEditEmoString(String power, String input)
	{
		return htmlEditEmo(replaceEmoString(power, input));
	}
	
	protected Spanned getChatEmoString(String power, String input)
	{
		return htmlChatEmo(replaceEmoString(power, input));
	}
	
	private String replaceEmoString(final String power, final String input)
	{
		String output = input;
		
		// smileys
		if(UserPower.noLessThanRole(Integer.parseInt(power), UserPower.VIP))
		{
		// vip emo
		output = output.replace("{s1}", "<img src=s1>");
		output = output.replace("{s2}", "<img src=s2>");
		output = output.replace("{s3}", "<img src=s3>");
		output = output.replace("{s4}", "<img src=s4>");
		output = output.replace("{s5}", "<img src=s5>");
		output = output.replace("{s6}", "<img src=s6>");
		output = output.replace("{s7}", "<img src=s7>");
		output = output.replace("{s8}", "<img src=s8>");
		output = output.replace("{s9}", "<img src=s9>");
		output = output.replace("{s10}", "<img src=s10>");
		output = output.replace("{s11}", "<img src=s11>");
		output = output.replace("{s12}", "<img src=s12>");
		output = output.replace("{s13}", "<img src=s13>");
		output = output.replace("{s14}", "<img src=s14>");
		output = output.replace("{s15}", "<img src=s15>");
		output = output.replace("{s16}", "<img src=s16>");
		output = output.replace("{s17}", "<img src=s17>");
		output = output.replace("{s18}", "<img src=s18>");
		output = output.replace("{s19}", "<img src=s19>");
		output = output.replace("{s20}", "<img src=s20>");
		}

		// normal emo
		output = output.replace("{emo_smile}", "<img src=emo_smile>");
		output = output.replace("{emo_big_smile}", "<img src=emo_big_smile>");
		output = output.replace("{emo_xd}", "<img src=emo_xd>");
		output = output.replace("{emo_eye}", "<img src=emo_eye>");
		output = output.replace("{emo_crying}", "<img src=emo_crying>");
		output = output.replace("{emo_sweat}", "<img src=emo_sweat>");
		output = output.replace("{emo_no}", "<img src=emo_no>");
		output = output.replace("{emo_shock}", "<img src=emo_shock>");
		output = output.replace("{emo_suspicious}", "<img src=emo_suspicious>");
		output = output.replace("{emo_sleepy}", "<img src=emo_sleepy>");
		output = output.replace("{emo_teeth}", "<img src=emo_teeth>");
		output = output.replace("{emo_dead}", "<img src=emo_dead>");
		output = output.replace("{emo_dontcare}", "<img src=emo_dontcare>");
		output = output.replace("{emo_want}", "<img src=emo_want>");
		output = output.replace("{emo_love}", "<img src=emo_love>");
		output = output.replace("{emo_dizzy}", "<img src=emo_dizzy>");
		output = output.replace("{emo_meow}", "<img src=emo_meow>");		
		output = output.replace("{emo_wut}", "<img src=emo_wut>");		
		output = output.replace("{emo_angry}", "<img src=emo_angry>");		
		output = output.replace("{emo_omg}", "<img src=emo_omg>");		
		
		return output;
	}
	private Spanned htmlImgSys(String input)
	{
		return Html.fromHtml(input, sysImageGetter_, null);
	}
	
	private Spanned htmlChatEmo(String input)
	{
		return Html.fromHtml(input, emoChatImageGetter_, null);
	}
	
	private Spanned htmlEditEmo(String input)
	{
		return Html.fromHtml(input, emoEditImageGetter_, null);
	}

    private void initializeImageGetter()
    {
        emoChatImageGetter_ = new Html.ImageGetter()
        {
            @Override
            public Drawable getDrawable(String source)
            {
                Resources res = getResources();
                Drawable d = null;
                try
                {
                    d = res.getDrawable(R.drawable.class.getField(source).getInt(null));
                    if (is750() || isLarge750())
                        d.setBounds(0, 0, 45, 45);
                    else
                        d.setBounds(0, 0, 30, 30);
                }
                catch (Exception e)
                {
                    d = null;
                }
                return d;
            }
        };
        emoEditImageGetter_ = new Html.ImageGetter()
        {
            @Override
            public Drawable getDrawable(String source)
            {
                Resources res = getResources();
                Drawable d = null;
                try
                {
                    d = res.getDrawable(R.drawable.class.getField(source).getInt(null));
                    if (is750() || isLarge750())
                        d.setBounds(0, 0, 45, 45);
                    else
                        d.setBounds(0, 0, 30, 30);
                }
                catch (Exception e)
                {
                    d = null;
                }
                return d;
            }
        };
        sysImageGetter_ = new Html.ImageGetter()
        {
            @Override
            public Drawable getDrawable(String source)
            {
                Resources res = getResources();
                Drawable d = null;
                try
                {
                    d = res.getDrawable(R.drawable.class.getField(source).getInt(null));
                    if (is750() || isLarge750())
                        d.setBounds(0, 0, 30, 30);
                    else
                        d.setBounds(0, 0, 20, 20);
                }
                catch (Exception e)
                {
                    d = null;
                }

                return d;
            }
        };
    }

    public static String getResString(int id)
    {
        return baseApp_.getString(id);
    }

    protected String getLanguageCode()
    {
        return getString(R.string.language_code);
    }

    private class DownloadUpdateFileTask extends AsyncTask<String, Integer, String>
    {
        private InputStream input_;
        private OutputStream output_;
        private URLConnection connection_;
        private boolean isDownloaded_;
        private String fileName_;

        protected void onPreExecute()
        {
            showDownloadUpdateDialog();
            downloadUpdateProgressBar_.setProgress(0);
            downloadUpdateProgressTV_.setText(getString(R.string.connecting));
        }

        protected String doInBackground(String... str)
        {
            isDownloaded_ = false;
            try
            {
                URL url = new URL("https://downloads.example/app/bin/" + getString(R.string.app_file_name)+".apk");

                connection_ = url.openConnection();
                connection_.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lengthOfFile = connection_.getContentLength();

                // download the file
                input_ = new BufferedInputStream(url.openStream());
                fileName_ = getString(R.string.app_file_name)+".apk";
                output_ = new FileOutputStream("/sdcard/" + fileName_);

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                while ((count = input_.read(data)) != -1)
                {
                    total += count;
                    output_.write(data, 0, count);
                    // publishing the progress....
                    publishProgress((int)(total*100/lengthOfFile));
                }

                output_.flush();
                output_.close();
                input_.close();
                isDownloaded_ = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                try
                {
                    input_.close();
                    output_.close();
                }
                catch (Exception e2)
                {
                }
            }

            if (!isDownloaded_ && !isCancelled())
                publishProgress(-1);

            return null;
        }

        protected void onCancelled()
        {
            downloadUpdateProgressTV_.setText(getString(R.string.canceling));
            try
            {
                input_.close();
                output_.close();
            }
            catch (Exception e)
            {
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (isDownloaded_)
            {
                hideDownloadUpdateDialog();

                File apkFile = new File("/sdcard/" + fileName_);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
                startActivity(intent);
            }
        }

        protected void onProgressUpdate(Integer... progress)
        {
            if (progress[0]==-1)
                downloadUpdateProgressTV_.setText(getString(R.string.canceling_due_to_error));
            else
            {
                downloadUpdateProgressBar_.setProgress(progress[0]);
                downloadUpdateProgressTV_.setText(getString(R.string.downloading) + "(" + progress[0] + "%)");
            }
        }
    }

    protected class BlackListAdapter extends BaseAdapter
    {
        private Hashtable<String, OnlineUserData> users_;
        private ArrayList<String> ids_;
        private ArrayList<Boolean> updatedFlags_;

        private LayoutInflater inflater_;

        public BlackListAdapter(BaseApp context)
        {
            inflater_ = context.getLayoutInflater();
            users_ = new Hashtable<String, OnlineUserData>();
            ids_ = new ArrayList<String>();
            updatedFlags_ = new ArrayList<Boolean>();
        }

        public int getCount()
        {
            synchronized(this)
            {
                return ids_.size();
            }
        }

        public Object getItem(int position)
        {
            synchronized(this)
            {
                Object o = null;
                try
                {
                    o =  users_.get(ids_.get(position));
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }
                return o;
            }
        }

        public OnlineUserData get(int position)
        {
            return (OnlineUserData) getItem(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public void update(String[] s)
        {
            synchronized(this)
            {
                OnlineUserData user = new OnlineUserData(s);
                String id = user.getField(OnlineUserData.UID);
                users_.put(id, user);

                if (!ids_.contains(id))
                {
                    ids_.add(id);
                    updatedFlags_.add(true);
                }
                else
                {
                    int pos = ids_.indexOf(id);
                    updatedFlags_.set(pos, true);
                }
            }

            notifyDataSetChanged();
        }

        public void remove(String uid)
        {
            synchronized(this)
            {
                int pos =ids_.indexOf(uid);
                if (pos != -1)
                {
                    updatedFlags_.remove(pos);
                    ids_.remove(pos);
                }
                users_.remove(uid);
            }
            notifyDataSetChanged();
        }

        public void clear()
        {
            synchronized (this)
            {
                users_.clear();
                updatedFlags_.clear();
                ids_.clear();
            }

            notifyDataSetChanged();
        }

        public void clean()
        {
            synchronized (this)
            {
                Boolean flag;
                int size = ids_.size();
                for (int i = 0; i<size; i++)
                {
                    flag = updatedFlags_.get(i);
                    if (flag==null)
                        return;
                    if (!flag)
                    {
                        get(i).setField(OnlineUserData.GID, "");
                        get(i).setField(OnlineUserData.GAME, getString(R.string.offline));
                    }
                    else
                        updatedFlags_.set(i,false);
                }
            }
            notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            synchronized(this)
            {
                OnlineUserData user = (OnlineUserData) getItem(position);
    
                if (user!=null)
                {
                    convertView = inflater_.inflate(R.layout.single_user, null);
    
                    View bg = convertView.findViewById(R.id.guser_bg);
    
                    ImageView ava = (ImageView)convertView.findViewById(R.id.guserimg);
                    TextView name = (TextView)convertView.findViewById(R.id.gusername);
                    TextView game = (TextView)convertView.findViewById(R.id.gusergame);
                    TextView pop  = (TextView)convertView.findViewById(R.id.guserpop);
                    TextView coin = (TextView)convertView.findViewById(R.id.gusercoin);
                    ImageView state = (ImageView)convertView.findViewById(R.id.guserstate);
    
                    ava.setImageBitmap(getAvatarImageAsync(user.getField(OnlineUserData.AVATAR)));
    
                    game.setText(" | "+user.getField(OnlineUserData.GAME));
    
                    name.setText(user.getField(OnlineUserData.DISPLAY));
                    pop.setText(getString(R.string.pop_level)+":"+ user.getField(OnlineUserData.POP_LEVEL));
                    coin.setText(getString(R.string.coin)+":"+user.getField(OnlineUserData.CASH));
    
                    String gid = user.getField(OnlineUserData.GID);
                    state.setImageResource(getGameIconByGid(gid));
    
                    if (gid.equals(""))
                        bg.setBackgroundResource(R.drawable.dialog_bar_grey);
                    else
                        bg.setBackgroundResource(getUserBgByPower(user.getField(OnlineUserData.POWER)));
                }
                return convertView;
            }
        }
    }

    protected class ChatRoomChatListAdapter extends BaseAdapter
    {
        protected LayoutInflater inflater_;
        protected ChatList chats_;

        public ChatRoomChatListAdapter(BaseApp context)
        {
            inflater_ = LayoutInflater.from(context);
            icons_ = new Hashtable<String, Bitmap>();
            chats_ = new ChatList();
        }

        public void addChat(String[] chatParam)
        {
            synchronized(this)
            {
                chats_.addChat(new ChatDataToClient(chatParam));
                // mark the chat tab as unread when the chat stage is not showing
                if (stage_!=25 && manager_.chatRoom()!=null)
                {
                    tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_unread_btn);
                }
                notifyDataSetChanged();
            }
        }

        public void clear()
        {
            synchronized (this)
            {
                chats_.clear();
                notifyDataSetChanged();
            }
        }

        public int getCount()
        {
            synchronized(this)
            {
                return chats_.getSize();
            }
        }

        public Object getItem(int position)
        {
            position  = chats_.getSize()-1-position;
            synchronized(this)
            {
                OnlineUserData user;
                if (!chats_.get(position).getField(ChatDataToClient.FROM_UID).equals("console") && !chats_.get(position).getField(ChatDataToClient.FROM_UID).equals("system"))
                {
                    user = new OnlineUserData();
                    user.setField(OnlineUserData.AVATAR, chats_.get(position).getField(ChatDataToClient.AVATAR));
                    user.setField(OnlineUserData.DISPLAY, chats_.get(position).getField(ChatDataToClient.DISPLAY));
                    user.setField(OnlineUserData.UID, chats_.get(position).getField(ChatDataToClient.FROM_UID));
                }
                else
                    user = null;
                return user;
            }
        }

        public long getItemId(int position)
        {
            synchronized(this)
            {
                return position;
            }
        }

        public View getView(int pos, View convertView, ViewGroup parent)
        {
            synchronized(this)
            {
                pos = chats_.getSize()-pos-1;
                View view;
    
                if (chats_.get(pos).getField(ChatDataToClient.FROM_UID).equals("console"))
                {
                    view = inflater_.inflate(R.layout.single_console_chat, null);
                    view.findViewById(R.id.console_bg).setBackgroundResource(R.drawable.console_bar_blue);
                    TextView content = (TextView)view.findViewById(R.id.console_text);
                    content.setText(Html.fromHtml(chats_.get(pos).getField(ChatDataToClient.CONTENT)));
                }
                else
                {
                    view = inflater_.inflate(R.layout.single_chat, null);
    
                    TextView content = (TextView)view.findViewById(R.id.chat_content);
                    View bg = view.findViewById(R.id.chat_bg);
    
                    ImageView avatar = (ImageView)view.findViewById(R.id.chat_ava);
                    TextView name = (TextView)view.findViewById(R.id.chat_name);
                    TextView game = (TextView)view.findViewById(R.id.chat_game);
                    TextView coin = (TextView)view.findViewById(R.id.chat_coin);
                    TextView pop  = (TextView)view.findViewById(R.id.chat_pop);
    
                    avatar.setImageBitmap(getAvatarImageAsync(chats_.get(pos).getField(ChatDataToClient.AVATAR)));
    
                    name.setText(Html.fromHtml(chats_.get(pos).getField(ChatDataToClient.DISPLAY)));
    
                    game.setText(" | "+chats_.get(pos).getField(ChatDataToClient.GAME));
                    coin.setText(chats_.get(pos).getField(ChatDataToClient.COIN));
                    pop.setText(chats_.get(pos).getField(ChatDataToClient.POP));
    
                    bg.setBackgroundResource(getChatBgByPower(chats_.get(pos).getField(ChatDataToClient.POWER)));
    
                    String str = chats_.get(pos).getField(ChatDataToClient.CONTENT);
                    content.setText(getChatEmoString(chats_.get(pos).getField(ChatDataToClient.POWER), str));
                }
    
                return view;
            }
        }
    }

    protected class ChatRoomListAdapter extends BaseAdapter
    {
        protected LayoutInflater inflater_;
        protected ArrayList<String> ids_;
        protected Hashtable<String, ChatRoom> rooms_;
        protected ArrayList<Boolean> updatedFlags_;

        public ChatRoomListAdapter(BaseApp context)
        {
            inflater_ = context.getLayoutInflater();
            ids_ = new ArrayList<String>();
            rooms_ = new Hashtable<String, ChatRoom>();
            updatedFlags_ = new ArrayList<Boolean>();
        }

        public int getCount()
        {
            synchronized(this)
            {
                return rooms_.size();
            }
        }

        public Object getItem(int position)
        {
            synchronized(this)
            {
                Object o = null;
                try
                {
                    o =  rooms_.get(ids_.get(position));
                }
                catch(Exception e)
                {

                }

                return o;
            }
        }

        public ChatRoom getRoom(int position)
        {
            return (ChatRoom)getItem(position);
        }

        public void addRoom(ChatRoom r)
        {
            synchronized(this)
            {
                rooms_.put(r.getId(), r);

                int index = ids_.indexOf(r.getId());
                if (index==-1)
                {
                    ids_.add(r.getId());
                    updatedFlags_.add(true);
                }
                else
                    updatedFlags_.set(index, true);
            }

            notifyDataSetChanged();
        }

        public void clean()
        {
            synchronized(this)
            {
                Boolean flag;
                int size = updatedFlags_.size();
                for (int i = 0; i<size; i++)
                {
                    flag = updatedFlags_.get(i);
                    if (flag==null)
                        return;
                    if (!flag)
                    {
                        rooms_.remove(ids_.get(i));
                        ids_.remove(i);
                        updatedFlags_.remove(i);
                        i--;
                        size--;
                    }
                    else
                        updatedFlags_.set(i, false);
                }
            }
            notifyDataSetChanged();
        }

        public void clear()
        {
            synchronized (this)
            {
                rooms_.clear();
                ids_.clear();
                updatedFlags_.clear();
            }
            notifyDataSetChanged();
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            synchronized(this)
            {
                ChatRoom room = getRoom(position);
                View view;
                view = inflater_.inflate(R.layout.single_chat_room, null);
    
                View bg = view.findViewById(R.id.chatroom_bg);
                TextView name = (TextView)view.findViewById(R.id.chatroom_name);
                TextView type = (TextView)view.findViewById(R.id.chatroom_type);
    
                TextView host = (TextView)view.findViewById(R.id.chatroom_host);
                ImageView lock = (ImageView)view.findViewById(R.id.chatroom_lockimg);
                ImageView join = (ImageView)view.findViewById(R.id.chatroom_joinroom);
                ImageView p1 = (ImageView)view.findViewById(R.id.chatroom_img);
    
                type.setText(room.getType());
                name.setText(room.getName());
    
    
                if (room.hasPW())
                 lock.setImageResource(R.drawable.lock);
                else
                 lock.setImageResource(R.drawable.blank);
    
                host.setText(room.getHost()+"["+room.getCurrentPlayerNumber()+"/"+room.getMaxPlayerNumber()+"]");
    
                if (manager_.chatRoom()!=null && room.getId().equals(manager_.chatRoom().getId()))
                {
                    p1.setImageResource(R.drawable.chat_room_icon);
                    bg.setBackgroundResource(R.drawable.dialog_bar_yellow);
                    join.setVisibility(View.INVISIBLE);
                }
                else
                {
                    p1.setImageResource(R.drawable.chat_room_icon);
                    bg.setBackgroundResource(R.drawable.dialog_bar_blue);
                    join.setVisibility(View.VISIBLE);
                }
                return view;
            }
        }
    }
	
	protected class GameRoomListAdapter extends BaseAdapter {
		protected LayoutInflater inflater_;
		protected ArrayList<String> ids_;
		protected Hashtable<String, GameRoom> rooms_;
		protected ArrayList<Boolean> updatedFlags_;
		
		public GameRoomListAdapter(BaseApp context) {
			inflater_ = context.getLayoutInflater();
			ids_ = new ArrayList<String>();
			rooms_ = new Hashtable<String, GameRoom>();
		    updatedFlags_ = new ArrayList<Boolean>();
		}
		
		public int getCount() {
			synchronized (this) {
				return rooms_.size();
			}
		}
		
		public Object getItem(int position) {
			synchronized (this) {
				try {
					return rooms_.get(ids_.get(position));
				} catch (Exception e) {
					return null;
				}
			}
		}
		
		public GameRoom getRoom(int position) {
			return (GameRoom) getItem(position);
		}
		
		public void addRoom(GameRoom r) {
			synchronized (this) {
				// ids_ and updatedFlags_ are parallel lists and stay the same length; rooms_ is
				// keyed by the same id, so a repeated room replaces the old entry instead of
				// adding a row.
				rooms_.put(r.getId(), r);
				int index = ids_.indexOf(r.getId());
				if (index == -1) {
					ids_.add(r.getId());
					updatedFlags_.add(true);
				} else {
					updatedFlags_.set(index, true);
				}
			}
			
			// Called outside the lock so that list observers do not run while this adapter is
			// held.
			notifyDataSetChanged();
		}
		
		public void clean() {
			synchronized (this) {
				// The mark-and-sweep pass: rooms re-added since the last clean() carry true and
				// are reset to false; rooms still false were not re-added and are dropped. A room
				// must be re-sent between two clean() calls to survive.
				for (int i = 0, length = updatedFlags_.size(); i < length; i++) {
					Boolean flag = updatedFlags_.get(i);
					// A null flag ends the whole pass early and skips notifyDataSetChanged().
					if (flag == null) {
						return;
					} else if (flag == false) {
						rooms_.remove(ids_.get(i));
						// Removing shifts later entries down, so length and i are stepped back to
						// look at the same index again. For flags [false, true], index 0 is
						// removed, then the former index 1 is checked at index 0.
						ids_.remove(i);
						updatedFlags_.remove(i);
						length--;
						i--;
					} else {
						updatedFlags_.set(i, false);
					}
				}
			}
			
			notifyDataSetChanged();             
		}
		
		public void clear() {
			synchronized (this) {
				rooms_.clear();
				ids_.clear();
				updatedFlags_.clear();
			}
			notifyDataSetChanged();
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				GameRoom room = getRoom(position);
				// A new row is inflated each time; convertView is not reused.
				View view = inflater_.inflate(R.layout.single_game_room, null);
				
				View bg = view.findViewById(R.id.groom_bg);
				TextView name = (TextView) view.findViewById(R.id.groomname);
				TextView type = (TextView) view.findViewById(R.id.groomtype);
				TextView host = (TextView) view.findViewById(R.id.groomhost);
				ImageView lock = (ImageView) view.findViewById(R.id.groomlockimg); 
				ImageView join = (ImageView) view.findViewById(R.id.groomjoinroom);
				ImageView p1 = (ImageView) view.findViewById(R.id.groomimg);
				
				type.setText(room.getType());
				name.setText(room.getName());
				
				if (room.hasPW()) {
					lock.setImageResource(R.drawable.lock);
				} else {
					lock.setImageResource(R.drawable.blank);
				}
				
				host.setText(room.getHost());
				
				// The player count arrives as text; a value that is not a number throws here. Zero
				// and one look the same; two or more greys the row and hides the join icon.
				int playerCount = Integer.parseInt(room.getCurrentPlayerNumber());
				if (playerCount == 0) {
					p1.setImageResource(R.drawable.room_one_player);
					bg.setBackgroundResource(R.drawable.dialog_bar_blue);
					join.setVisibility(View.VISIBLE);
				} else if (playerCount == 1) {
					p1.setImageResource(R.drawable.room_one_player);
					bg.setBackgroundResource(R.drawable.dialog_bar_blue);
					join.setVisibility(View.VISIBLE);
				} else if (playerCount >= 2) {
					p1.setImageResource(R.drawable.room_two_player);
					bg.setBackgroundResource(R.drawable.dialog_bar_grey);
					join.setVisibility(View.INVISIBLE);
				}
				
				return view;
			}
		}
	}
	
	protected class GameStatsAdapter extends BaseAdapter {
		protected LayoutInflater inflater_;
		protected ArrayList<String> gids_;
		protected Hashtable<String, GameStatsData> stats_;
		
		public GameStatsAdapter(BaseApp context) {
			inflater_ = LayoutInflater.from(context);
			gids_ = new ArrayList<String>();
			stats_ = new Hashtable<String, GameStatsData>();
		}
		
		public void update(GameStatsData stats) {
			synchronized (stats_) {
				String gid = stats.getField(GameStatsData.GID);
				stats_.put(gid, stats);
				// Keeps the first position of a gid; a later update replaces the data but not its
				// place in the list.
				if (!gids_.contains(gid)) {
					gids_.add(gid);
				}
			}
			
			notifyDataSetChanged();
		}
		
		public void updateScore(String level, String scoreToNext, String totalScoreToNext) {
			synchronized (stats_) {
				// Only the entry with gid "5" is updated; if no stats for it are loaded yet, the
				// call changes nothing but still refreshes the list.
				String gid = "5";
				GameStatsData d = stats_.get(gid);
				if (d != null) {
					d.setField(GameStatsData.LEVEL, level);
					d.setField(GameStatsData.SCORE_TO_NEXT, scoreToNext);
					d.setField(GameStatsData.SCORE_TOTAL_NEXT, totalScoreToNext);
				}
			}
			
			notifyDataSetChanged();
		}
		
		public void clear() {
			synchronized (stats_) {
				stats_.clear();
				gids_.clear();
			}
			
			notifyDataSetChanged();
		}

		public int getCount() {
			synchronized (stats_) {
				return stats_.size();
			}
		}

		public Object getItem(int position) {
			synchronized (stats_) {
				try {
					return stats_.get(gids_.get(position));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (stats_) {
				GameStatsData stats = (GameStatsData) getItem(position);
				View view = inflater_.inflate(R.layout.single_game_stats, null);
				TextView gameName, score, rank, oldRank, winAndLose, tieAndQuit, dcAndTotal;
				ImageView gameIcon, rankChangeIcon;
				
				gameName = (TextView) view.findViewById(R.id.stats_game_name);
				gameIcon = (ImageView) view.findViewById(R.id.stats_game_icon);
				score = (TextView) view.findViewById(R.id.stats_score);
				rank = (TextView) view.findViewById(R.id.stats_rank);
				oldRank = (TextView) view.findViewById(R.id.stats_old_rank);
				rankChangeIcon = (ImageView) view.findViewById(R.id.stats_rank_change_icon);
				winAndLose = (TextView) view.findViewById(R.id.stats_win_lose);
				tieAndQuit = (TextView) view.findViewById(R.id.stats_tie_quit);
				dcAndTotal = (TextView) view.findViewById(R.id.stats_dc_total);
				
				// An empty UID means no stats exist for this game, so only the name, icon and a
				// download hint are shown.
				if (stats.getField(GameStatsData.UID).equals("")) {
					gameName.setText(stats.getField(GameStatsData.GAME));
					String gid = stats.getField(GameStatsData.GID);
					gameIcon.setImageResource(getGameIconByGid(gid));
					view.findViewById(R.id.stats_score_icon).setVisibility(View.GONE);
					view.findViewById(R.id.stats_rank_icon).setVisibility(View.GONE);
					score.setText(getString(R.string.new_to_game_download));
					rank.setVisibility(View.GONE);
					winAndLose.setVisibility(View.GONE);
					tieAndQuit.setVisibility(View.GONE);
					dcAndTotal.setVisibility(View.GONE);
				} else {
					gameName.setText(stats.getField(GameStatsData.GAME));
					score.setText(getString(R.string.score_level)
							+ ": "
							+ stats.getField(GameStatsData.LEVEL)
							+ " (" 
							+ getString(R.string.next_level) 
							+ ": "
							+ stats.getField(GameStatsData.SCORE_TO_NEXT)
							+ "/"
							+ stats.getField(GameStatsData.SCORE_TOTAL_NEXT)
							+ ")");
					
					// Both ranks must parse as integers. A lower number is a better rank, so oldR
					// >= newR shows the good icon. Example: old 120, new 95 shows "(25)" with the
					// good icon.
					int newR = Integer.parseInt(stats.getField(GameStatsData.RANK));
					int oldR = Integer.parseInt(stats.getField(GameStatsData.LAST_RANK));
					rank.setText(getString(R.string.global_ranking) 
							+ ": " 
							+ newR + " (");
					oldRank.setText(Math.abs(oldR-newR) + ")");
					
					if (oldR >= newR) {
						rankChangeIcon.setImageResource(R.drawable.portal_server_status_good);
					} else {
						rankChangeIcon.setImageResource(R.drawable.portal_server_status_down);
					}
					
					winAndLose.setText(getString(R.string.win) 
							+ ": " 
							+ stats.getField(GameStatsData.WIN)
							+ " "
							+ getString(R.string.lose) 
							+ ": " 
							+ stats.getField(GameStatsData.LOSE) 
							+ " "
							+ getString(R.string.tie) 
							+ ": " 
							+ stats.getField(GameStatsData.TIE));
					
					tieAndQuit.setText(getString(R.string.quit) 
							+ ": " 
							+ stats.getField(GameStatsData.QUIT) 
							+ " "
							+ getString(R.string.dc) 
							+ ": " 
							+ stats.getField(GameStatsData.DC) 
							+ " "
							+ getString(R.string.total) 
							+ ": " 
							+ stats.getField(GameStatsData.COUNT));
					
					dcAndTotal.setText("");
					
					String gid = stats.getField(GameStatsData.GID);
					gameIcon.setImageResource(getGameIconByGid(gid));
				}
				
				// Both branches pick the same background, so the result is the same whatever the
				// UID.
				if (stats.getField(GameStatsData.UID).equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
					view.findViewById(R.id.stats_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
				} else {
					view.findViewById(R.id.stats_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
				}
				
				return view;
			}
		}
	}
	
	protected class FriendListAdapter extends BaseAdapter {
		private LayoutInflater inflater_;
		private Hashtable<String, FriendData> users_;
		private LinkedList<String> ids_;
		private int online_;
		
		public FriendListAdapter(BaseApp context) {
			this.inflater_ = context.getLayoutInflater();
			users_ = new Hashtable<String, FriendData>();
			ids_ = new LinkedList<String>();
			online_ = 0;
		}

		public int getCount() {
			synchronized (this) {
				return ids_.size();
			}
		}

		public Object getItem(int position) {
			synchronized (this) {
				String id = null;
				Object o = null;
				try {
					id = ids_.get(position);
					o = users_.get(id);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					o = null;
				}
				return o;
			}
		}
		
		public FriendData get(int position) {
			return (FriendData) getItem(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void update(String[] s) {
			synchronized (this) {
				FriendData user = new FriendData(s);	
				String id = user.getField(FriendData.UID);
				FriendData previous = users_.get(id);
				// Online means a non-empty GID. The previous state is read before the entry is
				// replaced so the online counter changes only on a real transition.
				boolean wasOnline = previous != null && !previous.getField(FriendData.GID).equals("");
				users_.put(id, user);
				if (!ids_.contains(id)){
					if (!user.getField(FriendData.GID).equals("")) {
						++online_;
						// Online friends go to the front and offline ones to the back, so online
						// entries stay grouped at the top of the list.
						ids_.addFirst(id);
					} else {
						ids_.add(id);
					}
				} else {
					// Only a change of the online state alters the counter.
					if (!user.getField(FriendData.GID).equals("")) {
						if (!wasOnline) {
							++online_;
						}
						ids_.remove(id);
						ids_.addFirst(id);
					} else {
						if (wasOnline) {
							--online_;
						}
						ids_.remove(id);
						ids_.add(id);
					}
				}
			}
			
			notifyDataSetChanged();
		}
		
		public void remove(String uid) {
			try {
				synchronized (this) {
					// A uid that is not in the map makes get() return null; the resulting
					// exception is caught and printed and nothing is removed.
					if (!users_.get(uid).getField(FriendData.GID).equals("")) {
						--online_;
					}
					ids_.remove(uid);
					users_.remove(uid);
					// Refreshes the title while still holding the lock so the online and total
					// counts match.
					updateFriendListTitle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			notifyDataSetChanged();
		}
		
		public void clear() {
			synchronized (this) {
				online_ = 0;
				users_.clear();
				ids_.clear();
			}
			
			notifyDataSetChanged();
		}
		
		private void updateFriendListTitle() {
			friendListTitleTV_.setText(getString(R.string.online) + ": " + online_ + " | " + getString(R.string.total) + ": " + getCount());
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				// The title is refreshed on every row draw so it follows the current counts.
				updateFriendListTitle();
				FriendData user = (FriendData) getItem(position);
				if (user != null) {
					convertView = inflater_.inflate(R.layout.single_user, null);
				
					View bg = convertView.findViewById(R.id.guser_bg);
					ImageView ava = (ImageView) convertView.findViewById(R.id.guserimg);
					TextView name = (TextView) convertView.findViewById(R.id.gusername);
					TextView game = (TextView) convertView.findViewById(R.id.gusergame);
					TextView pop = (TextView) convertView.findViewById(R.id.guserpop);
					TextView coin = (TextView) convertView.findViewById(R.id.gusercoin);
					ImageView state = (ImageView) convertView.findViewById(R.id.guserstate); 
					
					ava.setImageBitmap(getAvatarImageAsync(user.getField(FriendData.AVATAR)));
					
					game.setText(" | " + user.getField(FriendData.GAME));
					name.setText(user.getField(FriendData.DISPLAY));
					
					pop.setText(getString(R.string.pop_level) 
							+ ":" 
							+ user.getField(FriendData.POP_LEVEL));
					
					coin.setText(getString(R.string.coin) 
							+ ":" 
							+ user.getField(FriendData.CASH));
					
					String gid = user.getField(FriendData.GID);
					state.setImageResource(getGameIconByGid(gid));
					
					if (gid.equals("")) {
						bg.setBackgroundResource(R.drawable.dialog_bar_grey);
					} else {
						bg.setBackgroundResource(getUserBgByPower(user.getField(FriendData.POWER)));
					}
				}
				
				// When no user exists at this position, the incoming convertView is returned
				// unchanged, which may be null.
				return convertView;
			}
		}
	}
	
	/**
	 * This class encapsulate most of the methods needed to work with filesystem
	 * operations.
	 */
	public class FileItemAdapter extends BaseAdapter{
		protected final static int SUB_ACTIVITY_REQUEST_CODE = 1337;

		protected Context mContext;
		protected List<FileItem> fileItems = new ArrayList<FileItem>();
		protected final DISPLAYMODE displayMode = DISPLAYMODE.RELATIVE;

		public FileItemAdapter(Context context){
			mContext = context;		
		}
		
		protected void browseToRoot() {
			browseTo(new File("/"));
		}
		
		protected void refresh() {
			browseTo(currentDirectory_);
		}
		
		protected void upOneLevel() {
			if (getCurrentDirectory().getParent() != null)
				browseTo(getCurrentDirectory().getParentFile());
		}
		
		protected void browseTo(final File aDirectory){
			if (displayMode == DISPLAYMODE.RELATIVE)
				setTitle(aDirectory.getAbsolutePath() + " :: " + getString(R.string.only_pic_are_shown));
			if (aDirectory.isDirectory()){
				setCurrentDirectory(aDirectory);
				fill(aDirectory.listFiles());
			
				int startItem = fileListView_.getFirstVisiblePosition();
				// Thumbnails are queued for the visible rows plus 15 more; getItem() returns null
				// past the end, so the extra range is safe to walk.
				int endItem = fileListView_.getLastVisiblePosition() + 15;
				for (int i = startItem; i <= endItem; i++) {
					FileItem fileItem = (FileItem) fileAdapter_.getItem(i);
					if (fileItem != null) {
						// Item text holds the path relative to the current directory, including
						// its leading separator, so plain concatenation rebuilds the full path.
						File file = new File(getCurrentDirectory() + fileItem.getText());
						// The flag is set before the task starts so a second pass does not queue
						// the same file twice.
						if ((!fileItem.isIconUpdated()) && file.isFile()) {
								fileItem.setIconUpdated(true);
								new getImgTask(fileItem, getCurrentDirectory()).execute(file);
						} 
					}
				}
			}else{				
				// Picking something that is not a directory starts an avatar upload. The id is the
				// numeric UID plus 1000, e.g. UID 42 gives "1042"; a non-numeric UID throws.
				avatarId_ = Integer.parseInt(manager_.getMyProfile().getField(MyProfileData.UID)) 
						+ 1000 + "";
				showProgressDialog(getString(R.string.upload_image), getString(R.string.uploading_image));
				manager_.updateUserAvatar(avatarId_);
				// The chosen file is kept so it can be used once the avatar update reply arrives.
				pendingAvatarFile_ = aDirectory;
			}
		}
		
		protected void openFile(File aFile){
			Intent myIntent = new Intent();
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setAction(Intent.ACTION_VIEW);
			myIntent.setDataAndType(Uri.fromFile(aFile),"image/*");
			BaseApp.this.startActivity(myIntent);
		}

		protected void fill(File[] files){
			clear();
			// The first entry is always the current directory and, unless at the root, the second
			// is the parent; these fixed rows come before the file entries.
			this.addItem(new FileItem(getString(R.string.current_dir), getResources().getDrawable(R.drawable.local)));
			if (getCurrentDirectory().getParent() != null)
				this.addItem(new FileItem(getString(R.string.up_one_level), getResources().getDrawable(R.drawable.uponelevel)));
			if (files != null){
			for(File file :files){
				Drawable drawable = null;
				if(file.isDirectory()){
					drawable = getResources().getDrawable(R.drawable.folder);
				}else{
					String fileName = file.getName();
					if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingImage))) {
						drawable = getResources().getDrawable(R.drawable.image);
					}else{
						// Files whose names do not end with a listed image ending are left out of
						// the list.
						continue;
					}
				}
				switch (displayMode) {
				case ABSOLUTE:
					this.addItem(new FileItem(file.getPath(),drawable));
					break;
				case RELATIVE:
					int currentPathStringLength = getCurrentDirectory().getAbsolutePath().length();
					// Cuts the current directory's path from the front, leaving the name with its
					// leading separator.
					this.addItem(new FileItem(file.getAbsolutePath().substring(currentPathStringLength),drawable));
					break;
				}
			}
			// Sorting runs only when listFiles() returned an array; a null listing leaves just the
			// fixed rows.
			sort();
			}
			notifyDataSetChanged();
		}
		
		protected boolean checkEndsWithInStringArray(String checkItsEnd,
				String[] fileEndings) {
			for(String aEnd : fileEndings){
				if(checkItsEnd.endsWith(aEnd))
					return true;
			}
			return false;
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			FileItemView btv;
			if(convertView == null){
				btv = new FileItemView(mContext, (FileItem)getItem(position));
			}else{
				// A recycled row is updated in place instead of creating a new view.
				btv = (FileItemView) convertView;
				btv.setText(((FileItem)getItem(position)).getText());
				btv.setIcon(((FileItem)getItem(position)).getIcon());
			}
			return btv;
		}

		public void addItem(FileItem it) {
			synchronized (fileItems) {
				fileItems.add(it);
			}
		}

		public int getCount() {
			synchronized (fileItems) {
				return fileItems.size();
			}
		}

		public Object getItem(int position) {
			synchronized (fileItems) {
				// Positions past the end give null instead of throwing, which the thumbnail loop
				// relies on.
				if(position < fileItems.size())
					return fileItems.get(position);
				else
					return null;
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public void clear() {
			synchronized (fileItems) {
				fileItems.clear();
			}
		}
		
		/**
		 *  Drops the loaded thumbnails so that they are loaded again when needed.
		 */
		public void gc() {
			// Clearing the flag as well as the icon lets browseTo() queue the thumbnail again.
			synchronized (fileItems) {
				for (FileItem f: fileItems) {
					if (f != null) {
						f.setIconUpdated(false);
						f.clearIcon();
					}
				}
			}
		}
		
		public void sort() {
			synchronized(fileItems) {
				Collections.sort(fileItems);
			}
		}
	}
	
	/**
	 * Closes the result dialog and then leaves the room, in that order.
	 */
	public class GameRestartTask extends TimerTask {
		public void run() {
			hideGameResultDialog();
			leaveGameRoomConfirmed();
		}
	}

	/**
	 * Rows come from a ScoreBoard as String arrays. The fields read here are: [1] rank, [2] uid,
	 * [3] display name, [4] avatar, [5] level, [6] pop/score, [7] coin, and [8]-[11]
	 * win/lose/tie/quit. Row 0 is always drawn as the current player.
	 */
	protected class LeaderboardAdapter extends BaseAdapter {

		protected LayoutInflater inflater_;

		protected ScoreBoard data_;

		public LeaderboardAdapter(BaseApp context) {
			inflater_ = context.getLayoutInflater();
			data_ = new ScoreBoard();
		}

		@Override
		public int getCount() {
			// Every access to data_ locks the ScoreBoard itself. update() and clear() therefore do
			// not interleave with getView() reading a row.
			synchronized (data_) {
				return data_.count();
			}
		}

		public Object getItem(int position) {
			String[] user = getData(position);
			OnlineUserData data = null;
			if (user != null) {
				data = new OnlineUserData();
				data.setField(OnlineUserData.AVATAR, user[ScoreBoard.AVATAR]);
				data.setField(OnlineUserData.UID, user[ScoreBoard.UID]);
				data.setField(OnlineUserData.DISPLAY, user[ScoreBoard.NAME]);
			}
			return data;
		}

		/**
		 * Returns null for any position that ScoreBoard.get throws on. Callers then draw an empty
		 * row.
		 */
		public String[] getData(int position) {
			synchronized (data_) {
				String[] user = null;
				try {
					user = data_.get(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return user;
			}
		}

		public void clear() {
			synchronized (data_) {
				data_.clear();
			}
			notifyDataSetChanged();
		}

		public void update(String[] s) {
			synchronized (data_) {
				data_.add(s);
			}
			notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call, and convertView is not reused. The layout depends
		 * on rankType_: "popularity", "cash" or "score". Any other value returns null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (data_) {
				if (rankType_.equals("popularity")) {
					String[] user = getData(position);
					convertView = inflater_.inflate(R.layout.single_pop_rank_user, null);
					if (user != null) {
					View bg = convertView.findViewById(R.id.pop_rank_bg);
					TextView number = (TextView) convertView.findViewById(R.id.pop_rank_number);
					ImageView ava = (ImageView) convertView.findViewById(R.id.pop_rank_userimg);
					TextView name = (TextView) convertView.findViewById(R.id.pop_rank_username);
					TextView popPoint = (TextView) convertView.findViewById(R.id.pop_rank_pop_point);
					TextView popLevel = (TextView) convertView.findViewById(R.id.pop_rank_pop_level);
					ava.setImageBitmap(getAvatarImageAsync(user[ScoreBoard.AVATAR]));
					
					// The first row is the player's own entry. It shows "you" instead of user[3],
					// and uses the blue bar instead of yellow.
					if (position == 0) {
						bg.setBackgroundResource(R.drawable.dialog_bar_blue);
						name.setText(getString(R.string.big_you));
						number.setText(getString(R.string.your_global_ranking) + ": " + user[ScoreBoard.RANK]);
					} else {
						bg.setBackgroundResource(R.drawable.dialog_bar_yellow);
						number.setText(getString(R.string.global_ranking) + ": " + user[ScoreBoard.RANK]);
						name.setText(user[ScoreBoard.NAME]);
					}
					popPoint.setText(getString(R.string.pop) + ": " + user[ScoreBoard.SCORE]);
					popLevel.setText(getString(R.string.pop_level) + ": " + user[ScoreBoard.LEVEL]);
					}
				}else if(rankType_.equals("cash")) {
					String[] user = getData(position);
					convertView = inflater_.inflate(R.layout.single_coin_rank_user, null);
					if (user != null) {
					View bg = convertView.findViewById(R.id.coin_rank_bg);
					TextView number = (TextView) convertView.findViewById(R.id.coin_rank_number);
					ImageView ava = (ImageView) convertView.findViewById(R.id.coin_rank_userimg);
					TextView name = (TextView) convertView.findViewById(R.id.coin_rank_username);
					TextView cash = (TextView) convertView.findViewById(R.id.coin_rank_coin_point);
					ava.setImageBitmap(getAvatarImageAsync(user[ScoreBoard.AVATAR]));
					
					if (position == 0) {
						bg.setBackgroundResource(R.drawable.dialog_bar_blue);
						name.setText(getString(R.string.big_you));
						number.setText(getString(R.string.your_global_ranking) + ": " + user[ScoreBoard.RANK]);
					} else {
						bg.setBackgroundResource(R.drawable.dialog_bar_yellow);
						number.setText(getString(R.string.global_ranking) + ": " + user[ScoreBoard.RANK]);
						name.setText(user[ScoreBoard.NAME]);
					}
					cash.setText(getString(R.string.coin) + ": " + user[ScoreBoard.COIN]);
					}
				}else if(rankType_.equals("score")){
					String[] user = getData(position);
					convertView = inflater_.inflate(R.layout.single_rank_user, null);
					if (user != null) {
					View bg = convertView.findViewById(R.id.grank_bg);
					TextView number = (TextView) convertView.findViewById(R.id.granknumber);
					ImageView ava = (ImageView) convertView.findViewById(R.id.grankuserimg);
					TextView name = (TextView) convertView.findViewById(R.id.grankusername);
					TextView score = (TextView) convertView.findViewById(R.id.grankuserscore);
					TextView coin = (TextView) convertView.findViewById(R.id.grankcoin);
					TextView level = (TextView) convertView.findViewById(R.id.grankuserlevel);
					TextView winAndLose = (TextView) convertView.findViewById(R.id.grankuserwinlose);
					TextView tieAndQuit = (TextView) convertView.findViewById(R.id.grankusertiequit);
					ava.setImageBitmap(getAvatarImageAsync(user[ScoreBoard.AVATAR]));
					if (position == 0) {
						bg.setBackgroundResource(R.drawable.dialog_bar_blue);
						name.setText(getString(R.string.big_you));
						number.setText(getString(R.string.your_global_ranking) + ": " + user[ScoreBoard.RANK]);
					} else {
						bg.setBackgroundResource(R.drawable.dialog_bar_yellow);
						number.setText(getString(R.string.global_ranking) + ": " + user[ScoreBoard.RANK]);
						name.setText(user[ScoreBoard.NAME]);
					}
					// The score is shown with a leading "+", for example "Score: +120" when
					// user[6] is "120".
					score.setText(getString(R.string.score) + ": +" + user[ScoreBoard.SCORE]);
					coin.setText(getString(R.string.coin) + ": " + user[ScoreBoard.COIN]);
					level.setText(getString(R.string.pop_level) + ": " + user[ScoreBoard.LEVEL]);
					winAndLose.setText(getString(R.string.win) + ":" + user[ScoreBoard.WIN] + " " + getString(R.string.lose) + ":" + user[ScoreBoard.LOSE]);
					tieAndQuit.setText(getString(R.string.tie) + ":" + user[ScoreBoard.TIE] + " " + getString(R.string.quit) + ":" + user[ScoreBoard.QUIT]);
					}
				  } else {
					convertView = null;
				  }
				return convertView;
			}
		}

	}

	/**
	 * Mails are kept in two collections. ids_ holds arrival order, which is also the list
	 * position. mails_ maps the id in field 0 to the mail. Field 6 is the read state, where "1"
	 * means unread and "2" means read, and field 7 is the body. All access locks on the adapter.
	 */
	protected class MailAdapter extends BaseAdapter {

		protected LayoutInflater inflater_;

		protected ArrayList<String> ids_;

		protected Hashtable<String, MailToClient> mails_;

		protected int mailOpeningPosition_;

		protected int unReadMailCount_;

		public MailAdapter(Activity context) {
			inflater_ = context.getLayoutInflater();
			ids_ = new ArrayList<String>();
			mails_ = new Hashtable<String, MailToClient>();
			mailOpeningPosition_ = -1;
			unReadMailCount_ = 0;
		}

		public int getMailOpeningPosition() {
			synchronized (this) {
				return mailOpeningPosition_;
			}
		}

		public void setMailOpeningPosition(int pos) {
			synchronized (this) {
				mailOpeningPosition_ = pos;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			synchronized (this) {
				return ids_ == null ? 0 : ids_.size();
			}
		}

		public Object getItem(int position) {
			synchronized (this) {
				MailToClient mail = null;
				try {
					mail = mails_.get(ids_.get(position));
				} catch (Exception e) {
				}
				return mail;
			}
		}

		public MailToClient getMail(int position) {
			return (MailToClient) getItem(position);
		}

		/**
		 * Duplicate heads with an id already in mails_ are ignored. An unread head ("1" in field
		 * 6) switches the bar mail button to its unread image. Nothing here switches it back.
		 */
		public void addMailHead(String[] s) {
			synchronized (this) {
				MailToClient mail = mails_.get(s[0]);
				if (mail == null) {
					mail = new MailToClient(s);
					mails_.put(mail.getField(MailToClient.ID), mail);
					ids_.add(mail.getField(MailToClient.ID));
					if (mail.getField(MailToClient.STATE).equals(MailToClient.UNREAD)) {
						barMailBtn_.setBackgroundResource(R.drawable.bar_mail_unread_btn);
					}
				}
				notifyDataSetChanged();
			}
		}

		/**
		 * The body arrives separately from the head, and s[1] is stored in field 7. Content for an
		 * id that is not present is dropped.
		 */
		public void setMailContent(String[] s) {
			synchronized (this) {
				MailToClient mail = mails_.get(s[0]);
				if (mail != null) {
					mail.setField(MailToClient.CONTENT, s[1]);
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * After a removal, positions after the removed one shift down. The open position is
		 * therefore reset to -1 rather than left pointing at another mail.
		 */
		public void removeMail(int position) {
			synchronized (this) {
				try {
					String id = ids_.get(position);
					mails_.remove(id);
					ids_.remove(position);
					setMailOpeningPosition(-1);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void removeAllMail() {
			synchronized (this) {
				try {
					mails_.clear();
					ids_.clear();
					setMailOpeningPosition(-1);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Unlike removeAllMail(), this leaves mailOpeningPosition_ unchanged.
		 */
		public void clear() {
			synchronized (this) {
				mails_.clear();
				ids_.clear();
				notifyDataSetChanged();
			}
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Listeners are attached even when mail is null. The mail is read back from the view tag
		 * at click time, not captured from this call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				convertView = inflater_.inflate(R.layout.single_mail, null);
				MailToClient mail = getMail(position);
				ImageView readIV = (ImageView) convertView.findViewById(R.id.mail_read);
				TextView titleTV = (TextView) convertView.findViewById(R.id.mail_title);
				TextView fromTV = (TextView) convertView.findViewById(R.id.mail_from);
				TextView dateTV = (TextView) convertView.findViewById(R.id.mail_date);
				TextView contentTV = (TextView) convertView.findViewById(R.id.mail_content);
				View mailDetailView = convertView.findViewById(R.id.mail_detail);

				Button replyBtn = (Button) convertView.findViewById(R.id.mail_reply);
				Button friendBtn = (Button) convertView.findViewById(R.id.mail_add_friend);
				Button deleteBtn = (Button) convertView.findViewById(R.id.mail_delete);

				replyBtn.setTag(mail);
				replyBtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						MailToClient mail = (MailToClient) v.getTag();
						// Mails from "system" cannot be replied to. A reply is addressed using
						// fields 1-3 and has "Re: " added in front of the title.
						if (!mail.getField(MailToClient.FROM_ID).equals("system")) {
						createMail(mail.getField(MailToClient.FROM_ID), mail.getField(MailToClient.FROM_DISPLAY_NAME), mail.getField(MailToClient.FROM_AVATAR), getString(R.string.re) + ": " + mail.getField(MailToClient.TITLE), "");
						} else {
							toastS("{close}" + getString(R.string.cannot_mail_to_system));
						}
					}
				});

				friendBtn.setTag(mail);
				friendBtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						MailToClient mail = (MailToClient) v.getTag();
						// Adding yourself and adding "system" are both refused with the same
						// message.
						if (mail.getField(MailToClient.FROM_ID).equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
							toastS("{close}" + getString(R.string.friend_add_not_self));
						} else {
							if(mail.getField(MailToClient.FROM_ID).equals("system")){
								toastS("{close}" + getString(R.string.friend_add_not_self));
							}else{
								manager_.addFriend(mail.getField(MailToClient.FROM_ID));
								showProgressDialog(getString(R.string.add_friend), getString(R.string.adding_friend));
							}
						}
					}
				});

				deleteBtn.setTag(mail);
				deleteBtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						final MailToClient mail = (MailToClient) v.getTag();
						final Dialog dlg = StyledConfirmDialog.create(getString(R.string.remove_mail), getString(R.string.remove_mail_confirm), BaseApp.this);
						StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removal is only requested from the manager here. The row stays
								// in the list until removeMail() or removeAllMail() is called.
								showProgressDialog(getString(R.string.remove_mail), getString(R.string.removing_mail));
								manager_.removeMail(mail.getField(MailToClient.ID));
								dlg.dismiss();
							}
						});
						StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
						dlg.show();
					}
				});

				if (mail != null) {
					if (mail.getField(MailToClient.STATE).equals(MailToClient.READ)) {
						readIV.setImageResource(R.drawable.mail_read);
						convertView.findViewById(R.id.mail_bg).setBackgroundResource(R.drawable.dialog_bar_grey);
					} else if (mail.getField(MailToClient.STATE).equals(MailToClient.UNREAD)) {
						readIV.setImageResource(R.drawable.mail_unread);
						convertView.findViewById(R.id.mail_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
					}

					titleTV.setText(mail.getField(MailToClient.TITLE));
					fromTV.setText(getString(R.string.from) + ": " + mail.getField(MailToClient.FROM_DISPLAY_NAME));
					dateTV.setText(mail.getField(MailToClient.CREATE_TIME));
					// While field 7 is null the body has not arrived yet, so a loading placeholder
					// is shown.
					if (mail.getField(MailToClient.CONTENT) != null) {
						contentTV.setText(getSysImageString(mail.getField(MailToClient.CONTENT)));
					} else {
						contentTV.setText(getSysImageString("{clock}" + getString(R.string.loading)));
					}

					// Only the row at the opening position shows its detail section. -1 means
					// every row is collapsed.
					if (position == mailAdapter_.getMailOpeningPosition()) {
						mailDetailView.setVisibility(View.VISIBLE);
					} else {
						mailDetailView.setVisibility(View.GONE);
					}
				}
				parent.invalidate();
				return convertView;
			}
		}

	};

	protected class OnlineUserListAdapter extends BaseAdapter {

		private LayoutInflater inflater_;

		private Hashtable<String, OnlineUserData> users_;

		private ArrayList<String> ids_;

		private ArrayList<Boolean> updatedFlags_;

		public OnlineUserListAdapter(BaseApp context) {
			inflater_ = context.getLayoutInflater();
			users_ = new Hashtable<String, OnlineUserData>();
			ids_ = new ArrayList<String>();
			updatedFlags_ = new ArrayList<Boolean>();
		}

		@Override
		public int getCount() {
			synchronized (this) {
				return ids_.size();
			}
		}

		@Override
		public Object getItem(int position) {
			synchronized (this) {
				try {
					return users_.get(ids_.get(position));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		public OnlineUserData get(int position) {
			return (OnlineUserData) getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call replaces the stored OnlineUserData for that UID. A new UID is added at the end
		 * and a known UID keeps its list position; either way its flag is set to true, so the next
		 * clean() keeps it online.
		 */
		public void update(String[] s) {
			synchronized (this) {
				OnlineUserData user = new OnlineUserData(s);
				String id = user.getField(OnlineUserData.UID);
				users_.put(id, user);
				if (!ids_.contains(id)) {
					ids_.add(id);
					updatedFlags_.add(true);
				} else {
					int pos = ids_.indexOf(id);
					updatedFlags_.set(pos, true);
				}
			}
			notifyDataSetChanged();
		}

		public void remove(String uid) {
			synchronized (this) {
				// ids_ and updatedFlags_ have to be changed at the same index, so both use pos.
				// A uid that is not in the list (indexOf gives -1) leaves both as they are.
				int pos = ids_.indexOf(uid);
				if (pos != -1) {
					updatedFlags_.remove(pos);
					ids_.remove(pos);
				}
				users_.remove(uid);
			}
			notifyDataSetChanged();
		}

		public void clear() {
			synchronized (this) {
				users_.clear();
				updatedFlags_.clear();
				ids_.clear();
			}
			notifyDataSetChanged();
		}

		// Marks users not refreshed since the last clean as offline and resets the flags.
		public void clean() {
			synchronized (this) {
				int size = ids_.size();
				for (int i = 0; i < size; i++) {
					Boolean flag = updatedFlags_.get(i);
					// updatedFlags_ runs parallel to ids_. A null entry stops the pass at that
					// point, so users after it keep their flags unchanged.
					if (flag == null) {
						return;
					}
					if (!flag) {
						// A blank GID is how getView() recognises an offline user.
						this.get(i).setField(OnlineUserData.GID, "");
						this.get(i).setField(OnlineUserData.GAME, getString(R.string.offline));
					} else {
						updatedFlags_.set(i, false);
					}
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				// Returns the incoming convertView, which may be null, when the position no longer
				// has a user.
				OnlineUserData user = (OnlineUserData) getItem(position);
				if (user != null) {
					convertView = inflater_.inflate(R.layout.single_user, null);
					View bg = convertView.findViewById(R.id.guser_bg);
					ImageView ava = (ImageView) convertView.findViewById(R.id.guserimg);
					TextView name = (TextView) convertView.findViewById(R.id.gusername);
					TextView game = (TextView) convertView.findViewById(R.id.gusergame);
					TextView pop = (TextView) convertView.findViewById(R.id.guserpop);
					TextView coin = (TextView) convertView.findViewById(R.id.gusercoin);
					ImageView state = (ImageView) convertView.findViewById(R.id.guserstate);
					ava.setImageBitmap(getAvatarImageAsync(user.getField(OnlineUserData.AVATAR)));
					game.setText(" | " + user.getField(OnlineUserData.GAME));
					name.setText(user.getField(OnlineUserData.DISPLAY));
					pop.setText(getString(R.string.pop_level) + ": " + user.getField(OnlineUserData.POP_LEVEL));
					coin.setText(getString(R.string.coin) + ": " + user.getField(OnlineUserData.CASH));
					String gid = user.getField(OnlineUserData.GID);
					state.setImageResource(getGameIconByGid(gid));

					// Users with an empty GID are drawn grey. All others get the background for
					// their POWER field.
					if (gid.equals("")) {
						bg.setBackgroundResource(R.drawable.dialog_bar_grey);
					} else {
						bg.setBackgroundResource(getUserBgByPower(user.getField(OnlineUserData.POWER)));
					}
				}
				return convertView;
			}
		}
	}
	
	/** 个人信息设置选项界面*/
	protected class ProfileFunctionAdapter extends BaseAdapter {
		protected LayoutInflater inflater_;
		protected ArrayList<String> menuNames_;
		protected ArrayList<String> menuDescriptions_;
		
		/**
		 * menuNames_ and menuDescriptions_ are filled in the same order, so index n of each
		 * describes the same row.
		 */
		public ProfileFunctionAdapter(BaseApp context) {
			inflater_ = LayoutInflater.from(context);
			menuNames_ = new ArrayList<String>();
			menuNames_.add(getString(R.string.change_name));
			menuNames_.add(getString(R.string.change_avatar));
			menuNames_.add(getString(R.string.change_password));
			menuNames_.add(getString(R.string.set_referrer_get_reward));
			menuNames_.add(getString(R.string.refer_a_friend_get_reward));
			menuNames_.add(getString(R.string.post_comment_get_reward));
			menuNames_.add(getString(R.string.how_many_refer_by_me));
			
			menuDescriptions_ = new ArrayList<String>();
			menuDescriptions_.add(getString(R.string.change_name_cost));
			menuDescriptions_.add(getString(R.string.change_avatar_cost));
			menuDescriptions_.add(getString(R.string.change_your_sign_in_password));
			menuDescriptions_.add(getString(R.string.warning_set_referrer_once));
			menuDescriptions_.add(getString(R.string.email_to_friend_with_uid));
			menuDescriptions_.add(getString(R.string.write_comment_with_uid));
			menuDescriptions_.add(getString(R.string.gain_higher_pop_by_refer_more));
		}

		@Override
		public int getCount() { return menuNames_.size(); }

		@Override
		public Object getItem(int position) { return menuNames_.get(position); }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = inflater_.inflate(R.layout.single_function, null);
			rowView.findViewById(R.id.function_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
			TextView nameText = (TextView)rowView.findViewById(R.id.function_name);
			TextView descText = (TextView)rowView.findViewById(R.id.function_desc);
			nameText.setText(menuNames_.get(position));
			descText.setText(menuDescriptions_.get(position));
			rowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The row index selects the action, so the order of entries in the constructor
					// lists must match these cases.
					switch(position) {
					case 0:  //修改昵称
						// Each dialog is created on first use and then kept and shown again.
						if(changeNameDialog_ == null)
							createChangeNameDialog();
						changeNameDialog_.show();
						break;
					case 1:  //修改头像
						if(changeAvaDialog_ == null)
							createChangeAvaDialog();
						changeAvaDialog_.show();
						break;
					case 2:  //修改密码
						showChangePWDialog();
						break;
					case 3:  //填入推荐人
						if(changeReferrerDialog_ == null)
							createChangeReferrerDialog();
						changeReferrerDialog_.show();
						break;
					case 4:  //参与推荐, 邮件发送
			    		Intent i = new Intent(Intent.ACTION_SEND);
			    		i.setType("text/plain");
			    		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.refer_email_title));
			    		// The referral email carries my uid between the two template parts, so a
			    		// friend can enter it as their referrer.
			    		i.putExtra(Intent.EXTRA_TEXT, getString(R.string.refer_email_content_1) + manager_.getMyProfile().getField(MyProfileData.UID) + 
			    				getString(R.string.refer_email_content_2));
			    		startActivity(Intent.createChooser(i, "email"));
						break;
					case 5: //评论奖励
						final Dialog dlg = StyledAlertDialog.create(getString(R.string.post_comment_reward_title), Html.fromHtml(getString(R.string.post_comment_reward_content)), BaseApp.this);
						StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.post_comment)), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
					    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:SamplePublisher"));
					    		startActivity(i);
					    		dlg.dismiss();
							}
						});
						dlg.show();
						break;
					case 6: //注册人数
						// The progress dialog stays open until the count requested next comes
						// back.
						showProgressDialog(getString(R.string.retrieving_data), getString(R.string.retrieving_data));
						manager_.getReferredUserCount();
						break;
					}
					
				}
			});
			return rowView;
		}
	}
	
	/** 聊天大厅聊天内容listview使用的adapter */
	protected class RoomChatListAdapter extends BaseAdapter {
		protected LayoutInflater inflater_;
		protected ChatList chats_;
		protected int unread_;
		
		public RoomChatListAdapter(BaseApp context) {
			inflater_ = LayoutInflater.from(context);
			// This replaces the activity's shared avatar cache, so every earlier cached avatar is
			// dropped.
			icons_ = new Hashtable<String, Bitmap>();
			chats_ = new ChatList();
			unread_ = 0;
		}
		
		/** 添加新一段聊天内容 */
		public void addChat(String[] newChat) {
			synchronized (this) {
				chats_.addChat(new ChatDataToClient(newChat));
				// Unread messages are counted only when the user is not on stage 6.
				if(stage_ != 6) unread_++;
				notifyDataSetChanged();
			}
		}
		
		public void resetUnread() {
			synchronized (this) {
				unread_ = 0;
			}
		}
		
		/** 清空内容 */
		public void clear() {
			synchronized (this) {
				chats_.clear();
				unread_ = 0;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() { synchronized (this) {return chats_.getSize();} }
		/**
		 * This reports the size of the activity's shared icon cache, not the number of chats.
		 */
		public int getIconCount() { synchronized (this) { return icons_.size();} }
		@Override
		public Object getItem(int position) { return position; }
		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int reverse_cnt, View convertView, ViewGroup parent) {
			View rowView;
			View bgView;
			TextView contentText;
			ImageView iconImg;
			TextView nameText, gameText, coinText, popText;
			
			synchronized (this) {
				// Rows are shown newest first: list index 0 maps to the last chat, so with 5 chats
				// index 0 reads chat 4 and index 4 reads chat 0.
				int position = chats_.getSize() - reverse_cnt - 1;
				// Lines whose field 0 is "console" use the console layout and show only field 1 as
				// HTML.
				if(chats_.get(position).getField(ChatDataToClient.FROM_UID).equals("console")) {
					rowView = inflater_.inflate(R.layout.single_console_chat, null);
					rowView.findViewById(R.id.console_bg).setBackgroundResource(R.drawable.console_bar_blue);
					
					contentText = (TextView)rowView.findViewById(R.id.console_text);
					contentText.setText(Html.fromHtml(chats_.get(position).getField(ChatDataToClient.CONTENT)));
				} else {
					rowView = inflater_.inflate(R.layout.single_chat, null);
					
					bgView = rowView.findViewById(R.id.chat_bg);
					contentText = (TextView)rowView.findViewById(R.id.chat_content);
					iconImg = (ImageView)rowView.findViewById(R.id.chat_ava);
					
					nameText = (TextView)rowView.findViewById(R.id.chat_name);
					gameText = (TextView)rowView.findViewById(R.id.chat_game);
					coinText = (TextView)rowView.findViewById(R.id.chat_coin);
					popText = (TextView)rowView.findViewById(R.id.chat_pop);
					
					iconImg.setImageBitmap(getAvatarImageAsync(chats_.get(position).getField(ChatDataToClient.AVATAR)));
					nameText.setText(Html.fromHtml(chats_.get(position).getField(ChatDataToClient.DISPLAY)));
					gameText.setText(" | " + chats_.get(position).getField(ChatDataToClient.GAME));
					coinText.setText(chats_.get(position).getField(ChatDataToClient.COIN));
					popText.setText(chats_.get(position).getField(ChatDataToClient.POP));
					// Field 7 sets both the row background and how the message text is rendered.
					bgView.setBackgroundResource(getChatBgByPower(chats_.get(position).getField(ChatDataToClient.POWER)));
					contentText.setText(getChatEmoString(chats_.get(position).getField(ChatDataToClient.POWER),
									chats_.get(position).getField(ChatDataToClient.CONTENT)));
				}
				
				return rowView;
			}
		}
	}
	
	/** 私聊对话列表使用的adapter */
	protected class PrivateChatListAdapter extends BaseAdapter {
		protected LayoutInflater inflater_;
		protected Hashtable<String, OnlineUserData> users_;
		protected Hashtable<String, String> lastChats_;
		protected ArrayList<String> ids_;
		protected Hashtable<String, Integer> unreadCounter_;
		
		public PrivateChatListAdapter(BaseApp context) {
			inflater_ = context.getLayoutInflater();
			users_ = new Hashtable<String, OnlineUserData>();
			lastChats_ = new Hashtable<String, String>();
			ids_ = new ArrayList<String>();
			unreadCounter_ = new Hashtable<String, Integer>();
		}
		
		/** 添加一条私聊消息所属的对话 */
		public void addConversationFrom(ChatDataToClient from) {
			synchronized (this) {
				//如果是我发给别人的对话
				if(from.getField(ChatDataToClient.FROM_UID).equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
					//如果不是console信息
					if(!from.getField(ChatDataToClient.DISPLAY).equals("!console")) {
						//更新最后的消息 
						String content = from.getField(ChatDataToClient.CONTENT);
						// Tags are stripped so the preview shows plain text; "<b>hi</b>" becomes
						// "hi".
						content = content.replaceAll("\\<[^>]*>", "");
						lastChats_.put(from.getField(ChatDataToClient.TO_UID), content);
					}
					// 如果现在在聊天窗口中，不增加未读聊天
					if(stage_ == 17 && privateChatWithUid_.equals(from.getField(ChatDataToClient.TO_UID))) {
						unreadCounter_.put(from.getField(ChatDataToClient.TO_UID), 0);
					} else {
						// This branch adds one to an existing counter, so the partner must already
						// have been added with addConversationTo.
						unreadCounter_.put(from.getField(ChatDataToClient.TO_UID),
								unreadCounter_.get(from.getField(ChatDataToClient.TO_UID)) + 1);
						barChatBtn_.setBackgroundResource(R.drawable.bar_chat_unread_btn);
					}
				}
				//如果是别人发给我的对话
				else {
					//如果还没有这个人
					if(users_.get(from.getField(ChatDataToClient.FROM_UID)) == null) {
						//构建一个用户来记录
						OnlineUserData user = new OnlineUserData();
						user.setField(OnlineUserData.UID, from.getField(ChatDataToClient.FROM_UID));
						user.setField(OnlineUserData.DISPLAY, from.getField(ChatDataToClient.DISPLAY));
						user.setField(OnlineUserData.AVATAR, from.getField(ChatDataToClient.AVATAR));
						users_.put(from.getField(ChatDataToClient.FROM_UID), user);
						ids_.add(from.getField(ChatDataToClient.FROM_UID));
						lastChats_.put(from.getField(ChatDataToClient.FROM_UID), "");
						unreadCounter_.put(from.getField(ChatDataToClient.FROM_UID), 0);
					}
					//更新最后的消息
					if(!from.getField(ChatDataToClient.DISPLAY).equals("!console")) {
						String content = from.getField(ChatDataToClient.CONTENT);
						content = content.replaceAll("\\<[^>]*>", "");
						lastChats_.put(from.getField(ChatDataToClient.FROM_UID), content);
					}
					// 如果现在在聊天窗口中，不增加未读聊天
					if(stage_ == 17 && privateChatWithUid_.equals(from.getField(ChatDataToClient.FROM_UID))) {
						unreadCounter_.put(from.getField(ChatDataToClient.FROM_UID), 0);
					} else {
						unreadCounter_.put(from.getField(ChatDataToClient.FROM_UID),
								unreadCounter_.get(from.getField(ChatDataToClient.FROM_UID)) + 1);
						barChatBtn_.setBackgroundResource(R.drawable.bar_chat_unread_btn);
					}
				}
				notifyDataSetChanged();
			}
		}
		
		public void clearUnreadCounter(String from) {
			synchronized (this) {
				unreadCounter_.put(from, 0);
				notifyDataSetChanged();
			}
		}
		
		public void addConversationTo(OnlineUserData toUser) {
			synchronized (this) {
				//如果还没这个对话
				if(users_.get(toUser.getField(OnlineUserData.UID)) == null) {
					users_.put(toUser.getField(OnlineUserData.UID), toUser);
					ids_.add(toUser.getField(OnlineUserData.UID));
					unreadCounter_.put(toUser.getField(OnlineUserData.UID), 0);
					lastChats_.put(toUser.getField(OnlineUserData.UID), "");
				}
				notifyDataSetChanged();
			}
		}
		
		/**清空内容*/
		public void clear() {
			synchronized (this) {
				users_.clear();
				lastChats_.clear();
				ids_.clear();
				unreadCounter_.clear();
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Returns null rather than throwing for a position outside the list.
		 */
		public String getLastChatData(int position) {
			synchronized (this) {
				String lastData = null;
				try {
					lastData = lastChats_.get(ids_.get(position));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return lastData;
			}
		}
		
		public OnlineUserData getUserInfo(int position) {
			synchronized (this) {
				OnlineUserData  user = null;
				try {
					user = users_.get(ids_.get(position));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return user;
			}
		}

		@Override
		public int getCount() { synchronized (this) {return ids_.size();} }
		@Override
		public Object getItem(int position) { return null; }
		
		public String getSelectedUserId(int position) {
			synchronized (this) {
				String id;
				try {
					id = ids_.get(position);
				} catch (Exception e) {
					e.printStackTrace();
					id = null;
				}
				return id;
			}
		}
		
		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			TextView contentText;
			ImageView iconImg;
			TextView nameText, updateText;
			TextView unreadText;
			
			synchronized (this) {
				// These helpers lock the same adapter, so calling them here within this lock
				// re-enters it.
				String lastData = getLastChatData(position);
				OnlineUserData user = getUserInfo(position);
					
				if(user != null) {
					rowView = inflater_.inflate(R.layout.single_private_chat, null);
					contentText = (TextView)rowView.findViewById(R.id.private_text);
					iconImg = (ImageView)rowView.findViewById(R.id.private_icon);
					
					nameText = (TextView)rowView.findViewById(R.id.private_name);
					unreadText = (TextView)rowView.findViewById(R.id.private_new_count);
					updateText = (TextView)rowView.findViewById(R.id.private_update);
					
					iconImg.setImageBitmap(getAvatarImageAsync(user.getField(OnlineUserData.AVATAR)));
					nameText.setText(user.getField(OnlineUserData.DISPLAY));
					// An empty preview means no message has arrived yet, and the placeholder text
					// is shown instead.
					if(!lastData.equals("")) {
						// Previews longer than 12 characters are cut short, so a 20-character
						// message shows its first 12 characters plus "...".
						if(lastData.length() > 12)
							lastData = lastData.substring(0, 12) + "...";
						contentText.setText("- " + lastData);
						// The time shown is when the row was drawn, not when the message arrived.
						updateText.setText(now("HH:mm:ss"));
					} else {
						contentText.setText("-" + getString(R.string.no_chat_history));
						updateText.setText("");
					}
					// Every listed uid is given a counter when it is added, so this lookup matches
					// the entries in ids_.
					if(unreadCounter_.get(user.getField(OnlineUserData.UID)) == 0) {
						unreadText.setText("(0)");
					} else {
						unreadText.setText(Html.fromHtml("<b>(" + String.valueOf(unreadCounter_.get(user.getField(OnlineUserData.UID))) + ")</b>"));
					}
				}
				
				return rowView;
			}
		}
	}
	
	/** 私聊聊天采用的adapter */
	protected class PrivateChatContentAdapter extends BaseAdapter {
		protected LayoutInflater inflater_;
		protected Hashtable<String, ChatList> chats_;
		
		public PrivateChatContentAdapter(BaseApp context) {
			inflater_ = context.getLayoutInflater();
			chats_ = new Hashtable<String, ChatList>();
		}
		
		/** 添加聊天记录 */
		public void addChat(ChatDataToClient from) {
			synchronized (this) {
				ChatList currentChat;
				if(from.getField(ChatDataToClient.FROM_UID).equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
					if(chats_.get(from.getField(ChatDataToClient.TO_UID)) == null)
						chats_.put(from.getField(ChatDataToClient.TO_UID), new ChatList());
					currentChat = chats_.get(from.getField(ChatDataToClient.TO_UID));
					currentChat.addChat(from);
				} else {
					if(chats_.get(from.getField(ChatDataToClient.FROM_UID)) == null)
						chats_.put(from.getField(ChatDataToClient.FROM_UID), new ChatList());
					currentChat = chats_.get(from.getField(ChatDataToClient.FROM_UID));
					currentChat.addChat(from);
				}
				notifyDataSetChanged();
			}
		}
		
		public void clear() {
			synchronized (this) {
				chats_.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			synchronized (this) {
				try {
					// With no conversation selected the list is empty; a selected uid with no chat
					// history yet throws inside the try and is also counted as 0.
					if(privateChatWithUid_ == null) return 0;
					return chats_.get(privateChatWithUid_).getSize();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}
		}
		
		@Override
		public Object getItem(int reverse_cnt) { 
			synchronized (this) {
				OnlineUserData user = null;
				
				if(privateChatWithUid_ != null) {
					ChatList currentChat = chats_.get(privateChatWithUid_);
					// The same reversed mapping as getView, so item n here matches row n on
					// screen; with 3 messages row 0 is message 2.
					int position = currentChat.getSize() - reverse_cnt - 1;
					if(!currentChat.get(position).getField(ChatDataToClient.FROM_UID).equals("console") &&
							!currentChat.get(position).getField(ChatDataToClient.FROM_UID).equals("system")) {
						user = new OnlineUserData();
						user.setField(OnlineUserData.AVATAR, currentChat.get(position).getField(ChatDataToClient.AVATAR));
						user.setField(OnlineUserData.DISPLAY, currentChat.get(position).getField(ChatDataToClient.DISPLAY));
						user.setField(OnlineUserData.UID, currentChat.get(position).getField(ChatDataToClient.FROM_UID));
					}
				}
				return user;
			}
		}
		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int reverse_cnt, View convertView, ViewGroup parent) {
			View rowView;
			View bgView;
			TextView contentText;
			ImageView iconImg;
			TextView nameText, gameText, coinText, popText;
			
			synchronized (this) {
				ChatList currentChat = chats_.get(privateChatWithUid_);
				
				// No history with the selected user yet, so there is nothing to render for this
				// row.
				if(currentChat == null) return null;
				
				// Newest-first mapping: with 10 messages, row 0 shows message 9 and row 9 shows
				// message 0.
				int position = currentChat.getSize() - reverse_cnt - 1;
				if(currentChat.get(position).getField(ChatDataToClient.DISPLAY).equals("!console")) {
					rowView = inflater_.inflate(R.layout.single_console_chat, null);
					rowView.findViewById(R.id.console_bg).setBackgroundResource(R.drawable.console_bar_blue);
					
					contentText = (TextView)rowView.findViewById(R.id.console_text);
					contentText.setText(Html.fromHtml(currentChat.get(position).getField(ChatDataToClient.CONTENT)));
				} else {
					rowView = inflater_.inflate(R.layout.single_chat, null);
					
					bgView = rowView.findViewById(R.id.chat_bg);
					contentText = (TextView)rowView.findViewById(R.id.chat_content);
					iconImg = (ImageView)rowView.findViewById(R.id.chat_ava);
					
					nameText = (TextView)rowView.findViewById(R.id.chat_name);
					gameText = (TextView)rowView.findViewById(R.id.chat_game);
					coinText = (TextView)rowView.findViewById(R.id.chat_coin);
					popText = (TextView)rowView.findViewById(R.id.chat_pop);
					
					iconImg.setImageBitmap(getAvatarImageAsync(currentChat.get(position).getField(ChatDataToClient.AVATAR)));
					nameText.setText(Html.fromHtml(currentChat.get(position).getField(ChatDataToClient.DISPLAY)));
					gameText.setText(" | " + currentChat.get(position).getField(ChatDataToClient.GAME));
					coinText.setText(currentChat.get(position).getField(ChatDataToClient.COIN));
					popText.setText(currentChat.get(position).getField(ChatDataToClient.POP));
					bgView.setBackgroundResource(getChatBgByPower(currentChat.get(position).getField(ChatDataToClient.POWER)));
					contentText.setText(getChatEmoString(currentChat.get(position).getField(ChatDataToClient.POWER),
									currentChat.get(position).getField(ChatDataToClient.CONTENT)));
				}
				
				return rowView;
			}
		}
	}
	
	public class UpdateRestartTimerTask extends TimerTask {
		/**
		 * A countdown from 15: the ticks send 15, 14, down to 1, and after that the timer does
		 * nothing until cancelled.
		 */
		protected int n = 15;
		
		@Override
		public void run() {
			if(n > 0)
				notifyHandler(39281, new String[] {String.valueOf(n--)});
		}
	}


    // - TASKS
    // Saves a square thumbnail of the picked image as a PNG, uploads it, then refreshes the avatar views.
    protected class uploadImgTask extends AsyncTask<File, Object, Bitmap> {
        @Override
        protected void onPostExecute(Bitmap pic) {
            if (pic != null) {
                // Evicting the cached bitmap for avatarId_ makes the avatar views below reload the
                // new picture instead of showing the old one.
                icons_.remove(avatarId_);
                updateMyAvatarViewLocally();
                updateGamePlayersView();
                refreshAdapters();
                toastL("{check}" + getString(R.string.change_avatar_done));
            } else {
                toastS("{close}" + getString(R.string.server_busy_try_again));
            }
            // Runs on both outcomes, so the dialog closes whether the upload succeeded or not.
            hideProgressDialog();
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            // Runs before the try, so a missing or non-numeric UID throws out of doInBackground
            // rather than yielding the null result.
            int uid = Integer.parseInt(manager_.getMyProfile().getField(MyProfileData.UID));
            Bitmap pic = null;
            try {
                // The cache file name is the UID offset by 1000, e.g. UID 42 gives 1042.png.
                File f = new File(getCacheDir(), (uid + 1000)+".png");
                try (FileOutputStream out = new FileOutputStream(f)) {
                    pic = getSquareThumbnail(params[0]);
                    pic.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }

                httpPostFileUpload(new DefaultHttpClient(), f.getAbsolutePath(), "http://upload.example/api/upload.php");

                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a failed upload, returns null so onPostExecute shows the
                // busy message instead of the success toast.
                pic = null;
            }
            
            return pic;
        }
    }
}
