package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import baseapp.gphone.chat.ChatRoom;
import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileValueData;
import com.mobclix.android.sdk.MobclixAdViewListener;

import connect4.gphone.game.GameRoom;
import connect4.gphone.main.R;
import java.util.Hashtable;
import java.util.Timer;

/**
 * Base activity for the lobby screens. It holds the shared dialogs, the Manager and the edit
 * fields that subclasses fill in. Most actions here only show a progress dialog and pass the
 * request to manager_, so the code that answers the request is what closes that progress dialog.
 */
public class BaseApp extends Activity implements MobclixAdViewListener
{
    protected TextView gameResultTitleTV_;
	protected TextView gameResultDescTV_;
	protected TextView gameResultComboTV_;
	protected TextView gameResultScoreTV_;
	protected TextView gameResultCashTV_;
	protected TextView gameResultBonusTV_;
	protected TextView gameResultItemTV_;
	protected Button gameResultNewGameBtn_;
	protected Button gameResultLeaveBtn_;
	
    protected DownloadUpdateFileTask downloadUpdateFileTask_;
	
	protected Handler handler_;
	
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
        
        View dlgLayout = joinRoomDialog_.findViewById(R.id.joindialog_bg);
		dlgLayout.setBackgroundResource(R.drawable.dialog_bar_blue);
        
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
        
        View dlgLayout = createRoomDialog_.findViewById(R.id.createroomdialog_bg);
		dlgLayout.setBackgroundResource(R.drawable.dialog_bar_blue);
        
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
			
			View dlgLayout = downloadUpdateDialog_.findViewById(R.id.download_update_bg);
			dlgLayout.setBackgroundResource(R.drawable.dialog_bar_blue);
			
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
			
			View dlgLayout = gameResultDialog_.findViewById(R.id.result_bg);
			dlgLayout.setBackgroundResource(R.drawable.dialog_bar_blue);
			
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
        
        View dlgLayout = joinChatRoomDialog_.findViewById(R.id.joindialog_bg);
		dlgLayout.setBackgroundResource(R.drawable.dialog_bar_blue);
        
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
    
    protected View.OnClickListener emoButtonOnClickListener_;
    
    protected Hashtable<Integer, String> emoDrawableFields_;
    
    protected void createEmoHelpDialog()
    {
    	emoHelpDialog_ = new Dialog(BaseApp.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		emoHelpDialog_.setContentView(R.layout.emo_help_dialog);
        
		View dlgLayout = emoHelpDialog_.findViewById(R.id.emo_help_bg);
		dlgLayout.setBackgroundResource(R.drawable.dialog_bar_blue);
		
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
    
    protected Manager manager_;
    
    protected Dialog joinRoomDialog_;
    protected Dialog createRoomDialog_;
    protected Dialog downloadUpdateDialog_ = null;
    protected Dialog gameResultDialog_ = null;
    protected Dialog joinChatRoomDialog_;
    protected Dialog emoHelpDialog_ = null;
    
    protected EditText joinRoomPWET_;
    protected Button joinRoomBtn_;
    protected Button cancelJoinBtn_;
    protected EditText createRoomNameET_;
    protected EditText createRoomPWET_;
    protected Button createRoomBtn_;
    protected Button cancelCreateBtn_;
    protected ProgressBar downloadUpdateProgressBar_;
    protected TextView downloadUpdateProgressTV_;
    protected Button downloadUpdateCancelBtn_;
    
    protected EditText joinChatRoomPWET_;
    protected Button joinChatRoomBtn_;
    protected Button cancelJoinChatRoomBtn_;
    
    protected Button emoHelpOKBtn_;
    
    protected ProgressDialog progressDialog_;
    
    protected EditText roomChatET_;
    protected EditText chatRoomChatET_;
    protected EditText privateChatContentET_;
    
    protected GameRoomListAdapter gameRoomListAdapter_;
    protected ChatRoomListAdapter chatRoomListAdapter_;
	
	/**
	 * Timers started while the result dialog is open. Both result buttons cancel them.
	 */
	protected Timer gameResultRestartTimer_;
	protected Timer gameResultRestartUpdateTimer_;
	
	/**
	 * Current screen value. The emoticon listener uses it to choose which chat field to append to.
	 */
	protected int stage_;
}
