package connect4.gphone.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import android.widget.Toast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part under Robolectric: keeps the main looper running and reads or pictures what the
 * screen shows.
 */
public class Screen {

	/** Runs the main looper until the condition holds or the time is up; true if it held. */
	public static boolean runUntil(BooleanSupplier condition, long millis) {
		// The deadline is checked only after the condition, so a condition that already holds
		// returns true even when millis is 0, and the looper is always idled at least once.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Runs every task queued on the main looper, so results that worker threads posted are
			// handled before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				// The pause lets background threads move on between idles; the deadline is
				// therefore met to within about 20 ms.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if the time were up.
				return false;
			}
		}
	}

	/** The dialog on top, if one is showing. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * The text of the latest toast, or "" when none has been shown.
	 */
	public static String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		return t == null ? "" : t.toString();
	}

	/** The texts of every toast shown so far, oldest first. */
	public static List<String> toasts() {
		List<String> out = new ArrayList<String>();
		// The text is read from the toast's shadow through its "text" field, so a toast that never
		// had text shows as "null".
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			out.add(String.valueOf((Object)ReflectionHelpers.getField(Shadow.extract(t), "text")));
		return out;
	}

	/** The texts of the shown views of the activity's window, then of the dialog on top. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		if (dialog() != null)
			collect(dialog().getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view is skipped together with all its children.
		if (!v.isShown())
			return;
		// Text views with empty text add nothing.
		if (v instanceof TextView && ((TextView)v).getText().length() > 0)
			out.add(((TextView)v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				collect(((ViewGroup)v).getChildAt(i), out);
	}

	/** Draws the activity's window, and the dialog on top, into a PNG file. */
	public static void picture(Activity activity, String file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// The decor view must already be laid out: a width or height of 0 makes createBitmap
		// throw.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.draw(canvas);
		// The dialog is drawn over the activity on the same canvas, from its top-left corner.
		if (dialog() != null)
			dialog().getWindow().getDecorView().draw(canvas);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
