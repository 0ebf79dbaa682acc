package baseapp.gphone.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import connect4.gphone.host.Screen;
import connect4.gphone.main.MainActivity;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

/**
 * Runs MainActivity under Robolectric against the stand-in server, started fresh for each test on
 * the loopback, and drives it through its own views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		// a fresh device: no one-account-per-device marker
		new File("/sdcard/Android/data/system.dat").delete();
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static MainActivity launch() {
		MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> app.manager_.canConnectToServer());
		return app;
	}

	protected static void waitFor(BooleanSupplier condition) {
		assertTrue("timed out", Screen.runUntil(condition, 10000));
	}

	protected static void idle() {
		Screen.runUntil(() -> false, 300);
	}

	protected static Dialog dialog() {
		return Screen.dialog();
	}

	protected static void click(Activity app, int id) {
		assertTrue(app.findViewById(id).performClick());
		idle();
	}

	protected static void click(Dialog dialog, int id) {
		View v = dialog.findViewById(id);
		assertTrue(v.isShown());
		assertTrue(v.performClick());
		idle();
	}

	protected static void type(Dialog dialog, int id, String text) {
		((EditText)dialog.findViewById(id)).setText(text);
	}

	protected static void check(Dialog dialog, int group, int button) {
		((RadioGroup)dialog.findViewById(group)).check(button);
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits for a toast that contains the string. */
	protected static void toastShows(int id) {
		waitFor(() -> Screen.toast().contains(string(id)));
	}
}
