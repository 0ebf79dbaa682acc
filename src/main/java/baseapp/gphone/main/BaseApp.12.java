package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;
import java.util.Timer;
import java.util.TimerTask;

public class BaseApp extends Activity implements MobclixAdViewListener
{
	/*
	 * Login View
	 */
	protected View loginView_;
	protected TextView loginUserNameTV_;

	/*
	 * Help/About View
	 */
	protected View helpAboutView_;

	/*
	 * A reference to game manager
	 */
	protected Manager manager_;
	
	/*
	 * Tab View
	 */
	protected View tabView_;

	/*
	 * Tab Components
	 */
	protected Button tabLobbyBtn_;
	protected Button tabFriendsBtn_;
	protected Button tabChatBtn_;
	protected Button tabProfileBtn_;
	
	/*
	 * Main View
	 */
	protected View mainView_;
	protected View adView_;

	/*
	 * Chats View
	 */
	protected View chatsView_;
	protected Button barChatBtn_;
	protected Button barMailBtn_;
	protected Button barRoomBtn_;
	
	/*
	 * Current View
	 */
	protected int stage_;

	/*
	 * Title Bar Buttons and Views
	 */
	protected Button privateChatTopBtn_;
	protected Button mailTopBtn_;
	protected Button chatRoomsTopBtn_;
	protected View privateChatListView_;
	protected ListView privateChatLV_;
	protected TextView privateChatListEmptyTV_;
	protected View privateChatContentView_;
	protected View roomChatView_;
	protected TextView blackListEmptyTV_;
	protected ListView blackListLV_;
	protected Button blackListTopBtn_;
	protected View blackListView_;
	protected View newMailView_;
	protected ListView mailLV_;
	protected TextView mailListEmptyTV_;
	protected View mailView_;

	/*
	 * Profile View
	 */
	protected View profileFunctionView_, profileGameStatsView_;
	protected Button profileFunctionTopBtn_;
	protected Button gameStatsTopBtn_;
	protected View profileView_;

	/*
	 * Adapter
	 */
	protected RoomChatListAdapter roomChatListAdapter_;
	protected FriendListAdapter friendAdapter_;
	protected MailAdapter mailAdapter_;
	protected LeaderboardAdapter leaderboardAdapter_;
	protected PrivateChatListAdapter privateChatListAdapter_;
	protected BlackListAdapter blackListAdapter_;

	/*
	 * My Profile Data
	 */
	protected ImageView loginUserAvaIV_;
	protected String avatarId_, dispName_, login_, password_;

	/*
	 * Game Lobby Views
	 */
	protected View gameRoomListView_, gameMainView_;
	protected Button onlineUserTopBtn_, gameLobbyTopBtn_,
			leaderboardTopBtn_;
	protected View onlineUserView_, leaderboardView_;
	protected View gameRoomChatView_;
	protected View roomGameView_;
	
	/*
	 * Avatars
	 */
	protected View avatarPickerView_;

	
	/*
	 * Friend List View
	 */
	protected View buddyView_;
	protected ListView friendLV_;
	protected TextView friendListEmptyTV_;
	protected View friendListView_;
	protected Button friendTopBtn_;

	/*
	 * For automatically updating
	 */
	protected Timer updateGameRoomListTask_;
	protected Timer updateOnlineUserListTask_;
	protected Timer updateFriendStatusTask_;
	protected Timer updateBlackListStatusTask_;
	protected Timer updateChatRoomListTask_;

	/**
	 * Rank Types
	 */
	protected String rankType_ = "score";
	protected String rankRange_ = "daily";

	protected View chatRoomListView_;
	protected View chatRoomView_;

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

	protected class UpdateOnlineUserListTask extends TimerTask
	{
		@Override
		public void run()
		{
			// only while the online user list is shown
			if (stage_ == 11)
			{
				notifyHandler(39299, null);
				manager_.UpdateOnlineUserList();
			}
		}
	}

	protected class UpdateGameRoomListTask extends TimerTask
	{
		@Override
		public void run()
		{ 
			// only while the game room list is shown
			if (stage_ == 12)
			{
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
	
}
