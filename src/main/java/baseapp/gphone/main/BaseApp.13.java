package baseapp.gphone.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class BaseApp extends Activity implements MobclixAdViewListener{ 

	protected Handler handler_;
	protected Vibrator vbrator_;
	protected Manager manager_;
	protected int stage_;

	/* remember private chat friend and player list player */
	protected FriendData 		selectedFriend_;
	protected OnlineUserData 	selectedPlayer_;

	/* Main Frame Top Bar */
	protected ImageView 			barAvatarIV_;
	protected TextView 				barDispNameTV_;

	protected ImageView loginUserAvaIV_; 
	protected TextView loginUserNameTV_;
	private int avatar_picker_count = 0;

	
	/* Active adapter */
	protected GameRoomListAdapter 		gameRoomListAdapter_;
	protected OnlineUserListAdapter 	onlineUserListAdapter_;
	protected RoomChatListAdapter 		roomChatListAdapter_;
	protected PrivateChatContentAdapter privateChatContentAdapter_;
	protected PrivateChatListAdapter 	privateChatListAdapter_;
	protected ChatRoomChatListAdapter 	chatRoomChatListAdapter_;
	protected FriendListAdapter 		friendAdapter_;
	protected LeaderboardAdapter 		leaderboardAdapter_;
	protected FileItemAdapter			fileAdapter_;
	protected MailAdapter				mailAdapter_;
	protected GameStatsAdapter profileDlgStatsAdapter_;
	
	/* Profile */
	protected TextView profileTopCoinTV_;
	protected TextView profileTopPowerTV_;
	protected TextView profileTopPopTV_;
	protected ImageView profileTopAvatarIV_;
	
	protected AfkTimerThread afkTimerThread_;

	/* Text and Emoticon */
	private Html.ImageGetter emoChatImageGetter_;
	private Html.ImageGetter emoEditImageGetter_;
	private Html.ImageGetter sysImageGetter_;
	
	protected class downloadImgTask extends AsyncTask<String, Object, Bitmap>
	{
		protected OnImgDownloadListener onImgDownloadListener;
		protected String avatarId; 
		public downloadImgTask( String aId, OnImgDownloadListener onImgDownloadListener )
		{
			this.avatarId = aId;
			this.onImgDownloadListener = onImgDownloadListener;
		}
		@Override
		protected void onPostExecute( Bitmap result )
		{
			if ( result != null )
			{
				icons_.put( this.avatarId, result );
				if ( this.onImgDownloadListener != null ) 
					this.onImgDownloadListener.OnImgDownload(result);
				else
				{
					// Update all of the avatars that just got downloaded.
					updateMyAvatarViewLocally();
					updateGamePlayersView();
					refreshAdapters();
				}
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) 
		{
			Bitmap aBitmap = downloadImg( "http://avatars.example/user_avatar/" + this.avatarId + ".png" );
			return aBitmap;
		}
	}
	
	protected Hashtable<String, Bitmap> icons_;
	protected Integer downloadImgTaskNumber_ = new Integer( 0 );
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
			if(avatar_picker_count==0) {
				toastS("{info}"+getString(R.string.back_again_to_return));
				avatar_picker_count++;
			} else {
				showView(9);
				avatar_picker_count = 0;
			}
			break;
		case 25:
			showView(16);
			break;
		default:
			if(manager_.gameRoom() != null && manager_.gameRoom().getState() == 12293)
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
		HttpUriRequest HttpPost = new HttpPost(uploadUrl);
			MultipartEntity multipartEntity = new MultipartEntity();
			httpclient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			
			multipartEntity.addPart("uploadedfile", new FileBody(new File(fileName)));
			
			((HttpEntityEnclosingRequestBase) HttpPost).setEntity(multipartEntity);
			httpclient.execute(HttpPost);
		httpclient.getConnectionManager().shutdown();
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
			Bitmap iconSys = BitmapFactory.decodeResource(getResources(), R.drawable.ava_sys);
			icons_.put(avatarId, iconSys);			
		}
		else if ( avatarId.equals( "flagged" ) )
		{
			Bitmap iconFlagged = BitmapFactory.decodeResource(getResources(), R.drawable.ava_flagged);
			icons_.put(avatarId, iconFlagged);			
		}
		else if ( avatarId.equals( "" ) )
		{
			Bitmap iconEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.defaultava);
			icons_.put(avatarId, iconEmpty);			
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
					downloadImgTask dlTask = new downloadImgTask( avatarId, onImgDownloadListener );
					dlTask.execute(null);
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

		aIcon = icons_.get(avatarId);
		return aIcon;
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
		synchronized( this.downloadImgTaskNumber_ )
		{
			if( this.downloadImgTaskNumber_.intValue() > 2 ) return null;
			else this.downloadImgTaskNumber_ = this.downloadImgTaskNumber_.intValue() + 1;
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

		synchronized( this.downloadImgTaskNumber_ )
		{
			this.downloadImgTaskNumber_ = this.downloadImgTaskNumber_.intValue() - 1;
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
	protected void vibrateFor(long ms_for) {
		long v[] = {
				0, ms_for
			};
		vbrator_.vibrate(v, -1);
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
		if(UserPower.noLessThanRole(lev, 20))
			bg = R.drawable.dialog_bar_blue;
		else if(UserPower.noLessThanRole(lev, 15))
			bg = R.drawable.dialog_bar_blue;
		else if(UserPower.noLessThanRole(lev, 10))
			bg = R.drawable.dialog_bar_blue;
		else if(UserPower.noLessThanRole(lev, 5))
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
		if(UserPower.noLessThanRole(lev, 20))
			bg = R.drawable.chat_bar_officer;
		else if(UserPower.noLessThanRole(lev, 15))
			bg = R.drawable.chat_bar_officer;
		else if(UserPower.noLessThanRole(lev, 10))
			bg = R.drawable.chat_bar_officer;
		else if(UserPower.noLessThanRole(lev, 5))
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
		if(UserPower.noLessThanRole(Integer.parseInt(power), 5))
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
	
	
}
