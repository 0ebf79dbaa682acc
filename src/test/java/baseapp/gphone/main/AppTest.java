package baseapp.gphone.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.RadioGroup;
import connect4.gphone.host.Screen;
import connect4.gphone.main.MainActivity;
import connect4.gphone.main.R;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.StandInServer;

/**
 * Runs MainActivity under Robolectric against the stand-in server, started fresh for each test on
 * the loopback, and drives it through its own views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;
	/**
	 * Static because launch is static; it collects every activity launched in a test until
	 * stopServer.
	 */
	private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// where the hosts file points the code's server names
		server = StandInServer.start(InetAddress.getByName("backend.example").getHostAddress());
	}

	/** Closes the test's activities, so that none of them goes on talking to the next test's server. */
	@After
	public void stopServer() {
		for (ActivityController<MainActivity> c : launched) {
			// onDestroy only says goodbye (256); stop the session too, or its reconnect thread would
			// bind to a user of the next test's server that got the same uid
			c.get().manager_.logout();
			// Destroyed in lifecycle order so that onDestroy runs.
			c.pause().stop().destroy();
		}
		// Cleared so that the next test does not destroy these activities again.
		launched.clear();
		if (server != null)
			server.stop();
	}

	protected static MainActivity launch() {
		return launch(true);
	}

	/** Starts MainActivity as the launcher does; waits for the version check to allow login. */
	protected static MainActivity launch(boolean verified) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		launched.add(controller);
		MainActivity app = controller.get();
		// Pass false when the version check refuses or fails; waiting would otherwise end in a 20
		// s timeout.
		if (verified)
			waitFor(() -> app.manager_.canConnectToServer());
		return app;
	}

	protected static String text(Dialog dialog, int id) {
		return ((android.widget.TextView)dialog.findViewById(id)).getText().toString();
	}

	protected static void waitFor(BooleanSupplier condition) {
		// Waits at most 20 s (20000 ms); running out of time fails the test.
		assertTrue("timed out", Screen.runUntil(condition, 20000));
	}

	protected static void idle() {
		// The condition never holds, so this always runs the looper for the full 300 ms.
		Screen.runUntil(() -> false, 300);
	}

	protected static Dialog dialog() {
		return Screen.dialog();
	}

	protected static void click(Activity app, int id) {
		// performClick returns false when the view has no click listener.
		assertTrue(app.findViewById(id).performClick());
		idle();
	}

	protected static void click(Dialog dialog, int id) {
		View v = dialog.findViewById(id);
		// performClick fires on hidden views too; this check rejects a click the user could not
		// make.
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

	/** Waits for a toast, shown since the test began, that contains the string. */
	protected static void toastShows(int id) {
		// Every toast since the test began is matched, so a toast shown earlier in the same test
		// satisfies a later call as well.
		toastContains(string(id));
	}

	protected static void toastContains(String text) {
		waitFor(() -> Screen.toasts().stream().anyMatch(t -> t.contains(text)));
	}

	/** Signs a new user up through the sign-up dialogs and waits for the lobby. */
	protected static void signUp(BaseApp app, String name, String email, String pw) {
		fillSignUp(app, name, email, pw, pw);
		waitFor(() -> app.stage_ == 12);
	}

	protected static void fillSignUp(BaseApp app, String name, String email, String pw, String pw2) {
		click(app, R.id.login_button_view);
		check(app.signupOptionDialog_, R.id.signup_rg, R.id.signup_rg_1);
		click(app.signupOptionDialog_, R.id.signup_next);
		Dialog d = app.createAccountDialog_;
		type(d, R.id.create_acc_disp, name);
		type(d, R.id.create_acc_email, email);
		type(d, R.id.create_acc_pw, pw);
		type(d, R.id.create_acc_pw2, pw2);
		// each user signs up on a fresh device: no one-account-per-device marker
		new File("/sdcard/Android/data/system.dat").delete();
		click(d, R.id.create_acc_next);
	}

	/** Launches a device for each user, then signs each up in turn (name@test.example, password "pw"). */
	protected static BaseApp[] users(String... names) {
		// Every device is launched, each waiting for its version check, before anyone signs up.
		BaseApp[] apps = new BaseApp[names.length];
		for (int i = 0; i < names.length; i++)
			apps[i] = launch();
		for (int i = 0; i < names.length; i++)
			signUp(apps[i], names[i], names[i] + "@test.example", "pw");
		return apps;
	}

	/** Logs out through the exit button and its confirm dialog. */
	protected static void logOut(BaseApp app) {
		click(app, R.id.bar_exit);
		click(dialog(), R.id.confirm_yes);
		waitFor(() -> app.stage_ == 1);
	}

	/** The row view the list shows at a position, scrolled to and laid out. */
	protected static View row(ListView list, int pos) {
		// Rows are recycled child views: the child index is pos minus the first visible position.
		// For example, with position 3 first visible, pos 5 is child 2.
		if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition())
			list.setSelection(pos);
		waitFor(() -> list.getChildCount() > pos - list.getFirstVisiblePosition()
				&& list.getChildAt(pos - list.getFirstVisiblePosition()).isShown());
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	protected static void tapRow(ListView list, int pos) {
		assertTrue(list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos)));
		idle();
	}

	/** The texts of each row of a list, as its adapter draws them. */
	protected static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder b = new StringBuilder();
			// A null convertView makes the adapter build a fresh row, not the one on screen.
			collectText(list.getAdapter().getView(i, null, list), b);
			out.add(b.toString());
		}
		return out;
	}

	private static void collectText(View v, StringBuilder b) {
		if (v instanceof TextView)
			b.append(((TextView)v).getText()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				collectText(((ViewGroup)v).getChildAt(i), b);
	}

	/** Waits for a row showing the text, then taps it. */
	protected static void tapRow(ListView list, String text) {
		waitFor(() -> rows(list).stream().anyMatch(r -> r.contains(text)));
		int pos = 0;
		while (!rows(list).get(pos).contains(text))
			pos++;
		// The position is passed as the id, not the adapter's item id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle();
	}

	/** More tab, online players, tap the player: the player dialog. */
	protected static void openPlayer(BaseApp app, String name) {
		click(app, R.id.tab_more);
		tapRow(app.onlineUserLV_, name);
		assertTrue(app.playerDialog_.isShowing());
	}
}
