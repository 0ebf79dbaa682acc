package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;

/**
 * Base activity holding the friend/player action dialog shared by the app's screens. It also
 * receives Mobclix ad view callbacks. Subclasses must assign manager_ and privateChatListAdapter_
 * before any of these dialogs are used, because every handler reads them without a null check.
 */
public class BaseApp extends Activity implements MobclixAdViewListener {
  protected String privateChatWithUid_=null;
  protected Dialog friendDialog_;
  protected FriendData selectedFriend_;
  protected ImageView friendAvaIV_;
  protected TextView friendDispTV_;
  protected Button friendPrivateChatBtn_, friendRemoveFriendsBtn_, friendViewProfileBtn_, 
    friendSendMailBtn_, friendRequestGameBtn_, 
    friendFlagAvaBtn_, friendUnflagAvaBtn_, friendCancelBtn_,
    friendSuspendPermBtn_, friendSuspend24HrBtn_, friendSuspend30MinBtn_,
    friendMutePermBtn_, friendMute24HrBtn_, friendMute30MinBtn_,
    friendCoinBtn_, friendPopBtn_;
  protected Button playerPopBtn_, playerCoinBtn_,
    playerSuspend30MinBtn_, playerSuspend24HrBtn_, playerSuspendPermBtn_,
    playerMute30MinBtn_, playerMute24HrBtn_, playerMutePermBtn_,
    playerFlagAvaBtn_, playerUnflagAvaBtn_;
  protected Manager manager_;
  protected PrivateChatListAdapter privateChatListAdapter_;
  
  // Shows the moderation buttons allowed for the current user's power level
  private void updatePlayerDialog () {
    // Tiers are tested from highest to lowest, so the 20 check must stay first. Otherwise a
    // power-20 user would match the 15 tier and lose the pop and coin buttons. Integer.parseInt
    // throws NumberFormatException if the POWER field is null or not a whole number, so the stats
    // must be loaded before this runs.
    if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), 20)){
      // Every branch sets all ten buttons, VISIBLE or GONE. The dialog is reused, so a button left
      // untouched would keep whatever state an earlier call gave it.
      playerPopBtn_.setVisibility(View.VISIBLE);
      playerCoinBtn_.setVisibility(View.VISIBLE);
      playerSuspend30MinBtn_.setVisibility(View.VISIBLE);
      playerSuspend24HrBtn_.setVisibility(View.VISIBLE);
      // Permanent suspend and permanent mute stay hidden even at the top tier tested here.
      playerSuspendPermBtn_.setVisibility(View.GONE);
      playerMute30MinBtn_.setVisibility(View.VISIBLE);
      playerMute24HrBtn_.setVisibility(View.VISIBLE);
      playerMutePermBtn_.setVisibility(View.GONE);
      playerFlagAvaBtn_.setVisibility(View.VISIBLE);
      playerUnflagAvaBtn_.setVisibility(View.VISIBLE);
    } else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), 15)) {
      playerPopBtn_.setVisibility(View.GONE);
      playerCoinBtn_.setVisibility(View.GONE);
      playerSuspend30MinBtn_.setVisibility(View.VISIBLE);
      playerSuspend24HrBtn_.setVisibility(View.GONE);
      playerSuspendPermBtn_.setVisibility(View.GONE);
      playerMute30MinBtn_.setVisibility(View.VISIBLE);
      playerMute24HrBtn_.setVisibility(View.VISIBLE);
      playerMutePermBtn_.setVisibility(View.GONE);
      playerFlagAvaBtn_.setVisibility(View.VISIBLE);
      playerUnflagAvaBtn_.setVisibility(View.VISIBLE);
    } else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)), 10)) {
      playerPopBtn_.setVisibility(View.GONE);
      playerCoinBtn_.setVisibility(View.GONE);
      playerSuspend30MinBtn_.setVisibility(View.GONE);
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
      playerSuspend30MinBtn_.setVisibility(View.GONE);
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
            self.getString(R.string.reward_pop),
            self.getString(R.string.reward_pop_to)+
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
    
    friendSuspend30MinBtn_=(Button) friendDialog_.findViewById(R.id.friend_suspend);
    friendSuspend30MinBtn_.setOnClickListener(new View.OnClickListener() {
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
}
