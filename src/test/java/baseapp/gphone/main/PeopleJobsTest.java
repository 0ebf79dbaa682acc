/*
 * Exercises the player dialog and the lists it feeds: opening a player from the online list,
 * adding and removing friends, blacklisting, viewing a profile, and the buttons a raised power
 * level adds. Most tests start from amyAndBen(), then act through openPlayer and the dialogs it
 * opens, checking toasts and list rows. server.setPower is called before users(), so the raised
 * power is set before amy signs up.
 */
package baseapp.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import baseapp.gphone.user.MyProfileValueData;
import connect4.gphone.host.Screen;
import connect4.gphone.main.R;
import org.junit.Test;

public class PeopleJobsTest extends AppTest {

	/** Two users signed up, ben then amy (so amy's login is the one stored); returns amy. */
	private BaseApp amyAndBen() {
		return users("ben", "amy")[1]; // amy signs up last, so hers is the stored login
	}

	@Test
	public void onlinePlayersOpenThePlayerDialog() {
		BaseApp amy = amyAndBen();
		openPlayer(amy, "ben");
		assertEquals(11, amy.stage_);
		// The dialog names the player, followed in brackets by the server's uid for that email.
		assertEquals("ben (" + server.uidOf("ben@test.example") + ")", text(amy.playerDialog_, R.id.player_dispname));
	}

	@Test
	public void addAFriendWhoStaysAfterLoginAndRemoveThem() {
		BaseApp amy = amyAndBen();
		openPlayer(amy, "ben");
		click(amy.playerDialog_, R.id.player_add_friend);
		toastShows(R.string.friend_add_done);

		click(amy, R.id.tab_lobby);
		// Logging out and back in, once the manager can reach the server, checks the friend is
		// still listed after a fresh login.
		logOut(amy);
		waitFor(() -> amy.manager_.canConnectToServer());
		click(amy, R.id.login_button_view);
		waitFor(() -> amy.stage_ == 12);
		click(amy, R.id.tab_friends);
		tapRow(amy.friendLV_, "ben");
		// The header counts ben as both online and total.
		assertEquals(string(R.string.online) + ": 1 | " + string(R.string.total) + ": 1", ((TextView)amy.findViewById(R.id.friendlist_title)).getText().toString());
		click(amy.friendDialog_, R.id.friend_remove_friend);
		click(dialog(), R.id.confirm_yes);
		toastShows(R.string.friend_remove_done);
		assertTrue(rows(amy.friendLV_).isEmpty());
	}

	@Test
	public void blackListAPlayerAndRemoveThem() {
		BaseApp amy = amyAndBen();
		openPlayer(amy, "ben");
		click(amy.playerDialog_, R.id.player_blacklist);
		click(dialog(), R.id.confirm_yes);
		toastShows(R.string.blacklist_user_done);
		click(amy, R.id.tab_friends);
		click(amy, R.id.top_button_blacklist);
		assertEquals(24, amy.stage_);
		tapRow(amy.blackListLV_, "ben");
		click(amy.blackListPlayerDialog_, R.id.black_list_player_unignore);
		toastShows(R.string.blacklist_user_undone);
		assertTrue(rows(amy.blackListLV_).isEmpty());
	}

	@Test
	public void friendsAndBlackListRefuseSelfDuplicatesAndConflicts() {
		BaseApp amy = amyAndBen();
		// Opening amy's own row and adding her is refused as self.
		openPlayer(amy, "amy");
		click(amy.playerDialog_, R.id.player_add_friend);
		toastShows(R.string.friend_add_not_self);

		tapRow(amy.onlineUserLV_, "ben");
		click(amy.playerDialog_, R.id.player_add_friend);
		toastShows(R.string.friend_add_done);
		tapRow(amy.onlineUserLV_, "ben");
		click(amy.playerDialog_, R.id.player_add_friend);
		// A second add of ben is refused as already done.
		toastShows(R.string.friend_add_already_done);
		tapRow(amy.onlineUserLV_, "ben");
		click(amy.playerDialog_, R.id.player_blacklist);
		click(dialog(), R.id.confirm_yes);
		// With ben already a friend, blacklisting him is refused and the blacklist stays empty.
		toastShows(R.string.blacklist_user_in_friend);
		assertTrue(rows(amy.blackListLV_).isEmpty());
	}

	@Test
	public void viewAPlayersProfileWithGameStats() {
		BaseApp amy = amyAndBen();
		openPlayer(amy, "ben");
		click(amy.playerDialog_, R.id.player_profile);
		waitFor(() -> amy.userProfileDialog_.isShowing());
		assertEquals("ben", text(amy.userProfileDialog_, R.id.profile_dialog_top_name));
		assertEquals(" | " + string(R.string.user), text(amy.userProfileDialog_, R.id.profile_dialog_top_power));
		assertTrue(rows(amy.profileDlgStatsLV_).get(0).contains("Connect4"));
	}

	@Test
	public void aModeratorMutesAPlayerAndAnOrdinaryUserHasNoSuchButtons() {
		server.setPower("amy@test.example", 10);
		BaseApp[] users = users("amy", "ben");
		BaseApp amy = users[0], ben = users[1];
		openPlayer(ben, "amy");
		// ben, at the default power, does not see the mute button; amy, set to 10, sees mute but
		// not suspend.
		assertFalse(ben.playerDialog_.findViewById(R.id.player_mute).isShown());
		click(ben.playerDialog_, R.id.player_cancel);

		openPlayer(amy, "ben");
		assertFalse(amy.playerDialog_.findViewById(R.id.player_suspend).isShown());
		click(amy.playerDialog_, R.id.player_mute);
		click(dialog(), R.id.confirm_yes);
		toastShows(R.string.mute_done);
		waitFor(() -> Screen.toasts().stream().anyMatch(t -> t.contains("You are muted")));
	}

	@Test
	public void anAdministratorGivesAFriendCoinsAsTheConfirmSays() {
		server.setPower("amy@test.example", 20);
		BaseApp[] users = users("amy", "ben");
		BaseApp amy = users[0], ben = users[1];
		openPlayer(amy, "ben");
		click(amy.playerDialog_, R.id.player_add_friend);
		toastShows(R.string.friend_add_done);
		click(amy, R.id.tab_friends);
		tapRow(amy.friendLV_, "ben");
		click(amy.friendDialog_, R.id.friend_coin);
		assertEquals(string(R.string.reward_coin), text(dialog(), R.id.confirm_title));
		// The confirm text is the reward-to string followed directly by the name and a question
		// mark.
		assertEquals(string(R.string.reward_coin_to) + "ben?", text(dialog(), R.id.confirm_content));
		click(dialog(), R.id.confirm_yes);
		// ben's cash goes from the 100 a new user has in the profile test to 200, read from his
		// stats and then from his profile header.
		waitFor(() -> ben.manager_.getMyStats().getField(MyProfileValueData.CASH).equals("200"));
		assertEquals(string(R.string.coin) + ": 200", ((TextView)ben.findViewById(R.id.profile_top_coin)).getText().toString());
	}
}
