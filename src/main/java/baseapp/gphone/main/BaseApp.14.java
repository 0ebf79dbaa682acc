package baseapp.gphone.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import baseapp.gphone.chat.ChatDataToClient;
import baseapp.gphone.chat.ChatList;
import baseapp.gphone.chat.ChatRoom;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.OnlineUserData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

public class BaseApp extends Activity implements MobclixAdViewListener
{
    private Html.ImageGetter emoChatImageGetter_;
    private Html.ImageGetter emoEditImageGetter_;
    private Html.ImageGetter sysImageGetter_;

    protected static Activity baseApp_;

    protected ProgressBar downloadUpdateProgressBar_;
    protected TextView downloadUpdateProgressTV_;

    protected Manager manager_;

    protected Hashtable<String, Bitmap> icons_;

    protected int stage_;

    protected Button tabChatBtn_;

    private void initializeImageGetter()
    {
        emoChatImageGetter_ = new Html.ImageGetter()
        {
            @Override
            public Drawable getDrawable(String source)
            {
                Resources res = getResources();
                Drawable d = null;
                try
                {
                    d = res.getDrawable(R.drawable.class.getField(source).getInt(null));
                    if (is750() || isLarge750())
                        d.setBounds(0, 0, 45, 45);
                    else
                        d.setBounds(0, 0, 30, 30);
                }
                catch (Exception e)
                {
                    d = null;
                }
                return d;
            }
        };
        emoEditImageGetter_ = new Html.ImageGetter()
        {
            @Override
            public Drawable getDrawable(String source)
            {
                Resources res = getResources();
                Drawable d = null;
                try
                {
                    d = res.getDrawable(R.drawable.class.getField(source).getInt(null));
                    if (is750() || isLarge750())
                        d.setBounds(0, 0, 45, 45);
                    else
                        d.setBounds(0, 0, 30, 30);
                }
                catch (Exception e)
                {
                    d = null;
                }
                return d;
            }
        };
        sysImageGetter_ = new Html.ImageGetter()
        {
            @Override
            public Drawable getDrawable(String source)
            {
                Resources res = getResources();
                Drawable d = null;
                try
                {
                    d = res.getDrawable(R.drawable.class.getField(source).getInt(null));
                    if (is750() || isLarge750())
                        d.setBounds(0, 0, 30, 30);
                    else
                        d.setBounds(0, 0, 20, 20);
                }
                catch (Exception e)
                {
                    d = null;
                }

                return d;
            }
        };
    }

    public static String getResString(int id)
    {
        return baseApp_.getString(id);
    }

    protected String getLanguageCode()
    {
        return getString(R.string.language_code);
    }

    private class DownloadUpdateFileTask extends AsyncTask<String, Integer, String>
    {
        private InputStream input_;
        private OutputStream output_;
        private URLConnection connection_;
        private boolean isDownloaded_;
        private String fileName_;

        protected void onPreExecute()
        {
            showDownloadUpdateDialog();
            downloadUpdateProgressBar_.setProgress(0);
            downloadUpdateProgressTV_.setText(getString(R.string.connecting));
        }

        protected String doInBackground(String... str)
        {
            isDownloaded_ = false;
            try
            {
                URL url = new URL("http://downloads.example/app/bin/" + getString(R.string.app_file_name)+".apk");

                connection_ = url.openConnection();
                connection_.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lenghtOfFile = connection_.getContentLength();

                // download the file
                input_ = new BufferedInputStream(url.openStream());
                fileName_ = getString(R.string.app_file_name)+".apk";
                output_ = new FileOutputStream("/sdcard/" + fileName_);

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                while ((count = input_.read(data)) != -1)
                {
                    total += count;
                    output_.write(data, 0, count);
                    // publishing the progress....
                    publishProgress((int)(total*100/lenghtOfFile));
                }

                output_.flush();
                output_.close();
                input_.close();
                isDownloaded_ = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (!isCancelled())
                publishProgress(-1);

            return null;
        }

        protected void onCancelled()
        {
            downloadUpdateProgressTV_.setText(getString(R.string.canceling));
            try
            {
                output_.close();
                input_.close();
            }
            catch (Exception e)
            {
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (isDownloaded_)
            {
                hideDownloadUpdateDialog();

                File apkFile = new File("/sdcard/" + fileName_);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
                startActivity(intent);
            }
        }

        protected void onProgressUpdate(Integer... progress)
        {
            if (progress[0]==-1)
                downloadUpdateProgressTV_.setText(getString(R.string.canceling_due_to_error));
            else
            {
                downloadUpdateProgressBar_.setProgress(progress[0]);
                downloadUpdateProgressTV_.setText(getString(R.string.downloading) + "(" + progress[0] + "%)");
            }
        }
    }

    private class AfkTimerThread extends Thread
    {
        private boolean isRunning_;
        private int count_;

        public void terminate()
        {
            isRunning_ = false;
        }

        public void run()
        {
            isRunning_ = true;
            count_ = 0;
            while (isRunning_)
            {
                try
                {
                    sleep(30000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                synchronized(this)
                {
                    if (count_>=30)
                    {
                        // show the away notice, then sign out
                        notifyHandler(4522, new String[] {getString(R.string.afk_sign_out)});
                        notifyHandler(768, null);
                    }
                    else
                        count_++;
                }
            }
        }

        public void reset()
        {
            synchronized(this)
            {
                count_=0;
            }
        }
    }

    protected class AvaGalleryAdapter extends BaseAdapter
    {
        protected Context mContext;

        public AvaGalleryAdapter(BaseApp context)
        {
            mContext = context;
        }

        public int getCount()
        {
            return 101;
        }

        public Object getItem(int position)
        {
            return(getAvatarImageAsync(position+""));
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView i;

            if(convertView == null)
            {
                i = new ImageView(mContext);
                i.setImageBitmap((Bitmap)getItem(position));
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                i.setLayoutParams(new Gallery.LayoutParams(110, 60));
            }
            else
                i = (ImageView) convertView;

            return i;
        }
    }

    protected class BlackListAdapter extends BaseAdapter
    {
        private Hashtable<String, OnlineUserData> users_;
        private ArrayList<String> ids_;
        private ArrayList<Boolean> updatedFlags_;

        private LayoutInflater inflater_;

        public BlackListAdapter(BaseApp context)
        {
            inflater_ = context.getLayoutInflater();
            users_ = new Hashtable<String, OnlineUserData>();
            ids_ = new ArrayList<String>();
            updatedFlags_ = new ArrayList<Boolean>();
        }

        public int getCount()
        {
            synchronized(this)
            {
                return ids_.size();
            }
        }

        public Object getItem(int position)
        {
            synchronized(this)
            {
                Object o = null;
                try
                {
                    o =  users_.get(ids_.get(position));
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }
                return o;
            }
        }

        public OnlineUserData get(int position)
        {
            return (OnlineUserData) getItem(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public void update(String[] s)
        {
            synchronized(this)
            {
                OnlineUserData user = new OnlineUserData(s);
                String id = user.getField(FriendData.UID);
                users_.put(id, user);

                if (!ids_.contains(id))
                {
                    ids_.add(id);
                    updatedFlags_.add(false);
                }
                else
                {
                    int pos = ids_.indexOf(id);
                    updatedFlags_.set(pos, true);
                }
            }

            notifyDataSetChanged();
        }

        public void remove(String uid)
        {
            synchronized(this)
            {
                int pos =ids_.indexOf(uid);
                updatedFlags_.remove(pos);
                ids_.remove(pos);
                users_.remove(uid);
            }
            notifyDataSetChanged();
        }

        public void clear()
        {
            synchronized (this)
            {
                users_.clear();
                updatedFlags_.clear();
                ids_.clear();
            }

            notifyDataSetChanged();
        }

        public void clean()
        {
            synchronized (this)
            {
                Boolean flag;
                int size = ids_.size();
                for (int i = 0; i<size; i++)
                {
                    flag = updatedFlags_.get(i);
                    if (flag==null)
                        return;
                    if (!flag)
                    {
                        get(i).setField(OnlineUserData.GID, "");
                        get(i).setField(OnlineUserData.GAME, getString(R.string.offline));
                    }
                    else
                        updatedFlags_.set(i,false);
                }
            }
            notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            synchronized(this)
            {
                OnlineUserData user = (OnlineUserData) getItem(position);
    
                if (user!=null)
                {
                    convertView = inflater_.inflate(R.layout.single_user, null);
    
                    View bg = convertView.findViewById(R.id.guser_bg);
    
                    ImageView ava = (ImageView)convertView.findViewById(R.id.guserimg);
                    TextView name = (TextView)convertView.findViewById(R.id.gusername);
                    TextView game = (TextView)convertView.findViewById(R.id.gusergame);
                    TextView pop  = (TextView)convertView.findViewById(R.id.guserpop);
                    TextView coin = (TextView)convertView.findViewById(R.id.gusercoin);
                    ImageView state = (ImageView)convertView.findViewById(R.id.guserstate);
    
                    ava.setImageBitmap(getAvatarImageAsync(user.getField(OnlineUserData.AVATAR)));
    
                    game.setText(" | "+user.getField(OnlineUserData.GAME));
    
                    name.setText(user.getField(OnlineUserData.DISPLAY));
                    pop.setText(getString(R.string.pop_level)+":"+ user.getField(OnlineUserData.POP_LEVEL));
                    coin.setText(getString(R.string.coin)+":"+user.getField(OnlineUserData.CASH));
    
                    String gid = user.getField(OnlineUserData.GID);
                    state.setImageResource(getGameIconByGid(gid));
    
                    if (gid.equals(""))
                        bg.setBackgroundResource(R.drawable.dialog_bar_grey);
                    else
                        bg.setBackgroundResource(getUserBgByPower(user.getField(OnlineUserData.POWER)));
                }
                return convertView;
            }
        }
    }

    protected class ChatRoomChatListAdapter extends BaseAdapter
    {
        protected LayoutInflater inflater_;
        protected ChatList chats_;

        public ChatRoomChatListAdapter(BaseApp context)
        {
            inflater_ = LayoutInflater.from(context);
            icons_ = new Hashtable<String, Bitmap>();
            chats_ = new ChatList();
        }

        public void addChat(String[] chatParam)
        {
            synchronized(this)
            {
                chats_.addChat(new ChatDataToClient(chatParam));
                // mark the chat tab as unread when the chat stage is not showing
                if (stage_!=25 && manager_.chatRoom()!=null)
                {
                    tabChatBtn_.setBackgroundResource(R.drawable.tab_chat_unread_btn);
                }
                notifyDataSetChanged();
            }
        }

        public void clear()
        {
            synchronized (this)
            {
                chats_.clear();
                notifyDataSetChanged();
            }
        }

        public int getCount()
        {
            synchronized(this)
            {
                return chats_.getSize();
            }
        }

        public Object getItem(int position)
        {
            position  = chats_.getSize()-1-position;
            synchronized(this)
            {
                OnlineUserData user;
                if (!chats_.get(position).getField(0).equals("console") && !chats_.get(position).getField(0).equals("system"))
                {
                    user = new OnlineUserData();
                    user.setField(OnlineUserData.AVATAR, chats_.get(position).getField(3));
                    user.setField(OnlineUserData.DISPLAY, chats_.get(position).getField(2));
                    user.setField(OnlineUserData.UID, chats_.get(position).getField(0));
                }
                else
                    user = null;
                return user;
            }
        }

        public long getItemId(int position)
        {
            synchronized(this)
            {
                return position;
            }
        }

        public View getView(int pos, View convertView, ViewGroup parent)
        {
            synchronized(this)
            {
                pos = chats_.getSize()-pos-1;
                View view;
    
                if (chats_.get(pos).getField(0).equals("console"))
                {
                    view = inflater_.inflate(R.layout.single_console_chat, null);
                    view.findViewById(R.id.console_bg).setBackgroundResource(R.drawable.console_bar_blue);
                    TextView content = (TextView)view.findViewById(R.id.console_text);
                    content.setText(Html.fromHtml(chats_.get(pos).getField(1)));
                }
                else
                {
                    view = inflater_.inflate(R.layout.single_chat, null);
    
                    TextView content = (TextView)view.findViewById(R.id.chat_content);
                    View bg = view.findViewById(R.id.chat_bg);
    
                    ImageView avatar = (ImageView)view.findViewById(R.id.chat_ava);
                    TextView name = (TextView)view.findViewById(R.id.chat_name);
                    TextView game = (TextView)view.findViewById(R.id.chat_game);
                    TextView coin = (TextView)view.findViewById(R.id.chat_coin);
                    TextView pop  = (TextView)view.findViewById(R.id.chat_pop);
    
                    avatar.setImageBitmap(getAvatarImageAsync(chats_.get(pos).getField(3)));
    
                    name.setText(Html.fromHtml(chats_.get(pos).getField(2)));
    
                    game.setText(" | "+chats_.get(pos).getField(4));
                    coin.setText(chats_.get(pos).getField(6));
                    pop.setText(chats_.get(pos).getField(5));
    
                    bg.setBackgroundResource(getChatBgByPower(chats_.get(pos).getField(7)));
    
                    String str = chats_.get(pos).getField(1);
                    content.setText(getChatEmoString(chats_.get(pos).getField(7), str));
                }
    
                return view;
            }
        }
    }

    protected class ChatRoomListAdapter extends BaseAdapter
    {
        protected LayoutInflater inflater_;
        protected ArrayList<String> ids_;
        protected Hashtable<String, ChatRoom> rooms_;
        protected ArrayList<Boolean> updatedFlags_;

        public ChatRoomListAdapter(BaseApp view)
        {
            inflater_ = view.getLayoutInflater();
            ids_ = new ArrayList<String>();
            rooms_ = new Hashtable<String, ChatRoom>();
            updatedFlags_ = new ArrayList<Boolean>();
        }

        public int getCount()
        {
            synchronized(this)
            {
                return rooms_.size();
            }
        }

        public Object getItem(int position)
        {
            synchronized(this)
            {
                Object o = null;
                try
                {
                    o =  rooms_.get(ids_.get(position));
                }
                catch(Exception e)
                {

                }

                return o;
            }
        }

        public ChatRoom getRoom(int position)
        {
            return (ChatRoom)getItem(position);
        }

        public void addRoom(ChatRoom r)
        {
            synchronized(this)
            {
                rooms_.put(r.getId(), r);

                int index = ids_.indexOf(r.getId());
                if (index==-1)
                {
                    ids_.add(r.getId());
                    updatedFlags_.add(true);
                }
                else
                    updatedFlags_.set(index, true);
            }

            notifyDataSetChanged();
        }

        public void clean()
        {
            synchronized(this)
            {
                Boolean flag;
                int size = updatedFlags_.size();
                for (int i = 0; i<size; i++)
                {
                    flag = updatedFlags_.get(i);
                    if (flag==null)
                        return;
                    if (!flag)
                    {
                        rooms_.remove(ids_.get(i));
                        ids_.remove(i);
                        updatedFlags_.remove(i);
                        i--;
                        size--;
                    }
                    else
                        updatedFlags_.set(i, false);
                }
            }
            notifyDataSetChanged();
        }

        public void clear()
        {
            synchronized (this)
            {
                rooms_.clear();
                ids_.clear();
                updatedFlags_.clear();
            }
            notifyDataSetChanged();
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            synchronized(this)
            {
                ChatRoom room = getRoom(position);
                View view;
                view = inflater_.inflate(R.layout.single_chat_room, null);
    
                View bg = view.findViewById(R.id.chatroom_bg);
                TextView name = (TextView)view.findViewById(R.id.chatroom_name);
                TextView type = (TextView)view.findViewById(R.id.chatroom_type);
    
                TextView host = (TextView)view.findViewById(R.id.chatroom_host);
                ImageView lock = (ImageView)view.findViewById(R.id.chatroom_lockimg);
                ImageView join = (ImageView)view.findViewById(R.id.chatroom_joinroom);
                ImageView p1 = (ImageView)view.findViewById(R.id.chatroom_img);
    
                type.setText(room.getType());
                name.setText(room.getName());
    
    
                if (room.hasPW())
                 lock.setImageResource(R.drawable.lock);
                else
                 lock.setImageResource(R.drawable.blank);
    
                host.setText(room.getHost()+"["+room.getCurrentPlayerNumber()+"/"+room.getMaxPlayerNumber()+"]");
    
                if (manager_.chatRoom()!=null && room.getId().equals(manager_.chatRoom().getId()))
                {
                    p1.setImageResource(R.drawable.chat_room_icon);
                    bg.setBackgroundResource(R.drawable.dialog_bar_yellow);
                    join.setVisibility(View.INVISIBLE);
                }
                else
                {
                    p1.setImageResource(R.drawable.chat_room_icon);
                    bg.setBackgroundResource(R.drawable.dialog_bar_blue);
                    join.setVisibility(View.VISIBLE);
                }
                return view;
            }
        }
    }

    protected enum DISPLAYMODE
    {
        ABSOLUTE,
        RELATIVE
    }
}
