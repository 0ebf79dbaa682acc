/*
 * Covers mail between users made by users(): sending from the player dialog, listing heads,
 * reading, deleting one or all, and the refusals for an empty title and for replying to a system
 * mail. sendMail and showMails move a user to the new-mail and mail views and wait for the send or
 * the list load to finish before returning, so tests can read rows at once.
 */
package baseapp.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import connect4.gphone.main.R;
import org.junit.Test;

/** Mail jobs J25-J28: two users, the mail view (19) and the new-mail view (20). */
public class MailJobsTest extends AppTest {

	/** Writes a mail to the named user from the player dialog and waits for "sent". */
	private static void sendMail(BaseApp from, String to, String title, String content) {
		openPlayer(from, to);
		click(from.playerDialog_, R.id.player_send_mail);
		assertEquals(20, from.stage_);
		assertEquals(to, ((TextView)from.findViewById(R.id.newmail_to_name)).getText().toString());
		((TextView)from.findViewById(R.id.newmail_title)).setText(title);
		((TextView)from.findViewById(R.id.newmail_content)).setText(content);
		click(from, R.id.newmail_send);
		// Waiting for the mail view keeps the next step from running while the new-mail view is
		// still up.
		waitFor(() -> from.stage_ == 19);
	}

	/** The mail view: the show button lists the heads from the server. */
	private static ListView showMails(BaseApp app) {
		click(app, R.id.bar_mail);
		assertEquals(19, app.stage_);
		click(app, R.id.mail_show);
		// A null progress dialog is accepted for the case where none has been made.
		waitFor(() -> app.progressDialog_ == null || !app.progressDialog_.isShowing());
		return (ListView)app.findViewById(R.id.mail_list);
	}

	private static String text(View row, int id) {
		return ((TextView)row.findViewById(id)).getText().toString();
	}

	@Test
	public void aMailIsSentListedReadAndDeleted() {
		BaseApp[] users = users("alice", "bob");
		BaseApp alice = users[0], bob = users[1];

		sendMail(alice, "bob", "Hello", "Shall we play?");
		toastShows(R.string.mail_done);
		toastShows(R.string.mail_received); // pushed to bob (4450)

		ListView list = showMails(bob);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Hello", text(row(list, 0), R.id.mail_title));
		assertEquals(string(R.string.from) + ": alice", text(row(list, 0), R.id.mail_from));

		tapRow(list, 0);
		// Tapping a head opens its row; the content arrives later, so the test waits for it.
		waitFor(() -> text(row(list, 0), R.id.mail_content).equals("Shall we play?"));
		assertTrue(row(list, 0).findViewById(R.id.mail_detail).isShown());

		assertTrue(row(list, 0).findViewById(R.id.mail_delete).performClick());
		click(dialog(), R.id.confirm_yes);
		toastShows(R.string.mail_removed);
		assertEquals(0, list.getAdapter().getCount());
		// Listing again from the server still gives no rows, so the delete did not stay in the
		// adapter alone.
		showMails(bob);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void anEmptyTitleIsAskedAboutAndMailToTheSystemIsRefused() {
		BaseApp[] users = users("alice", "bob");
		BaseApp alice = users[0], bob = users[1];

		openPlayer(alice, "bob");
		click(alice.playerDialog_, R.id.player_send_mail);
		((TextView)alice.findViewById(R.id.newmail_content)).setText("no title");
		click(alice, R.id.newmail_send);
		// An empty title asks for confirmation first; answering no keeps the user in the new-mail
		// view.
		assertEquals(string(R.string.send_mail_no_title), text(dialog(), R.id.confirm_content));
		click(dialog(), R.id.confirm_no);
		assertEquals(20, alice.stage_); // nothing sent

		// a mail from the system has no sender to reply to
		server.push("alice@test.example", ding.commons.MsgDict.S_PUSH_MAIL,
				"77", "system", "System", "999", "Welcome", "2024-01-01 10:00", "1", "Have fun");
		ListView list = showMails(alice);
		tapRow(list, 0);
		assertTrue(row(list, 0).findViewById(R.id.mail_reply).performClick());
		toastShows(R.string.cannot_mail_to_system);
	}

	@Test
	public void deleteAllEmptiesTheMailBox() {
		BaseApp[] users = users("alice", "bob");
		BaseApp alice = users[0], bob = users[1];
		sendMail(alice, "bob", "One", "1");
		sendMail(alice, "bob", "Two", "2");

		ListView list = showMails(bob);
		assertEquals(2, list.getAdapter().getCount());
		click(bob, R.id.mail_remove_all);
		click(dialog(), R.id.confirm_yes);
		// Removing all empties the adapter at once, and listing from the server again shows none
		// left.
		assertEquals(0, list.getAdapter().getCount());
		showMails(bob);
		assertEquals(0, list.getAdapter().getCount());
	}
}
