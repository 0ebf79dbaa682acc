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
	protected CustomMsgHandler customHandler_ = null;
	protected CustomViewHandler viewHandler_ = null;
	protected Handler handler_;
	
	protected Manager manager_;

	protected MobclixMMABannerXLAdView mobclixAdView_;
	protected View adView_;
	protected AudioManager audio_;
	
	protected Vibrator vbrator_;
	
	protected AfkTimerThread afkTimerThread_;
	
	// Signs the user out after 30 idle checks of 30 seconds each
	private class AfkTimerThread extends Thread {
		private int count_;
		/**
		 * isRunning_ is not volatile, so a terminate() from another thread is not guaranteed to be
		 * seen by the loop; when it is seen, the loop stops only after the current sleep of up to
		 * 30 seconds ends.
		 */
		private boolean isRunning_;
		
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
						notifyHandler(4522,new String[]{getString(R.string.afk_sign_out)});
						notifyHandler(768,null);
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
			// The bitmap and layout are applied only to a newly created ImageView. A recycled
			// convertView is returned as it is, so it keeps the image of whatever position it
			// showed before.
			if (convertView == null) {
				i = new ImageView(mContext);
				i.setImageBitmap((Bitmap) getItem(position));
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Every gallery cell is laid out at 110 by 60 pixels, and FIT_CENTER scales the
				// avatar into that box while keeping its aspect ratio.
				i.setLayoutParams(new Gallery.LayoutParams(110, 60));
			}
			else {
				i = (ImageView) convertView;
			}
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
    protected Timer updateGameRoomListTask_;
    protected Timer updateFriendStatusTask_;
    protected Timer updateBlackListStatusTask_;
    protected Timer updateChatRoomListTask_;
    protected Timer updateOnlineUserListTask_;
    
    // Top bar
    protected ImageView barAvatarIV_;
    protected TextView barDispNameTV_;
    protected Button barChatBtn_;
    protected Button barExitBtn_;
    protected Button barHelpBtn_;
    protected Button barMailBtn_;
    protected Button barRoomBtn_;
    
    // Login View
    protected View loginView_;
    protected View loginButtonView_;
    protected Button loginBlogBtn_;
    protected Button loginContactBtn_;
    protected Button loginNewsBtn_;
    protected ImageView loginUserAvaIV_;
    protected TextView loginUserNameTV_;
    
    // Help / about View
    protected View helpAboutView_;
    protected TextView mAboutTV;
    protected TextView mAbout2TV;
    protected Button mDonateBtn;
    
    // Tab View
    protected View tabView_;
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
    protected View buddyView_;
    protected Button friendTopBtn_;
    protected ListView friendLV_;
    protected TextView friendListTitleTV_;
    protected TextView friendListEmptyTV_;
    protected FriendData selectedFriend_;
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
	protected Button friendSuspend30MinBtn_;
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
	protected Button blackListPlayerSuspend30MinBtn_;
	protected Button blackListPlayerSuspend24HrBtn_;
	protected Button blackListPlayerSuspendPermBtn_;
	protected Button blackListPlayerCancelBtn_;
	protected Button blackListPlayerProfileBtn_;
	protected AdapterView.OnItemClickListener blackListOnItemClickListener_;

	// Profile View
    protected View profileView_;
    protected Button profileRefreshBtn_;
    protected ImageView profileTopAvatarIV_;
    protected TextView profileTopCoinTV_;
    protected TextView profileTopCreateTimeTV_;
    protected TextView profileTopLastLoginTV_;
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
    protected RoomChatListAdapter roomChatListAdapter_;
    /**
     * This holds the time of the last room chat message sent, which can be compared against the
     * next send.
     */
    protected long lastChatSentTime_;
    protected Button roomChatEmoBtn_;
    
    // Chat rooms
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
    
    protected Dialog joinChatRoomDialog_;
    protected EditText joinChatRoomPWET_;
    protected Button joinChatRoomBtn_;
    protected Button cancelJoinChatRoomBtn_;
    
    // Mail View
    protected View mailView_;
    protected Button mailTopBtn_;
    protected Button mailShowBtn_;
    protected Button mailRemoveAllBtn_;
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
    protected Button privateChatTopBtn_;
    protected ListView privateChatLV_;    
    protected PrivateChatListAdapter privateChatListAdapter_;
    protected TextView privateChatListEmptyTV_;
    protected String privateChatWithUid_ = null;
	protected Button privateChatEmoBtn_;

	// Game Room View
    protected View gameRoomListView_;
    protected ListView gameRoomLV_;
    
    protected GameRoomListAdapter gameRoomListAdapter_;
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
	protected Button playerSuspend30MinBtn_;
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
	protected Timer gameResultRestartTimer_;	
	protected Timer gameResultRestartUpdateTimer_;	
	
	protected Dialog emoHelpDialog_ = null;	
	protected Button emoHelpOKBtn_;	
	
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
	protected View avatarPickerView_;
	private int avatar_picker_count = 0;

	// rank score range
	protected Button rankScoreOptionNextBtn_;
	protected Button rankScoreOptionCancelBtn_;
	protected RadioGroup rankScoreOptionRG_;
	protected Dialog rankScoreOptionDialog_ = null;
	/**
	 * These are the default leaderboard choices until the rank option dialog changes them.
	 */
	protected String rankType_ = "score";
	protected String rankRange_ = "daily";
	
	// poke
	protected Dialog pokeDialog_ = null;	
	      
	protected Button pokeYesBtn_;
	protected Button pokeNoBtn_;
	protected Timer pokeTimerUpdate_;
	protected Timer pokeQuit_;
	
	// sign up
	protected Dialog signupOptionDialog_ = null;
	protected RadioGroup signupOptionRG_;
	protected Button signupOptionNextBtn_;
	protected Button signupOptionCancelBtn_;
	
	protected Dialog createAccountDialog_ = null;
	protected EditText createAccountDispNameET_;
	protected EditText createAccountEmailET_;
	protected EditText createAccountPWET_;
	protected EditText createAccountPW2ET_;
	protected EditText createAccountReferrerET_;
	protected Button createAccountNextBtn_;
	protected Button createAccountCancelBtn_;
	
	protected Dialog forgetAccountDialog_ = null;
	protected EditText forgetAccountEmailET_;
	protected Button forgetAccountNextBtn_;
	protected Button forgetAccountCancelBtn_;
	
	// sign in
	protected Dialog signinOptionDialog_ = null;
	protected RadioGroup signinOptionRG_;
	protected Button signinOptionNextBtn_;
	protected Button signinOptionBackBtn_;
	protected Button signinForgetPWBtn_;
	
	protected Dialog signinEmailDialog_ = null;
	protected EditText signinEmailEmailET_;
	protected EditText signinEmailPWET_;
	protected Button signinEmailNextBtn_;
	protected Button signinEmailBackBtn_;
	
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
	 * An Integer is immutable, so every increment replaces the object. Any code that synchronizes
	 * on this field locks a different object after each change.
	 */
	protected Integer downloadImgTaskNumber_ = new Integer(0);
	
	// Emoticons and inline images
	protected View.OnClickListener emoButtonOnClickListener_;
	protected Hashtable<Integer,String> emoDrawableFields_;
	private Html.ImageGetter emoChatImageGetter_;
	private Html.ImageGetter emoEditImageGetter_;
	private Html.ImageGetter sysImageGetter_;
	
	protected int stage_;
	protected String login_;
	protected String password_;
		
	// Update download
	protected DownloadUpdateFileTask downloadUpdateFileTask_;
	protected Dialog downloadUpdateDialog_ = null;
	protected Button downloadUpdateCancelBtn_;
	protected ProgressBar downloadUpdateProgressBar_;
	protected TextView downloadUpdateProgressTV_;
	protected File pendingAvatarFileDirectory_;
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
        vbrator_ = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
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
		
	
}
