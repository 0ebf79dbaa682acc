/*
 * Drives BaseApp through AppTest's helpers to check the options menu, the help view, the update
 * download and the reconnect after a lost socket. Menu picks go through the activity's Window as a
 * menu-key press would. Started links and installs are read back from the shadow activity's queue
 * of started intents. dialogOf finds the top dialog of one activity, because dialogs of other
 * activities may also be listed as shown.
 */
package baseapp.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import connect4.gphone.host.Screen;
import connect4.gphone.main.R;
import ding.commons.MsgDict;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J34-J37: the options menu, help/about, the update download and the reconnect. */
public class AppJobsTest extends AppTest {

	/** Opens the options menu as the menu key does and picks the item; false if the menu lacks it. */
	private static boolean menu(Activity app, int item) {
		Window w = app.getWindow();
		// openPanel with a menu-key event builds the options menu as a key press would;
		// performPanelIdentifierAction returns false when the menu has no item with that id.
		w.openPanel(Window.FEATURE_OPTIONS_PANEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		boolean picked = w.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
		// Closing the panel and then idling lets the picked item's posted work run before the
		// caller checks the stage.
		w.closePanel(Window.FEATURE_OPTIONS_PANEL);
		idle();
		return picked;
	}

	private static Uri startedLink(Activity app) {
		// Each call takes the next started intent off the shadow's queue, so calls made in a row
		// match the starts in order.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getData();
	}

	private static void closeAlert(Activity app, int text) {
		assertEquals(string(text), text(dialogOf(app), R.id.alert_content));
		click(dialogOf(app), R.id.alert_close);
	}

	@Test
	public void eachMenuItemOpensItsViewOrLink() {
		BaseApp app = launch();
		assertFalse(menu(app, 5)); // none on the login view
		signUp(app, "mia", "mia@test.example", "pw1");
		assertTrue(menu(app, 2));
		assertEquals(18, app.stage_);
		assertTrue(menu(app, 3));
		assertEquals(19, app.stage_);
		assertTrue(menu(app, 5));
		assertTrue(app.findViewById(R.id.aboutview).isShown());
		assertTrue(menu(app, 4));
		assertEquals("http://downloads.example/game-downloads/", startedLink(app).toString());
		assertTrue(menu(app, 6));
		assertEquals("http://donate.example/donate.html", startedLink(app).toString());
		// Outside any game room and chat room, items 1 and 19 answer with an alert instead of
		// switching views.
		assertTrue(menu(app, 1));
		closeAlert(app, R.string.game_room_not_in);
		assertTrue(menu(app, 19));
		closeAlert(app, R.string.chat_room_not_in);
		openChatRoom(app);
		waitFor(() -> app.stage_ == 25);
		// Once the app is in the chat room, item 19 leads back to it from the stage that item 3
		// opens.
		assertTrue(menu(app, 3));
		assertTrue(menu(app, 19));
		assertEquals(25, app.stage_);

		// Creating a room through the new-game dialog enters the game view, stage 3.
		click(app, R.id.top_button_new_game);
		type(dialogOf(app), R.id.droomname, "menu room");
		click(dialogOf(app), R.id.droombutton);
		waitFor(() -> app.stage_ == 3);
		assertFalse(menu(app, 2)); // the game view has its own menu
		assertTrue(menu(app, 18));
		toastShows(R.string.sound_off);
		assertFalse(app.manager_.hasSound());
		// Item 18 toggles sound, so the second pick turns it back on.
		assertTrue(menu(app, 18));
		assertTrue(app.manager_.hasSound());
		assertTrue(menu(app, 9));
		assertEquals(12, app.stage_);
		assertTrue(menu(app, 1));
		assertEquals(3, app.stage_);
		assertTrue(menu(app, 16));
		assertEquals(10, app.stage_);
	}

	@Test
	public void helpShowsTheVersionLinksAndDonate() {
		BaseApp app = launch();
		signUp(app, "noah", "noah@test.example", "pw2");
		click(app, R.id.bar_help);
		assertTrue(app.findViewById(R.id.aboutview).isShown());
		String about = ((TextView)app.findViewById(R.id.abouttext)).getText().toString();
		assertTrue(about, about.startsWith(string(R.string.app_name) + " v.1.0"));
		assertTrue(about, about.contains("http://help.gamestudio.example/game-help"));
		click(app, R.id.donate);
		assertEquals("http://gamestudio.example/donate.html", startedLink(app).toString());
	}

	/** The dialog this activity shows on top (an earlier test's activity, logged out, may ask the version too). */
	private static Dialog dialogOf(Activity app) {
		Dialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// Unwraps the dialog's context through its ContextWrapper bases until it reaches this
			// activity or a context that wraps nothing.
			while (c != app && c instanceof ContextWrapper)
				c = ((ContextWrapper)c).getBaseContext();
			if (c == app && d.isShowing())
				top = d;
		}
		// The last showing match in the list wins, and the result is null when no shown dialog
		// belongs to this activity.
		return top;
	}

	@Test
	public void anOfferedUpdateDownloadsAndStartsTheInstall() throws Exception {
		File apk = new File("/sdcard/" + string(R.string.app_file_name) + ".apk");
		// Deleted first so that the checked bytes come from this download.
		apk.delete();
		server.setUpdate("available");
		BaseApp app = launch();
		assertEquals(string(R.string.available_update_title), text(dialogOf(app), R.id.confirm_title));
		click(dialogOf(app), R.id.confirm_yes);
		// A one-slot array lets the lambda keep the intent it took off the queue, since a second
		// call to getNextStartedActivity would take the next intent.
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals(100, ((ProgressBar)app.downloadUpdateDialog_.findViewById(R.id.download_update_progress_bar)).getProgress());
		assertFalse(app.downloadUpdateDialog_.isShowing());
		byte[] got = Files.readAllBytes(apk.toPath());
		// The whole body must be written; its first 40 bytes are decoded as ISO-8859-1, one char
		// per byte, to compare the header.
		assertEquals(200 * 1024, got.length);
		assertTrue(new String(got, 0, 40, StandardCharsets.ISO_8859_1).startsWith("Connect4 stand-in update " + apk.getName()));
	}

	@Test
	public void aCancelledDownloadStartsNoInstall() throws Exception {
		server.setUpdate("required");
		// launch(false), because a required update keeps canConnectToServer false and launch would
		// time out waiting for it.
		BaseApp app = launch(false);
		waitFor(() -> dialogOf(app) != null);
		assertEquals(string(R.string.require_update_title), text(dialogOf(app), R.id.confirm_title));
		// Resolved now, so the cancel's interrupt cannot fall on the hosts-file lookup (a failed
		// lookup is cached for 10 s and would fail the next download).
		InetAddress.getByName("downloads.example");
		// Download, then Cancel before the looper runs again: the download's result comes after the cancel.
		assertTrue(dialogOf(app).findViewById(R.id.confirm_yes).performClick());
		assertTrue(app.downloadUpdateDialog_.isShowing());
		click(app.downloadUpdateDialog_, R.id.download_update_cancel);
		assertFalse(app.downloadUpdateDialog_.isShowing());
		// After the cancel, the progress text shows the canceling string, even though the dialog
		// is already hidden.
		waitFor(() -> string(R.string.canceling).equals(text(app.downloadUpdateDialog_, R.id.download_update_progress_text)));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Chat tab, then a tap on the first chat room. */
	private static void openChatRoom(BaseApp app) {
		click(app, R.id.tab_chat);
		ListView rooms = (ListView)app.findViewById(R.id.chatroomlist);
		// The room list fills from the server, so the tap waits until the list has a row.
		waitFor(() -> rooms.getAdapter().getCount() > 0);
		rooms.performItemClick(null, 0, 0);
	}

	private static boolean chatShows(BaseApp app, String text) {
		// Idles first so that received chat lines reach the views; Screen.texts then reads only
		// the shown texts of the window and of the dialog on top.
		idle();
		return Screen.texts(app).stream().anyMatch(t -> t.contains(text));
	}

	@Test
	public void aDroppedSocketReconnectsResendsTheLostRequestAndChatGoesOn() {
		BaseApp app = launch();
		signUp(app, "olga", "olga@test.example", "pw3");
		// Makes the server drop this user's connection when it receives the join request.
		server.dropOn("olga@test.example", MsgDict.C_JOIN_CHAT_ROOM);
		openChatRoom(app); // the join is lost with the socket
		toastShows(R.string.reconnected);
		waitFor(() -> app.stage_ == 25); // sent again on the new socket
		type(app, R.id.chatroom_chatinput, "still here");
		click(app, R.id.chatroom_sendbutton);
		waitFor(() -> chatShows(app, "still here"));
	}

	@Test
	public void fiveFailedReconnectsLogOut() {
		BaseApp app = launch();
		signUp(app, "paul", "paul@test.example", "pw4");
		server.stop();
		toastShows(R.string.failed_reconnect);
		// The fifth attempt's toast is the reconnecting text followed by the attempt count in
		// parentheses.
		assertTrue(Screen.toasts().contains(string(R.string.reconnecting) + "(5)"));
		// After the last failure the app returns to the login view and is no longer authenticated.
		waitFor(() -> app.stage_ == 1);
		assertFalse(app.manager_.getIsAuthenticated());
	}

	/**
	 * Sets the text of a view in the activity; AppTest's overload instead casts a view in a dialog
	 * to EditText.
	 */
	private static void type(Activity app, int id, String text) {
		((TextView)app.findViewById(id)).setText(text);
	}
}
