/*
 * Runs lobby and game-room scenarios between separately launched app instances, each signed up by
 * player() after the local database is dropped. createRoom puts one player in a room and tapRoom
 * brings the other in from the lobby list; game() chains them and waits until both sides see a
 * started game with the host to move. Moves are real touch events sent by drop(), which first
 * waits for the mover's turn, and play() alternates movers over a string of column digits.
 * Results, dialogs and countdowns are checked through result(), shows() and countingDown(), with
 * waits on conditions instead of sleeps.
 */
package baseapp.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import connect4.gphone.game.GameView;
import connect4.gphone.host.Screen;
import connect4.gphone.main.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The lobby and two-player game jobs, J8-J15: two MainActivity instances play each other. */
public class GameJobsTest extends AppTest {

	/** A new user on a device of its own, signed up and in the lobby. */
	private static BaseApp player(String name) {
		// Dropping the local database before each launch keeps data stored by an earlier player's
		// sign-up from reaching the next instance.
		RuntimeEnvironment.getApplication().deleteDatabase("cloudroid_db");
		BaseApp app = launch();
		signUp(app, name, name + "@test.example", "pw");
		return app;
	}

	/** The new-game button and the create-room dialog. */
	private static void createRoom(BaseApp app, String name, String pw, int timer) {
		click(app, R.id.top_button_new_game);
		type(app.createRoomDialog_, R.id.droomname, name);
		type(app.createRoomDialog_, R.id.droompassword, pw);
		check(app.createRoomDialog_, R.id.timer_rg, timer);
		click(app.createRoomDialog_, R.id.droombutton);
	}

	/** Waits for the lobby to list the room (refreshed every 5 s), then taps its row. */
	private static View tapRoom(BaseApp app, String name) {
		ListView list = (ListView)app.findViewById(R.id.groomlist);
		// The room may appear only after a later refresh, so the wait covers it; roomAt runs again
		// afterwards because the condition's result is not kept.
		waitFor(() -> list.isShown() && roomAt(app, name) >= 0);
		int pos = roomAt(app, name);
		// getView with a null convertView builds a fresh row for the caller, which reads the host
		// name and room type from it.
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, pos);
		idle();
		return row;
	}

	private static int roomAt(BaseApp app, String name) {
		for (int i = 0; i < app.gameRoomListAdapter_.getCount(); i++)
			if (app.gameRoomListAdapter_.getRoom(i).getName().equals(name))
				return i;
		return -1;
	}

	/** amy creates the room, ben joins it from his lobby: the host plays white and moves first. */
	private static BaseApp[] game(int timer) {
		BaseApp a = player("amy"), b = player("ben");
		createRoom(a, "Friday game", "", timer);
		waitFor(() -> a.stage_ == 3);
		tapRoom(b, "Friday game");
		waitFor(() -> started(a) && started(b) && myTurn(a));
		return new BaseApp[] { a, b };
	}

	private static boolean started(BaseApp app) {
		// All three conditions must hold; the result-dialog check makes a wait after a finished
		// game pass only once that dialog is gone.
		return app.stage_ == 3 && app.manager_.gameRoom() != null && app.manager_.gameRoom().getState() == 12293
				&& !app.gameResultDialog_.isShowing();
	}

	private static boolean myTurn(BaseApp app) {
		// True only when the view says it is this player's turn and the board is not locked, so a
		// touch can place a piece.
		return ((GameView)app.gameView_).getIsMyTurn() && !((GameView)app.gameView_).getIsLocked();
	}

	/** The mover touches the board in the column, once it is its turn. */
	private static void drop(BaseApp app, int col) {
		waitFor(() -> myTurn(app));
		View board = app.findViewById(R.id.gameview);
		assertTrue(board.isShown());
		// Example: a board 640 px wide gives cell = 46 * 640 / 320 = 92, so column 3 is touched at
		// x = 2 + 3.5 * 92 = 324 and y = 92.
		float cell = 46f * board.getWidth() / 320; // the view's cell width, scaled to its width
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2 + (col + 0.5f) * cell, cell, 0);
		board.dispatchTouchEvent(down);
		down.recycle();
	}

	/** The players take turns, amy first, dropping in the columns given. */
	private static void play(BaseApp a, BaseApp b, String cols) {
		// Even indices go to the first app passed and odd ones to the second; each digit minus '0'
		// is the column, so "0101010" drops first-player pieces in column 0 four times and
		// second-player ones in column 1 three times.
		for (int i = 0; i < cols.length(); i++)
			drop(i % 2 == 0 ? a : b, cols.charAt(i) - '0');
	}

	/** amy stacks four in column 0 while ben plays column 1. */
	private static void playToWin(BaseApp a, BaseApp b) {
		// amy's four pieces in column 0 stack vertically while ben's three in column 1 cannot
		// block, so her fourth piece, the seventh move, wins.
		play(a, b, "0101010");
		waitFor(() -> result(a).equals(string(R.string.victory)) && result(b).equals(string(R.string.defeated)));
	}

	/** Whether the view shows prefix, a count below start, suffix: a countdown under way. */
	private static boolean countingDown(View v, String prefix, int start, String suffix) {
		String t = ((TextView)v).getText().toString();
		// Example with prefix P ( and suffix ): text P (12) gives 12, which matches and is below
		// 15, so true; P (15) fails the bound, and text not framed by prefix and suffix gives the
		// empty string, which fails the digits match.
		String n = t.startsWith(prefix) && t.endsWith(suffix) ? t.substring(prefix.length(), t.length() - suffix.length()) : "";
		return n.matches("\\d+") && Integer.parseInt(n) < start;
	}

	private static String result(BaseApp app) {
		return app.gameResultDialog_.isShowing() ? app.gameResultTitleTV_.getText().toString() : "";
	}

	/** Waits for an alert or confirm dialog with this title on top. */
	private static Dialog shows(int title) {
		waitFor(() -> dialog() != null && title(dialog()).equals(string(title)));
		return dialog();
	}

	private static String title(Dialog d) {
		TextView t = (TextView)d.findViewById(R.id.alert_title);
		if (t == null)
			t = (TextView)d.findViewById(R.id.confirm_title);
		// Alert dialogs carry alert_title and confirm dialogs confirm_title; a dialog with neither
		// yields the empty string.
		return t == null ? "" : t.getText().toString();
	}

	@Test
	public void twoPlayersMeetInARoomAndPlayToFourInARow() {
		BaseApp a = player("amy"), b = player("ben");
		createRoom(a, "Friday game", "", R.id.timer_1);
		waitFor(() -> a.stage_ == 3);
		View row = tapRoom(b, "Friday game");
		// The tapped row shows amy as host and the game_room_type1 text for a room made with
		// timer_1.
		assertEquals("amy", ((TextView)row.findViewById(R.id.groomhost)).getText().toString());
		assertEquals(string(R.string.game_room_type1), ((TextView)row.findViewById(R.id.groomtype)).getText().toString());
		waitFor(() -> started(a) && started(b));
		assertEquals("ben", ((TextView)a.findViewById(R.id.groom_oppo_name)).getText().toString());
		assertEquals("amy", ((TextView)b.findViewById(R.id.groom_oppo_name)).getText().toString());

		playToWin(a, b);
		assertTrue(text(a.gameResultDialog_, R.id.result_desc).contains(string(R.string.you_win_game)));
		assertTrue(text(a.gameResultDialog_, R.id.result_score).contains("(+10)"));
		assertTrue(text(a.gameResultDialog_, R.id.result_cash).contains("(+5)"));
		assertTrue(text(b.gameResultDialog_, R.id.result_desc).contains(string(R.string.you_lose_game)));
	}

	@Test
	public void aFullBoardIsADrawUnlessItsLastPieceWins() {
		BaseApp[] p = game(R.id.timer_no);
		BaseApp a = p[0], b = p[1];
		// The same 40-column opening is used for both games; with the final pair the 42 moves fill
		// the board. In the first game amy's 3 and ben's 0 make no four, so the full board ends
		// drawn.
		String first40 = "4162101442413633104661232322655054655500";
		play(a, b, first40 + "30");
		waitFor(() -> result(a).equals(string(R.string.draw)) && result(b).equals(string(R.string.draw)));
		click(a.gameResultDialog_, R.id.result_new_game);
		click(b.gameResultDialog_, R.id.result_new_game);
		waitFor(() -> started(a) && started(b));
		play(a, b, first40 + "03"); // ben's last piece, in the last free cell, makes four
		waitFor(() -> result(b).equals(string(R.string.victory)) && result(a).equals(string(R.string.defeated)));
	}

	@Test
	public void afterAGameBothPlayAgainThenOneLeavesAndTheOtherIsSentOffByTheCountdown() {
		BaseApp[] p = game(R.id.timer_no);
		BaseApp a = p[0], b = p[1];
		playToWin(a, b);
		// The result dialog's leave button counts down from 15; a value below 15 shows the
		// countdown running before the replay starts.
		waitFor(() -> countingDown(a.gameResultDialog_.findViewById(R.id.result_leave), string(R.string.leave_room) + " (", 15, ")"));
		click(a.gameResultDialog_, R.id.result_new_game);
		click(b.gameResultDialog_, R.id.result_new_game);
		waitFor(() -> started(a) && started(b) && myTurn(a));

		playToWin(a, b);
		click(b.gameResultDialog_, R.id.result_leave);
		waitFor(() -> b.stage_ == 12 && b.manager_.gameRoom() == null && a.manager_.getOpponentProfile() == null);
		assertTrue(b.findViewById(R.id.gameroomlistview).isShown());
		// amy stays on her result; 15 s after it the countdown leaves the room for her
		assertTrue(Screen.runUntil(() -> a.manager_.gameRoom() == null, 20000));
		assertFalse(a.gameResultDialog_.isShowing());
	}

	@Test
	public void surrenderIsRefusedBeforeTheGameAndEndsItDuringPlay() {
		BaseApp a = player("amy"), b = player("ben");
		createRoom(a, "Friday game", "", R.id.timer_no);
		waitFor(() -> a.stage_ == 3);
		click(a, R.id.groom_surrender);
		click(shows(R.string.title_game_not_started), R.id.alert_close);
		click(a, R.id.groom_draw);
		Dialog noDraw = shows(R.string.title_game_not_started);
		assertEquals(string(R.string.cannot_request_draw), text(noDraw, R.id.alert_content));
		click(noDraw, R.id.alert_close);

		tapRoom(b, "Friday game");
		waitFor(() -> started(a) && started(b));
		click(a, R.id.groom_surrender);
		click(shows(R.string.surrender), R.id.confirm_yes);
		waitFor(() -> result(a).equals(string(R.string.defeated)) && result(b).equals(string(R.string.victory)));
		assertTrue(text(a.gameResultDialog_, R.id.result_desc).endsWith(string(R.string.you_surrender)));
		assertTrue(text(b.gameResultDialog_, R.id.result_desc).endsWith(string(R.string.oppo_has_surrendered)));
	}

	@Test
	public void aDrawRequestIsRefusedOnceAndThenAccepted() {
		BaseApp[] p = game(R.id.timer_no);
		BaseApp a = p[0], b = p[1];
		click(b, R.id.groom_draw); // not ben's turn
		click(shows(R.string.title_not_your_turn), R.id.alert_close);

		click(a, R.id.groom_draw);
		click(shows(R.string.title_request_a_draw), R.id.confirm_yes);
		// The request reaches a confirm titled draw request; answering no brings an alert that it
		// was refused, and a second request in the same turn is refused with the twice-in-turn
		// text.
		click(shows(R.string.title_draw_request), R.id.confirm_no);
		click(shows(R.string.title_draw_request_refused), R.id.alert_close);
		click(a, R.id.groom_draw); // once per turn
		Dialog twice = shows(R.string.title_request_a_draw);
		assertEquals(string(R.string.cannot_request_draw_twice_in_turn), text(twice, R.id.alert_content));
		click(twice, R.id.alert_close);

		// After a move the once-per-turn limit no longer holds, and accepting ben's request ends
		// the game drawn for both.
		drop(a, 3);
		waitFor(() -> myTurn(b));
		click(b, R.id.groom_draw);
		click(shows(R.string.title_request_a_draw), R.id.confirm_yes);
		click(shows(R.string.title_draw_request), R.id.confirm_yes);
		waitFor(() -> result(a).equals(string(R.string.draw)) && result(b).equals(string(R.string.draw)));
		assertEquals(string(R.string.you_draw), text(a.gameResultDialog_, R.id.result_desc));
	}

	@Test
	public void aPokeIsAllowedOncePerOpponentTurn() {
		BaseApp[] p = game(R.id.timer_no);
		BaseApp a = p[0], b = p[1];
		click(a, R.id.groom_poke); // amy's own turn
		click(shows(R.string.title_poke_your_turn), R.id.alert_close);

		// ben pokes during amy's turn: she gets a poke dialog whose quit button counts down from
		// 20, and her yes uses up ben's poke for this turn.
		click(b, R.id.groom_poke);
		toastShows(R.string.poked_wait_for_response);
		waitFor(() -> a.pokeDialog_ != null && a.pokeDialog_.isShowing());
		waitFor(() -> countingDown(a.pokeDialog_.findViewById(R.id.poke_no), string(R.string.quit_game) + " (", 20, ")"));
		click(a.pokeDialog_, R.id.poke_yes);
		toastShows(R.string.poke_has_response);
		click(b, R.id.groom_poke);
		click(shows(R.string.title_poked), R.id.alert_close);

		// Two moves bring the turn back to amy, which allows one new poke.
		drop(a, 3);
		drop(b, 4);
		waitFor(() -> myTurn(a) && !((GameView)b.gameView_).getIsMyTurn());
		click(b, R.id.groom_poke); // amy's next turn: one poke again
		waitFor(() -> a.pokeDialog_.isShowing());
		// amy says no and confirms: she leaves the game and loses it
		click(a.pokeDialog_, R.id.poke_no);
		click(shows(R.string.leave_room), R.id.confirm_yes);
		toastShows(R.string.poke_no_response);
		waitFor(() -> result(a).equals(string(R.string.defeated)) && result(b).equals(string(R.string.victory)));
		// Refusing sends amy out of the room: stage 12, no room, and ben loses her as opponent;
		// his result says she left before the end.
		waitFor(() -> a.stage_ == 12 && a.manager_.gameRoom() == null && b.manager_.getOpponentProfile() == null);
		assertTrue(text(b.gameResultDialog_, R.id.result_desc).endsWith(string(R.string.oppo_left_game_before_finish)));
	}

	@Test
	public void aTimedRoomCountsDownAndMovesForThePlayerWhenTimeRunsOut() {
		BaseApp[] p = game(R.id.timer_1);
		BaseApp a = p[0], b = p[1];
		waitFor(() -> countingDown(a.findViewById(R.id.groom_timer), "", 29, ""));
		// 29 s after her turn began a move is made for amy, and ben moves next
		assertTrue(Screen.runUntil(() -> myTurn(b), 35000));
		toastShows(R.string.ai_used);
		assertTrue(((GameView)b.gameView_).getIsMyTurn());
		// amy's piece went to column 0; the board fills but for one cell, and the move made for ben
		// there, the last free cell, makes his four
		play(b, a, "4643210560452216246045664255233303351101");
		// runUntil is given 35 s so the timer can run out on ben's turn and the move made for him
		// can win.
		assertTrue(Screen.runUntil(() -> result(b).equals(string(R.string.victory)), 35000));
		waitFor(() -> result(a).equals(string(R.string.defeated)));
	}

	@Test
	public void theBoardsColumnsFollowItsSizeAfterAResize() {
		BaseApp[] p = game(R.id.timer_no);
		BaseApp a = p[0], b = p[1];
		// laid out wider, then at its own size again, as on a rotation
		View board = a.findViewById(R.id.gameview);
		int right = board.getRight();
		// Laying the view out at 1.5 times its width, then back at the original right edge, gives
		// it both sizes in turn; the later touches land in the intended columns only if the cell
		// width follows the current size.
		board.layout(board.getLeft(), board.getTop(), board.getLeft() + board.getWidth() * 3 / 2, board.getBottom());
		board.layout(board.getLeft(), board.getTop(), right, board.getBottom());
		// amy's touches land in columns 0 to 3 along the bottom row, ben's on top of them
		play(a, b, "0011223");
		waitFor(() -> result(a).equals(string(R.string.victory)) && result(b).equals(string(R.string.defeated)));
	}

	@Test
	public void inGameChatReachesTheOtherPlayerWithEmoticons() {
		BaseApp[] p = game(R.id.timer_no);
		BaseApp a = p[0], b = p[1];
		click(a, R.id.groom_chat);
		assertEquals(6, a.stage_);
		((TextView)a.findViewById(R.id.groomchatinput)).setText("good luck ");
		click(a, R.id.groomchatemo);
		click(a.emoHelpDialog_, R.id.btn_emo_smile);
		// The emoticon button appends the placeholder after the typed text, keeping its trailing
		// space.
		assertEquals("good luck {emo_smile}", ((TextView)a.findViewById(R.id.groomchatinput)).getText().toString());
		click(a, R.id.groomsendbutton);
		waitFor(() -> b.roomChatListAdapter_.getCount() == 1);
		click(b, R.id.groom_chat);
		ListView list = (ListView)b.findViewById(R.id.groomchatlist);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("amy", ((TextView)row.findViewById(R.id.chat_name)).getText().toString());
		Spanned content = (Spanned)((TextView)row.findViewById(R.id.chat_content)).getText();
		assertTrue(content.toString().startsWith("good luck "));
		assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length); // the emoticon's image
	}

	@Test
	public void theCreateRoomDialogRefusesALongOrSymbolName() {
		BaseApp a = player("amy");
		// The 19-character name is refused with the too-long toast; the second name, Room-1, gets
		// the invalid-name toast instead, and the dialog stays open with no room made.
		createRoom(a, "A name of nineteen!", "", R.id.timer_no);
		toastShows(R.string.game_room_name_pw_too_long);
		type(a.createRoomDialog_, R.id.droomname, "Room-1");
		click(a.createRoomDialog_, R.id.droombutton);
		toastShows(R.string.game_room_invalid_name);
		assertTrue(a.createRoomDialog_.isShowing());
		assertEquals(12, a.stage_);
		assertNull(a.manager_.gameRoom());
	}

	@Test
	public void aLockedRoomAsksForItsPasswordAndAFullRoomIsRefused() {
		BaseApp a = player("amy"), b = player("ben");
		createRoom(a, "Locked", "key", R.id.timer_no);
		waitFor(() -> a.stage_ == 3);
		tapRoom(b, "Locked");
		type(b.joinRoomDialog_, R.id.djoinpassword, "nope");
		click(b.joinRoomDialog_, R.id.djoinbutton);
		// A wrong password only re-enables the join button with no room entered; typing the right
		// one into the same dialog then joins.
		waitFor(() -> b.joinRoomBtn_.isEnabled());
		assertNull(b.manager_.gameRoom());
		type(b.joinRoomDialog_, R.id.djoinpassword, "key");
		click(b.joinRoomDialog_, R.id.djoinbutton);
		waitFor(() -> started(a) && started(b));

		BaseApp c = player("cat");
		// cat waits until its lobby lists the room with 2 players, so the tap is made against a
		// list that already shows it full.
		waitFor(() -> roomAt(c, "Locked") >= 0 && c.gameRoomListAdapter_.getRoom(roomAt(c, "Locked")).getCurrentPlayerNumber().equals("2"));
		tapRoom(c, "Locked");
		toastShows(R.string.game_room_full);
		assertNull(c.manager_.gameRoom());
	}
}
