/*
 * Holds the client's connection to the game server and its session state, and turns UI requests
 * into protocol messages while passing server replies and status back to the app's Handler. Login,
 * signup, link, retrieve and recover each run on a worker thread: it opens and starts a
 * CoreSocketThread, marks the session running under the Manager lock, then queues its first
 * request. Most other public methods only wrap their arguments in a Msg for sendInOrder, which
 * drops the message while no session runs. ReconnectThread swaps in a fresh socket that carries
 * over the old one's message list and ids, then asks the server to bind it. logout ends the
 * session and clears its state, and getServerInfo runs a separate one-off exchange with an info
 * server.
 */
package baseapp.gphone.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import baseapp.gphone.chat.ChatRoom;
import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.debug.D;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.DatabaseAdapter;
import baseapp.gphone.net.CoreSocketThread;
import baseapp.gphone.net.MsgInputStream;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;

import connect4.gphone.game.GameRoom;
import connect4.gphone.main.R;

import ding.commons.Msg;
import ding.commons.MsgDict;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Manager {
	/**
	 * Set from outside through chatRoom(ChatRoom); logout clears it, and leaveChatRoom sends
	 * nothing while it is null.
	 */
	private ChatRoom chatRoom_;
	/**
	 * Set through gameRoom(GameRoom) and cleared by logout; leaveGameRoom sends only while it is
	 * set.
	 */
	private GameRoom gameRoom_;
	private BaseApp baseApp_;
	private Handler handler_;
	private DatabaseAdapter dbAdapter_;
	private PackageInfo packageInfo_;
	/**
	 * Read by logout to decide whether to post a disconnect notice, and by searchMatch and
	 * stopSearchMatch as their gate.
	 */
	private boolean isAuthenticated_;
	/**
	 * True from startSession until logout; it gates every send and keeps the reconnect loop
	 * running.
	 */
	private boolean isRunning_;
	/**
	 * Replaced by a successful reconnect and set to null by logout, so callers must not keep a
	 * reference to it.
	 */
	private CoreSocketThread coreSocket_;
	private boolean canPoke_;
	private boolean canDraw_;
	private boolean hasSound_;
	private MyProfileData myProfile_;
	private MyProfileValueData myStats_;
	private OnlineUserData opponentProfile_;
	private boolean canConnectToServer_;
	/**
	 * Stops getServerInfo from starting a second exchange while one is running; the worker resets
	 * it on both success and failure.
	 */
	private boolean isConnectingInfoServer_;

	public Manager(BaseApp c) {
		baseApp_ = c;
		handler_ = c.getHandler();
		dbAdapter_ = new DatabaseAdapter(c);
		try {
			// If the lookup throws NameNotFoundException, only the stack trace is printed and
			// packageInfo_ stays null.
			packageInfo_ = c.getPackageManager().getPackageInfo("connect4.gphone.main", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		isAuthenticated_ = false;
		isRunning_ = false;
		coreSocket_ = null;
		canPoke_ = true;
		canDraw_ = true;
		hasSound_ = true;
		myProfile_ = new MyProfileData();
		myStats_ = new MyProfileValueData();
		// Starts as an empty object here, but logout sets it to null, so readers must handle both.
		opponentProfile_ = new OnlineUserData();
		canConnectToServer_ = false;
		isConnectingInfoServer_ = false;
	}

	private void sendInOrder(Msg m) {
		synchronized (this) {
			// The check and the add run under the Manager lock that logout and startSession also
			// take, so a message never goes to a socket logout is closing.
			if (isRunning_ && coreSocket_ != null) {
				coreSocket_.add(m);
				return;
			}
		}
	}

	/**
	 * Returns the exception from doSend, or null. Null is returned both on success and when no
	 * session runs, so a null result does not prove the message was sent.
	 */
	private Exception sendNoOrder(Msg m) {
		synchronized (this) {
			if (isRunning_ && coreSocket_ != null) {
				try {
					coreSocket_.doSend(m);
				} catch (Exception e) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Uses coreSocket_ with no null check, so this is only valid while a session holds a socket.
	 */
	public void confirmLastCorrectSendId(int id, int flag) {
		coreSocket_.confirmLastCorrectSendId(id, flag);
	}

	public void logout() {
		synchronized (this) {
			// Only the first call in a session does anything; clearing isRunning_ first also ends
			// any running reconnect loop at its next check.
			if (isRunning_) {
				this.isRunning_ = false;
				if (isAuthenticated_) {
					isAuthenticated_ = false;
					// The "{info}" prefix goes to the UI together with the localized disconnect
					// text.
					notifyHandler(MsgDict.C_CONNECTION_ERROR_GAME_SERVER, new String[] { "{info}" + baseApp_.getString(R.string.disconnected_from_server) });
				}
				myProfile_ = new MyProfileData();
				myStats_ = new MyProfileValueData();
				opponentProfile_ = null;
				gameRoom_ = null;
				chatRoom_ = null;
				// The socket is disconnected last, after the fields it served are cleared.
				if (coreSocket_ != null) {
					coreSocket_.disconnect();
					coreSocket_ = null;
				}
			}
		}
	}

	/** Takes the connected socket as the session's, under the lock that logout takes. */
	private synchronized void startSession(CoreSocketThread cst) {
		coreSocket_ = cst;
		isRunning_ = true;
	}

	/**
	 * Returns at once; all connection attempts and their toasts happen on the new thread.
	 */
	public void reconnectSocket() {
		new ReconnectThread().start();
	}

	/**
	 * Returns an initialized socket that is not started, or null when initializeSocket fails;
	 * reconnect starts it only after the bind succeeds.
	 */
	private CoreSocketThread connectToServer() {
		CoreSocketThread cst = new CoreSocketThread(this);
		if (!cst.initializeSocket()) {
			cst = null;
		}
		return cst;
	}

	/**
	 * Same as connectToServer, but calls startup before returning the socket.
	 */
	private CoreSocketThread connectToServerAndStartup() {
		CoreSocketThread cst = new CoreSocketThread(this);
		if (cst.initializeSocket()) {
			cst.startup();
		} else {
			cst = null;
		}
		return cst;
	}

	/**
	 * Tries up to five times to replace the session's socket and rebind it, and logs out once all
	 * five attempts have failed.
	 */
	public class ReconnectThread extends Thread {
		/**
		 * Counts attempts from 1; it is raised after each failure, so the sixth value ends the
		 * loop.
		 */
		private int retry = 1;

		public void run() {
			D.e("ReconnectThread", "STARTED============");
			if (isRunning_) {
				// Locks this thread object, not the Manager, so its reads and writes of
				// coreSocket_ are not serialized with sendInOrder or logout.
				synchronized (this) {
					while (isRunning_) {
						notifyHandler(MsgDict.S_TOAST_S, new String[] { baseApp_.getString(R.string.reconnecting) + "(" + retry + ")" });
						// The new socket is not started yet, so its loop does not begin until the
						// bind has been confirmed.
						CoreSocketThread cst = connectToServer();
						boolean fail = true;
						if (cst != null) {
							try {
								fail = false;
								// Carries the old socket's message list (from position 0) and its
								// read and send ids into the new socket. If coreSocket_ is null
								// here, the exception is caught below and the attempt counts as
								// failed.
								cst.msgList(coreSocket_.copyMsgList(), 0);
								cst.msgId(coreSocket_.getReadMsgId(), coreSocket_.getSendMsgId());
								// Checks isRunning_ again because logout may have run in the
								// meantime. The old socket is detached with core(null) before it
								// is disconnected, and the new one is attached with
								// core(Manager.this).
								if (isRunning_) {
									if (coreSocket_ != null) {
										coreSocket_.core(null);
										coreSocket_.disconnect();
									}
									coreSocket_ = cst;
									coreSocket_.core(Manager.this);
								}
								// Ask the server to bind the new socket to this user's session
								Exception sendError = sendNoOrder(new Msg(MsgDict.C_BIND_COMMON_SOCKET, new String[] { myProfile_.getField(MyProfileData.UID), "5",
										String.valueOf(coreSocket_.getReadMsgId()) }));
								// A null result also comes back when no session is running, and in
								// that case the read below still goes ahead.
								if (sendError != null) {
									D.e("ReconnectThread", "Cant send C_BIND_SOCKET during reconnecting!");
									fail = true;
								} else {
									// Blocks for up to 5000 ms for the bind reply; a null result
									// means the wait timed out.
									Msg m = coreSocket_.readSpecificMsgOrTimeout(MsgDict.S_BIND_COMMON_SOCKET, 5000);
									if (m != null) {
										// The first field "done" clears the message list up to the
										// id in the second field, and "fail" fails the attempt;
										// any other first field leaves fail false, so the attempt
										// counts as a success.
										if (m.GetMsgStringAt(0).equals("done")) {
											D.e("ReconnectThread", "BIND_DONE received");
											coreSocket_.cleanMsgList(Integer.parseInt(m.GetMsgStringAt(1)));
										} else if (m.GetMsgStringAt(0).equals("fail")) {
											D.e("ReconnectThread", "BIND_FAIL received");
											fail = true;
										}
									} else {
										D.e("ReconnectThread", "Read timeout");
										fail = true;
									}
								}
							} catch (Exception e) {
								// Also catches a non-numeric id in a "done" reply. A cst that was
								// already swapped in stays as coreSocket_, and the next attempt
								// copies its list and ids from it.
								e.printStackTrace();
								fail = true;
								// A socket that never took the place of coreSocket_ is closed here
								if (cst != coreSocket_) {
									cst.core(null);
									cst.disconnect();
								}
							}
						}
						if (!fail) {
							D.e("ReconnectThread", "SUCEEDED on (" + retry + ")");
							Manager.this.notifyHandler(MsgDict.S_TOAST_S, new String[] { BaseApp.getResString(R.string.reconnected) });
							// startup runs only after a confirmed bind, so the new socket does not
							// process traffic before the server has bound it.
							cst.startup();
							break;
						}
						// There is no wait between attempts, and a failed connect (cst null) goes
						// straight to the next try.
						D.e("ReconnectThread", "FAILED on (" + retry + ")");
						retry++;
						// For example, when the fifth attempt fails, retry becomes 6, so the user
						// is told and logout ends the session.
						if (retry > 5) {
							Manager.this.notifyHandler(MsgDict.S_TOAST_S, new String[] { baseApp_.getString(R.string.failed_reconnect) });
							Manager.this.logout();
							break;
						}

					}
				}
				D.e("ReconnectThread", "FINISHED============");
			}
		}
	}

	/**
	 * Each session-opening thread repeats the same steps and differs only in its first message
	 * type.
	 */
	private class LinkAccountThread extends Thread {
		private String[] info;

		public LinkAccountThread(String[] info) {
			this.info = info;
		}

		public void run() {
			CoreSocketThread cst = Manager.this.connectToServerAndStartup();
			if (cst != null) {
				// startSession must come before sendInOrder; otherwise isRunning_ is still false
				// and the first request is dropped without notice.
				startSession(cst);
				sendInOrder(new Msg(MsgDict.C_LINK_ACCOUNT, info));
			} else {
				// The "{close}" prefix goes with the connection-failure text to the UI.
				Manager.this.notifyHandler(MsgDict.C_CONNECTION_ERROR_GAME_SERVER, new String[] { "{close}" + baseApp_.getString(R.string.failed_connect_to_server) });
			}
		}
	}

	private class RecoverAccountThread extends Thread {
		private String[] info;

		public RecoverAccountThread(String[] info) {
			this.info = info;
		}

		public void run() {
			CoreSocketThread cst = Manager.this.connectToServerAndStartup();
			if (cst != null) {
				startSession(cst);
				sendInOrder(new Msg(MsgDict.C_RECOVER_ACCOUNT, info));
			} else {
				Manager.this.notifyHandler(MsgDict.C_CONNECTION_ERROR_GAME_SERVER, new String[] { "{close}" + baseApp_.getString(R.string.failed_connect_to_server) });
			}
		}
	}

	private class LoginThread extends Thread {
		private String[] info;

		public LoginThread(String[] info) {
			this.info = info;
		}

		public void run() {
			CoreSocketThread cst = Manager.this.connectToServerAndStartup();
			if (cst != null) {
				startSession(cst);
				sendInOrder(new Msg(MsgDict.C_AUTHENTICATION_USER_INFO, info));
			} else {
				Manager.this.notifyHandler(MsgDict.C_CONNECTION_ERROR_GAME_SERVER, new String[] { "{close}" + baseApp_.getString(R.string.failed_connect_to_server) });
			}
		}
	}

	private class SignupThread extends Thread {
		private String[] info;

		public SignupThread(String[] info) {
			this.info = info;
		}

		public void run() {
			CoreSocketThread cst = Manager.this.connectToServerAndStartup();
			if (cst != null) {
				startSession(cst);
				sendInOrder(new Msg(MsgDict.C_SIGN_UP, info));
			} else {
				Manager.this.notifyHandler(MsgDict.C_CONNECTION_ERROR_GAME_SERVER, new String[] { "{close}" + baseApp_.getString(R.string.failed_connect_to_server) });
			}
		}
	}

	private class RetrieveAccountByIMEIThread extends Thread {
		private String[] info;

		public RetrieveAccountByIMEIThread(String[] info) {
			this.info = info;
		}

		public void run() {
			CoreSocketThread cst = Manager.this.connectToServerAndStartup();
			if (cst != null) {
				startSession(cst);
				sendInOrder(new Msg(MsgDict.C_RETRIEVE_ACCOUNT, info));
			} else {
				Manager.this.notifyHandler(MsgDict.C_CONNECTION_ERROR_GAME_SERVER, new String[] { "{close}" + baseApp_.getString(R.string.failed_connect_to_server) });
			}
		}
	}

	/**
	 * Returns at once; the result arrives on the Handler as server messages or as a
	 * connection-error message.
	 */
	public void login(String[] info) {
		new LoginThread(info).start();
	}

	public void signup(String[] info) {
		new SignupThread(info).start();
	}

	public void linkAccount(String[] info) {
		new LinkAccountThread(info).start();
	}

	public void retrieveAccount(String[] info) {
		new RetrieveAccountByIMEIThread(info).start();
	}

	public void recoverAccount(String[] info) {
		new RecoverAccountThread(info).start();
	}

	public void getServerInfo() {
		if (isConnectingInfoServer_) {
			return;
		}
		// The flag is checked and set without a lock.
		isConnectingInfoServer_ = true;
		new Thread(new Runnable() {
			public void run() {
				// The exchange uses its own socket, apart from the session socket, with a 5000 ms
				// connect timeout.
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress("info-server.example", BaseConfig.INFO_SERVER_PORT), 5000);
					// The object output stream is opened before the input stream, so its stream
					// header goes out before the input side waits for the server's header.
					ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
					ObjectInputStream in = new MsgInputStream(s.getInputStream());
					out.writeObject(new Msg(MsgDict.C_CONNECT_TO_SERVER, new String[] { "Connect4", packageInfo_.versionName + "" }));

					// Reads exactly two replies and relays each one to the Handler through
					// convert. If the second read fails, the UI has already received the first
					// reply and then gets the error too.
					Msg m = (Msg) in.readObject();
					Manager.this.notifyHandler(m);

					m = (Msg) in.readObject();
					Manager.this.notifyHandler(m);

					// A message of type 0 with no strings is written before the streams and the
					// socket are closed.
					out.writeObject(new Msg(0, null));
					in.close();
					out.close();
					s.close();
				} catch (Exception e) {
					// Any failure, whether a connect timeout, a bad cast or a closed stream, posts
					// C_CONNECTION_ERROR_INFO_SERVER with a null object and then closes the
					// socket, ignoring any error from close.
					e.printStackTrace();
					Manager.this.notifyHandler(MsgDict.C_CONNECTION_ERROR_INFO_SERVER, null);
					try {
						s.close();
					} catch (IOException e2) {
					}
				}
				isConnectingInfoServer_ = false;
			}
		}).start();
		// This toast is posted from the calling thread after the worker starts, so its order
		// relative to the worker's messages is not fixed.
		notifyHandler(MsgDict.S_TOAST_S, new String[] { "{clock}" + baseApp_.getString(R.string.verifying_game_version) });
	}

	/**
	 * Set from outside this class; logout resets it to false.
	 */
	public void setIsAuthenticated(boolean b) {
		isAuthenticated_ = b;
	}

	public boolean getIsAuthenticated() {
		return isAuthenticated_;
	}

	public boolean getIsRunning() {
		return isRunning_;
	}

	public void joinGameRoom(String roomId, String pw) {
		sendInOrder(new Msg(MsgDict.C_JOIN_GAME_ROOM, new String[] { roomId, pw }));
	}

	public void createGameRoom(String name, String type, String pw) {
		sendInOrder(new Msg(MsgDict.C_CREATE_GAME_ROOM, new String[] { name, type, pw }));
	}

	public void leaveGameRoom() {
		if (gameRoom_ != null) {
			sendInOrder(new Msg(MsgDict.C_LEAVE_GAME_ROOM, null));
		}
	}

	public void joinChatRoom(String roomId, String pw) {
		sendInOrder(new Msg(MsgDict.C_JOIN_CHAT_ROOM, new String[] { roomId, pw }));
	}

	public void createChatRoom(String name, String type, String pw) {
		sendInOrder(new Msg(MsgDict.C_CREATE_CHAT_ROOM, new String[] { name, type, pw }));
	}

	public void leaveChatRoom() {
		if (chatRoom_ != null) {
			sendInOrder(new Msg(MsgDict.C_LEAVE_CHAT_ROOM, null));
		}
	}

	public void sendPublicChat(String s) {
		sendInOrder(new Msg(MsgDict.C_PUBLIC_CHAT, new String[] { s }));
	}

	public void changeScore(String uid, int change, String reason) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_SCORE, new String[] { uid, String.valueOf(change), reason }));
	}

	/**
	 * Uses the player's own UID and the localized gaming_reward string as the reason.
	 */
	public void changeScore(int change) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_SCORE, new String[] { myProfile_.getField(MyProfileData.UID), String.valueOf(change),
				baseApp_.getString(R.string.gaming_reward) }));
	}

	public void changeCash(String uid, int change, String reason) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_CASH, new String[] { uid, String.valueOf(change), reason }));
	}

	public void changePop(String uid, int change, String reason) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_POPULARITY, new String[] { uid, String.valueOf(change), reason }));
	}

	public void flagAvatar(String uid) {
		sendInOrder(new Msg(MsgDict.C_FLAG_AVATAR, new String[] { uid }));
	}

	public void unflagAvatar(String uid) {
		sendInOrder(new Msg(MsgDict.C_UNFLAG_AVATAR, new String[] { uid }));
	}

	public void changePassword(String old, String newPW) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_PASSWORD, new String[] { old, newPW }));
	}

	public void changeName(String name) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_NAME, new String[] { name }));
	}

	public void getMails() {
		sendInOrder(new Msg(MsgDict.C_GET_MAILS, null));
	}

	public void getAllMailHead() {
		sendInOrder(new Msg(MsgDict.C_GET_ALL_MAIL_HEAD, null));
	}

	public void getMailContent(String id) {
		sendInOrder(new Msg(MsgDict.C_GET_MAIL_CONTENT, new String[] { id }));
	}

	public void addMail(String uid, String title, String content) {
		sendInOrder(new Msg(MsgDict.C_ADD_MAIL, new String[] { uid, title, content }));
	}

	public void removeMail(String id) {
		sendInOrder(new Msg(MsgDict.C_REMOVE_MAIL, new String[] { id }));
	}

	public void removeAllMail() {
		sendInOrder(new Msg(MsgDict.C_REMOVE_ALL_MAIL, null));
	}

	public void SendInGameChat(String[] info) {
		sendInOrder(new Msg(MsgDict.C_INGAME_CHAT, info));
	}

	public void sendPrivateChat(String[] s) {
		sendInOrder(new Msg(MsgDict.C_WHISPER_CHAT, s));
	}

	public void removeFriend(String uid) {
		sendInOrder(new Msg(MsgDict.C_REMOVE_FRIEND, new String[] { uid }));
	}

	public void addFriend(String uid) {
		sendInOrder(new Msg(MsgDict.C_ADD_FRIEND, new String[] { uid }));
	}

	public void addBlackList(String uid) {
		sendInOrder(new Msg(MsgDict.C_ADD_BLACKLIST, new String[] { uid }));
	}

	public void removeBlackList(String uid) {
		sendInOrder(new Msg(MsgDict.C_REMOVE_BLACKLIST, new String[] { uid }));
	}

	public void goReady() {
		sendInOrder(new Msg(MsgDict.C_SET_READY, null));
	}

	public void responseActive() {
		sendInOrder(new Msg(MsgDict.C_ACTIVE, null));
	}

	public void updateGameList() {
		sendInOrder(new Msg(MsgDict.C_UPDATE_GAME_LIST, null));
	}

	public void updateGameRoomList() {
		sendInOrder(new Msg(MsgDict.C_GET_GAME_ROOM_LIST, null));
	}

	public void updateChatRoomList() {
		sendInOrder(new Msg(MsgDict.C_GET_CHAT_ROOM_LIST, null));
	}

	/**
	 * Sends nothing unless the session is authenticated.
	 */
	public void searchMatch() {
		if (getIsAuthenticated())
			sendInOrder(new Msg(MsgDict.C_REQUEST_QUICK_GAME, new String[] { "5" }));
	}

	public void poke(String uid) {
		sendInOrder(new Msg(MsgDict.C_POKE, new String[] { uid, "poke" }));
	}

	public void pokeResponse(String uid, String info) {
		sendInOrder(new Msg(MsgDict.C_POKE, new String[] { uid, "response", info }));
	}

	/**
	 * Sends the same message as leaveGameRoom, but it is gated on authentication rather than on a
	 * room being set.
	 */
	public void stopSearchMatch() {
		if (getIsAuthenticated())
			sendInOrder(new Msg(MsgDict.C_LEAVE_GAME_ROOM, null));
	}

	public void sendRoomInvitation(String uid) {
		sendInOrder(new Msg(MsgDict.C_ROOM_INVITATION, new String[] { uid }));
	}

	/**
	 * The end-match variants differ by their first field: "quit" (with or without a winner),
	 * "surrender" with the side, or "over" with the winner.
	 */
	public void quitGame() {
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "quit" }));
	}

	public void confirmPowerUp(int side, int p) {
		sendInOrder(new Msg(MsgDict.C_USE_ITEM_CONFIRM, new String[] { String.valueOf(side), String.valueOf(p) }));
	}

	public void useItem(int side, int item) {
		sendInOrder(new Msg(MsgDict.C_USE_ITEM, new String[] { String.valueOf(side), String.valueOf(item) }));
	}

	public void useEmo(int side, int x, int y) {
		sendInOrder(new Msg(MsgDict.C_USE_EMO, new String[] { String.valueOf(side), String.valueOf(x), String.valueOf(y) }));
	}

	public void UpdateOnlineUserList() {
		sendInOrder(new Msg(MsgDict.C_GET_ONLINE_USER_LIST, null));
	}

	public void getUserProfile(String uid) {
		sendInOrder(new Msg(MsgDict.C_UPDATE_USER_FULL_PROFILE, new String[] { uid }));
	}

	public void updateMyFullProfile() {
		sendInOrder(new Msg(MsgDict.C_UPDATE_MY_FULL_PROFILE, null));
	}

	public void getLeaderboard(String range, String type) {
		sendInOrder(new Msg(MsgDict.C_GET_USER_RANK, new String[] { range, type }));
	}

	public void updateUserAvatar(String ava) {
		sendInOrder(new Msg(MsgDict.C_UPDATE_USER_AVATAR, new String[] { ava }));
	}

	/**
	 * Sent at once through doSend, and any error is discarded. This does not clear isRunning_ or
	 * close the socket; logout does that.
	 */
	public void disconnect() {
		sendNoOrder(new Msg(MsgDict.C_DISCONNECT_FROM_SERVER, null));
	}

	public void surrender(int surrenderer) {
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "surrender", String.valueOf(surrenderer) }));
	}

	public void requestDraw() {
		sendInOrder(new Msg(MsgDict.C_REQUEST_DRAW, new String[] { "request" }));
	}

	public void acceptDraw() {
		sendInOrder(new Msg(MsgDict.C_REQUEST_DRAW, new String[] { "accept" }));
	}

	public void refuseDraw() {
		sendInOrder(new Msg(MsgDict.C_REQUEST_DRAW, new String[] { "refuse" }));
	}

	public void endGame(int winner) {
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "over", String.valueOf(winner) }));
	}

	public void quitGame(int winner) {
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "quit", String.valueOf(winner) }));
	}

	public void waitForEnd() {
		// Sends an empty array rather than the null that the other field-less requests send.
		sendInOrder(new Msg(MsgDict.C_WAIT_FOR_END, new String[] {}));
	}

	public void clientPut(String[] move) {
		sendInOrder(new Msg(MsgDict.C_MOVE, move));
	}

	public void notifyNext(int next) {
		sendInOrder(new Msg(MsgDict.C_NEXT, new String[] { String.valueOf(next) }));
	}

	public void sendPublicChat(String[] s) {
		sendInOrder(new Msg(MsgDict.C_PUBLIC_CHAT, s));
	}

	public void mute(String[] s) {
		sendInOrder(new Msg(MsgDict.C_MUTE_PLAYER, s));
	}

	public void suspend(String[] s) {
		sendInOrder(new Msg(MsgDict.C_SUSPEND_PLAYER, s));
	}

	public void getReferredUserCount() {
		sendInOrder(new Msg(MsgDict.C_GET_USER_REFERRED_BY_ME, null));
	}

	public void setReferrer(String id) {
		sendInOrder(new Msg(MsgDict.C_SET_REFERRER, new String[] { id }));
	}

	public void changeEmail(String email) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_EMAIL, new String[] { email }));
	}

	public void updateGameBoard(String[] data) {
		sendInOrder(new Msg(MsgDict.C_UPDATE_GAME_BOARD, data));
	}

	/**
	 * Returns the new value, so a true setting becomes false and false is returned.
	 */
	public boolean toggleSound() {
		hasSound_ = !hasSound_;
		return hasSound_;
	}

	public boolean hasSound() {
		return hasSound_;
	}

	public void canConnectToServer(boolean c) {
		this.canConnectToServer_ = c;
	}

	public boolean canConnectToServer() {
		return this.canConnectToServer_;
	}

	public void dbOpen() {
		dbAdapter_.open();
	}

	public void dbUpdate(String u, String p, String a, String r) {
		dbAdapter_.update(u, p, a, r);
	}

	public Cursor dbGetAll() {
		return dbAdapter_.getAll();
	}

	public void dbDeleteAll() {
		dbAdapter_.deleteAll();
	}

	public void dbInsert(String u, String p, String a, String r) {
		dbAdapter_.update(u, p, a, r);
	}

	public void dbClose() {
		dbAdapter_.close();
	}

	/**
	 * logout replaces this object with a new one, so a reference held from before logout no longer
	 * reflects the current profile.
	 */
	public MyProfileData getMyProfile() {
		return myProfile_;
	}

	public void setMyProfile(MyProfileData myProfile) {
		this.myProfile_ = myProfile;
	}

	public MyProfileValueData getMyStats() {
		return myStats_;
	}

	public void setMyStats(MyProfileValueData myStats) {
		this.myStats_ = myStats;
	}

	public OnlineUserData getOpponentProfile() {
		return opponentProfile_;
	}

	public void setOpponentProfile(OnlineUserData opponentProfile) {
		this.opponentProfile_ = opponentProfile;
	}

	/**
	 * A new Message is built each call; Handler.sendMessage queues it on the Handler's own thread,
	 * so worker threads call this directly.
	 */
	public void notifyHandler(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler_.sendMessage(msg);
	}

	public void notifyHandler(Msg msg) {
		handler_.sendMessage(this.convert(msg));
	}

	/**
	 * Maps the Msg type to what and its string array, which may be null, to obj.
	 */
	private Message convert(Msg msg) {
		Message message = new Message();
		message.what = msg.GetType();
		message.obj = msg.GetMsgStrings();
		return message;
	}

	public void gameRoom(GameRoom gameRoom) {
		gameRoom_ = gameRoom;
	}

	public GameRoom gameRoom() {
		return gameRoom_;
	}

	public void setCanDraw(boolean canDraw) {
		canDraw_ = canDraw;
	}

	public boolean canDraw() {
		return canDraw_;
	}

	public void setCanPoke(boolean canPoke) {
		this.canPoke_ = canPoke;
	}

	public boolean canPoke() {
		return canPoke_;
	}

	public void chatRoom(ChatRoom room) {
		chatRoom_ = room;
	}

	public ChatRoom chatRoom() {
		return chatRoom_;
	}

	public String versionName() {
		return packageInfo_.versionName;
	}

	/**
	 * Builds "[id.type.first]"; for example, id 12, type 7 and first string "hi" give "[12.7.hi]".
	 */
	public static String getMsgContent(Msg msg) {
		String output = "[" + msg.GetId() + "." + msg.GetType() + ".";
		// When there are no strings, or reading the first string throws, the result ends in a bare
		// dot, as in "[12.7.]".
		if (msg.GetMsgStrings() != null) {
			try {
				output += msg.GetMsgStringAt(0);
			} catch (Exception e) {
				output += "";
			}
		}
		output += "]";
		return output;
	}
}
