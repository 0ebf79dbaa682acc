package baseapp.gphone.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class BaseApp extends Activity implements MobclixAdViewListener {

    protected Hashtable<String, Bitmap>   icons_;
    protected Manager                     manager_;
    protected String                      avatarId_;


    // - TASKS
    // Saves a square thumbnail of the picked image as a PNG, uploads it, then refreshes the avatar views.
    protected class uploadImgTask extends AsyncTask<File, Object, Bitmap> {
        @Override
        protected void onPostExecute(Bitmap pic) {
            if (pic != null) {
                // Evicting the cached bitmap for avatarId_ makes the avatar views below reload the
                // new picture instead of showing the old one.
                icons_.remove(avatarId_);
                updateMyAvatarViewLocally();
                updateGamePlayersView();
                refreshAdapters();
                toastL("{check}" + getString(R.string.change_avatar_done));
            } else {
                toastS("{close}" + getString(R.string.server_busy_try_again));
            }
            // Runs on both outcomes, so the dialog closes whether the upload succeeded or not.
            hideProgressDialog();
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            // Runs before the try, so a missing or non-numeric UID throws out of doInBackground
            // rather than yielding the null result.
            int uid = Integer.parseInt(manager_.getMyProfile().getField(MyProfileData.UID));
            Bitmap pic = null;
            try {
                // The cache file name is the UID offset by 1000, e.g. UID 42 gives 1042.png.
                File f = new File(getCacheDir(), (uid + 1000)+".png");
                FileOutputStream out = new FileOutputStream(f);
                pic = getSquareThumbnail(params[0]);
                pic.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

                HttpClient mHttpClient = new DefaultHttpClient();
                httpPostFileUpload(mHttpClient, f.getAbsolutePath(), "http://upload.example/api/upload.php");

                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a failed upload, returns null so onPostExecute shows the
                // busy message instead of the success toast.
                pic = null;
            }
            
            return pic;
        }
    }

}
