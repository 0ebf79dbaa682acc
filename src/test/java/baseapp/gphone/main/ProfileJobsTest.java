/*
 * Checks the profile view, its function list and the leaderboard against the test server: refresh,
 * rankings by score and coin, name, password and referrer changes, built-in and uploaded avatars,
 * and pushed stat changes. function() opens the function list and taps a row by index, so each
 * test picks its dialog by position: 0 name, 1 avatar, 2 password, 3 referrer, 6 referrer
 * progress. Several tests log out after a change and read the login view's fields to see that the
 * value was kept in the local database.
 */
package baseapp.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import connect4.gphone.main.R;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Profile and rank jobs J29-J33: the profile view (8), its functions (9) and the leaderboard (15). */
public class ProfileJobsTest extends AppTest {

	/**
	 * TemporaryFolder gives the upload test a fresh directory that JUnit deletes after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String text(View v, int id) {
		return ((TextView)v.findViewById(id)).getText().toString();
	}

	private static void progressDone(BaseApp app) {
		waitFor(() -> app.progressDialog_ == null || !app.progressDialog_.isShowing());
	}

	/** Profile tab, functions, then a tap on the function row. */
	private static void function(BaseApp app, int row) {
		click(app, R.id.tab_profile);
		click(app, R.id.top_button_profile_function);
		// performClick returns true only when the row has a click listener, so the assert checks
		// that the row reacted.
		assertTrue(row(app.profileFunctionListView_, row).performClick());
		idle();
	}

	@Test
	public void myProfileIsRefreshedFromTheServer() {
		BaseApp app = launch();
		signUp(app, "alice", "alice@test.example", "pw");
		click(app, R.id.tab_profile);
		assertEquals(8, app.stage_);
		// Clearing the stats adapter first means the Connect4 row checked below can only come from
		// the refresh.
		app.gameStatsAdapter_.clear();
		click(app, R.id.top_button_profile_refresh);
		progressDone(app);
		assertEquals(string(R.string.id) + ": " + server.uidOf("alice@test.example"), text(app.profileView_, R.id.profile_top_name));
		assertEquals(string(R.string.coin) + ": 100", text(app.profileView_, R.id.profile_top_coin));
		assertTrue(text(app.profileView_, R.id.profile_top_pop).startsWith(string(R.string.pop_level) + ": 1"));
		assertTrue(text(app.profileView_, R.id.profile_top_last_login).startsWith(string(R.string.last_login)));
		View stats = row((ListView)app.findViewById(R.id.profile_bottom_stats), 0);
		assertEquals("Connect4", text(stats, R.id.stats_game_name));
		assertEquals(string(R.string.global_ranking) + ": 1 (", text(stats, R.id.stats_rank));
	}

	@Test
	public void theLeaderboardByScoreAndByCoinShowsYouFirst() {
		BaseApp[] users = users("alice", "bob");
		BaseApp alice = users[0], bob = users[1];

		click(bob, R.id.top_button_leaderboard);
		progressDone(bob);
		ListView list = bob.leaderboardLV_;
		assertEquals(3, list.getAdapter().getCount()); // bob's own row, then alice and bob by rank
		assertEquals(string(R.string.big_you), text(row(list, 0), R.id.grankusername));
		// bob's own row reports rank 2, with alice listed first by rank.
		assertEquals(string(R.string.your_global_ranking) + ": 2", text(row(list, 0), R.id.granknumber));
		assertEquals("alice", text(row(list, 1), R.id.grankusername));

		click(bob, R.id.sub_button_rank_score);
		// Picking rank_score_1 switches the title to weekly score and still lists three rows.
		check(dialog(), R.id.rank_score_rg, R.id.rank_score_1);
		click(dialog(), R.id.rank_score_ok_button);
		progressDone(bob);
		assertEquals(string(R.string.rank_by_weekly_score), text(bob, R.id.userrank_title));
		assertEquals(3, list.getAdapter().getCount());

		click(bob, R.id.sub_button_rank_coin);
		progressDone(bob);
		// The coin list repeats the layout: you first, then alice with her 100 coins.
		assertEquals(string(R.string.big_you), text(row(list, 0), R.id.coin_rank_username));
		assertEquals("alice", text(row(list, 1), R.id.coin_rank_username));
		assertEquals(string(R.string.coin) + ": 100", text(row(list, 1), R.id.coin_rank_coin_point));
	}

	private static String text(BaseApp app, int id) {
		return ((TextView)app.findViewById(id)).getText().toString();
	}

	@Test
	public void aNameChangeIsStoredInTheLocalDatabase() {
		BaseApp app = launch();
		signUp(app, "alice", "alice@test.example", "pw");
		function(app, 0);
		type(app.changeNameDialog_, R.id.change_name_new, "alicia");
		click(app.changeNameDialog_, R.id.change_name_submit);
		toastShows(R.string.change_dispname_done);
		assertEquals("alicia", text(app, R.id.bar_dispname));
		click(app, R.id.tab_lobby);
		logOut(app);
		assertEquals("alicia", text(app, R.id.login_user_name)); // read back from the database
	}

	@Test
	public void aPasswordChangeIsStoredAndItsChecksRefuseBadInput() {
		BaseApp app = launch();
		signUp(app, "alice", "alice@test.example", "old");
		function(app, 2);
		type(app.changePWDialog_, R.id.change_pw_old, "old");
		type(app.changePWDialog_, R.id.change_pw_new, "new1");
		// The two new fields differ, so the submit is refused; the next submit fixes them but
		// gives a wrong old password, which is refused by a toast text.
		type(app.changePWDialog_, R.id.change_pw_new2, "new2");
		click(app.changePWDialog_, R.id.change_pw_submit);
		toastShows(R.string.change_password_no_match);

		type(app.changePWDialog_, R.id.change_pw_old, "wrong");
		type(app.changePWDialog_, R.id.change_pw_new2, "new1");
		click(app.changePWDialog_, R.id.change_pw_submit);
		toastContains("The old password is wrong");

		type(app.changePWDialog_, R.id.change_pw_old, "old");
		click(app.changePWDialog_, R.id.change_pw_submit);
		toastShows(R.string.change_password_done);
		click(app, R.id.tab_lobby);
		logOut(app);
		assertEquals("new1", app.password_); // read back from the database
		waitFor(() -> app.manager_.canConnectToServer());
		click(app, R.id.login_button_view);
		// Reaching stage 12 after logging in with the new password shows the server took the
		// change.
		waitFor(() -> app.stage_ == 12);
	}

	@Test
	public void aReferrerIsSetOnceAndCountedForTheReferrer() {
		BaseApp[] users = users("alice", "bob");
		BaseApp alice = users[0], bob = users[1];
		function(bob, 3);
		// bob names alice by her server uid; the second submit is refused as already set, so a
		// referrer is set only once.
		type(bob.changeReferrerDialog_, R.id.change_referrer_new, "" + server.uidOf("alice@test.example"));
		click(bob.changeReferrerDialog_, R.id.change_referrer_submit);
		waitFor(() -> dialog() != null && text(dialog(), R.id.alert_title).equals(string(R.string.refer_set_done_title)));
		click(dialog(), R.id.alert_close);
		click(bob.changeReferrerDialog_, R.id.change_referrer_submit);
		waitFor(() -> dialog() != null && text(dialog(), R.id.alert_title).equals(string(R.string.refer_set_already_done_title)));
		click(dialog(), R.id.alert_close);

		function(alice, 6);
		waitFor(() -> dialog() != null && text(dialog(), R.id.alert_title).equals(string(R.string.referrer)));
		// alice's progress alert counts bob's referral as 1.
		assertEquals(string(R.string.refer_progress_1) + " 1" + string(R.string.refer_progress_2), text(dialog(), R.id.alert_content));
	}

	@Test
	public void aBuiltInAvatarIsChosenFromTheGallery() {
		BaseApp app = launch();
		signUp(app, "alice", "alice@test.example", "pw");
		click(app, R.id.tab_profile);
		click(app, R.id.profile_top_avatar);
		// Gallery position 7 becomes the avatar field's value 7.
		app.changeSysAvaGl_.setSelection(7);
		click(app.changeAvaDialog_, R.id.change_ava_submit);
		toastShows(R.string.change_avatar_done);
		assertEquals("7", app.manager_.getMyProfile().getField(baseapp.gphone.user.MyProfileData.AVATAR));
		click(app, R.id.tab_lobby);
		logOut(app);
		assertEquals("7", app.avatarId_); // read back from the database
	}

	@Test
	public void anOwnImageIsUploadedAndAnotherUserDownloadsIt() throws Exception {
		File dir = folder.newFolder("pictures");
		BufferedImage img = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
		// An 80 by 40 PNG with one red pixel gives the upload a small real image.
		img.setRGB(10, 10, 0xff0000);
		ImageIO.write(img, "png", new File(dir, "me.png"));

		BaseApp[] users = users("alice", "bob");
		BaseApp alice = users[0], bob = users[1];
		function(alice, 1);
		check(alice.changeAvaDialog_, R.id.change_ava_radio, R.id.radio_own_avatar);
		click(alice.changeAvaDialog_, R.id.change_ava_submit);
		assertEquals(23, alice.stage_);
		browse(alice, dir.getAbsolutePath() + "/me.png");
		toastShows(R.string.change_avatar_done);
		// The uploaded image is stored under alice's uid plus 1000, so uid 5 gives 1005.png; bob's
		// icons_ gets that same id once the image is fetched.
		String id = "" + (server.uidOf("alice@test.example") + 1000);
		assertNotNull(server.uploadedFile(id + ".png"));

		openPlayer(bob, "alice");
		waitFor(() -> bob.icons_.get(id) != null); // downloaded over HTTP
	}

	/** Taps the file browser's rows from the root down to the file. */
	private static void browse(BaseApp app, String path) {
		String dir = "";
		// The leading slash is dropped before splitting; for /tmp/a/me.png the rows tapped are
		// tmp, then /a, then /me.png, since the first level matches bare names and later levels
		// names with a slash.
		for (String name : path.substring(1).split("/")) {
			String row = "/" + name;
			ListView list = app.fileListView_;
			int pos = -1;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (((FileItem)list.getAdapter().getItem(i)).getText().equals(dir.isEmpty() ? name : row))
					pos = i;
			assertTrue(row + " listed", pos >= 0);
			tapRow(list, pos);
			// dir only grows, so after the first tap it is no longer empty and later rows are
			// matched with their slash.
			dir += row;
		}
	}

	@Test
	public void pushedCoinAndPopularityChangesUpdateMyStats() {
		server.setPower("alice@test.example", 20);
		BaseApp[] users = users("alice", "bob");
		BaseApp alice = users[0], bob = users[1];
		click(bob, R.id.tab_profile);

		openPlayer(alice, "bob");
		click(alice.playerDialog_, R.id.player_coin);
		click(dialog(), R.id.confirm_yes);
		toastContains(string(R.string.coin) + ": +100");
		// bob starts at 100 coins, so the +100 shown to alice lands as 200 on his open profile
		// view.
		waitFor(() -> text(bob, R.id.profile_top_coin).equals(string(R.string.coin) + ": 200"));

		openPlayer(alice, "bob");
		click(alice.playerDialog_, R.id.player_pop);
		click(dialog(), R.id.confirm_yes);
		toastContains(string(R.string.pop) + ": +50");
		// The +50 popularity shows as 50/100 on bob's header.
		waitFor(() -> text(bob, R.id.profile_top_pop).contains("50/100"));
	}

	@Test
	public void aWonGamePushesTheScoreChangeToTheStats() {
		BaseApp[] users = users("alice", "bob");
		BaseApp alice = users[0], bob = users[1];
		click(alice, R.id.top_button_new_game);
		type(dialog(), R.id.droomname, "quick");
		click(dialog(), R.id.droombutton);
		waitFor(() -> alice.stage_ == 3);
		ListView rooms = (ListView)bob.findViewById(R.id.groomlist);
		waitFor(() -> rooms.getAdapter().getCount() == 1);
		tapRow(rooms, 0);
		waitFor(() -> alice.manager_.gameRoom() != null && alice.manager_.gameRoom().getState() == 12293);

		click(alice, R.id.groom_surrender);
		click(dialog(), R.id.confirm_yes);
		// alice surrenders, so bob wins and a +10 score toast follows.
		toastContains(string(R.string.score) + ": +10");
		click(bob, R.id.tab_profile);
		View stats = row((ListView)bob.findViewById(R.id.profile_bottom_stats), 0);
		// bob's score line ends in 90/100) after the +10.
		assertTrue(text(stats, R.id.stats_score).endsWith("90/100)"));
	}
}
