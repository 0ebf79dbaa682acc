package baseapp.gphone.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.GameStatsData;
import baseapp.gphone.user.MyProfileData;
import com.mobclix.android.sdk.MobclixAdViewListener;

import connect4.gphone.game.GameRoom;
import connect4.gphone.main.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

public class BaseApp extends Activity implements MobclixAdViewListener {
	
	protected class GameRoomListAdapter extends BaseAdapter {
		protected LayoutInflater inflater_;
		protected ArrayList<String> ids_;
		protected Hashtable<String, GameRoom> rooms_;
		protected ArrayList<Boolean> updatedFlags_;
		
		public GameRoomListAdapter(BaseApp view) {
			inflater_ = view.getLayoutInflater();
			ids_ = new ArrayList<String>();
			rooms_ = new Hashtable<String, GameRoom>();
		    updatedFlags_ = new ArrayList<Boolean>();
		}
		
		public int getCount() {
			synchronized (this) {
				return rooms_.size();
			}
		}
		
		public Object getItem(int position) {
			synchronized (this) {
				try {
					return rooms_.get(ids_.get(position));
				} catch (Exception e) {
					return null;
				}
			}
		}
		
		public GameRoom getRoom(int position) {
			return (GameRoom) getItem(position);
		}
		
		public void addRoom(GameRoom r) {
			synchronized (this) {
				// ids_ and updatedFlags_ are parallel lists and stay the same length; rooms_ is
				// keyed by the same id, so a repeated room replaces the old entry instead of
				// adding a row.
				rooms_.put(r.getId(), r);
				int index = ids_.indexOf(r.getId());
				if (index == -1) {
					ids_.add(r.getId());
					updatedFlags_.add(true);
				} else {
					updatedFlags_.set(index, true);
				}
			}
			
			// Called outside the lock so that list observers do not run while this adapter is
			// held.
			notifyDataSetChanged();
		}
		
		public void clean() {
			synchronized (this) {
				// The mark-and-sweep pass: rooms re-added since the last clean() carry true and
				// are reset to false; rooms still false were not re-added and are dropped. A room
				// must be re-sent between two clean() calls to survive.
				for (int i = 0, length = updatedFlags_.size(); i < length; i++) {
					Boolean flag = updatedFlags_.get(i);
					// A null flag ends the whole pass early and skips notifyDataSetChanged().
					if (flag == null) {
						return;
					} else if (flag == false) {
						rooms_.remove(ids_.get(i));
						// Removing shifts later entries down, so length and i are stepped back to
						// look at the same index again. For flags [false, true], index 0 is
						// removed, then the former index 1 is checked at index 0.
						ids_.remove(i);
						updatedFlags_.remove(i);
						length--;
						i--;
					} else {
						updatedFlags_.set(i, false);
					}
				}
			}
			
			notifyDataSetChanged();             
		}
		
		public void clear() {
			synchronized (this) {
				rooms_.clear();
				ids_.clear();
				updatedFlags_.clear();
			}
			notifyDataSetChanged();
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				GameRoom room = getRoom(position);
				// A new row is inflated each time; convertView is not reused.
				View view = inflater_.inflate(R.layout.single_game_room, null);
				
				View bg = view.findViewById(R.id.groom_bg);
				TextView name = (TextView) view.findViewById(R.id.groomname);
				TextView type = (TextView) view.findViewById(R.id.groomtype);
				TextView host = (TextView) view.findViewById(R.id.groomhost);
				ImageView lock = (ImageView) view.findViewById(R.id.groomlockimg); 
				ImageView join = (ImageView) view.findViewById(R.id.groomjoinroom);
				ImageView p1 = (ImageView) view.findViewById(R.id.groomimg);
				
				type.setText(room.getType());
				name.setText(room.getName());
				
				if (room.hasPW()) {
					lock.setImageResource(R.drawable.lock);
				} else {
					lock.setImageResource(R.drawable.blank);
				}
				
				host.setText(room.getHost());
				
				// The player count arrives as text; a value that is not a number throws here. Zero
				// and one look the same; two or more greys the row and hides the join icon.
				int cap = Integer.parseInt(room.getCurrentPlayerNumber());
				if (cap == 0) {
					p1.setImageResource(R.drawable.room_one_player);
					bg.setBackgroundResource(R.drawable.dialog_bar_blue);
					join.setVisibility(View.VISIBLE);
				} else if (cap == 1) {
					p1.setImageResource(R.drawable.room_one_player);
					bg.setBackgroundResource(R.drawable.dialog_bar_blue);
					join.setVisibility(View.VISIBLE);
				} else if (cap >= 2) {
					p1.setImageResource(R.drawable.room_two_player);
					bg.setBackgroundResource(R.drawable.dialog_bar_grey);
					join.setVisibility(View.INVISIBLE);
				}
				
				return view;
			}
		}
	}
	
	protected Manager manager_;
	protected TextView friendListTitleTV_;
	
	protected class GameStatsAdapter extends BaseAdapter {
		protected LayoutInflater inflater_;
		protected ArrayList<String> gids_;
		protected Hashtable<String, GameStatsData> stats_;
		
		public GameStatsAdapter(BaseApp context) {
			inflater_ = LayoutInflater.from(context);
			gids_ = new ArrayList<String>();
			stats_ = new Hashtable<String, GameStatsData>();
		}
		
		public void update(GameStatsData i) {
			synchronized (stats_) {
				String gid = i.getField(GameStatsData.GID);
				stats_.put(gid, i);
				// Keeps the first position of a gid; a later update replaces the data but not its
				// place in the list.
				if (!gids_.contains(gid)) {
					gids_.add(gid);
				}
			}
			
			notifyDataSetChanged();
		}
		
		public void updateScore(String level, String scoreToNext, String totalScoreToNext) {
			synchronized (stats_) {
				// Only the entry with gid "5" is updated; if no stats for it are loaded yet, the
				// call changes nothing but still refreshes the list.
				String gid = "5";
				GameStatsData d = stats_.get(gid);
				if (d != null) {
					d.setField(GameStatsData.LEVEL, level);
					d.setField(GameStatsData.SCORE_TO_NEXT, scoreToNext);
					d.setField(GameStatsData.SCORE_TOTAL_NEXT, totalScoreToNext);
				}
			}
			
			notifyDataSetChanged();
		}
		
		public void clear() {
			synchronized (stats_) {
				stats_.clear();
				gids_.clear();
			}
			
			notifyDataSetChanged();
		}

		public int getCount() {
			synchronized (stats_) {
				return stats_.size();
			}
		}

		public Object getItem(int position) {
			synchronized (stats_) {
				try {
					String guid = gids_.get(position);
					return stats_.get(guid);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (stats_) {
				GameStatsData stats = (GameStatsData) getItem(position);
				View view = inflater_.inflate(R.layout.single_game_stats, null);
				TextView gameName, score, rank, oldRank, winAndLose, tieAndQuit, dcAndTotal;
				ImageView gameIcon, rankChangeIcon;
				
				gameName = (TextView) view.findViewById(R.id.stats_game_name);
				gameIcon = (ImageView) view.findViewById(R.id.stats_game_icon);
				score = (TextView) view.findViewById(R.id.stats_score);
				rank = (TextView) view.findViewById(R.id.stats_rank);
				oldRank = (TextView) view.findViewById(R.id.stats_old_rank);
				rankChangeIcon = (ImageView) view.findViewById(R.id.stats_rank_change_icon);
				winAndLose = (TextView) view.findViewById(R.id.stats_win_lose);
				tieAndQuit = (TextView) view.findViewById(R.id.stats_tie_quit);
				dcAndTotal = (TextView) view.findViewById(R.id.stats_dc_total);
				
				// An empty UID means no stats exist for this game, so only the name, icon and a
				// download hint are shown.
				if (stats.getField(GameStatsData.UID).equals("")) {
					gameName.setText(stats.getField(GameStatsData.GAME));
					String gid = stats.getField(GameStatsData.GID);
					gameIcon.setImageResource(getGameIconByGid(gid));
					((ImageView)view.findViewById(R.id.stats_score_icon)).setVisibility(View.GONE);
					((ImageView)view.findViewById(R.id.stats_rank_icon)).setVisibility(View.GONE);
					score.setText(getString(R.string.new_to_game_download));
					rank.setVisibility(View.GONE);
					winAndLose.setVisibility(View.GONE);
					tieAndQuit.setVisibility(View.GONE);
					dcAndTotal.setVisibility(View.GONE);
				} else {
					gameName.setText(stats.getField(GameStatsData.GAME));
					score.setText(getString(R.string.score_level)
							+ ": "
							+ stats.getField(GameStatsData.LEVEL)
							+ " (" 
							+ getString(R.string.next_level) 
							+ ": "
							+ stats.getField(GameStatsData.SCORE_TO_NEXT)
							+ "/"
							+ stats.getField(GameStatsData.SCORE_TOTAL_NEXT)
							+ ")");
					
					// Both ranks must parse as integers. A lower number is a better rank, so oldR
					// >= newR shows the good icon. Example: old 120, new 95 shows "(25)" with the
					// good icon.
					int newR = Integer.parseInt(stats.getField(GameStatsData.RANK));
					int oldR = Integer.parseInt(stats.getField(GameStatsData.LAST_RANK));
					rank.setText(getString(R.string.global_ranking) 
							+ ": " 
							+ newR + " (");
					oldRank.setText(Math.abs(oldR-newR) + ")");
					
					if (oldR >= newR) {
						rankChangeIcon.setImageResource(R.drawable.portal_server_status_good);
					} else {
						rankChangeIcon.setImageResource(R.drawable.portal_server_status_down);
					}
					
					winAndLose.setText(getString(R.string.win) 
							+ ": " 
							+ stats.getField(GameStatsData.WIN)
							+ " "
							+ getString(R.string.lose) 
							+ ": " 
							+ stats.getField(GameStatsData.LOSE) 
							+ " "
							+ getString(R.string.tie) 
							+ ": " 
							+ stats.getField(GameStatsData.TIE));
					
					tieAndQuit.setText(getString(R.string.quit) 
							+ ": " 
							+ stats.getField(GameStatsData.QUIT) 
							+ " "
							+ getString(R.string.dc) 
							+ ": " 
							+ stats.getField(GameStatsData.DC) 
							+ " "
							+ getString(R.string.total) 
							+ ": " 
							+ stats.getField(GameStatsData.COUNT));
					
					dcAndTotal.setText("");
					
					String gid = stats.getField(GameStatsData.GID);
					gameIcon.setImageResource(getGameIconByGid(gid));
				}
				
				// Both branches pick the same background, so the result is the same whatever the
				// UID.
				if (stats.getField(GameStatsData.UID).equals(manager_.getMyProfile().getField(MyProfileData.UID))) {
					view.findViewById(R.id.stats_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
				} else {
					view.findViewById(R.id.stats_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
				}
				
				return view;
			}
		}
	}
	
	protected class FriendListAdapter extends BaseAdapter {
		private LayoutInflater inflater_;
		private Hashtable<String, FriendData> users_;
		private LinkedList<String> ids_;
		private int online_;
		
		public FriendListAdapter(BaseApp view) {
			this.inflater_ = view.getLayoutInflater();
			users_ = new Hashtable<String, FriendData>();
			ids_ = new LinkedList<String>();
			online_ = 0;
		}

		public int getCount() {
			synchronized (this) {
				return ids_.size();
			}
		}

		public Object getItem(int position) {
			synchronized (this) {
				String id = null;
				Object o = null;
				try {
					id = ids_.get(position);
					o = users_.get(id);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					o = null;
				}
				return o;
			}
		}
		
		public FriendData get(int position) {
			return (FriendData) getItem(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void update(String[] s) {
			synchronized (this) {
				FriendData user = new FriendData(s);	
				String id = user.getField(FriendData.UID);
				FriendData previous = users_.get(id);
				// Online means a non-empty GID. The previous state is read before the entry is
				// replaced so the online counter changes only on a real transition.
				boolean wasOnline = previous != null && !previous.getField(FriendData.GID).equals("");
				users_.put(id, user);
				if (!ids_.contains(id)){
					if (!user.getField(FriendData.GID).equals("")) {
						++online_;
						// Online friends go to the front and offline ones to the back, so online
						// entries stay grouped at the top of the list.
						ids_.addFirst(id);
					} else {
						ids_.add(id);
					}
				} else {
					// Only a change of the online state alters the counter.
					if (!user.getField(FriendData.GID).equals("")) {
						if (!wasOnline) {
							++online_;
						}
						ids_.remove(id);
						ids_.addFirst(id);
					} else {
						if (wasOnline) {
							--online_;
						}
						ids_.remove(id);
						ids_.add(id);
					}
				}
			}
			
			notifyDataSetChanged();
		}
		
		public void remove(String uid) {
			try {
				synchronized (this) {
					// A uid that is not in the map makes get() return null; the resulting
					// exception is caught and printed and nothing is removed.
					if (!users_.get(uid).getField(FriendData.GID).equals("")) {
						--online_;
					}
					ids_.remove(uid);
					users_.remove(uid);
					// Refreshes the title while still holding the lock so the online and total
					// counts match.
					updateFriendListTitle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			notifyDataSetChanged();
		}
		
		public void clear() {
			synchronized (this) {
				online_ = 0;
				users_.clear();
				ids_.clear();
			}
			
			notifyDataSetChanged();
		}
		
		private void updateFriendListTitle() {
			friendListTitleTV_.setText(getString(R.string.online) + ": " + online_ + " | " + getString(R.string.total) + ": " + getCount());
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (this) {
				// The title is refreshed on every row draw so it follows the current counts.
				updateFriendListTitle();
				FriendData user = (FriendData) getItem(position);
				if (user != null) {
					convertView = inflater_.inflate(R.layout.single_user, null);
				
					View bg = convertView.findViewById(R.id.guser_bg);
					ImageView ava = (ImageView) convertView.findViewById(R.id.guserimg);
					TextView name = (TextView) convertView.findViewById(R.id.gusername);
					TextView game = (TextView) convertView.findViewById(R.id.gusergame);
					TextView pop = (TextView) convertView.findViewById(R.id.guserpop);
					TextView coin = (TextView) convertView.findViewById(R.id.gusercoin);
					ImageView state = (ImageView) convertView.findViewById(R.id.guserstate); 
					
					ava.setImageBitmap(getAvatarImageAsync(user.getField(FriendData.AVATAR)));
					
					game.setText(" | " + user.getField(FriendData.GAME));
					name.setText(user.getField(FriendData.DISPLAY));
					
					pop.setText(getString(R.string.pop_level) 
							+ ":" 
							+ user.getField(FriendData.POP_LEVEL));
					
					coin.setText(getString(R.string.coin) 
							+ ":" 
							+ user.getField(FriendData.CASH));
					
					String gid = user.getField(FriendData.GID);
					state.setImageResource(getGameIconByGid(gid));
					
					if (gid.equals("")) {
						bg.setBackgroundResource(R.drawable.dialog_bar_grey);
					} else {
						bg.setBackgroundResource(getUserBgByPower(user.getField(FriendData.POWER)));
					}
				}
				
				// When no user exists at this position, the incoming convertView is returned
				// unchanged, which may be null.
				return convertView;
			}
		}
	}

	//-----------------------------------------------------------------------
	// Related to file explorer
	//-----------------------------------------------------------------------
	protected enum DISPLAYMODE{ABSOLUTE, RELATIVE;}
	protected ListView fileListView_;
	protected File currentDirectory_ = new File("/");
	protected FileItemAdapter fileAdapter_;
	protected String avatarId_;
	protected File pendingAvatarFileDirectory_;
	
	/**
	 * This class encapsulate most of the methods needed to work with filesystem
	 * operations.
	 */
	public class FileItemAdapter extends BaseAdapter{
		protected final static int SUB_ACTIVITY_REQUEST_CODE = 1337;

		protected Context mContext;
		protected List<FileItem> fileItems = new ArrayList<FileItem>();
		protected final DISPLAYMODE displayMode = DISPLAYMODE.RELATIVE;

		public FileItemAdapter(Context context){
			mContext = context;		
		}
		
		protected void browseToRoot() {
			browseTo(new File("/"));
		}
		
		protected void refresh() {
			browseTo(currentDirectory_);
		}
		
		protected void upOneLevel() {
			if (getCurrentDicectory().getParent() != null)
				browseTo(getCurrentDicectory().getParentFile());
		}
		
		protected void browseTo(final File aDirectory){
			if (displayMode == DISPLAYMODE.RELATIVE)
				setTitle(aDirectory.getAbsolutePath() + " :: " + getString(R.string.only_pic_are_shown));
			if (aDirectory.isDirectory()){
				setCurrentDicectory(aDirectory);
				fill(aDirectory.listFiles());
			
				int startItem = fileListView_.getFirstVisiblePosition();
				// Thumbnails are queued for the visible rows plus 15 more; getItem() returns null
				// past the end, so the extra range is safe to walk.
				int endItem = fileListView_.getLastVisiblePosition() + 15;
				for (int i = startItem; i <= endItem; i++) {
					FileItem fileItem = (FileItem) fileAdapter_.getItem(i);
					if (fileItem != null) {
						// Item text holds the path relative to the current directory, including
						// its leading separator, so plain concatenation rebuilds the full path.
						File file = new File(getCurrentDicectory() + fileItem.getText());
						// The flag is set before the task starts so a second pass does not queue
						// the same file twice.
						if ((!fileItem.isIconUpdated()) && file.isFile()) {
								fileItem.setIconUpdated(true);
								new getImgTask(fileItem, getCurrentDicectory()).execute(file);
						} 
					}
				}
			}else{				
				// Picking something that is not a directory starts an avatar upload. The id is the
				// numeric UID plus 1000, e.g. UID 42 gives "1042"; a non-numeric UID throws.
				avatarId_ = Integer.parseInt(manager_.getMyProfile().getField(MyProfileData.UID)) 
						+ 1000 + "";
				showProgressDialog(getString(R.string.upload_image), getString(R.string.uploading_image));
				manager_.updateUserAvatar(avatarId_);
				// The chosen file is kept so it can be used once the avatar update reply arrives.
				pendingAvatarFileDirectory_ = aDirectory;
			}
		}
		
		protected void openFile(File aFile){
			Intent myIntent = new Intent();
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setAction(Intent.ACTION_VIEW);
			myIntent.setDataAndType(Uri.fromFile(aFile),"image/*");
			BaseApp.this.startActivity(myIntent);
		}

		protected void fill(File[] files){
			clear();
			// The first entry is always the current directory and, unless at the root, the second
			// is the parent; these fixed rows come before the file entries.
			this.addItem(new FileItem(getString(R.string.current_dir), getResources().getDrawable(R.drawable.local)));
			if (getCurrentDicectory().getParent() != null)
				this.addItem(new FileItem(getString(R.string.up_one_level), getResources().getDrawable(R.drawable.uponelevel)));
			if (files != null){
			for(File file :files){
				Drawable drawable = null;
				if(file.isDirectory()){
					drawable = getResources().getDrawable(R.drawable.folder);
				}else{
					String fileName = file.getName();
					boolean imageCheck = checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingImage));
					if (imageCheck) {
						drawable = getResources().getDrawable(R.drawable.image);
					}else{
						// Files whose names do not end with a listed image ending are left out of
						// the list.
						continue;
					}
				}
				switch (displayMode) {
				case ABSOLUTE:
					this.addItem(new FileItem(file.getPath(),drawable));
					break;
				case RELATIVE:
					int currentPathStringLenght = getCurrentDicectory().getAbsolutePath().length();
					// Cuts the current directory's path from the front, leaving the name with its
					// leading separator.
					this.addItem(new FileItem(file.getAbsolutePath().substring(currentPathStringLenght),drawable));
					break;
				}
			}
			// Sorting runs only when listFiles() returned an array; a null listing leaves just the
			// fixed rows.
			sort();
			}
			notifyDataSetChanged();
		}
		
		protected boolean checkEndsWithInStringArray(String checkItsEnd,
				String[] fileEndings) {
			for(String aEnd : fileEndings){
				if(checkItsEnd.endsWith(aEnd))
					return true;
			}
			return false;
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			FileItemView btv;
			if(convertView == null){
				btv = new FileItemView(mContext, (FileItem)getItem(position));
			}else{
				// A recycled row is updated in place instead of creating a new view.
				btv = (FileItemView) convertView;
				btv.setText(((FileItem)getItem(position)).getText());
				btv.setIcon(((FileItem)getItem(position)).getIcon());
			}
			return btv;
		}

		public void addItem(FileItem it) {
			synchronized (fileItems) {
				fileItems.add(it);
			}
		}

		public int getCount() {
			synchronized (fileItems) {
				return fileItems.size();
			}
		}

		public Object getItem(int position) {
			synchronized (fileItems) {
				// Positions past the end give null instead of throwing, which the thumbnail loop
				// relies on.
				if(position < fileItems.size())
					return fileItems.get(position);
				else
					return null;
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public void clear() {
			synchronized (fileItems) {
				fileItems.clear();
			}
		}
		
		/**
		 *  Drops the loaded thumbnails so that they are loaded again when needed.
		 */
		public void gc() {
			// Clearing the flag as well as the icon lets browseTo() queue the thumbnail again.
			synchronized (fileItems) {
				for (FileItem f: fileItems) {
					if (f != null) {
						f.setIconUpdated(false);
						f.clearIcon();
					}
				}
			}
		}
		
		public void sort() {
			synchronized(fileItems) {
				Collections.sort(fileItems);
			}
		}
	}
	
	protected class getImgTask extends
	AsyncTask<File, Object, Bitmap> {
		
		protected FileItem item;
		protected File dir;
		
		public getImgTask(FileItem i, File d) {
			item = i;
			dir = d;
		}
		
		/**
		 * Runs on the UI thread, so the adapter can be refreshed directly.
		 */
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
	 * Closes the result dialog and then leaves the room, in that order.
	 */
	public class GameRestartTask extends TimerTask {
		public void run() {
			hideGameResultDialog();
			leaveGameRoomConfirmed();
		}
	}
}
