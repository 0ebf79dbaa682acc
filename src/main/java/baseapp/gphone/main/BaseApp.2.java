package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import baseapp.gphone.chat.ChatRoom;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.game.AbstractGameView;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.GameStatsData;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;
import baseapp.gphone.user.UserFullProfileData;
import com.mobclix.android.sdk.MobclixAdViewListener;

import connect4.gphone.game.GameRoom;
import connect4.gphone.main.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BaseApp extends Activity implements MobclixAdViewListener
{
	
	// Signs the user out once 30 checks of 30 seconds pass without a reset
	private class AfkTimerThread extends Thread
	{
		private int count_;
		private boolean isRunning_;
		
		public void terminate()
		{
			isRunning_ = false;
		}
		
		public void run()
		{
			isRunning_ = true;
			count_ = 0;
			// isRunning_ is only checked after each sleep, so terminate() can take up to 30
			// seconds to stop the loop.
			while (isRunning_)
			{
				try {
					// An interrupt does not end the thread; it only cuts the current wait short,
					// and that check still counts toward the limit.
					this.sleep(30*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Locks on the thread object so that a reset() from another thread cannot
				// interleave with the check-and-increment.
				synchronized(this)
				{
					if (count_ >= 30)
					{
						// Shows the sign-out text as a toast through message 4522, then asks the
						// manager to log out through message 768.
						notifyHandler(4522, new String[]{getString(R.string.afk_sign_out)});
						notifyHandler(768, null);
					}
					else
					{
						count_++;
					}
				}
			}
		}
		
		/**
		 * Call this on user activity to restart the 30-check countdown.
		 */
		public void reset()
		{
			synchronized (this)
			{
				count_ = 0;
			}
		}
	}
	
	//login data
	protected String login_;
	protected String password_;
	protected String dispName_;
	protected String avatarId_;
	
	/**
	 * Holds the number of the view last passed to showView; the handler checks it (for example 12,
	 * 16 and 3) to decide whether list updates or view changes apply.
	 */
	protected int stage_;
	
	protected OnlineUserData selectedPlayer_;
	protected FriendData selectedFriend_;
	protected OnlineUserData selectedBlackListPlayer_;
	
	protected LeaderboardAdapter leaderboardAdapter_;
	protected FriendListAdapter friendAdapter_;
	protected BlackListAdapter blackListAdapter_;
	protected MailAdapter mailAdapter_;
	protected GameStatsAdapter profileDlgStatsAdapter_;
	
	protected GameStatsAdapter gameStatsAdapter_;
	protected GameRoomListAdapter gameRoomListAdapter_;
	protected OnlineUserListAdapter onlineUserListAdapter_;
	protected ChatRoomChatListAdapter chatRoomChatListAdapter_;
	protected ChatRoomListAdapter chatRoomListAdapter_;
	
	protected File pendingAvatarFileDirectory_;
	
	protected DownloadUpdateFileTask downloadUpdateFileTask_;
	protected AfkTimerThread afkTimerThread_;
	
	// EMAIL MAIL
	protected ListView mailLV_;
	protected TextView mailListEmptyTV_;
	
	protected Dialog playerDialog_;
	protected ImageView playerAvaIV_;
	protected TextView playerDispTV_;

	protected ImageView loginUserAvaIV_;
	protected TextView loginUserNameTV_;
	
	//profile dialog
	protected ImageView profileDlgAvatarIV_;
	protected TextView profileDlgNameTV_;
	protected TextView profileDlgPopTV_;
	protected TextView profileDlgPowerTV_;
	protected TextView profileDlgCoinTV_;
	protected TextView profileDlgLastLoginTV_;
	protected TextView profileDlgCreateTimeTV_;

	//top profile view
	protected TextView profileTopNameTV_;
	protected TextView profileTopLastLoginTV_;
	protected TextView profileTopCreateTimeTV_;
	
	// Join room dialog
	protected Dialog joinRoomDialog_;
	protected Button joinRoomBtn_;
	
	// create room dialog
	protected Dialog createRoomDialog_;
	protected Button createRoomBtn_;
	
	//poke dialog
	protected Button pokeYesBtn_;
	protected Button pokeNoBtn_;
	
	// internal managing
	protected Manager manager_;
	
	protected AbstractGameView gameView_;
	
	//chat room
	protected Dialog joinChatRoomDialog_;
	protected Button joinChatRoomBtn_;
	protected Button gameResultLeaveBtn_;
	
	protected Button gameRoomEmptyCreateRoomBtn_;
	protected ListView gameRoomLV_;
	protected TextView chatRoomTitleTV_;
	
	/**
	 * Receives every message after the switch below has handled it, so it must be set before the
	 * first message arrives.
	 */
	protected CustomMsgHandler customHandler_ = null;
	
	protected Handler handler_;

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
				case 81: {
					if (msg.obj != null) {
						toastL(((String[])msg.obj)[0]);
					}
					hideProgressDialog();
					logout();
					showView(1);
					break;
				}
				
				case 4464:{
					manager_.responseActive();
					break;
				}
				case 4480: { 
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
				case 4355: {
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
				
				case 2561:
				case 4416:
					addPublicChat((String[])msg.obj);
					break;
					
				case 2565:
					addRoomChat((String[])msg.obj);
					break;
					
				case 768:
					manager_.logout();
					break;
				
				case 4535: {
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
				case 4444: {
					String[] m = (String[])msg.obj;
					if (m[0].equals("error")) {
						toastS("{close}" + getString(R.string.server_busy_try_again));
					} else {
						mailAdapter_.setMailContent(m);
					}
					hideProgressDialog();
					break;
				}
				case 4446: {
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
				case 4448: {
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
				case 4450: {
					String[] m = (String[])msg.obj;
					toastS("{email}" + getString(R.string.mail_received));
					mailAdapter_.addMailHead(m);
					break;
				}
				
				case 8210: {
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
						// empty marker file on external storage
						File dp = new File("/sdcard/Android/data");
						dp.mkdirs();
						FileOutputStream outStream = new FileOutputStream("/sdcard/Android/data/system.dat");
						outStream.flush();
						outStream.close();
						toastS("{info}" + getString(R.string.welcome_cloudroid));
						hideCreateAccountDialog();
					}
					
					hideProgressDialog();
					
					break;
				}
				
				case 80: {
					toastL("{close}" + getString(R.string.verify_version_fail));
					break;
				}
				case 512: {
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
				
				case 4134: {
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
						notifyHandler(4416, new String[]{"console", getString(R.string.game_room_join_done)});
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
				case 4098: {
					String leftUid = ((String[])msg.obj)[0];
					// Compares the leaving uid with our own uid first. If it is ours, we left the
					// room; if it is the opponent's, only the opponent slot is cleared and the
					// room stays.
					if (leftUid.equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
						manager_.gameRoom(null);
						toastS("{check}" + getString(R.string.game_room_left));
						notifyHandler(4416, new String[]{"console", getString(R.string.game_room_left)});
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
				case 2084: {
					if(((String[])msg.obj)[0].equals("done")){
						// Commits the pending avatarId_ only after the server confirms, and saves
						// it together with the stored login.
						manager_.getMyProfile().setField(MyProfileData.AVATAR, avatarId_);
						manager_.dbOpen();
						manager_.dbInsert(login_, password_, avatarId_, dispName_);
						manager_.dbClose();
						
						// IDs longer than 3 characters are treated as a custom image that must be
						// uploaded from pendingAvatarFileDirectory_. Shorter IDs are applied
						// locally right away.
						if (avatarId_.length() > 3) 
						{
							//upload avatar
							new uploadImgTask().execute(pendingAvatarFileDirectory_);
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
				
				case 4433: {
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
				case 1792:{

					MyProfileData vData = new MyProfileData((String[])msg.obj);
					
					manager_.setMyProfile(vData);
					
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
				case 2337:{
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
				
				case 2065:{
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
				
				case 2067: {
					GameStatsData data = new GameStatsData((String[])msg.obj);
					gameStatsAdapter_.update(data);
					break;
				}
				case 2068:{
					GameStatsData data = new GameStatsData((String[])msg.obj);
					profileDlgStatsAdapter_.update(data);
					break;
				}
				
				case 2057: {
					hideProgressDialog();
					showUserProfileDialog();
					break;				
				}
				case 2059: {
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
				case 2061:{
					hideProgressDialog();
					break;
				}
				case 2063: {
					MyProfileData vData = new MyProfileData((String[])msg.obj);
					
	        		manager_.setMyProfile(vData);
	        		updateMyAvatarViewLocally();
	        		updateMyNameViewLocally();
					
					profileTopNameTV_.setText(getString(R.string.id) + ": " + manager_.getMyProfile().getField(MyProfileData.UID));
					profileTopLastLoginTV_.setText(getString(R.string.last_login) + ": " + vData.getField(MyProfileData.LAST_LOGIN));
					profileTopCreateTimeTV_.setText(getString(R.string.account_created) + ": " + vData.getField(MyProfileData.CREATE_TIME));
					break;
				}
				
				case 4436:{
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
				
				case 4438: {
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
				
				case 4440: {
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
				
				case 4429: {
					friendAdapter_.update((String[])msg.obj);
					break;
				}
				case 4431: {
					blackListAdapter_.update((String[])msg.obj);
					break;
				}
				
				case 4522:
				case 4523: {
					toastS(((String[])msg.obj)[0]);
					break;
				}

				case 4521:{
					if(((String[])msg.obj)[0].equals("done")){
						toastS("{check}" + getString(R.string.ban_done));
					}
					else if(((String[])msg.obj)[0].equals("failed")){
						toastS("{close}" + getString(R.string.insufficient_power));
					}
					break;
				}
				case 4519: {
					if(((String[])msg.obj)[0].equals("done")){
						toastS("{check}" + getString(R.string.mute_done));
					}
					else if(((String[])msg.obj)[0].equals("failed")){
						toastS("{close}" + getString(R.string.insufficient_power));
					}
					break;
				}
				
				case 12326: {
					if(((String[])msg.obj)[0].equals("done")){
						toastS("{check}" + getString(R.string.flag_avatar_undone));
					}
					else if(((String[])msg.obj)[0].equals("failed")){
						toastS("{close}" + getString(R.string.insufficient_power));
					}
					break;
				}
				case 12321: {
					if(((String[])msg.obj)[0].equals("done")){
						toastS("{check}" + getString(R.string.flag_avatar_done));
					}
					else if(((String[])msg.obj)[0].equals("failed")){
						toastS("{close}" + getString(R.string.insufficient_power));
					}
					break;
				}
				
				case 1024:{
					String b = ((String[])msg.obj)[0];
					// "ban" carries the minutes in index 1, and "info" carries text to show. Any
					// other result is treated as a rejected login: the stored accounts are deleted
					// and the login fields are reset to the empty state.
					if (b.equals("ban")) {	
						int time = Integer.parseInt(((String[])msg.obj)[1]);
						toastL("{close}" + getString(R.string.ban_for_time) + time + getString(R.string.minute) + ". " + getString(R.string.try_login_later));
					} else if(b.equals("info")) {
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
						((TextView)loginUserNameTV_).setText(getString(R.string.get_started));
						loginUserAvaIV_.setImageBitmap(getAvatarImageAsync(avatarId_));
						toastS("{close}" + getString(R.string.incorrect_password));
					}
					hideProgressDialog();
					break;
				}
				
				case 2817: {
					String[] m = (String[])msg.obj;
					addWhisperChat(m);
					break;
				}
				
				case 2321: {
					onlineUserListAdapter_.update((String[])msg.obj);
					break;
				}
				case 2341: {
					// Chat room entries are only added while the chat room list (view 16) is
					// showing.
					if (stage_ == 16) {
						chatRoomListAdapter_.addRoom(new ChatRoom((String[])msg.obj));
					}
					break;
				}
				case 2368: {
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
				case 2369: {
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
				case 4100: {
					manager_.chatRoom(null);
					toastS("{check}" + getString(R.string.chat_room_left));
					notifyHandler(4416, new String[]{"console", getString(R.string.chat_room_left)});
					hideProgressDialog();
					// Does not switch to the chat room list while the game view (3) is showing.
					if (stage_ != 3) {
						showView(16);
					}
					break;
				}
				case 4129: {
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
				case 4136: {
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
						notifyHandler(4416, new String[]{"console", getString(R.string.chat_room_join_done) + ": " + room.getName() + "."});
						showView(25);
						chatRoomChatListAdapter_.clear();
					} else {
						toastS("{info}" + ((String[])msg.obj)[0]);
						if (joinChatRoomDialog_ != null && joinChatRoomDialog_.isShowing()) joinChatRoomBtn_.setEnabled(true);
					}
					hideProgressDialog();
					break;
				}
				case 4369: {
					OnlineUserData data = new OnlineUserData((String[])msg.obj);
					manager_.setOpponentProfile(data);
					updateGamePlayersView();
					break;
				}
				case 4401: {
					hideProgressDialog();
					break;
				}
				case 4402: {
					leaderboardAdapter_.update((String[])msg.obj);
					break;
				}
				case 4453: {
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
				case 4455: {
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
				case 4458: {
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
				case 4461: {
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
				case 4513: {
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
				case 4516: {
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
				case 4527: {
					String[] m = (String[])msg.obj;
					int id = Integer.parseInt(m[0]);
					int flag = Integer.parseInt(m[1]);
					manager_.confirmLastCorrectSendId(id, flag);
					break;
				}
				case 4533: {
					mailAdapter_.addMailHead((String[])msg.obj);
					break;
				}
				case 4547: {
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
				case 4550: {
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
				case 12305: {
					String result = ((String[])msg.obj)[0];
					String type = ((String[])msg.obj)[1];
					if (result.equals("wrong")) {
						notifyHandler(4480, new String[]{getString(R.string.refer_set_fail_title), getString(R.string.refer_set_fail_content)});
					} else if (result.equals("exist")) {
						notifyHandler(4480, new String[]{getString(R.string.refer_set_already_done_title), getString(R.string.refer_set_already_done_content)});
					} else if (result.equals("done")) {
						notifyHandler(4480, new String[]{getString(R.string.refer_set_done_title), getString(R.string.refer_set_done_content)});
					}
					// Only a "set" request opened a progress dialog, so only its reply closes one.
					if (type.equals("set")) {
						hideProgressDialog();
					}
					break;
				}
				case 12309: {
					hideProgressDialog();
					Dialog d = StyledAlertDialog.create(getString(R.string.referrer),
							getString(R.string.refer_progress_1) + " " + ((String[])msg.obj)[0] + getString(R.string.refer_progress_2),
							BaseApp.this);
					StyledAlertDialog.okButton(d, getSysImageString("{check}" + getString(R.string.ok)), null);
					d.show();
					break;
				}
				case 12313: {
					hideProgressDialog();
					toastS("{check}" + getString(R.string.change_email_done));
					break;
				}
				case 12330: {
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
	 * Fires once, 20 seconds after a poke, and leaves the game room.
	 */
	public class PokeQuitTask extends TimerTask
	{
		@Override
		public void run() {
			notifyHandler(4416, new String[]{"console", getString(R.string.poke_done_lose_game)});
			hidePokeDialog();
			leaveGameRoomConfirmed();
		}
	}

	protected Timer pokeQuit_;
	protected Timer pokeTimerUpdate_;
	
}
