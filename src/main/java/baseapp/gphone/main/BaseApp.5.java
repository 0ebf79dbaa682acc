package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;

public class BaseApp extends Activity implements MobclixAdViewListener {

    protected Manager manager_;

    protected Dialog playerDialog_;
	protected ImageView playerAvaIV_;
	protected TextView playerDispTV_;
	protected Button playerViewProfileBtn_;
	protected Button playerCancelBtn_;
	protected Button playerCoinBtn_;
	protected Button playerPopBtn_;

	protected Button playerMute24HrBtn_;
	protected Button playerMute30MinBtn_;
	protected Button playerMutePermBtn_;

	protected Button playerSuspend24HrBtn_;
	protected Button playerSuspend30MinBtn_;
	protected Button playerSuspendPermBtn_;

	protected Button playerSendMailBtn_;
	protected Button playerBlackListBtn_;

	protected Button playerRequestGameBtn_;
	protected Button playerPrivateChatBtn_;

	protected Button playerAddFriendsBtn_;
	protected Button playerFlagAvaBtn_;
	protected Button playerUnflagAvaBtn_;
	
	protected Button blackListPlayerPopBtn_;
	protected Button blackListPlayerCoinBtn_;
	
	protected Button blackListPlayerMute24HrBtn_;
	protected Button blackListPlayerMute30MinBtn_;
	protected Button blackListPlayerMutePermBtn_;

	protected Button blackListPlayerSuspend24HrBtn_;
	protected Button blackListPlayerSuspend30MinBtn_;
	protected Button blackListPlayerSuspendPermBtn_;

	protected Button blackListPlayerFlagAvaBtn_;
	protected Button blackListPlayerUnflagAvaBtn_;
		
    protected OnlineUserData selectedPlayer_;
    protected PrivateChatListAdapter privateChatListAdapter_;
    protected String privateChatWithUid_ = null;
    
    // Shows only the moderation buttons allowed by the current user's power level.
    private void updateBlackListDialog() {
    	// The power tiers are tested from highest to lowest (20, then 15, then 10), so a user who
    	// meets several thresholds gets the widest set of buttons. Reordering the checks would let
    	// a lower tier match first. Every branch sets all ten buttons, so nothing keeps the
    	// visibility from an earlier call. The stored power is a string, and Integer.parseInt
    	// throws NumberFormatException if it is not a plain integer.
    	if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), 20)) {
    		blackListPlayerPopBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerCoinBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerSuspend30MinBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerSuspend24HrBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerSuspendPermBtn_.setVisibility(View.GONE);
    		blackListPlayerMute30MinBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerMute24HrBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerMutePermBtn_.setVisibility(View.GONE);
    		blackListPlayerFlagAvaBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerUnflagAvaBtn_.setVisibility(View.VISIBLE);
    	}else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), 15)) {
    		blackListPlayerPopBtn_.setVisibility(View.GONE);
    		blackListPlayerCoinBtn_.setVisibility(View.GONE);
    		blackListPlayerSuspend30MinBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerSuspend24HrBtn_.setVisibility(View.GONE);
    		blackListPlayerSuspendPermBtn_.setVisibility(View.GONE);
    		blackListPlayerMute30MinBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerMute24HrBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerMutePermBtn_.setVisibility(View.GONE);
    		blackListPlayerFlagAvaBtn_.setVisibility(View.VISIBLE);
    		blackListPlayerUnflagAvaBtn_.setVisibility(View.VISIBLE);
    	}else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), 10)) {
    		blackListPlayerPopBtn_.setVisibility(View.GONE);
    		blackListPlayerCoinBtn_.setVisibility(View.GONE);
    		blackListPlayerSuspend30MinBtn_.setVisibility(View.GONE);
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
    		blackListPlayerSuspend30MinBtn_.setVisibility(View.GONE);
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

		playerSuspend30MinBtn_ = (Button)playerDialog_.findViewById(R.id.player_suspend);
		playerSuspend30MinBtn_.setOnClickListener(new View.OnClickListener() {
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
	
}
