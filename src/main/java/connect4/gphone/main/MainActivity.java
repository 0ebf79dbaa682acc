/*
 * A two-player turn-based board game screen built on BaseApp. It installs its own message handler
 * before the base setup runs. That handler turns server game events (start, move, turn change, end
 * of match, draw requests, score changes, timer ticks) into updates of the GameView, the two
 * player info blocks and the result views. The game bar buttons send poke, surrender and draw
 * requests through manager_. Each request is checked against the room state (STARTED or WAITING)
 * and the canPoke and canDraw flags, which the handler re-arms as turns change.
 */
package connect4.gphone.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import baseapp.gphone.game.AbstractGameView;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.CustomMsgHandler;
import baseapp.gphone.main.StyledAlertDialog;
import baseapp.gphone.main.StyledConfirmDialog;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;

import connect4.gphone.game.GameRoom;
import connect4.gphone.game.GameView;
import connect4.gphone.game.Move;

import ding.commons.MsgDict;

import java.util.Timer;

/**
 * Main Game Activity
 */
public class MainActivity extends BaseApp {
	
	// dialog
	private RadioGroup createRoomTimerRG_;
	
	// game combo bar
	private Button gameTimerBtn_;
	/**
	 * The draw button's listener, set in initializeGameView, sends a request only when the room is
	 * STARTED, it is the player's turn and manager_.canDraw() holds.
	 */
	private Button gameRequestDrawBtn_;
	private Button gameSurrenderBtn_;
	private Button gamePokeBtn_;
	private Button chatViewBtn_;
	
	// game info blocks
	private View gameOpponentInfoView_;
	/**
	 * The opponent block is filled in updateGamePlayersView and hidden when there is no opponent
	 * profile. On each S_NEXT its background turns red on the opponent's turn and silver on the
	 * player's own.
	 */
	private ImageView gameOpponentAvaIV_;
	private TextView gameOpponentNameTV_;
	private TextView gameOpponentPopTV_;
	private TextView gameOpponentCoinTV_;
	
	/**
	 * The local player's block is always filled and always visible; its background swaps opposite
	 * to the opponent block on every turn change.
	 */
	private View gameMyInfoView_;
	private ImageView gameMyAvaIV_;
	private TextView gameMyNameTV_;
	private TextView gameMyPopTV_;
	private TextView gameMyCoinTV_;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// customHandler_ is assigned before super.onCreate runs, so the field is already set
		// during the base class setup; customizeUI runs only after that setup.
		customizeHandler();
		super.onCreate(savedInstanceState);
		customizeUI();
	}
	
	/**
	 * Customize UI elements in your game.
	 */
	private void customizeUI() {
		// Hiding these two lines leaves the result view with the title, description, score, coin
		// and item lines that the handler fills.
		gameResultComboTV_.setVisibility(View.GONE);
		gameResultBonusTV_.setVisibility(View.GONE);
	}
	
	/**
	 * Customize handleMessage for game events
	 */
	@SuppressWarnings("incomplete-switch")
	protected void customizeHandler() {
		// Each case reads msg.obj as its payload, mostly a String[] of server fields. A bad cast,
		// a missing index or a non-numeric field in Integer.parseInt is caught at the bottom and
		// only printed, and the message is dropped partway.
		customHandler_ = new CustomMsgHandler() {
			@Override
            public void handleMessage(android.os.Message msg) {
				try {
					switch (msg.what) {
					// Field 0 of the payload is the local player's side. The canPoke flag is
					// re-armed and the board is reset before that side is applied, so nothing from
					// the previous match carries over.
					case MsgDict.S_START_GAME: // game will start
						// leave room immediately
						manager_.leaveChatRoom();
						
						icons_.clear();
						manager_.setCanPoke(true);
						gameView_.resetGame();
						// set gameview properties
						gameView_.setSide(Integer.parseInt(((String[])msg.obj)[0]));
						// A timed room takes its tick interval from CustomConfig.GAMEPLAY_TIMER,
						// indexed by the room's timer id; an untimed room blanks the timer button
						// so no stale countdown stays on screen.
						if(manager_.gameRoom().isTimed()) {
							((GameView)gameView_).setTimed(true);
							((GameView)gameView_).setTimerInterval(CustomConfig.GAMEPLAY_TIMER[manager_.gameRoom().getTimerId()]);							
						} else {
							((GameView)gameView_).setTimed(false);
							gameTimerBtn_.setText("");
						}
						// try to set isPlaying
						manager_.gameRoom().setState(GameRoom.STARTED);
						// Only the side values 65536 and 65537 add a colour toast; any other side
						// shows just the starting message.
						toastS("{info}" + getString(R.string.game_starting));
						if(gameView_.getSide() == 65536)
							toastS("{info}" + getString(R.string.you_are_on_white));
						else if(gameView_.getSide() == 65537)
							toastS("{info}" + getString(R.string.you_are_on_black));
			        	gameView_.invalidate();
			        	// update game play player views
			        	updateGamePlayersView();
			        	// show game
						showView(3);
						// The 50 ms vibration comes after the view switch, so the cue matches the
						// board appearing.
						vibrateFor(50);
						break;
					// Only "over" and "quit" in field 0 produce a toast; any other value is
					// ignored.
					case MsgDict.C_END_MATCH: // game dismissed
						String[] params = (String[])msg.obj;
						if(params[0].equals("over")) {
							toastS("{info}" + getString(R.string.game_over));
                        } else if(params[0].equals("quit")) {
                        	toastS("{close}" + getString(R.string.you_left_game_before_finish));
                        }
						break;
					case MsgDict.S_END_MATCH: // game over
						// Both GameView timers are stopped as soon as the match ends, so no more
						// timeout ticks reach the timer button or the game. Payload field 0 is the
						// end reason and field 1 is the numeric outcome.
						gameView_.setIsGameOver(true);
						((GameView)gameView_).stopTimeOutUpdateTimer();
						((GameView)gameView_).stopTimeOutTimer();
						gameView_.bringToFront();
						gameView_.invalidate();
						gameResultNewGameBtn_.setVisibility(View.VISIBLE);
                        // show game result view
						String[] s = (String[])msg.obj;
						String result = s[0];
						int outcome = Integer.parseInt(s[1]);
						// Outcomes 1 and 4 are wins (4 uses the quick-win text), 2 is a loss, 3 is
						// a draw with no win or lose call, and 0 is a loss with the
						// left-before-finish text. For example, ["surrender","1"] shows victory
						// here, and the surrender branch below then appends the
						// opponent-surrendered text.
						if(outcome == 1) {
							gameView_.win();
							gameResultTitleTV_.setText(getString(R.string.victory));
							gameResultDescTV_.setText(getString(R.string.you_win_game));
						}
						else if(outcome == 4) {
							gameView_.win();
							gameResultTitleTV_.setText(getString(R.string.victory));
							gameResultDescTV_.setText(getString(R.string.you_win_quick));
						}
						else if(outcome == 2) {
							gameView_.lose();
							gameResultTitleTV_.setText(getString(R.string.defeated));
							gameResultDescTV_.setText(getString(R.string.you_lose_game));
						}
						else if(outcome == 3) {
							gameResultTitleTV_.setText(getString(R.string.draw));
							gameResultDescTV_.setText(getString(R.string.you_draw));
						}
						else if(outcome == 0) {
							gameView_.lose();
							gameResultTitleTV_.setText(getString(R.string.defeated));
							gameResultDescTV_.setText(getString(R.string.you_left_game_before_finish));
						}
						// For a normal end, two timers start. One fires every 1000 ms after a 500
						// ms delay to refresh the restart countdown, and one runs GameRestartTask
						// once after 15000 ms. The quit-win and surrender branches start the same
						// pair.
						if(result.equals("over")) {
							toastS("{info}" + getString(R.string.game_over));
							gameResultRestartUpdateTimer_ = new Timer();
		        			gameResultRestartUpdateTimer_.schedule(new UpdateRestartTimerTask(), 500, 1000);
		        			gameResultRestartTimer_ = new Timer();
		        			gameResultRestartTimer_.schedule(new GameRestartTask(), 15000L);
		        			
		        			notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", getString(R.string.game_over)});
						} else if(result.equals("quit")) {
							// On a quit the result view opens at once. Outcome 0 means the local
							// player left, so New Game is hidden and the leave button is
							// relabelled. Outcomes 1 and 4 mean the opponent left and start the
							// restart countdown. Outcomes 2 and 3 here only open the view.
							showView(12);// show game result immediately
							if(outcome == 0) {// local quit
								notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", getString(R.string.game_over)});
								gameResultNewGameBtn_.setVisibility(View.GONE);
								gameResultLeaveBtn_.setText(getString(R.string.leave_room));
							} else if(outcome == 1 || outcome == 4) {
								gameResultRestartUpdateTimer_ = new Timer();
			        			gameResultRestartUpdateTimer_.schedule(new UpdateRestartTimerTask(), 500, 1000);
			        			gameResultRestartTimer_ = new Timer();
			        			gameResultRestartTimer_.schedule(new GameRestartTask(), 15000L);
			        			toastS("{close}" + getString(R.string.oppo_left_game_before_finish));
								// The opponent's display name comes first in the console line,
								// followed by the localized "has left" text.
								notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", manager_.getOpponentProfile().getField(OnlineUserData.DISPLAY) + getString(R.string.someone_has_left)});
								gameResultDescTV_.append(getString(R.string.oppo_left_game_before_finish));
							}
						} else if(s[0].equals("surrender")) {
							toastS("{info}" + getString(R.string.game_over));
							gameResultRestartUpdateTimer_ = new Timer();
		        			gameResultRestartUpdateTimer_.schedule(new UpdateRestartTimerTask(), 500, 1000);
		        			gameResultRestartTimer_ = new Timer();
		        			gameResultRestartTimer_.schedule(new GameRestartTask(), 15000L);
		        			// Outcome 2 means the local player surrendered; outcomes 1 and 4 mean
		        			// the opponent did. Either way the restart countdown above has already
		        			// started.
		        			if(outcome == 2) {// local surrender
								notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", getString(R.string.game_over)});
								gameResultDescTV_.append(getString(R.string.you_surrender));
							} else if(outcome == 1 || outcome == 4) {
								notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", manager_.getOpponentProfile().getField(OnlineUserData.DISPLAY) + getString(R.string.someone_has_surrendered)});
								gameResultDescTV_.append(getString(R.string.oppo_has_surrendered));
							}
						}
						// Every end reason puts the room back to WAITING, so the poke, surrender
						// and draw buttons treat the game as not started until the next
						// S_START_GAME.
						manager_.gameRoom().setState(GameRoom.WAITING);
						showGameResultDialog();
						break;
					case MsgDict.S_DATA_CHANGE_ON_END_MATCH: // game result update
			        	s = (String[])msg.obj;
						// Non-negative changes get a "+" prefix. For example, score "15" and coin
						// "-3" display as "(+15)" and "(-3)", and "0" becomes "(+0)".
						if(!s[0].startsWith("-")) s[0] = "+" + s[0];
						String scoreChange = "(" + s[0] + ")";
						if(!s[1].startsWith("-")) s[1] = "+" + s[1];
						String cashChange = "(" + s[1] + ")";				        
						gameResultScoreTV_.setText(getSysImageString("{score}" 
								+ getString(R.string.score) + ":" + scoreChange));
						gameResultCashTV_.setText(getSysImageString("{coin}" 
								+ getString(R.string.coin) + ":" + cashChange));
			        	// No item line is used here, so it is cleared rather than left from an
			        	// earlier match.
			        	gameResultItemTV_.setText("");
			        	break;
					case MsgDict.S_REQUEST_DRAW: // draw request
						// Field 0 is one of "refuse", "accept" or "request"; any other value does
						// nothing.
						String drawRequest = ((String[])msg.obj)[0];
						if(drawRequest.equals("refuse")) {
							// The refusal shows an alert with a plain OK button and also logs the
							// opponent's name to the console.
							final Dialog dlg = StyledAlertDialog.create(getString(R.string.title_draw_request_refused),
									getString(R.string.draw_request_refused),
									MainActivity.this);
							StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)),
								null);
							dlg.show();

							notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", manager_.getOpponentProfile().getField(OnlineUserData.DISPLAY) + getString(R.string.someone_has_refused_draw_request)});
						} else if(drawRequest.equals("accept")) {
							notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", manager_.getOpponentProfile().getField(OnlineUserData.DISPLAY) + getString(R.string.someone_has_accepted_draw_request)});
						} else if(drawRequest.equals("request")) {
							// Yes answers with acceptDraw and No with refuseDraw. Each logs a
							// console line and dismisses the dialog, so the player answers each
							// request exactly once through this dialog.
							final Dialog dlg = StyledConfirmDialog.create(getString(R.string.title_draw_request),
									getString(R.string.accept_draw_request_question),
									MainActivity.this);
							StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										manager_.acceptDraw();
										notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", getString(R.string.you_accept_draw_request)});
										dlg.dismiss();
									}
								});
							StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											manager_.refuseDraw();
											notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", getString(R.string.you_refuse_draw_request)});
											dlg.dismiss();
										}
									});
							dlg.show();
						}
						break;
					case MsgDict.S_MOVE: // game move
						((GameView)gameView_).receiveServerMove(new Move((String[])msg.obj));
						break;
					case MsgDict.S_NEXT: // game turn
						// setCurrentSide is called before getIsMyTurn, so the turn check below
						// uses the side just received.
						int side = Integer.parseInt(((String[])msg.obj)[0]);
						gameView_.setCurrentSide(side);
						if(gameView_.getIsMyTurn()) {
							// notify if necessary
							if(stage_ != 3)
								notifyHandler(MsgDict.S_CONSOLE_INFO, new String[] {"console", getString(R.string.your_turn)});
							((GameView)gameView_).selfNotify();
							toastS("{info}" + getString(R.string.your_turn));
							gameMyInfoView_.setBackgroundResource(R.drawable.red_btn_bg_h30);
							gameOpponentInfoView_.setBackgroundResource(R.drawable.silver_btn_bg_h30);
							// canDraw is re-armed at the start of each own turn, allowing one draw
							// request per turn; canPoke is re-armed on each opponent turn,
							// allowing one poke per wait.
							manager_.setCanDraw(true);
						} else {
							manager_.setCanPoke(true);
							gameMyInfoView_.setBackgroundResource(R.drawable.silver_btn_bg_h30);
							gameOpponentInfoView_.setBackgroundResource(R.drawable.red_btn_bg_h30);
						}
						((GameView)gameView_).stopTimeOutUpdateTimer();
						((GameView)gameView_).startTimeOutUpdateTimer();
						break;
					case 39253: // game timer update, in milliseconds
						// Here msg.obj is an Integer, not a String[]. Integer division drops the
						// remainder, so 15999 ms shows as 15.
						int millisLeft = (Integer)msg.obj;
						gameTimerBtn_.setText(Html.fromHtml("<b>" + millisLeft / 1000 + "</b>"));
						break;
					case 39264: // AI used
						toastS("{clock}" + getString(R.string.ai_used));
						break;
					}
				} catch(Exception e) {e.printStackTrace();}
			}
		};
	}
	

	/*======================== Game Play View ========================*/
    /**
	 * Update game play view blocks for both players
	 */
	@Override
	protected void updateGamePlayersView() {
		// The opponent profile can be null, for example before anyone joins; the block is then
		// made INVISIBLE, which keeps its layout space.
		if(manager_.getOpponentProfile() != null) {
			gameOpponentInfoView_.setVisibility(View.VISIBLE);
			gameOpponentAvaIV_.setImageBitmap(getAvatarImageAsync(manager_.getOpponentProfile().getField(OnlineUserData.AVATAR)));
			gameOpponentNameTV_.setText(manager_.getOpponentProfile().getField(OnlineUserData.DISPLAY));
			// Names are shown only when isLarge750() or is750() is true and are otherwise GONE;
			// the avatar, popularity and coin lines are always shown.
			if(isLarge750() || is750())
				gameOpponentNameTV_.setVisibility(View.VISIBLE);
			else gameOpponentNameTV_.setVisibility(View.GONE);
			gameOpponentPopTV_.setText(manager_.getOpponentProfile().getField(OnlineUserData.POP_LEVEL));
			gameOpponentCoinTV_.setText(manager_.getOpponentProfile().getField(OnlineUserData.CASH));
		} else {
			gameOpponentInfoView_.setVisibility(View.INVISIBLE);
		}
		// Pop level and cash come from getMyStats rather than getMyProfile, while the avatar and
		// name come from the profile.
		gameMyAvaIV_.setImageBitmap(getAvatarImageAsync(manager_.getMyProfile().getField(MyProfileData.AVATAR)));
		gameMyNameTV_.setText(manager_.getMyProfile().getField(MyProfileData.DISPLAY));
		if(isLarge750() || is750())
			gameMyNameTV_.setVisibility(View.VISIBLE);
		else gameMyNameTV_.setVisibility(View.GONE);
		gameMyPopTV_.setText(manager_.getMyStats().getField(MyProfileValueData.POP_LEVEL));
		gameMyCoinTV_.setText(manager_.getMyStats().getField(MyProfileValueData.CASH));
	}
	
	/*======================== Class Methods ========================*/
	/**
     * Create game rooms dialog
     */
	@Override
	protected void createCreateRoomDialog() {
		// A translucent, full-screen, untitled theme is used so the dialog layout draws its own
		// background bar.
		createRoomDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		createRoomDialog_.setContentView(R.layout.create_room_dialog);
		createRoomDialog_.findViewById(R.id.createroomdialog_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		
        createRoomNameET_ = (EditText)createRoomDialog_.findViewById(R.id.droomname);
        createRoomPWET_ = (EditText)createRoomDialog_.findViewById(R.id.droompassword);
        createRoomTimerRG_ = (RadioGroup)createRoomDialog_.findViewById(R.id.timer_rg);
        createRoomBtn_ = (Button)createRoomDialog_.findViewById(R.id.droombutton);
        createRoomBtn_.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The button stays disabled while the input is checked. Each rejection path
        		// re-enables it before returning; on success it stays disabled while the progress
        		// dialog runs.
        		createRoomBtn_.setEnabled(false);
        		String name = createRoomNameET_.getText().toString();
        		String pw = createRoomPWET_.getText().toString();
        		Character.UnicodeBlock ub;
        		// The name may have at most 18 chars and the password at most 255; an empty name
        		// or password passes this check.
        		if(name.length() > 18 || pw.length() > 255) {
        			toastS("{close}" + getString(R.string.game_room_name_pw_too_long));
        			createRoomBtn_.setEnabled(true);
        			return;
        		}
        		// Every char of the name must be in chineseUnicodeBlocks or be a letter, digit or
        		// space. For example, "Room 1" passes but "Room_1" fails on '_'. Character.isSpace
        		// accepts only space, tab, newline, form feed and carriage return.
        		for(char c : name.toCharArray()) {
        			ub = Character.UnicodeBlock.of(c);
        			if(!chineseUnicodeBlocks.contains(ub) && !Character.isLetter(c) && !Character.isDigit(c) && !Character.isSpace(c)) {
        				toastS("{close}" + getString(R.string.game_room_invalid_name));
        				createRoomBtn_.setEnabled(true);
        				return;	
        			}		
        		}
        		showProgressDialog(getString(R.string.create_room), getString(R.string.creating_room));
        		// The chosen radio button maps to a timer code: timer_no sends "", timer_2 sends
        		// "2", and any other id, including -1 when none is checked, sends "1".
        		int timerId = createRoomTimerRG_.getCheckedRadioButtonId();	
        		if(timerId == R.id.timer_no) {
        			createGameRoomConfirmed(name, "", pw);
        		}
        		else if(timerId == R.id.timer_2) {
        			createGameRoomConfirmed(name, "2", pw);
        		} else createGameRoomConfirmed(name, "1", pw);
        	}
        });
		
        cancelCreateBtn_ = (Button)createRoomDialog_.findViewById(R.id.dcancelbutton);
        cancelCreateBtn_.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		createRoomDialog_.dismiss();
        	}
        });
	}
	
	/**
	 * Initialize game view by finding basic elements
	 */
	@Override
	protected void initializeGameView() {		
		// The view gets handler_, not customHandler_, so events raised from GameView go through
		// the base handler.
		gameView_ = (AbstractGameView)findViewById(R.id.gameview);
        gameView_.setManager(manager_);
        gameView_.setHandler(handler_);
        roomGameView_ = findViewById(R.id.groomgameview);
        gamePokeBtn_ = (Button)findViewById(R.id.groom_poke);
        // A poke is possible only in a STARTED room, on the opponent's turn, and once until
        // canPoke is re-armed by S_START_GAME or the next opponent turn. With no room, a
        // not-started alert is shown instead.
        gamePokeBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(manager_.gameRoom() != null) {
					if(manager_.gameRoom().getState() == GameRoom.STARTED) {
						if(gameView_.getIsMyTurn()) {
							final Dialog dlg = StyledAlertDialog.create(getString(R.string.title_poke_your_turn),
									getString(R.string.cannot_poke_your_turn),
									MainActivity.this);
							StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)),
								null);
							dlg.show();
						} else {
							if(!manager_.canPoke()) {
								final Dialog dlg = StyledAlertDialog.create(getString(R.string.title_poked),
										getString(R.string.cannot_poke_twice),
										MainActivity.this);
								StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)),
									null);
								dlg.show();
							} else {
								// canPoke is cleared before the poke is sent, so a second tap
								// during the same wait reaches the cannot-poke-twice alert.
								manager_.setCanPoke(false);
								// The 20-second figure is a literal in the message text.
								toastL("{clock}" + getString(R.string.poked_wait_for_response) + 
									" 20" +
									getString(R.string.poke_response_in_secs));
								// The poke targets the opponent's UID from the current opponent
								// profile.
								manager_.poke(manager_.getOpponentProfile().getField(OnlineUserData.UID));
							}
						}
					}
				} else {
					final Dialog dlg = StyledAlertDialog.create(getString(R.string.title_game_not_started),
							getString(R.string.cannot_poke),
							MainActivity.this);
					StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)),
						null);
					dlg.show();
				}
			}
		});
        gameSurrenderBtn_ = (Button)findViewById(R.id.groom_surrender);
        // Surrender asks for confirmation first, then sends the local side; the server's
        // S_END_MATCH with reason "surrender" drives the result view.
        gameSurrenderBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(manager_.gameRoom() != null) {
					if(manager_.gameRoom().getState() == GameRoom.STARTED) {
						final Dialog dlg = StyledConfirmDialog.create(getString(R.string.surrender),
								getString(R.string.surrender) + "?",
								MainActivity.this);
						StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									manager_.surrender(gameView_.getSide());
									dlg.dismiss();
								}
							});
						StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)),
								null);
						dlg.show();
					} else {
						final Dialog dlg = StyledAlertDialog.create(getString(R.string.title_game_not_started),
								getString(R.string.cannot_surrender),
								MainActivity.this);
						StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)),
							null);
						dlg.show();
					}
				}
			}
		});
        // gameTimerBtn_ shows the remaining seconds from the timer update case and is blanked for
        // untimed rooms.
        gameTimerBtn_ = (Button)findViewById(R.id.groom_timer);
        gameRequestDrawBtn_ = (Button)findViewById(R.id.groom_draw);
        gameRequestDrawBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(manager_.gameRoom() != null) {
					if(manager_.gameRoom().getState() == GameRoom.STARTED) {
						if(!gameView_.getIsMyTurn()) {
							final Dialog dlg = StyledAlertDialog.create(getString(R.string.title_not_your_turn),
									getString(R.string.cannot_request_draw_when_your_turn),
									MainActivity.this);
							StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)),
								null);
							dlg.show();
						} else {
							if(!manager_.canDraw()) {
								final Dialog dlg = StyledAlertDialog.create(getString(R.string.title_request_a_draw),
										getString(R.string.cannot_request_draw_twice_in_turn),
										MainActivity.this);
								StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)),
									null);
								dlg.show();
							} else {
								final Dialog dlg = StyledConfirmDialog.create(getString(R.string.title_request_a_draw),
										getString(R.string.request_a_draw_question),
										MainActivity.this);
								StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {	
											// canDraw is cleared before the request goes out, so
											// another tap in the same turn hits the
											// cannot-request-twice alert.
											manager_.setCanDraw(false);
											manager_.requestDraw();
											dlg.dismiss();
										}
									});
								StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)),
										null);
								dlg.show();
							}
						}
					} else {
						final Dialog dlg = StyledAlertDialog.create(getString(R.string.title_game_not_started),
								getString(R.string.cannot_request_draw),
								MainActivity.this);
						StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)),
							null);
						dlg.show();
					}
				}
			}
		});
        chatViewBtn_ = (Button)findViewById(R.id.groom_chat);
        // The chat button only switches the visible view and does not leave or change the game
        // room.
        chatViewBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {showView(6);	}
		});
        
        // game info blocks
        gameOpponentInfoView_ = findViewById(R.id.groom_oppo_block);
        // Tapping either info block posts a message code with a null payload to the handler; the
        // two blocks use different codes.
        gameOpponentInfoView_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyHandler(65813, null);
			}
		});
        gameOpponentAvaIV_ = (ImageView)findViewById(R.id.groom_oppo_ava);
        gameOpponentNameTV_ = (TextView)findViewById(R.id.groom_oppo_name);
        gameOpponentPopTV_ = (TextView)findViewById(R.id.groom_oppo_pop);
        gameOpponentCoinTV_ = (TextView)findViewById(R.id.groom_oppo_coin);
        
        gameMyInfoView_ = findViewById(R.id.groom_my_block);
        gameMyInfoView_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyHandler(65808, null);
			}
		});        
        // These lookups fill the fields that updateGamePlayersView writes into, so it has to run
        // after initializeGameView.
        gameMyAvaIV_ = (ImageView)findViewById(R.id.groom_my_ava);
        gameMyNameTV_ = (TextView)findViewById(R.id.groom_my_name);
        gameMyPopTV_ = (TextView)findViewById(R.id.groom_my_pop);
        gameMyCoinTV_ = (TextView)findViewById(R.id.groom_my_coin);
	}
}
