package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import baseapp.gphone.chat.ChatDataToClient;
import baseapp.gphone.chat.ChatDataToServer;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;

public class BaseApp extends Activity implements MobclixAdViewListener {

	protected Manager manager_;
	protected OnlineUserData selectedPlayer_;
	protected FriendData selectedFriend_;
	
	protected ListView chatRoomLV_;
	protected ChatRoomListAdapter chatRoomListAdapter_;
	protected View chatRoomListView_;
	protected View chatRoomView_;
	protected AdapterView.OnItemClickListener playerOnItemClickListener_;
	protected EditText chatRoomChatET_;
	protected Button chatRoomChatEmoBtn_;
	protected Button chatRoomChatSendBtn_;
	protected Button chatRoomChatExitBtn_;
	protected TextView chatRoomTitleTV_;
	protected ListView chatRoomChatLV_;
	protected ChatRoomChatListAdapter chatRoomChatListAdapter_;
	protected long lastChatSentTime_;
	
	protected View privateChatListView_;
	protected ListView privateChatLV_;
	protected PrivateChatListAdapter privateChatListAdapter_;
	protected View privateChatContentView_;
	protected EditText privateChatContentET_;
	protected ListView privateChatContentLV_;
	protected PrivateChatContentAdapter privateChatContentAdapter_;
	protected Button privateChatContentSendBtn_;
	protected Button privateChatEmoBtn_;
	protected TextView privateChatListEmptyTV_;
	
	protected View buddyView_;
	protected View friendListView_;
	protected ListView friendLV_;
	protected AdapterView.OnItemClickListener friendOnItemClickListener_;
	protected Dialog friendDialog_;
	protected ImageView friendAvaIV_;
	protected TextView friendDispTV_;
	protected FriendListAdapter friendAdapter_;
	protected TextView friendListEmptyTV_;
	protected View blackListView_;
	protected ListView blackListLV_;
	protected AdapterView.OnItemClickListener blackListOnItemClickListener_;
	protected BlackListAdapter blackListAdapter_;
	
	protected TextView blackListEmptyTV_;
	
	protected Button friendTopBtn_;
	protected Button onlineUserTopBtn_;
	protected Button blackListTopBtn_;
	protected View onlineUserView_;
	protected ListView onlineUserLV_;
	protected OnlineUserListAdapter onlineUserListAdapter_;
	protected Dialog playerDialog_;
	protected ImageView playerAvaIV_;
	protected TextView playerDispTV_;
	protected TextView friendListTitleTV_;
	protected TextView blackListPlayerDispTV_;
	protected ImageView blackListPlayerAvaIV_;
	protected Dialog blackListPlayerDialog_ = null;
	protected OnlineUserData selectedBlackListPlayer_;
	
	protected View newMailView_;
	protected ImageView newMailToAvatarIV_;
	protected TextView newMailToNameTV_;
	protected EditText newMailTitleET_;
	protected EditText newMailContentET_;
	protected Button newMailSendBtn_;
	protected Button newMailDiscardBtn_;
	protected String newMailToId_ = "";
	
	protected String privateChatWithUid_ = null;
	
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
	         public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
						long arg3) {
	            if(manager_.chatRoom() != null) {
	            	// Tapping the room already joined goes straight to the chat view; a different
	            	// room asks before leaving the current one.
	            	if(manager_.chatRoom().getId().equals(chatRoomListAdapter_.getRoom(arg2).getId()))
	            		// join the chat room we are already in, direct to chat view
	            		showView(25);
	            	else {
	            		final Dialog dlg = StyledConfirmDialog.create(getString(R.string.leave_chat_room), 
	            				getString(R.string.leave_chat_room_join_new), BaseApp.this);
	            		StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), 
	            				new View.OnClickListener() {
	            			public void onClick(View v) {
	            				// arg2 is final so this later click still joins the row that was
	            				// tapped when the dialog opened.
	            				joinChatRoom(arg2);
	            				dlg.dismiss();
	            			}
	            		});
	            		StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
	            		dlg.show();
	            	}
	            }
	            else
	            	joinChatRoom(arg2);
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
							toChat.setField(0, s);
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
						toChat.setField(0, s);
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
						toChat.setField(1, privateChatWithUid_);
						toChat.setField(0, s);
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
					toChat.setField(1, privateChatWithUid_);
					toChat.setField(0, s);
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
	         public void onItemClick(AdapterView<?> parent, View arg1, int position,
						long arg3) {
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
				selectedFriend_ = (FriendData)((Adapter)parent.getAdapter()).getItem(position);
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
				selectedBlackListPlayer_ = (OnlineUserData)((Adapter)parent.getAdapter()).getItem(position);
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
				selectedPlayer_ = (OnlineUserData)((Adapter)parent.getAdapter()).getItem(position);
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
}
