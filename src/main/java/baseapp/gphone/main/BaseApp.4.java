package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;
import java.util.Timer;

/**
 * This is the base activity that builds and reuses the change-password, poke and blacklist-player
 * dialogs. Each dialog is created lazily on first use and then kept in its field.
 */
public class BaseApp extends Activity implements MobclixAdViewListener
{

	protected Manager manager_;

	// Dialogs
	protected Dialog changePWDialog_ = null;
	protected Dialog pokeDialog_ = null;
	protected Dialog blackListPlayerDialog_ = null;

	// buttons and stuff for several dialogs.
	protected Timer pokeQuit_;
	protected Timer pokeTimerUpdate_;
	protected String password_;

	protected EditText profileOldPWET_;
	protected EditText profileNewPWET_;
	protected EditText profileNewPWPWET_;
	protected Button changePWSubmitBtn_;
	protected Button changePWCancelBtn_;

	protected Button pokeYesBtn_;
	protected Button pokeNoBtn_;

	protected OnlineUserData selectedBlackListPlayer_;
	protected ImageView blackListPlayerAvaIV_;
	protected TextView blackListPlayerDispTV_;
	protected Button blackListPlayerRemoveBtn_;
	protected Button blackListPlayerProfileBtn_;
	protected Button blackListPlayerCancelBtn_;
	protected Button blackListPlayerPopBtn_;
	protected Button blackListPlayerCoinBtn_;
	protected Button blackListPlayerMute24HrBtn_;
	protected Button blackListPlayerMutePermBtn_;
	protected Button blackListPlayerMute30MinBtn_;
	protected Button blackListPlayerFlagAvaBtn_;
	protected Button blackListPlayerUnflagAvaBtn_;
	protected Button blackListPlayerSuspend30MinBtn_;
	protected Button blackListPlayerSuspend24HrBtn_;
	protected Button blackListPlayerSuspendPermBtn_;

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

		blackListPlayerSuspend30MinBtn_ = 
			(Button)blackListPlayerDialog_.findViewById(R.id.black_list_player_suspend);
		blackListPlayerSuspend30MinBtn_.setOnClickListener(new View.OnClickListener()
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

}
