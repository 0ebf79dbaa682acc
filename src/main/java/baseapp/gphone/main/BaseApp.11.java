package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import baseapp.gphone.chat.ChatDataToServer;
import baseapp.gphone.game.AbstractGameView;
import baseapp.gphone.manager.Manager;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;
import java.io.File;
import java.io.InputStream;

public class BaseApp extends Activity implements MobclixAdViewListener {

	protected enum DISPLAYMODE {
		ABSOLUTE, RELATIVE;
	}

	protected Handler handler_;
	protected Manager manager_;

	protected View profileView_;
	protected ImageView profileTopAvatarIV_;
	protected TextView profileTopNameTV_;
	protected TextView profileTopPowerTV_;
	protected TextView profileTopPopTV_;
	protected TextView profileTopCoinTV_;
	protected TextView profileTopLastLoginTV_;
	protected TextView profileTopCreateTimeTV_;
	protected Button profileRefreshBtn_;
	protected Button gameStatsTopBtn_;
	protected Button profileFunctionTopBtn_;
	protected View profileGameStatsView_;
	protected ListView profileGameStatsListView_;

	protected View profileFunctionView_;
	protected ListView profileFunctionListView_;
	protected ProfileFunctionAdapter profileFunctionAdapter_;

	protected View gameRoomChatView_;

	protected AbstractGameView gameView_;

	protected View roomGameView_;

	protected View roomChatView_;
	protected ListView roomChatLV_;
	protected EditText roomChatET_;
	protected Button roomChatSendBtn_;
	protected Button roomChatEmoBtn_;

	protected View helpAboutView_;
	protected TextView mAboutTV;
	protected TextView mAbout2TV;
	protected Button mDonateBtn;

	protected View avatarPickerView_;

	protected ListView fileListView_;
	protected FileItemAdapter fileAdapter_;
	protected Dialog changeAvaDialog_ = null;
	protected File currentDirectory_ = new File("/");

	protected void initializeProfileView() {

		profileView_ = (View) findViewById(R.id.profileview);

		profileTopAvatarIV_ = (ImageView) findViewById(R.id.profile_top_avatar);
		profileTopAvatarIV_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is built lazily on the first avatar tap and reused on later taps.
				if (changeAvaDialog_ == null) {
					createChangeAvaDialog();
				}
				changeAvaDialog_.show();
			}
		});

		profileTopNameTV_ = (TextView) findViewById(R.id.profile_top_name);
		profileTopPowerTV_ = (TextView) findViewById(R.id.profile_top_power);
		profileTopPopTV_ = (TextView) findViewById(R.id.profile_top_pop);
		profileTopCoinTV_ = (TextView) findViewById(R.id.profile_top_coin);
		profileTopLastLoginTV_ = (TextView) findViewById(R.id.profile_top_last_login);
		profileTopCreateTimeTV_ = (TextView) findViewById(R.id.profile_top_create_time);

		profileRefreshBtn_ = (Button) findViewById(R.id.top_button_profile_refresh);
		profileRefreshBtn_.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showProgressDialog(getString(R.string.update_profile),
						getString(R.string.updating_profile));
				// The progress dialog is shown before the request, so the code that receives the
				// profile reply must be the one to close it.
				manager_.updateMyFullProfile();
			}
		});

		gameStatsTopBtn_ = (Button) findViewById(R.id.top_button_profile_stats);
		gameStatsTopBtn_.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// View index 8 shows the game stats panel and 9 the function panel; these numbers
				// must match what showView expects.
				showView(8);
			}
		});

		profileFunctionTopBtn_ = (Button) findViewById(R.id.top_button_profile_function);
		profileFunctionTopBtn_.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showView(9);
			}
		});

	}

	protected GameStatsAdapter gameStatsAdapter_;

	protected void initializeProfileGameStatsView() {
		profileGameStatsView_ = (View) findViewById(R.id.profile_bottom_stats_view);
		profileGameStatsListView_ = (ListView) findViewById(R.id.profile_bottom_stats);
		gameStatsAdapter_ = new GameStatsAdapter(this);
		profileGameStatsListView_.setAdapter(gameStatsAdapter_);
	}

	protected void initializeProfileFunctionView() {
		profileFunctionView_ = (View) findViewById(R.id.profile_bottom_function_view);
		profileFunctionListView_ = (ListView) findViewById(R.id.profile_bottom_function);
		profileFunctionAdapter_ = new ProfileFunctionAdapter(this);
		profileFunctionListView_.setAdapter(profileFunctionAdapter_);
	}

	protected void initializeGameRoomChatView() {
		gameRoomChatView_ = (View) findViewById(R.id.game_roomchat_view);
	}

	protected void initializeGameView() {
		// The game view receives the manager and handler here, so manager_ and handler_ must
		// already be set before this method runs.
		gameView_ = (AbstractGameView) findViewById(R.id.gameview);
		gameView_.setManager(manager_);
		gameView_.setHandler(handler_);
		roomGameView_ = (View) findViewById(R.id.groomgameview);
	}

	protected void initializeGameChatView() {
		roomChatView_ = (View) findViewById(R.id.groomchatview);
		roomChatET_ = (EditText) findViewById(R.id.groomchatinput);
		roomChatET_.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event with any action other than IME_ACTION_SEND is left to the default
				// handling; a hardware key event or the send action submits the text and consumes
				// the event.
				if (event == null && actionId != EditorInfo.IME_ACTION_SEND) {
					return false;
				} else {
					String s = roomChatET_.getText().toString();
					// Trims, then removes anything shaped like a tag, e.g. "  hi <b>x</b> "
					// becomes "hi x". Input that is empty after stripping sends nothing and leaves
					// the field as is.
					s = s.trim().replaceAll("\\<[^>]*>", "");
					if (!s.equals("")) {
						ChatDataToServer toChat = new ChatDataToServer();
						toChat.setField(0, s);
						manager_.SendInGameChat(toChat.getStrings());
						roomChatET_.setText("");
					}
				}
				return true;
			}
		});

		roomChatLV_ = (ListView) findViewById(R.id.groomchatlist);
		roomChatListAdapter_ = new RoomChatListAdapter(this);
		roomChatLV_.setAdapter(roomChatListAdapter_);

		roomChatSendBtn_ = (Button) findViewById(R.id.groomsendbutton);
		roomChatSendBtn_.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String s = roomChatET_.getText().toString();
				// Same stripping and empty check as the editor action, so both the keyboard and
				// the button send identical text.
				s = s.trim().replaceAll("\\<[^>]*>", "");
				if (!s.equals("")) {
					ChatDataToServer toChat = new ChatDataToServer();
					toChat.setField(0, s);
					manager_.SendInGameChat(toChat.getStrings());
					roomChatET_.setText("");
				}
			}
		});

		roomChatEmoBtn_ = (Button) findViewById(R.id.groomchatemo);
		roomChatEmoBtn_.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showEmoHelpDialog();
			}
		});
	}

	protected RoomChatListAdapter roomChatListAdapter_;

	/**
	 * Appends one incoming chat row to the room chat list; requires initializeGameChatView to have
	 * run first, since it creates roomChatListAdapter_.
	 */
	protected void addRoomChat(String[] s) {
		roomChatListAdapter_.addChat(s);
	}

	protected void initializeAboutView() {
		helpAboutView_ = (View) findViewById(R.id.aboutview);
		mAboutTV = (TextView) findViewById(R.id.abouttext);
		mAbout2TV = (TextView) findViewById(R.id.abouttext2);
		mDonateBtn = (Button) findViewById(R.id.donate);

		mDonateBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri
						.parse("http://gamestudio.example/donate.html"));
				startActivity(viewIntent);
			}
		});

		// Reads manager_.versionName(), so manager_ must be set before initializeUI runs.
		mAboutTV.setText(Html.fromHtml("<B><h1>" + getString(R.string.app_name) + " v."
				+ manager_.versionName() + "</h1></b><br/>" + "<b>"
				+ getString(R.string.game_blog) + ":</b><br/>"
				+ "http://www.gamestudio.example<br/><br/>" + "<b>"
				+ getString(R.string.game_help) + ":</b><br/>"
				+ "http://help.gamestudio.example/game-help<br/><br/>" + "<b>"
				+ getString(R.string.tech_support) + ":</b><br/>"
				+ "Email: support@gamestudio.example<br/><br/>" + "<b>"
				+ getString(R.string.facebook_group) + ":</b><br/>"
				+ "http://www.facebook.com/group.php?gid=000000000000<br/><br/>" + "<b>"
				+ getString(R.string.twitter) + ":</b><br/>"
				+ "http://twitter.com/examplegames<br/><br/>" + "<b>"
				+ getString(R.string.support_cloudroid_by_donate) + "</b><br/>"));
		mAbout2TV.setText(Html.fromHtml("<br>"
				+ getString(R.string.thank_for_choose_cloudroid) + "<br><BR>"
				+ getString(R.string.cloudroid) + "<br><BR>2011-06-02<br><BR>"));
	}

	protected void initializeUserAvatarView() {
		avatarPickerView_ = (View) findViewById(R.id.user_avatar_view);
		fileListView_ = (ListView) findViewById(R.id.pic_list_view);
		fileAdapter_ = new FileItemAdapter(this);
		fileListView_.setAdapter(fileAdapter_);
		fileListView_.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int selectionRowID = position;
				FileItemAdapter f = (FileItemAdapter) parent.getAdapter();
				String selectedFileString = ((FileItem) f.getItem(selectionRowID)).getText();
				// The "current dir" and "up one level" rows are recognised by their localized
				// label text, so these strings must not collide with a real file name.
				if (selectedFileString.equals(getString(R.string.current_dir))) {
					f.refresh();
				} else if (selectedFileString.equals(getString(R.string.up_one_level))) {
					f.upOneLevel();
				} else {
					File clickedFile = null;
					// RELATIVE rows hold names that are appended directly to the current
					// directory's absolute path with no separator added, so they must carry their
					// own separator; ABSOLUTE rows hold a full path. Any other mode leaves
					// clickedFile null and the click is ignored.
					switch (f.displayMode) {
					case RELATIVE:
						clickedFile = new File(getCurrentDicectory().getAbsolutePath()
								+ ((FileItem) f.getItem(selectionRowID)).getText());
						break;
					case ABSOLUTE:
						clickedFile = new File(((FileItem) f.getItem(selectionRowID)).getText());
						break;
					}
					if (clickedFile != null) {
						f.browseTo(clickedFile);
					}
				}
			}
		});

		fileListView_.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Thumbnails load only when scrolling stops, so fast flings do not start one task
				// per row passed.
				case OnScrollListener.SCROLL_STATE_IDLE:
					// load thumbnails for the visible rows once scrolling stops
					int first = fileListView_.getFirstVisiblePosition();
					int last = fileListView_.getLastVisiblePosition();
					for (int i = first; i <= last; i++) {
						FileItem fileItem = (FileItem) fileAdapter_.getItem(i);
						if (fileItem != null) {
							// Builds the path the same way as the RELATIVE click case, by plain
							// concatenation of directory and item text.
							File file = new File(getCurrentDicectory() + fileItem.getText());
							// The flag is set before the task starts, so each row requests its
							// icon at most once even if idle fires again before decoding ends.
							if (!fileItem.isIconUpdated() && file.isFile()) {
								fileItem.setIconUpdated(true);
								// The directory is captured now so the task keeps the directory
								// that was current when it was queued.
								new getImgTask(fileItem, getCurrentDicectory()).execute(file);
							}
						}
					}
					break;
				default:
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		// The list starts at the root; currentDirectory_ also starts as "/".
		fileAdapter_.browseToRoot();
	}

	/**
	 * Locks on the File object currently held, and setCurrentDicectory swaps that object, so two
	 * threads can hold different locks; the lock does not order a read against a concurrent swap.
	 */
	protected boolean isAtCurrentDirectory(File dir) {
		synchronized (currentDirectory_) {
			return dir.equals(currentDirectory_);
		}
	}

	public File getCurrentDicectory() {
		synchronized (currentDirectory_) {
			return currentDirectory_;
		}
	}

	protected void setCurrentDicectory(File dir) {
		synchronized (currentDirectory_) {
			currentDirectory_ = dir;
		}
	}

	/**
	 * Decodes one thumbnail off the UI thread and, back on the UI thread, sets it on the row and
	 * refreshes the list.
	 */
	protected class getImgTask extends AsyncTask<File, Object, Bitmap> {

		protected FileItem item;
		protected File dir;

		public getImgTask(FileItem i, File d) {
			item = i;
			dir = d;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			item.setIcon(result);
			fileAdapter_.notifyDataSetChanged();
		}

		@Override
		protected Bitmap doInBackground(File... params) {
			return getThumbnail(params[0]);
		}
	}

	/**
	 * Picks the decode sample size from the file size in bytes, then scales to 50x50 ignoring
	 * aspect ratio. Example: a 100000 byte file is decoded at inSampleSize 4, a quarter of each
	 * side, then stretched to 50x50.
	 */
	protected Bitmap getThumbnail(File f) {
		Bitmap bmp;
		Bitmap newBmp;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (f.length() < 20000) {
				options.inSampleSize = 1;
			} else if (f.length() < 80000) {
				options.inSampleSize = 2;
			} else if (f.length() < 160000) {
				options.inSampleSize = 4;
			} else if (f.length() < 300000) {
				options.inSampleSize = 8;
			} else if (f.length() < 800000) {
				options.inSampleSize = 16;
			} else {
				options.inSampleSize = 32;
			}
			// decodeFile returns null for data it cannot decode; the scaling call then throws and
			// the catch returns the blank image.
			bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			newBmp = Bitmap.createScaledBitmap(bmp, 50, 50, false);
			return newBmp;
		} catch (Exception e) {
			// On any failure the blank drawable is returned at its own size, not at 50x50.
			InputStream is = getResources().openRawResource(
					R.drawable.blank);
			bmp = BitmapFactory.decodeStream(is);
			newBmp = bmp;
			return newBmp;
		}

	}

	/**
	 * Same size-based sampling as getThumbnail, but crops the centred square before scaling to
	 * 60x60, so the aspect ratio is kept.
	 */
	protected Bitmap getSquareThumbnail(File f) {
		{
			Bitmap bmp;
			Bitmap newBmp;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (f.length() < 20000) {
					options.inSampleSize = 1;
				} else if (f.length() < 80000) {
					options.inSampleSize = 2;
				} else if (f.length() < 160000) {
					options.inSampleSize = 4;
				} else if (f.length() < 300000) {
					options.inSampleSize = 8;
				} else if (f.length() < 800000) {
					options.inSampleSize = 16;
				} else {
					options.inSampleSize = 32;
				}
				bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
				int width = bmp.getWidth();
				int height = bmp.getHeight();

				// crop the centre square before scaling
				if (width > height) {
					// Landscape: the offset centres the crop, e.g. 200x100 crops x from 50 to 150.
					// Portrait and square images use the other branch.
					newBmp = Bitmap.createBitmap(bmp, (width - height) / 2, 0, height, height);
					newBmp = Bitmap.createScaledBitmap(newBmp, 60, 60, false);
				} else {
					newBmp = Bitmap.createBitmap(bmp, 0, (height - width) / 2, width, width);
					newBmp = Bitmap.createScaledBitmap(newBmp, 60, 60, false);
				}
				return newBmp;
			} catch (Exception e) {
				// Failures return the blank drawable at its own size rather than 60x60.
				InputStream is = getResources().openRawResource(
						R.drawable.blank);
				bmp = BitmapFactory.decodeStream(is);
				newBmp = bmp;
				return newBmp;
			}
		}
	}

	/**
	 * Item click listeners are created before the views that use them. initializeGameView and
	 * initializeAboutView both depend on manager_, and addRoomChat works only after
	 * initializeGameChatView has run.
	 */
	protected void initializeUI() {
		initializePlayerOnItemClickListener();
		initializeFriendOnItemClickListener();
		initializeBlackListOnItemClickListener();

		initializeMainView();
		initializeGameMainView();
		initializeChatsView();
		initializeBuddyView();
		initializeGameRoomChatView();
		initializeFriendListView();
		initializeLoginView();
		initializeNewMailView();
		initializeTopBar();
		initializeGameRoomListView();
		initializeAboutView();
		initializeMailListView();
		initializeOnlinePlayersView();
		initializeBlackListView();
		initializeProfileView();
		initializeProfileGameStatsView();
		initializeProfileFunctionView();
		initializeChatRoomListView();
		initializeChatRoomView();
		initializeGameView();
		initializeGameChatView();
		initializeLeaderboardView();
		initializePrivateChatContentView();
		initializePrivateChatListView();
		initializeUserAvatarView();
		initializeAds();
		createGameResultDialog();
		createUserProfileDialog();
		createDownloadUpdateDialog();
		initializeImageGetter();
	}
}
