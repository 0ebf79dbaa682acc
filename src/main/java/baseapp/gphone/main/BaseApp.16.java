package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import baseapp.gphone.chat.MailToClient;
import baseapp.gphone.game.ScoreBoard;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TimerTask;

public class BaseApp extends Activity implements MobclixAdViewListener {

	protected Manager manager_;

	protected Button barMailBtn_;

	protected MailAdapter mailAdapter_;

	protected String rankType_="score";

	/**
	 * Rows come from a ScoreBoard as String arrays. The fields read here are: [1] rank, [2] uid,
	 * [3] display name, [4] avatar, [5] level, [6] pop/score, [7] coin, and [8]-[11]
	 * win/lose/tie/quit. Row 0 is always drawn as the current player.
	 */
	protected class LeaderboardAdapter extends BaseAdapter {

		protected LayoutInflater inflater_;

		protected ScoreBoard data_;

		public LeaderboardAdapter(BaseApp context) {
			inflater_ = context.getLayoutInflater();
			data_ = new ScoreBoard();
		}

		@Override
		public int getCount() {
			// Every access to data_ locks the ScoreBoard itself. update() and clear() therefore do
			// not interleave with getView() reading a row.
			synchronized (data_) {
				return data_.count();
			}
		}

		public Object getItem(int position) {
			String[] user = getData(position);
			OnlineUserData data = null;
			if (user != null) {
				data = new OnlineUserData();
				data.setField(OnlineUserData.AVATAR, user[4]);
				data.setField(OnlineUserData.UID, user[2]);
				data.setField(OnlineUserData.DISPLAY, user[3]);
			}
			return data;
		}

		/**
		 * Returns null for any position that ScoreBoard.get throws on. Callers then draw an empty
		 * row.
		 */
		public String[] getData(int position) {
			synchronized (data_) {
				String[] user = null;
				try {
					user = data_.get(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return user;
			}
		}

		public void clear() {
			synchronized (data_) {
				data_.clear();
			}
			notifyDataSetChanged();
		}

		public void update(String[] s) {
			synchronized (data_) {
				data_.add(s);
			}
			notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call, and convertView is not reused. The layout depends
		 * on rankType_: "popularity", "cash" or "score". Any other value returns null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (data_) {
				if (rankType_.equals("popularity")) {
					String[] user = getData(position);
					convertView = inflater_.inflate(R.layout.single_pop_rank_user, null);
					if (user != null) {
					View bg = convertView.findViewById(R.id.pop_rank_bg);
					TextView number = (TextView) convertView.findViewById(R.id.pop_rank_number);
					ImageView ava = (ImageView) convertView.findViewById(R.id.pop_rank_userimg);
					TextView name = (TextView) convertView.findViewById(R.id.pop_rank_username);
					TextView popPoint = (TextView) convertView.findViewById(R.id.pop_rank_pop_point);
					TextView popLevel = (TextView) convertView.findViewById(R.id.pop_rank_pop_level);
					ava.setImageBitmap(getAvatarImageAsync(user[4]));
					
					// The first row is the player's own entry. It shows "you" instead of user[3],
					// and uses the blue bar instead of yellow.
					if (position == 0) {
						bg.setBackgroundResource(R.drawable.dialog_bar_blue);
						name.setText(getString(R.string.big_you));
						number.setText(getString(R.string.your_global_ranking) + ": " + user[1]);
					} else {
						bg.setBackgroundResource(R.drawable.dialog_bar_yellow);
						number.setText(getString(R.string.global_ranking) + ": " + user[1]);
						name.setText(user[3]);
					}
					popPoint.setText(getString(R.string.pop) + ": " + user[6]);
					popLevel.setText(getString(R.string.pop_level) + ": " + user[5]);
					}
				}else if(rankType_.equals("cash")) {
					String[] user = getData(position);
					convertView = inflater_.inflate(R.layout.single_coin_rank_user, null);
					if (user != null) {
					View bg = convertView.findViewById(R.id.coin_rank_bg);
					TextView number = (TextView) convertView.findViewById(R.id.coin_rank_number);
					ImageView ava = (ImageView) convertView.findViewById(R.id.coin_rank_userimg);
					TextView name = (TextView) convertView.findViewById(R.id.coin_rank_username);
					TextView cash = (TextView) convertView.findViewById(R.id.coin_rank_coin_point);
					ava.setImageBitmap(getAvatarImageAsync(user[4]));
					
					if (position == 0) {
						bg.setBackgroundResource(R.drawable.dialog_bar_blue);
						name.setText(getString(R.string.big_you));
						number.setText(getString(R.string.your_global_ranking) + ": " + user[1]);
					} else {
						bg.setBackgroundResource(R.drawable.dialog_bar_yellow);
						number.setText(getString(R.string.global_ranking) + ": " + user[1]);
						name.setText(user[3]);
					}
					cash.setText(getString(R.string.coin) + ": " + user[7]);
					}
				}else if(rankType_.equals("score")){
					String[] user = getData(position);
					convertView = inflater_.inflate(R.layout.single_rank_user, null);
					if (user != null) {
					View bg = convertView.findViewById(R.id.grank_bg);
					TextView number = (TextView) convertView.findViewById(R.id.granknumber);
					ImageView ava = (ImageView) convertView.findViewById(R.id.grankuserimg);
					TextView name = (TextView) convertView.findViewById(R.id.grankusername);
					TextView score = (TextView) convertView.findViewById(R.id.grankuserscore);
					TextView coin = (TextView) convertView.findViewById(R.id.grankcoin);
					TextView level = (TextView) convertView.findViewById(R.id.grankuserlevel);
					TextView winAndLose = (TextView) convertView.findViewById(R.id.grankuserwinlose);
					TextView tieAndQuit = (TextView) convertView.findViewById(R.id.grankusertiequit);
					ava.setImageBitmap(getAvatarImageAsync(user[4]));
					if (position == 0) {
						bg.setBackgroundResource(R.drawable.dialog_bar_blue);
						name.setText(getString(R.string.big_you));
						number.setText(getString(R.string.your_global_ranking) + ": " + user[1]);
					} else {
						bg.setBackgroundResource(R.drawable.dialog_bar_yellow);
						number.setText(getString(R.string.global_ranking) + ": " + user[1]);
						name.setText(user[3]);
					}
					// The score is shown with a leading "+", for example "Score: +120" when
					// user[6] is "120".
					score.setText(getString(R.string.score) + ": +" + user[6]);
					coin.setText(getString(R.string.coin) + ": " + user[7]);
					level.setText(getString(R.string.pop_level) + ": " + user[5]);
					winAndLose.setText(getString(R.string.win) + ":" + user[8] + " " + getString(R.string.lose) + ":" + user[9]);
					tieAndQuit.setText(getString(R.string.tie) + ":" + user[10] + " " + getString(R.string.quit) + ":" + user[11]);
					}
				  } else {
					convertView = null;
				  }
				return convertView;
			}
		}

	}

	/**
	 * Mails are kept in two collections. ids_ holds arrival order, which is also the list
	 * position. mails_ maps the id in field 0 to the mail. Field 6 is the read state, where "1"
	 * means unread and "2" means read, and field 7 is the body. All access locks on the adapter.
	 */
	protected class MailAdapter extends BaseAdapter {

		protected LayoutInflater inflater_;

		protected ArrayList<String> ids_;

		protected Hashtable<String, MailToClient> mails_;

		protected int mailOpeningPosition_;

		protected int unReadMailCount_;

		public MailAdapter(Activity context) {
			inflater_ = context.getLayoutInflater();
			ids_ = new ArrayList<String>();
			mails_ = new Hashtable<String, MailToClient>();
			mailOpeningPosition_ = -1;
			unReadMailCount_ = 0;
		}

		public int getMailOpeningPosition() {
			synchronized (this) {
				return mailOpeningPosition_;
			}
		}

		public void setMailOpeningPosition(int pos) {
			synchronized (this) {
				mailOpeningPosition_ = pos;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			synchronized (this) {
				return ids_ == null ? 0 : ids_.size();
			}
		}

		public Object getItem(int position) {
			synchronized (this) {
				MailToClient mail = null;
				try {
					mail = mails_.get(ids_.get(position));
				} catch (Exception e) {
				}
				return mail;
			}
		}

		public MailToClient getMail(int position) {
			return (MailToClient) getItem(position);
		}

		/**
		 * Duplicate heads with an id already in mails_ are ignored. An unread head ("1" in field
		 * 6) switches the bar mail button to its unread image. Nothing here switches it back.
		 */
		public void addMailHead(String[] s) {
			synchronized (this) {
				MailToClient mail = mails_.get(s[0]);
				if (mail == null) {
					mail = new MailToClient(s);
					mails_.put(mail.getField(0), mail);
					ids_.add(mail.getField(0));
					if (mail.getField(6).equals("1")) {
						barMailBtn_.setBackgroundResource(R.drawable.bar_mail_unread_btn);
					}
				}
				notifyDataSetChanged();
			}
		}

		/**
		 * The body arrives separately from the head, and s[1] is stored in field 7. Content for an
		 * id that is not present is dropped.
		 */
		public void setMailContent(String[] s) {
			synchronized (this) {
				MailToClient mail = mails_.get(s[0]);
				if (mail != null) {
					mail.setField(7, s[1]);
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * After a removal, positions after the removed one shift down. The open position is
		 * therefore reset to -1 rather than left pointing at another mail.
		 */
		public void removeMail(int position) {
			synchronized (this) {
				try {
					String id = ids_.get(position);
					mails_.remove(id);
					ids_.remove(position);
					setMailOpeningPosition(-1);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void removeAllMail() {
			synchronized (this) {
				try {
					mails_.clear();
					ids_.clear();
					setMailOpeningPosition(-1);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Unlike removeAllMail(), this leaves mailOpeningPosition_ unchanged.
		 */
		public void clear() {
			synchronized (this) {
				mails_.clear();
				ids_.clear();
				notifyDataSetChanged();
			}
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Listeners are attached even when mail is null. The mail is read back from the view tag
		 * at click time, not captured from this call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				convertView = inflater_.inflate(R.layout.single_mail, null);
				MailToClient mail = getMail(position);
				ImageView readIV = (ImageView) convertView.findViewById(R.id.mail_read);
				TextView titleTV = (TextView) convertView.findViewById(R.id.mail_title);
				TextView fromTV = (TextView) convertView.findViewById(R.id.mail_from);
				TextView dateTV = (TextView) convertView.findViewById(R.id.mail_date);
				TextView contentTV = (TextView) convertView.findViewById(R.id.mail_content);
				View mailDetailView = convertView.findViewById(R.id.mail_detail);

				Button replyBtn = (Button) convertView.findViewById(R.id.mail_reply);
				Button friendBtn = (Button) convertView.findViewById(R.id.mail_add_friend);
				Button deleteBtn = (Button) convertView.findViewById(R.id.mail_delete);

				replyBtn.setTag(mail);
				replyBtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						MailToClient mail = (MailToClient) v.getTag();
						// Mails from "system" cannot be replied to. A reply is addressed using
						// fields 1-3 and has "Re: " added in front of the title.
						if (!mail.getField(1).equals("system")) {
						createMail(mail.getField(1), mail.getField(2), mail.getField(3), getString(R.string.re) + ": " + mail.getField(4), "");
						} else {
							toastS("{close}" + getString(R.string.cannot_mail_to_system));
						}
					}
				});

				friendBtn.setTag(mail);
				friendBtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						MailToClient mail = (MailToClient) v.getTag();
						// Adding yourself and adding "system" are both refused with the same
						// message.
						if (mail.getField(1).equals(manager_.getMyProfile().getField(OnlineUserData.UID))) {
							toastS("{close}" + getString(R.string.friend_add_not_self));
						} else {
							if(mail.getField(1).equals("system")){
								toastS("{close}" + getString(R.string.friend_add_not_self));
							}else{
								manager_.addFriend(mail.getField(1));
								showProgressDialog(getString(R.string.add_friend), getString(R.string.adding_friend));
							}
						}
					}
				});

				deleteBtn.setTag(mail);
				deleteBtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						final MailToClient mail = (MailToClient) v.getTag();
						final Dialog dlg = StyledConfirmDialog.create(getString(R.string.remove_mail), getString(R.string.remove_mail_confirm), BaseApp.this);
						StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removal is only requested from the manager here. The row stays
								// in the list until removeMail() or removeAllMail() is called.
								showProgressDialog(getString(R.string.remove_mail), getString(R.string.removing_mail));
								manager_.removeMail(mail.getField(0));
								dlg.dismiss();
							}
						});
						StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
						dlg.show();
					}
				});

				if (mail != null) {
					if (mail.getField(6).equals("2")) {
						readIV.setImageResource(R.drawable.mail_read);
						convertView.findViewById(R.id.mail_bg).setBackgroundResource(R.drawable.dialog_bar_grey);
					} else if (mail.getField(6).equals("1")) {
						readIV.setImageResource(R.drawable.mail_unread);
						convertView.findViewById(R.id.mail_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
					}

					titleTV.setText(mail.getField(4));
					fromTV.setText(getString(R.string.from) + ": " + mail.getField(2));
					dateTV.setText(mail.getField(5));
					// While field 7 is null the body has not arrived yet, so a loading placeholder
					// is shown.
					if (mail.getField(7) != null) {
						contentTV.setText(getSysImageString(mail.getField(7)));
					} else {
						contentTV.setText(getSysImageString("{clock}" + getString(R.string.loading)));
					}

					// Only the row at the opening position shows its detail section. -1 means
					// every row is collapsed.
					if (position == mailAdapter_.getMailOpeningPosition()) {
						mailDetailView.setVisibility(View.VISIBLE);
					} else {
						mailDetailView.setVisibility(View.GONE);
					}
				}
				parent.invalidate();
				return convertView;
			}
		}

	};

	/**
	 * Counts down from 20. Each run sends the value and then decrements it, so the messages carry
	 * 20, 19, ... 1. After that the task stays silent but keeps being scheduled.
	 */
	public class PokeTimerUpdateTask extends TimerTask {
		private int n = 20;

		public void run() {
			if (n > 0) {
				notifyHandler(39232, new String[] { n-- + "" });
			}
		}
	}

	/**
	 * Order matters here. The console message is posted first, then the poke dialog is hidden, and
	 * only then is the room left.
	 */
	public class PokeQuitTask extends TimerTask {
		public void run() {
			notifyHandler(4416, new String[] { "console", getString(R.string.poke_done_lose_game) });
			hidePokeDialog();
			leaveGameRoomConfirmed();
		}
	}

	protected class OnlineUserListAdapter extends BaseAdapter {

		private LayoutInflater inflater_;

		private Hashtable<String, OnlineUserData> users_;

		private ArrayList<String> ids_;

		private ArrayList<Boolean> updatedFlags_;

		public OnlineUserListAdapter(BaseApp context) {
			inflater_ = context.getLayoutInflater();
			users_ = new Hashtable<String, OnlineUserData>();
			ids_ = new ArrayList<String>();
			updatedFlags_ = new ArrayList<Boolean>();
		}

		@Override
		public int getCount() {
			synchronized (this) {
				return ids_.size();
			}
		}

		@Override
		public Object getItem(int position) {
			synchronized (this) {
				try {
					return users_.get(ids_.get(position));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		public OnlineUserData get(int position) {
			return (OnlineUserData) getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call replaces the stored OnlineUserData for that UID. A new UID is added with flag
		 * false. A known UID keeps its list position and has its flag set to true, so the next
		 * clean() keeps it online.
		 */
		public void update(String[] s) {
			synchronized (this) {
				OnlineUserData user = new OnlineUserData(s);
				String id = user.getField(FriendData.UID);
				users_.put(id, user);
				if (!ids_.contains(id)) {
					ids_.add(id);
					updatedFlags_.add(false);
				} else {
					int pos = ids_.indexOf(id);
					updatedFlags_.set(pos, true);
				}
			}
			notifyDataSetChanged();
		}

		public void remove(String uid) {
			synchronized (this) {
				// ids_ and updatedFlags_ have to be changed at the same index, so both use pos.
				// For a uid that is not in the list, indexOf gives -1 and remove(-1) throws.
				int pos = ids_.indexOf(uid);
				updatedFlags_.remove(pos);
				ids_.remove(pos);
				users_.remove(uid);
			}
			notifyDataSetChanged();
		}

		public void clear() {
			synchronized (this) {
				users_.clear();
				updatedFlags_.clear();
				ids_.clear();
			}
			notifyDataSetChanged();
		}

		// Marks users not refreshed since the last clean as offline and resets the flags.
		public void clean() {
			synchronized (this) {
				int size = ids_.size();
				for (int i = 0; i < size; i++) {
					Boolean flag = updatedFlags_.get(i);
					// updatedFlags_ runs parallel to ids_. A null entry stops the pass at that
					// point, so users after it keep their flags unchanged.
					if (flag == null) {
						return;
					}
					if (!flag) {
						// A blank GID is how getView() recognises an offline user.
						this.get(i).setField(OnlineUserData.GID, "");
						this.get(i).setField(OnlineUserData.GAME, getString(R.string.offline));
					} else {
						updatedFlags_.set(i, false);
					}
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				// Returns the incoming convertView, which may be null, when the position no longer
				// has a user.
				OnlineUserData user = (OnlineUserData) getItem(position);
				if (user != null) {
					convertView = inflater_.inflate(R.layout.single_user, null);
					View bg = convertView.findViewById(R.id.guser_bg);
					ImageView ava = (ImageView) convertView.findViewById(R.id.guserimg);
					TextView name = (TextView) convertView.findViewById(R.id.gusername);
					TextView game = (TextView) convertView.findViewById(R.id.gusergame);
					TextView pop = (TextView) convertView.findViewById(R.id.guserpop);
					TextView coin = (TextView) convertView.findViewById(R.id.gusercoin);
					ImageView state = (ImageView) convertView.findViewById(R.id.guserstate);
					ava.setImageBitmap(getAvatarImageAsync(user.getField(OnlineUserData.AVATAR)));
					game.setText(" | " + user.getField(OnlineUserData.GAME));
					name.setText(user.getField(OnlineUserData.DISPLAY));
					pop.setText(getString(R.string.pop_level) + ": " + user.getField(OnlineUserData.POP_LEVEL));
					coin.setText(getString(R.string.coin) + ": " + user.getField(OnlineUserData.CASH));
					String gid = user.getField(OnlineUserData.GID);
					state.setImageResource(getGameIconByGid(gid));

					// Users with an empty GID are drawn grey. All others get the background for
					// their POWER field.
					if (gid.equals("")) {
						bg.setBackgroundResource(R.drawable.dialog_bar_grey);
					} else {
						bg.setBackgroundResource(getUserBgByPower(user.getField(OnlineUserData.POWER)));
					}
				}
				return convertView;
			}
		}
	}

}
