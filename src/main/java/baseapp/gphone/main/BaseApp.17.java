package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import baseapp.gphone.chat.ChatDataToClient;
import baseapp.gphone.chat.ChatList;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TimerTask;

public class BaseApp extends Activity implements MobclixAdViewListener {
	protected Button barChatBtn_;
	protected FileItemAdapter fileAdapter_;
	protected Hashtable<String, Bitmap> icons_;
	protected Manager manager_;
	protected int stage_;
	protected Dialog changeReferrerDialog_ = null;
	protected Dialog changeNameDialog_ = null;
	protected Dialog changeAvaDialog_ = null;
	protected String privateChatWithUid_ = null;
	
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
			TextView nameText, levelText, coinText, popText;
			
			synchronized (this) {
				// Rows are shown newest first: list index 0 maps to the last chat, so with 5 chats
				// index 0 reads chat 4 and index 4 reads chat 0.
				int position = chats_.getSize() - reverse_cnt - 1;
				// Lines whose field 0 is "console" use the console layout and show only field 1 as
				// HTML.
				if(chats_.get(position).getField(0).equals("console")) {
					rowView = inflater_.inflate(R.layout.single_console_chat, null);
					rowView.findViewById(R.id.console_bg).setBackgroundResource(R.drawable.console_bar_blue);
					
					contentText = (TextView)rowView.findViewById(R.id.console_text);
					contentText.setText(Html.fromHtml(chats_.get(position).getField(1)));
				} else {
					rowView = inflater_.inflate(R.layout.single_chat, null);
					
					bgView = rowView.findViewById(R.id.chat_bg);
					contentText = (TextView)rowView.findViewById(R.id.chat_content);
					iconImg = (ImageView)rowView.findViewById(R.id.chat_ava);
					
					nameText = (TextView)rowView.findViewById(R.id.chat_name);
					levelText = (TextView)rowView.findViewById(R.id.chat_game);
					coinText = (TextView)rowView.findViewById(R.id.chat_coin);
					popText = (TextView)rowView.findViewById(R.id.chat_pop);
					
					iconImg.setImageBitmap(getAvatarImageAsync(chats_.get(position).getField(3)));
					nameText.setText(Html.fromHtml(chats_.get(position).getField(2)));
					levelText.setText(" | " + chats_.get(position).getField(4));
					coinText.setText(chats_.get(position).getField(6));
					popText.setText(chats_.get(position).getField(5));
					// Field 7 sets both the row background and how the message text is rendered.
					bgView.setBackgroundResource(getChatBgByPower(chats_.get(position).getField(7)));
					contentText.setText(getChatEmoString(chats_.get(position).getField(7),
									chats_.get(position).getField(1)));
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
				if(from.getField(0).equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
					//如果不是console信息
					if(!from.getField(2).equals("!console")) {
						//更新最后的消息 
						String content = from.getField(1);
						// Tags are stripped so the preview shows plain text; "<b>hi</b>" becomes
						// "hi".
						content = content.replaceAll("\\<[^>]*>", "");
						lastChats_.put(from.getField(8), content);
					}
					// 如果现在在聊天窗口中，不增加未读聊天
					if(stage_ == 17 && privateChatWithUid_.equals(from.getField(8))) {
						unreadCounter_.put(from.getField(8), 0);
					} else {
						// This branch adds one to an existing counter, so the partner must already
						// have been added with addConversationTo.
						unreadCounter_.put(from.getField(8),
								unreadCounter_.get(from.getField(8)) + 1);
						barChatBtn_.setBackgroundResource(R.drawable.bar_chat_unread_btn);
					}
				}
				//如果是别人发给我的对话
				else {
					//如果还没有这个人
					if(users_.get(from.getField(0)) == null) {
						//构建一个用户来记录
						OnlineUserData user = new OnlineUserData();
						user.setField(OnlineUserData.UID, from.getField(0));
						user.setField(OnlineUserData.DISPLAY, from.getField(2));
						user.setField(OnlineUserData.AVATAR, from.getField(3));
						users_.put(from.getField(0), user);
						ids_.add(from.getField(0));
						lastChats_.put(from.getField(0), "");
						unreadCounter_.put(from.getField(0), 0);
					}
					//更新最后的消息
					if(!from.getField(2).equals("!console")) {
						String content = from.getField(1);
						content = content.replaceAll("\\<[^>]*>", "");
						lastChats_.put(from.getField(0), content);
					}
					// 如果现在在聊天窗口中，不增加未读聊天
					if(stage_ == 17 && privateChatWithUid_.equals(from.getField(0))) {
						unreadCounter_.put(from.getField(0), 0);
					} else {
						unreadCounter_.put(from.getField(0),
								unreadCounter_.get(from.getField(0)) + 1);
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
				if(from.getField(0).equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
					if(chats_.get(from.getField(8)) == null)
						chats_.put(from.getField(8), new ChatList());
					currentChat = chats_.get(from.getField(8));
					currentChat.addChat(from);
				} else {
					if(chats_.get(from.getField(0)) == null)
						chats_.put(from.getField(0), new ChatList());
					currentChat = chats_.get(from.getField(0));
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
					if(!currentChat.get(position).getField(0).equals("console") &&
							!currentChat.get(position).getField(0).equals("system")) {
						user = new OnlineUserData();
						user.setField(OnlineUserData.AVATAR, currentChat.get(position).getField(3));
						user.setField(OnlineUserData.DISPLAY, currentChat.get(position).getField(2));
						user.setField(OnlineUserData.UID, currentChat.get(position).getField(0));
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
			TextView nameText, levelText, coinText, popText;
			
			synchronized (this) {
				ChatList currentChat = chats_.get(privateChatWithUid_);
				
				// No history with the selected user yet, so there is nothing to render for this
				// row.
				if(currentChat == null) return null;
				
				// Newest-first mapping: with 10 messages, row 0 shows message 9 and row 9 shows
				// message 0.
				int position = currentChat.getSize() - reverse_cnt - 1;
				if(currentChat.get(position).getField(2).equals("!console")) {
					rowView = inflater_.inflate(R.layout.single_console_chat, null);
					rowView.findViewById(R.id.console_bg).setBackgroundResource(R.drawable.console_bar_blue);
					
					contentText = (TextView)rowView.findViewById(R.id.console_text);
					contentText.setText(Html.fromHtml(currentChat.get(position).getField(1)));
				} else {
					rowView = inflater_.inflate(R.layout.single_chat, null);
					
					bgView = rowView.findViewById(R.id.chat_bg);
					contentText = (TextView)rowView.findViewById(R.id.chat_content);
					iconImg = (ImageView)rowView.findViewById(R.id.chat_ava);
					
					nameText = (TextView)rowView.findViewById(R.id.chat_name);
					levelText = (TextView)rowView.findViewById(R.id.chat_game);
					coinText = (TextView)rowView.findViewById(R.id.chat_coin);
					popText = (TextView)rowView.findViewById(R.id.chat_pop);
					
					iconImg.setImageBitmap(getAvatarImageAsync(currentChat.get(position).getField(3)));
					nameText.setText(Html.fromHtml(currentChat.get(position).getField(2)));
					levelText.setText(" | " + currentChat.get(position).getField(4));
					coinText.setText(currentChat.get(position).getField(6));
					popText.setText(currentChat.get(position).getField(5));
					bgView.setBackgroundResource(getChatBgByPower(currentChat.get(position).getField(7)));
					contentText.setText(getChatEmoString(currentChat.get(position).getField(7),
									currentChat.get(position).getField(1)));
				}
				
				return rowView;
			}
		}
	}

	protected class UpdateChatRoomListTask extends TimerTask {
		@Override
		public void run() {
			// The refresh is sent only while the chat room list is on screen; on any other stage
			// the tick does nothing.
			if(stage_ == 16) {
				notifyHandler(65829, null);
				manager_.updateChatRoomList();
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
	
	//处理文件列表图标的
	protected class getImgTask extends AsyncTask<File, Object, Bitmap> {
		protected FileItem item;
		protected File dir;
		
		public getImgTask(FileItem item, File dir)
		{
			this.item = item;
			this.dir = dir;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The icon is set even when the thumbnail is null.
			item.setIcon(result);
			fileAdapter_.notifyDataSetChanged();
		}

		@Override
		protected Bitmap doInBackground(File... params) {
			return getThumbnail(params[0]);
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
}
