/*
 * Drives the chat screens end to end: room chat between users made by users(), a password-locked
 * room, private chat with its unread count, and server pushes shown as an alert, a toast or a room
 * line. Each test acts through clicks and typed text, then waits on list rows, toasts, dialogs or
 * stage_ rather than sleeping. The private helpers enter a room, send a line, read an input field
 * and find the first emoticon image in a chat list.
 */
package baseapp.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import connect4.gphone.host.Screen;
import connect4.gphone.main.R;
import org.junit.Test;

public class ChatJobsTest extends AppTest {

	@Test
	public void twoUsersChatInARoomWithTextAndAnEmoticon() {
		BaseApp[] users = users("amy", "ben");
		BaseApp amy = users[0], ben = users[1];
		enterRoom(amy, "Lobby chat");
		enterRoom(ben, "Lobby chat");

		say(amy, "hello there");
		say(amy, "again"); // within 5 s: refused, the text stays in the field
		toastShows(R.string.cannot_send_chat_in_sec);
		assertEquals("again", input(amy, R.id.chatroom_chatinput));
		// The refused second send does not hold back the first: ben's room list still gets a row
		// naming amy with her first text.
		waitFor(() -> rows(ben.chatRoomChatLV_).stream().anyMatch(r -> r.contains("amy") && r.contains("hello there")));

		click(ben, R.id.chatroom_chatemo);
		// The btn_s1 button is refused with the VIP-only toast and inserts nothing; the smile
		// button then puts the {emo_smile} placeholder into ben's input.
		click(ben.emoHelpDialog_, R.id.btn_s1);
		toastShows(R.string.emo_vip_only);
		click(ben.emoHelpDialog_, R.id.btn_emo_smile);
		assertEquals("{emo_smile}", input(ben, R.id.chatroom_chatinput));
		click(ben, R.id.chatroom_sendbutton);
		// amy's list gets an ImageSpan whose source is emo_smile, so the placeholder turns into an
		// image span on her side.
		waitFor(() -> "emo_smile".equals(firstImage(amy.chatRoomChatLV_)));

		click(amy, R.id.chatroom_exitbutton);
		// Leaving goes through a confirm dialog; after yes the stage falls back to 16 and the
		// left-room toast follows.
		click(dialog(), R.id.confirm_yes);
		waitFor(() -> amy.stage_ == 16);
		toastShows(R.string.chat_room_left);
	}

	@Test
	public void aLockedRoomAsksForItsPassword() {
		BaseApp amy = launch();
		signUp(amy, "amy", "amy@test.example", "pw1");
		click(amy, R.id.tab_chat);
		tapRow(amy.chatRoomLV_, "Private");
		assertTrue(amy.joinChatRoomDialog_.isShowing());
		type(amy.joinChatRoomDialog_, R.id.chatroom_joinpassword, "guess");
		click(amy.joinChatRoomDialog_, R.id.chatroom_joinbutton);
		waitFor(() -> Screen.toasts().stream().anyMatch(t -> t.contains("Wrong password")));
		// A wrong password keeps the stage at 16 and leaves the join dialog usable, so the second
		// attempt types into the same dialog.
		assertEquals(16, amy.stage_);
		type(amy.joinChatRoomDialog_, R.id.chatroom_joinpassword, "secret");
		click(amy.joinChatRoomDialog_, R.id.chatroom_joinbutton);
		waitFor(() -> amy.stage_ == 25);
	}

	@Test
	public void aPrivateChatArrivesWithItsUnreadCount() {
		BaseApp[] users = users("amy", "ben");
		BaseApp amy = users[0], ben = users[1];
		openPlayer(amy, "ben");
		click(amy.playerDialog_, R.id.player_private_chat);
		assertEquals(17, amy.stage_);
		((EditText)amy.findViewById(R.id.privatechatinput)).setText("hi ben");
		click(amy, R.id.privatechatsendbutton);
		waitFor(() -> rows(amy.privateChatContentLV_).stream().anyMatch(r -> r.contains("hi ben")));

		// ben's private-chat list shows amy's row with an unread count of (1) before he opens it;
		// opening the conversation resets it to (0) below.
		waitFor(() -> rows(ben.privateChatLV_).stream().anyMatch(r -> r.contains("amy") && r.contains("(1)")));
		click(ben, R.id.bar_chat);
		assertTrue(ben.privateChatLV_.isShown());
		tapRow(ben.privateChatLV_, "amy");
		assertEquals(17, ben.stage_);
		assertTrue(rows(ben.privateChatContentLV_).get(0).contains("hi ben"));
		assertTrue(rows(ben.privateChatLV_).get(0).contains("(0)"));
	}

	@Test
	public void serverNoticesShowAsAlertToastAndConsoleLine() {
		BaseApp amy = launch();
		signUp(amy, "amy", "amy@test.example", "pw1");
		server.push("amy@test.example", 4480, "", "Restart at noon");
		waitFor(() -> dialog() != null && text(dialog(), R.id.alert_content).equals("Restart at noon"));
		assertEquals(string(R.string.server_message_title), text(dialog(), R.id.alert_title));
		click(dialog(), R.id.alert_close);
		server.push("amy@test.example", 4523, "{info}Double coins today");
		waitFor(() -> Screen.toasts().stream().anyMatch(t -> t.contains("Double coins today")));
		enterRoom(amy, "Lobby chat");
		// The row must contain Welcome to the room without the <b> tags, so the markup does not
		// appear in the row's text.
		server.push("amy@test.example", 4416, "console", "<b>Welcome</b> to the room");
		waitFor(() -> rows(amy.chatRoomChatLV_).stream().anyMatch(r -> r.contains("Welcome to the room")));
	}

	/** Chat tab, tap the room: the room's chat view. */
	private static void enterRoom(BaseApp app, String room) {
		click(app, R.id.tab_chat);
		tapRow(app.chatRoomLV_, room);
		waitFor(() -> app.stage_ == 25);
	}

	private static void say(BaseApp app, String text) {
		((EditText)app.findViewById(R.id.chatroom_chatinput)).setText(text);
		click(app, R.id.chatroom_sendbutton);
	}

	private static String input(BaseApp app, int id) {
		return ((EditText)app.findViewById(id)).getText().toString();
	}

	/** The source of the first image in a chat row's text, or null. */
	private static String firstImage(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView content = (TextView)list.getAdapter().getView(i, null, list).findViewById(R.id.chat_content);
			if (content != null && content.getText() instanceof Spanned) {
				Spanned s = (Spanned)content.getText();
				ImageSpan[] images = s.getSpans(0, s.length(), ImageSpan.class);
				if (images.length > 0)
					return images[0].getSource();
			}
		}
		return null;
	}
}
