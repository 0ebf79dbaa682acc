/*
 * A plain stand-in for the game's server. A game's server is not rebuilt: this program only lets the
 * client's own code run. It speaks the client's protocol, as PROTOCOL.md takes it from the client code, on
 *   - the info port 13345 (version check: 1280 -> 512 + 4355),
 *   - the game port 13346 (Java serialization of ding.commons.Msg, every message sent with id -1),
 *   - HTTP port 80 for avatar upload (POST /api/upload.php) and avatar download (GET /user_avatar/<id>.png),
 *   - HTTPS port 443 for the update download (GET /app/bin/<name>.apk), with a self-signed key for
 *     downloads.example that the JDK's keytool makes when the key store file is missing.
 * Accounts, rooms, chats, mails and friends are kept in memory only, as far as the client's jobs need;
 * every answer is computed from what the clients sent.
 *
 * Settings (system properties read at start, or the setters below):
 *   standin.update=available|required  512 offers an update (["0","1"]) or requires one (["0","0"])
 *   standin.maintenance=true            4355 reports maintenance ("off"); login still works
 *   standin.notice=<text>               4355 message the client shows as a toast
 *   standin.power.<email>=<n>           that account's power (10 officer, 15 power officer, 20 admin)
 *   standin.grace=<seconds>             how long a dropped session waits for a reconnect (default 30)
 *   standin.keystore=<path>             the HTTPS key store (PKCS12, password "standin"; default standin.p12)
 *
 * Run: java -cp <classes> standin.StandInServer [bindHost [httpPort]]   (ports 80 and 443 need root)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import ding.commons.Msg;
import ding.commons.MsgDict;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	public static final int INFO_PORT = 13345, GAME_PORT = 13346, HTTP_PORT = 80, HTTPS_PORT = 443;
	static final int WHITE = MsgDict.S_A, BLACK = MsgDict.S_B, TIE = MsgDict.S_TIE; // 65536, 65537, 131074
	static final int WAITING = 12288, PLAYING = 12293; // room states
	static final String GID = "5", GAME = "Connect4";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final String host;
	private final int infoPort, gamePort, httpPort;
	private volatile String update = System.getProperty("standin.update", "");
	private volatile boolean maintenance = Boolean.getBoolean("standin.maintenance");
	private volatile String notice = System.getProperty("standin.notice", "");
	private final long graceMillis = Long.getLong("standin.grace", 30) * 1000;

	// in-memory state, guarded by this
	private final Map<String, Account> byEmail = new HashMap<>();
	private final Map<Integer, Account> byUid = new LinkedHashMap<>();
	private final Map<String, Account> byDevice = new HashMap<>();
	private final Map<Integer, Room> gameRooms = new LinkedHashMap<>(), chatRooms = new LinkedHashMap<>();
	private final Map<String, Integer> powers = new HashMap<>();
	private int nextUid = 1001, nextRoomId = 1, nextMailId = 1;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>(); // uploaded avatars by file name

	private final ThreadFactory daemons = r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; };
	private final ExecutorService pool = Executors.newCachedThreadPool(daemons);
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemons);
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private ServerSocket infoServer, gameServer;
	private HttpServer http;
	private HttpsServer https;
	private volatile boolean running;

	static final class Account {
		final int uid;
		String email, pw, name, avatar = "0", unflaggedAvatar = "0", created, lastLogin;
		int power, pop, coin = 100, score, count, win, lose, tie, quit, dc, lastRank, referrer;
		long mutedUntil, suspendedUntil;
		final Set<Integer> friends = new LinkedHashSet<>(), blacklist = new LinkedHashSet<>();
		final List<Mail> mails = new ArrayList<>();
		final List<long[]> results = new ArrayList<>(); // {time, score delta}, for the ranged leaderboards
		Conn conn; // the session: set while logged in, also while a dropped socket waits for a reconnect
		Room room, chat;
		Account(int uid) { this.uid = uid; }
	}

	static final class Mail {
		int id; Account from; String title, content, time; boolean read;
	}

	static final class Room {
		final int id, max; final boolean chat; String name, type, pw;
		final List<Account> players = new ArrayList<>();
		final Set<Account> ready = new LinkedHashSet<>();
		boolean playing;
		Room(int id, boolean chat, String name, String type, String pw, int max) {
			this.id = id; this.chat = chat; this.name = name; this.type = type; this.pw = pw; this.max = max;
		}
	}

	/** One game-port connection: its thread reads Msgs; sends are synchronized per connection. */
	final class Conn implements Runnable {
		final Socket sock;
		final Object sendLock = new Object();
		ObjectOutputStream out;
		Account acc;
		int nextIn; // the client's next in-order message id (for 4502)
		boolean bye; // 256 received
		volatile int loseType = -1; // a message of this type is lost with the connection (dropOn)

		Conn(Socket s) throws IOException {
			sock = s;
			out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
		}

		public void run() {
			try (sock) {
				ObjectInputStream in = new ObjectInputStream(sock.getInputStream());
				while (true) {
					Msg m = (Msg) in.readObject();
					if (m.GetType() == loseType) return; // the socket drops before the message is handled
					handle(this, m);
				}
			} catch (Exception e) {
				// end of stream, closed socket or garbage: the connection is over
			} finally {
				sockets.remove(sock);
				closed(this);
			}
		}

		void send(int type, String... v) {
			synchronized (sendLock) {
				try {
					out.writeObject(new Msg(type, v)); // id stays -1: the client delivers it at once
					out.flush();
					out.reset();
				} catch (Exception e) {
					close();
				}
			}
		}

		void close() {
			try { sock.close(); } catch (IOException e) { }
		}
	}

	public StandInServer() { this("127.0.0.1", INFO_PORT, GAME_PORT, HTTP_PORT); }

	public StandInServer(String host, int infoPort, int gamePort, int httpPort) {
		this.host = host; this.infoPort = infoPort; this.gamePort = gamePort; this.httpPort = httpPort;
		addChatRoom("Lobby chat", "", 50);
		addChatRoom("Friends corner", "", 20);
		addChatRoom("Private", "secret", 10);
	}

	public static StandInServer start() throws IOException { return start("127.0.0.1"); }

	public static StandInServer start(String bindHost) throws IOException { return start(bindHost, HTTP_PORT); }

	public static StandInServer start(String bindHost, int httpPort) throws IOException {
		return start(bindHost, INFO_PORT, GAME_PORT, httpPort);
	}

	public static StandInServer start(String bindHost, int infoPort, int gamePort, int httpPort) throws IOException {
		StandInServer s = new StandInServer(bindHost, infoPort, gamePort, httpPort);
		try {
			s.listen();
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		return s;
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : HTTP_PORT);
		System.out.println("stand-in server on " + s.host + ": info " + s.infoPort + ", game " + s.gamePort + ", http " + s.httpPort);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}

	private void listen() throws IOException {
		running = true;
		infoServer = bind(infoPort);
		gameServer = bind(gamePort);
		accept(infoServer, s -> info(s));
		accept(gameServer, s -> {
			Conn c = new Conn(s);
			pool.execute(c);
		});
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.createContext("/api/upload.php", this::upload);
		http.createContext("/user_avatar/", ex -> {
			byte[] b = files.get(tail(ex, "/user_avatar/"));
			reply(ex, b == null ? 404 : 200, b == null ? "not found".getBytes() : b, "image/png");
		});
		http.setExecutor(pool);
		http.start();
		https = HttpsServer.create(new InetSocketAddress(host, HTTPS_PORT), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/app/bin/", ex -> {
			String name = tail(ex, "/app/bin/");
			if (name.endsWith(".apk")) reply(ex, 200, updateFile(name), "application/vnd.android.package-archive");
			else reply(ex, 404, "not found".getBytes(), "text/plain");
		});
		https.setExecutor(pool);
		https.start();
	}

	/** Closes every socket and thread; a fresh server can be started right after. */
	public void stop() {
		running = false;
		for (ServerSocket ss : new ServerSocket[] { infoServer, gameServer }) {
			try { if (ss != null) ss.close(); } catch (IOException e) { }
		}
		for (Socket s : sockets) {
			try { s.close(); } catch (IOException e) { }
		}
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		timer.shutdownNow();
		pool.shutdownNow();
		try {
			pool.awaitTermination(5, TimeUnit.SECONDS); // a closed port is free only once its accept() has returned
		} catch (InterruptedException e) {
		}
	}

	// ---- settings and hooks for tests ----

	/** "available", "required" or "" (no update). */
	public void setUpdate(String mode) { update = mode == null ? "" : mode; }

	public void setMaintenance(boolean on) { maintenance = on; }

	public void setNotice(String text) { notice = text == null ? "" : text; }

	/** Gives the account (now, or when it signs up) a power level; an online one gets its 2065 again. */
	public synchronized void setPower(String email, int level) {
		powers.put(key(email), level);
		Account a = byEmail.get(key(email));
		if (a != null) {
			a.power = level;
			send(a, MsgDict.S_UPDATE_MY_PROFILE_VALUES, stats(a));
		}
	}

	/** The uid of an account, or -1. */
	public synchronized int uidOf(String email) {
		Account a = byEmail.get(key(email));
		return a == null ? -1 : a.uid;
	}

	/** Sends a server notice (4480, 4522, 4523, 4416, 4464, ...) to an online account. */
	public synchronized boolean push(String email, int type, String... payload) {
		Account a = byEmail.get(key(email));
		if (a == null || a.conn == null) return false;
		a.conn.send(type, payload);
		return true;
	}

	/** Server kick: 768, then the session ends and the socket closes. */
	public synchronized boolean kick(String email) {
		Account a = byEmail.get(key(email));
		if (a == null || a.conn == null) return false;
		Conn c = a.conn;
		c.send(MsgDict.S_DISCONNECT_FROM_CLIENT, "kick");
		endSession(a);
		closeLater(c);
		return true;
	}

	/** Closes the account's game socket but keeps its session, so the client can reconnect (4501). */
	public synchronized boolean dropConnection(String email) {
		Account a = byEmail.get(key(email));
		if (a == null || a.conn == null) return false;
		a.conn.close();
		return true;
	}

	/** Drops the account's game socket when its client next sends this type; that message is lost, the session kept. */
	public synchronized boolean dropOn(String email, int type) {
		Account a = byEmail.get(key(email));
		if (a == null || a.conn == null) return false;
		a.conn.loseType = type;
		return true;
	}

	/** An uploaded file (e.g. "2001.png"), or null. */
	public byte[] uploadedFile(String name) { return files.get(name); }

	// ---- sockets ----

	interface SocketJob { void run(Socket s) throws Exception; }

	private ServerSocket bind(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(host, port), 50);
		return ss;
	}

	private void accept(ServerSocket ss, SocketJob job) {
		pool.execute(() -> {
			while (running) {
				try {
					Socket s = ss.accept();
					sockets.add(s);
					pool.execute(() -> {
						try {
							job.run(s);
						} catch (Exception e) {
							sockets.remove(s);
							try { s.close(); } catch (IOException x) { }
						}
					});
				} catch (Exception e) {
					if (ss.isClosed()) return;
				}
			}
		});
	}

	/** Info port: 1280 [game, version] -> 512 [latestFlag, supportedFlag] and 4355 [game, message, on/off]; then 0. */
	private void info(Socket s) throws Exception {
		try (s) {
			s.setSoTimeout(10000);
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			Msg req = (Msg) in.readObject();
			String game = req.GetLength() > 0 ? req.GetMsgStringAt(0) : "";
			boolean required = "required".equals(update), available = required || "available".equals(update);
			out.writeObject(new Msg(MsgDict.S_CONNECT_TO_CLIENT, new String[] { available ? "0" : "1", required ? "0" : "1" }));
			out.writeObject(new Msg(MsgDict.S_SERVER_INFO, new String[] { game, notice, maintenance ? "off" : "on" }));
			out.flush();
			in.readObject(); // 0 null: the client is done
		} catch (IOException e) {
			// the client closed first
		} finally {
			sockets.remove(s);
		}
	}

	/** A socket ended: after 256 the session ends now, otherwise it waits graceMillis for a 4501. */
	private synchronized void closed(Conn c) {
		Account a = c.acc;
		if (a == null || a.conn != c) return;
		if (c.bye || !running) {
			endSession(a);
			return;
		}
		try {
			timer.schedule(() -> {
				synchronized (StandInServer.this) {
					if (a.conn == c) endSession(a);
				}
			}, graceMillis, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			endSession(a);
		}
	}

	// ---- game port messages ----

	private synchronized void handle(Conn c, Msg m) {
		if (m.GetId() >= 0) c.nextIn = (m.GetId() + 1) % 1000;
		String[] v = m.GetMsgStrings() == null ? new String[0] : m.GetMsgStrings();
		Account me = c.acc;
		switch (m.GetType()) {
		case MsgDict.C_AUTHENTICATION_USER_INFO: { // 1536 [email, pwHash, "5", deviceId, lang]
			Account a = byEmail.get(key(arg(v, 0)));
			if (a == null) c.send(MsgDict.S_AUTHENTICATION_FAILED, "unknown");
			else if (!a.pw.equals(arg(v, 1))) c.send(MsgDict.S_AUTHENTICATION_FAILED, "wrong");
			else if (a.suspendedUntil > now()) c.send(MsgDict.S_AUTHENTICATION_FAILED, "ban", s(minutesLeft(a.suspendedUntil)));
			else login(c, a, arg(v, 3));
			return;
		}
		case MsgDict.C_SIGN_UP: { // 8208 [email, pwHash, name, "5", deviceId, lang, referrer]
			String email = key(arg(v, 0)), name = arg(v, 2).trim();
			if (byEmail.containsKey(email)) {
				c.send(MsgDict.S_SIGN_UP, "exist");
			} else if (email.isEmpty() || name.isEmpty() || arg(v, 1).isEmpty()) {
				c.send(MsgDict.S_SIGN_UP, "error", "E-mail, name and password are needed");
			} else {
				Account a = create(email, arg(v, 1), name);
				Account r = find(arg(v, 6));
				if (r != null && r != a) a.referrer = r.uid;
				c.send(MsgDict.S_SIGN_UP, "done");
				login(c, a, arg(v, 4));
			}
			return;
		}
		case MsgDict.C_RETRIEVE_ACCOUNT: { // 12329 [imei]
			Account a = byDevice.get(key(arg(v, 0)));
			if (a == null) c.send(MsgDict.S_RETRIEVE_ACCOUNT, "no");
			else c.send(MsgDict.S_RETRIEVE_ACCOUNT, s(a.uid), a.name, s(a.power), a.lastLogin, a.created, a.avatar);
			return;
		}
		case MsgDict.C_LINK_ACCOUNT: { // 4512 [imei, pwHash, email, "5", lang, deviceId]: ties a device to an account
			Account d = byDevice.get(key(arg(v, 0))), e = byEmail.get(key(arg(v, 2)));
			Account a = d != null ? d : e;
			if (d != null && e != null && d != e) c.send(MsgDict.S_LINK_ACCOUNT, "exist");
			else if (a == null || !a.pw.equals(arg(v, 1))) c.send(MsgDict.S_LINK_ACCOUNT, "wrong");
			else if (a.suspendedUntil > now()) c.send(MsgDict.S_LINK_ACCOUNT, "error");
			else {
				if (e == null && !key(arg(v, 2)).isEmpty()) { // the device's account takes the new e-mail
					byEmail.remove(a.email);
					a.email = key(arg(v, 2));
					byEmail.put(a.email, a);
				}
				if (!key(arg(v, 0)).isEmpty()) byDevice.put(key(arg(v, 0)), a);
				c.send(MsgDict.S_LINK_ACCOUNT, "done");
				login(c, a, arg(v, 5));
			}
			return;
		}
		case MsgDict.C_RECOVER_ACCOUNT: // 4515 [email]
			c.send(MsgDict.S_RECOVER_ACCOUNT, byEmail.containsKey(key(arg(v, 0))) ? "done" : "not found");
			return;
		case MsgDict.C_BIND_COMMON_SOCKET: { // 4501 [uid, "5", nextExpectedServerId] on a new socket
			Account a = byUid.get(num(arg(v, 0)));
			if (a == null || a.conn == null) {
				c.send(MsgDict.S_BIND_COMMON_SOCKET, "fail");
				return;
			}
			Conn old = a.conn;
			if (old != c) {
				old.acc = null;
				old.close();
				c.nextIn = old.nextIn;
			}
			a.conn = c;
			c.acc = a;
			c.send(MsgDict.S_BIND_COMMON_SOCKET, "done", s(c.nextIn));
			return;
		}
		case MsgDict.C_DISCONNECT_FROM_SERVER: // 256
			c.bye = true;
			if (me != null && me.conn == c) endSession(me);
			c.close();
			return;
		case MsgDict.C_LAST_CORRECT_SEND_ID: // 4526 ACK/NAK: every message goes out with id -1, nothing to resend
		case MsgDict.C_ACTIVE: // 4465
			return;
		}
		if (me == null || me.conn != c) return; // the rest needs a logged-in session
		Room room = me.room;
		Account opp = room == null ? null : other(room, me);
		switch (m.GetType()) {
		// ---- game rooms ----
		case MsgDict.C_GET_GAME_ROOM_LIST: // 2336
			for (Room r : gameRooms.values()) c.send(MsgDict.S_GET_GAME_ROOM_LIST, row(r));
			break;
		case MsgDict.C_CREATE_GAME_ROOM: { // 4128 [name, type, pw]
			String name = arg(v, 0).trim(), type = arg(v, 1);
			if (name.isEmpty() || name.length() > 18) {
				c.send(MsgDict.S_CREATE_GAME_ROOM, name, "fail"); // the client reads [1]
				break;
			}
			leaveGame(me);
			Room r = new Room(nextRoomId++, false, name, type.equals("1") || type.equals("2") ? type : "", arg(v, 2), 2);
			gameRooms.put(r.id, r);
			r.players.add(me);
			me.room = r;
			c.send(MsgDict.S_CREATE_GAME_ROOM, row(r));
			break;
		}
		case MsgDict.C_JOIN_GAME_ROOM: { // 4133 [roomId, pw]
			Room r = gameRooms.get(num(arg(v, 0)));
			if (r == null) c.send(MsgDict.S_JOIN_GAME_ROOM, "This room is gone");
			else if (r.players.contains(me)) c.send(MsgDict.S_JOIN_GAME_ROOM, "You are in this room already");
			else if (r.players.size() >= r.max) c.send(MsgDict.S_JOIN_GAME_ROOM, "This room is full");
			else if (!r.pw.isEmpty() && !r.pw.equals(arg(v, 1))) c.send(MsgDict.S_JOIN_GAME_ROOM, "Wrong password");
			else {
				leaveGame(me);
				r.players.add(me);
				me.room = r;
				c.send(MsgDict.S_JOIN_GAME_ROOM, concat("success", row(r)));
				Account h = r.players.get(0);
				send(h, MsgDict.S_GET_OPPONENT_INFO, user(me));
				c.send(MsgDict.S_GET_OPPONENT_INFO, user(h));
				startGame(r);
			}
			break;
		}
		case MsgDict.C_LEAVE_GAME_ROOM: // 4097
			if (room == null) c.send(MsgDict.S_LEAVE_GAME_ROOM, s(me.uid));
			else leaveGame(me);
			break;
		case MsgDict.C_SET_READY: // 4144
			if (room != null && !room.playing) {
				room.ready.add(me);
				if (room.players.size() == 2 && room.ready.containsAll(room.players)) startGame(room);
			}
			break;
		case MsgDict.C_MOVE: // 8194 [piece, col] -> the opponent only
			if (room != null && room.playing) send(opp, MsgDict.S_MOVE, arg(v, 0), arg(v, 1));
			break;
		case MsgDict.C_NEXT: // 8201 [nextSide] -> both
			if (room != null && room.playing) for (Account p : room.players) send(p, MsgDict.S_NEXT, arg(v, 0));
			break;
		case MsgDict.C_END_MATCH: { // 4102 ["over", winnerSide|131074] / ["surrender", side] / ["quit"]
			if (room == null || !room.playing) break; // only the first report of a game counts
			String kind = arg(v, 0);
			if (kind.equals("over")) {
				int w = num(arg(v, 1));
				if (w == TIE) finish(room, "over", null);
				else if ((w == WHITE || w == BLACK) && room.players.size() == 2) finish(room, "over", room.players.get(w == WHITE ? 1 : 0));
			} else if (kind.equals("surrender") || kind.equals("quit")) {
				finish(room, kind, me);
			}
			break;
		}
		case MsgDict.C_REQUEST_DRAW: { // 4421 ["request"|"accept"|"refuse"]
			if (room == null || !room.playing || opp == null) break;
			String kind = arg(v, 0);
			send(opp, MsgDict.S_REQUEST_DRAW, kind);
			if (kind.equals("accept")) finish(room, "over", null);
			break;
		}
		case MsgDict.C_POKE: { // 4462 [oppUid, "poke"] / [pokerUid, "response", "yes"|"no"]
			Account to = byUid.get(num(arg(v, 0)));
			if (arg(v, 1).equals("poke")) send(to != null ? to : opp, MsgDict.S_POKE, "poke", s(me.uid));
			else if (arg(v, 1).equals("response")) send(to, MsgDict.S_POKE, "response", arg(v, 2));
			break;
		}
		case MsgDict.C_INGAME_CHAT: // 2564 [text, null] -> the whole room
			if (room != null && !muted(me)) for (Account p : room.players) send(p, MsgDict.S_INGAME_CHAT, chat(me, arg(v, 0), ""));
			break;
		// ---- chat rooms and chat ----
		case MsgDict.C_GET_CHAT_ROOM_LIST: // 2340
			for (Room r : chatRooms.values()) c.send(MsgDict.S_GET_CHAT_ROOM_LIST, row(r));
			break;
		case MsgDict.C_JOIN_CHAT_ROOM: { // 4135 [roomId, pw]
			Room r = chatRooms.get(num(arg(v, 0)));
			if (r == null) c.send(MsgDict.S_JOIN_CHAT_ROOM, "This chat room is gone");
			else if (!r.players.contains(me) && r.players.size() >= r.max) c.send(MsgDict.S_JOIN_CHAT_ROOM, "This chat room is full");
			else if (!r.pw.isEmpty() && !r.pw.equals(arg(v, 1))) c.send(MsgDict.S_JOIN_CHAT_ROOM, "Wrong password");
			else {
				leaveChat(me);
				r.players.add(me);
				me.chat = r;
				c.send(MsgDict.S_JOIN_CHAT_ROOM, concat("success", row(r)));
			}
			break;
		}
		case MsgDict.C_LEAVE_CHAT_ROOM: // 4099
			leaveChat(me);
			c.send(MsgDict.S_LEAVE_CHAT_ROOM, s(me.uid));
			break;
		case MsgDict.C_PUBLIC_CHAT: // 2560 [text, null] -> everyone in the chat room, sender included
			if (me.chat != null && !muted(me)) for (Account p : me.chat.players) send(p, MsgDict.S_PUBLIC_CHAT, chat(me, arg(v, 0), ""));
			break;
		case MsgDict.C_WHISPER_CHAT: { // 2816 [text, toUid] -> the recipient and the sender
			if (muted(me)) break;
			Account to = byUid.get(num(arg(v, 1)));
			String[] row = chat(me, arg(v, 0), arg(v, 1));
			if (to != null && to != me && !to.blacklist.contains(me.uid)) send(to, MsgDict.S_WHISPER_CHAT, row);
			c.send(MsgDict.S_WHISPER_CHAT, row);
			break;
		}
		case MsgDict.C_GET_ONLINE_USER_LIST: // 2320
			for (Account a : byUid.values()) if (a.conn != null) c.send(MsgDict.S_GET_ONLINE_USER_LIST, user(a));
			break;
		// ---- friends and black list ----
		case MsgDict.C_ADD_FRIEND: // 4435 [uid]
			addToList(c, me, arg(v, 0), me.friends, me.blacklist, MsgDict.S_ADD_FRIEND);
			break;
		case MsgDict.C_REMOVE_FRIEND: // 4432 [uid]
			c.send(MsgDict.S_REMOVE_FRIEND, me.friends.remove(num(arg(v, 0))) ? "removed" : "no");
			break;
		case MsgDict.C_ADD_BLACKLIST: // 4439 [uid]
			addToList(c, me, arg(v, 0), me.blacklist, me.friends, MsgDict.S_ADD_BLACKLIST);
			break;
		case MsgDict.C_REMOVE_BLACKLIST: // 4437 [uid]
			c.send(MsgDict.S_REMOVE_BLACKLIST, me.blacklist.remove(num(arg(v, 0))) ? "removed" : "no");
			break;
		// ---- profiles ----
		case MsgDict.C_UPDATE_USER_FULL_PROFILE: { // 2056 [uid]
			Account t = byUid.get(num(arg(v, 0)));
			if (t == null) c.send(MsgDict.S_TOAST_S, "{close}No such player");
			else {
				c.send(MsgDict.S_UPDATE_USER_PROFILE, GID, s(t.uid), t.avatar, t.name, s(level(t.pop)), s(toNext(t.pop)), "100",
						s(t.coin), s(t.power), t.created, t.lastLogin);
				c.send(MsgDict.S_UPDATE_USER_GAME_STATS, gameStats(t));
			}
			c.send(MsgDict.S_UPDATE_USER_FULL_PROFILE, (String[]) null);
			break;
		}
		case MsgDict.C_UPDATE_MY_FULL_PROFILE: // 2060
			myProfile(me);
			c.send(MsgDict.S_UPDATE_MY_FULL_PROFILE, (String[]) null);
			break;
		case MsgDict.C_UPDATE_USER_AVATAR: // 2083 [avatarId]
			me.avatar = me.unflaggedAvatar = arg(v, 0);
			c.send(MsgDict.S_UPDATE_USER_AVATAR, "done");
			break;
		case MsgDict.C_CHANGE_NAME: { // 4549 [name]
			String name = arg(v, 0).trim();
			boolean ok = !name.isEmpty() && name.length() <= 10;
			if (ok) me.name = name;
			c.send(MsgDict.S_CHANGE_NAME, ok ? "done" : "low");
			break;
		}
		case MsgDict.C_CHANGE_PASSWORD: // 4457 [oldHash, newHash]
			if (!me.pw.equals(arg(v, 0))) c.send(MsgDict.S_CHANGE_PASSWORD, "fail", "The old password is wrong");
			else if (arg(v, 1).isEmpty()) c.send(MsgDict.S_CHANGE_PASSWORD, "fail", "The new password is empty");
			else {
				me.pw = arg(v, 1);
				c.send(MsgDict.S_CHANGE_PASSWORD, "pass");
			}
			break;
		case MsgDict.C_SET_REFERRER: { // 12304 [id]
			Account r = find(arg(v, 0));
			String res = r == null || r == me ? "wrong" : me.referrer != 0 ? "exist" : "done";
			if (res.equals("done")) me.referrer = r.uid;
			c.send(MsgDict.S_SET_REFERRER, res, "set");
			break;
		}
		case MsgDict.C_GET_USER_REFERRED_BY_ME: // 12308
			c.send(MsgDict.S_GET_USER_REFERRED_BY_ME, s((int) byUid.values().stream().filter(a -> a.referrer == me.uid).count()));
			break;
		case MsgDict.C_CHANGE_EMAIL: { // 12312 [email]
			String email = key(arg(v, 0));
			boolean ok = !email.isEmpty() && !byEmail.containsKey(email);
			if (ok) {
				byEmail.remove(me.email);
				me.email = email;
				byEmail.put(email, me);
			}
			c.send(MsgDict.S_CHANGE_EMAIL, ok ? "done" : "exist");
			break;
		}
		case MsgDict.C_GET_USER_RANK: // 4400 [range, type]
			leaderboard(me, arg(v, 0), arg(v, 1));
			break;
		// ---- mail ----
		case MsgDict.C_ADD_MAIL: { // 4445 [toUid, title, content]
			Account to = byUid.get(num(arg(v, 0)));
			if (to == null) c.send(MsgDict.S_ADD_MAIL, "error");
			else if (to.blacklist.contains(me.uid)) c.send(MsgDict.S_ADD_MAIL, "ignore");
			else {
				Mail mail = new Mail();
				mail.id = nextMailId++; mail.from = me; mail.title = arg(v, 1); mail.content = arg(v, 2); mail.time = stamp();
				to.mails.add(mail);
				c.send(MsgDict.S_ADD_MAIL, "sent");
				send(to, MsgDict.S_PUSH_MAIL, head(mail));
			}
			break;
		}
		case MsgDict.C_GET_ALL_MAIL_HEAD: // 4534
			for (Mail mail : me.mails) c.send(MsgDict.S_GET_ALL_MAIL_HEAD, head(mail));
			c.send(MsgDict.S_GET_ALL_MAIL_HEAD, (String[]) null);
			break;
		case MsgDict.C_GET_MAIL_CONTENT: { // 4443 [id]
			Mail mail = mail(me, arg(v, 0));
			if (mail == null) c.send(MsgDict.S_GET_MAIL_CONTENT, "error");
			else {
				mail.read = true;
				c.send(MsgDict.S_GET_MAIL_CONTENT, s(mail.id), mail.content);
			}
			break;
		}
		case MsgDict.C_REMOVE_MAIL: // 4447 [id]
			c.send(MsgDict.S_REMOVE_MAIL, me.mails.remove(mail(me, arg(v, 0))) ? "removed" : "error");
			break;
		case MsgDict.C_REMOVE_ALL_MAIL: // 4530, no reply
			me.mails.clear();
			break;
		// ---- moderation: done/failed by the sender's power ----
		case MsgDict.C_MUTE_PLAYER: { // 4518 [uid, "30"|"1440"|"permanent"]
			Account t = byUid.get(num(arg(v, 0)));
			int min = num(arg(v, 1));
			boolean ok = may(me, t, min == 30 ? 10 : min == 1440 ? 15 : Integer.MAX_VALUE);
			if (ok) {
				t.mutedUntil = now() + min * 60000L;
				send(t, MsgDict.S_TOAST_L, "{close}You are muted for " + min + " minutes");
			}
			c.send(MsgDict.S_MUTE_PLAYER, ok ? "done" : "failed");
			break;
		}
		case MsgDict.C_SUSPEND_PLAYER: { // 4520 [uid, "60"|"1440"|"permanent"]
			Account t = byUid.get(num(arg(v, 0)));
			int min = num(arg(v, 1));
			boolean ok = may(me, t, min == 60 ? 15 : min == 1440 ? 20 : Integer.MAX_VALUE);
			if (ok) t.suspendedUntil = now() + min * 60000L;
			c.send(MsgDict.S_SUSPEND_PLAYER, ok ? "done" : "failed");
			if (ok && t.conn != null) { // the suspended player is sent off
				Conn tc = t.conn;
				tc.send(MsgDict.S_DISCONNECT_FROM_CLIENT, "suspended");
				endSession(t);
				closeLater(tc);
			}
			break;
		}
		case MsgDict.C_FLAG_AVATAR: // 12320 [uid]
		case MsgDict.C_UNFLAG_AVATAR: { // 12325 [uid]
			boolean flag = m.GetType() == MsgDict.C_FLAG_AVATAR;
			Account t = byUid.get(num(arg(v, 0)));
			boolean ok = may(me, t, 10);
			if (ok) {
				t.avatar = flag ? "flagged" : t.unflaggedAvatar;
				send(t, MsgDict.S_UPDATE_MY_PROFILE, profile(t));
			}
			c.send(flag ? MsgDict.S_FLAG_AVATAR : MsgDict.S_UNFLAG_AVATAR, ok ? "done" : "failed");
			break;
		}
		case MsgDict.C_CHANGE_POPULARITY: // 4544 [uid, amount, reason]
		case MsgDict.C_CHANGE_CASH: { // 4456 [uid, amount, reason]
			Account t = byUid.get(num(arg(v, 0)));
			int n = num(arg(v, 1));
			if (n <= 0 || n > 100 || !may(me, t, 20)) {
				c.send(MsgDict.S_TOAST_S, "{close}Not allowed");
			} else if (m.GetType() == MsgDict.C_CHANGE_CASH) {
				t.coin += n;
				send(t, MsgDict.S_CHANGE_CASH, s(n), arg(v, 2), s(t.coin));
				c.send(MsgDict.S_TOAST_S, "{check}" + t.name + " +" + n + " coin");
			} else {
				int before = level(t.pop);
				t.pop += n;
				send(t, MsgDict.S_CHANGE_POPULARITY, s(n), arg(v, 2), s(level(t.pop)), s(toNext(t.pop)), "100");
				if (level(t.pop) != before) send(t, MsgDict.S_CHANGE_POP_LEVEL, "up", s(level(t.pop)));
				c.send(MsgDict.S_TOAST_S, "{check}" + t.name + " +" + n + " popularity");
			}
			break;
		}
		}
	}

	// ---- sessions ----

	private Account create(String email, String pw, String name) {
		Account a = new Account(nextUid++);
		a.email = email; a.pw = pw; a.name = name; a.created = a.lastLogin = stamp();
		a.power = Integer.getInteger("standin.power." + email, powers.getOrDefault(email, 0));
		byEmail.put(email, a);
		byUid.put(a.uid, a);
		a.lastRank = rank(a);
		return a;
	}

	/** Friends or black list: adds the account, refusing an unknown one, self, a duplicate and one on the other list. */
	private void addToList(Conn c, Account me, String uid, Set<Integer> list, Set<Integer> other, int reply) {
		Account t = byUid.get(num(uid));
		String r = t == null || t == me ? "error" : list.contains(t.uid) ? "existed" : other.contains(t.uid) ? "comflict" : null;
		if (r != null) c.send(reply, r);
		else {
			list.add(t.uid);
			c.send(reply, user(t));
		}
	}

	/** 1792 and the pushes after it: my profile, stats, game stats, friends and black list. */
	private void login(Conn c, Account a, String device) {
		if (c.acc != null && c.acc != a && c.acc.conn == c) endSession(c.acc);
		if (a.conn != null && a.conn != c) endSession(a); // an older session of this account ends (its socket stays)
		a.conn = c;
		c.acc = a;
		a.lastLogin = stamp();
		Integer p = Integer.getInteger("standin.power." + a.email);
		if (p != null) a.power = p;
		if (!device.trim().isEmpty()) byDevice.put(key(device), a);
		c.send(MsgDict.S_AUTHENTICATION_PASSED, profile(a));
		myProfile(a);
		for (int uid : a.friends) c.send(MsgDict.S_UPDATE_FRIEND_LIST, user(byUid.get(uid)));
		for (int uid : a.blacklist) c.send(MsgDict.S_UPDATE_BLACK_LIST, user(byUid.get(uid)));
		presence(a);
	}

	/** Ends a session: leaves its rooms (the opponent gets 4103 quit and 4098), friends see it offline. */
	private void endSession(Account a) {
		Conn c = a.conn;
		if (c == null) return;
		c.acc = null;
		a.conn = null; // nothing more is sent to it
		if (a.room != null && a.room.playing) a.dc++;
		leaveGame(a);
		leaveChat(a);
		presence(a);
	}

	/** Friends who are online get my USER row again (online state). */
	private void presence(Account a) {
		for (Account b : byUid.values()) if (b.conn != null && b.friends.contains(a.uid)) send(b, MsgDict.S_UPDATE_FRIEND_LIST, user(a));
	}

	/** After 768 the client closes the socket itself; this closes it anyway a little later. */
	private void closeLater(Conn c) {
		try {
			timer.schedule(c::close, 2, TimeUnit.SECONDS);
		} catch (Exception e) {
			c.close();
		}
	}

	private void startGame(Room r) {
		if (r.players.size() < 2) return;
		r.playing = true;
		r.ready.clear();
		for (int i = 0; i < r.players.size(); i++) send(r.players.get(i), MsgDict.S_START_GAME, s(i == 0 ? WHITE : BLACK));
		for (Account p : r.players) send(p, MsgDict.S_NEXT, s(WHITE));
	}

	/** Leaves the game room; during play the leaver loses ("quit"). 4098 [leaverUid] to both. */
	private void leaveGame(Account a) {
		Room r = a.room;
		if (r == null) return;
		if (r.playing) finish(r, "quit", a);
		for (Account p : r.players) send(p, MsgDict.S_LEAVE_GAME_ROOM, s(a.uid));
		r.players.remove(a);
		r.ready.clear();
		r.playing = false;
		a.room = null;
		if (r.players.isEmpty()) gameRooms.remove(r.id);
	}

	private void leaveChat(Account a) {
		if (a.chat != null) a.chat.players.remove(a);
		a.chat = null;
	}

	/** Ends the game: loser null is a draw. 4103 [kind, code], then 4113 [score, coin] and 4453 to each. */
	private void finish(Room r, String kind, Account loser) {
		r.playing = false;
		r.ready.clear();
		for (Account p : r.players) {
			int code = loser == null ? 3 : p != loser ? 1 : kind.equals("quit") ? 0 : 2; // 1 win, 2 loss, 3 draw, 0 left
			int before = level(p.score);
			int ds = Math.max(code == 1 ? 10 : code == 3 ? 0 : code == 2 ? -5 : -10, -p.score), dcoin = code == 1 ? 5 : 0;
			p.score += ds;
			p.coin += dcoin;
			p.count++;
			if (code == 1) p.win++;
			else if (code == 2) p.lose++;
			else if (code == 3) p.tie++;
			else p.quit++;
			p.results.add(new long[] { now(), ds });
			send(p, MsgDict.S_END_MATCH, kind, s(code));
			send(p, MsgDict.S_DATA_CHANGE_ON_END_MATCH, s(ds), s(dcoin));
			send(p, MsgDict.S_CHANGE_SCORE, s(ds), "", s(level(p.score)), s(toNext(p.score)), "100");
			if (level(p.score) != before) send(p, MsgDict.S_CHANGE_SCORE_LEVEL, level(p.score) > before ? "up" : "dn", s(level(p.score)));
		}
	}

	private void leaderboard(Account me, String range, String type) {
		long span = switch (range) {
		case "daily" -> 1; case "weekly" -> 7; case "monthly" -> 30; case "yearly" -> 365; default -> 0;
		} * 86400000L;
		long since = now() - span;
		Map<Account, Integer> value = new HashMap<>();
		for (Account a : byUid.values()) {
			value.put(a, type.equals("popularity") ? a.pop : type.equals("cash") ? a.coin
					: span == 0 ? a.score : (int) a.results.stream().filter(x -> x[0] >= since).mapToLong(x -> x[1]).sum());
		}
		List<Account> order = new ArrayList<>(byUid.values());
		order.sort(Comparator.comparing((Account a) -> -value.get(a)).thenComparing(a -> a.uid));
		me.conn.send(MsgDict.S_GET_ONE_USER_RANK, rankRow(me, order.indexOf(me) + 1, value.get(me), type));
		for (int i = 0; i < Math.min(50, order.size()); i++) me.conn.send(MsgDict.S_GET_ONE_USER_RANK, rankRow(order.get(i), i + 1, value.get(order.get(i)), type));
		me.conn.send(MsgDict.S_GET_USER_RANK, (String[]) null);
	}

	// ---- rows ----

	private String[] profile(Account a) { // PROFILE(7)
		return arr(GID, s(a.uid), a.avatar, a.name, a.created, a.lastLogin, a.email);
	}

	private String[] stats(Account a) { // STATS(5)
		return arr(s(level(a.pop)), s(toNext(a.pop)), "100", s(a.coin), s(a.power));
	}

	private String[] gameStats(Account a) { // GSTATS(14)
		int rank = rank(a), last = a.lastRank;
		a.lastRank = rank;
		return arr(GID, GAME, s(a.uid), s(a.count), s(a.win), s(a.lose), s(a.tie), s(a.quit), s(a.dc),
				s(level(a.score)), s(toNext(a.score)), "100", s(rank), s(last));
	}

	private void myProfile(Account a) {
		send(a, MsgDict.S_UPDATE_MY_PROFILE, profile(a));
		send(a, MsgDict.S_UPDATE_MY_PROFILE_VALUES, stats(a));
		send(a, MsgDict.S_UPDATE_MY_GAME_STATS, gameStats(a));
	}

	private String[] user(Account a) { // USER(8)
		boolean on = a.conn != null;
		return arr(on ? GID : "", s(a.uid), a.avatar, a.name, s(level(a.pop)), s(a.coin), s(a.power), on ? GAME : "");
	}

	private String[] chat(Account a, String text, String to) { // CHAT(9)
		return arr(s(a.uid), text, a.name, a.avatar, GAME, s(level(a.pop)), s(a.coin), s(a.power), to);
	}

	private String[] row(Room r) { // ROOM(9)
		String hostName = r.chat ? "System" : r.players.isEmpty() ? "" : r.players.get(0).name;
		return arr(r.name, s(r.id), r.type, "", s(r.max), s(r.players.size()), hostName, r.pw.isEmpty() ? "n" : "y",
				s(r.playing ? PLAYING : WAITING));
	}

	private String[] head(Mail m) { // MAIL(8), body fetched with 4443
		return arr(s(m.id), s(m.from.uid), m.from.name, m.from.avatar, m.title, m.time, m.read ? "2" : "1", null);
	}

	private String[] rankRow(Account a, int rank, int value, String type) { // RANK(12)
		int lvl = level(type.equals("popularity") ? a.pop : a.score);
		return arr("", s(rank), s(a.uid), a.name, a.avatar, s(lvl), s(value), s(a.coin), s(a.win), s(a.lose), s(a.tie), s(a.quit));
	}

	// ---- helpers ----

	private void addChatRoom(String name, String pw, int max) {
		Room r = new Room(nextRoomId++, true, name, "", pw, max);
		chatRooms.put(r.id, r);
	}

	private void send(Account a, int type, String... v) {
		if (a != null && a.conn != null) a.conn.send(type, v);
	}

	private static Account other(Room r, Account a) {
		for (Account p : r.players) if (p != a) return p;
		return null;
	}

	private boolean may(Account me, Account t, int need) {
		return t != null && t != me && me.power >= need && t.power < me.power;
	}

	private boolean muted(Account a) {
		if (a.mutedUntil <= now()) return false;
		send(a, MsgDict.S_TOAST_S, "{close}You are muted for " + minutesLeft(a.mutedUntil) + " more minutes");
		return true;
	}

	/** An account by uid or e-mail (referrer fields). */
	private Account find(String ref) {
		Account a = byUid.get(num(ref));
		return a != null ? a : byEmail.get(key(ref));
	}

	private static Mail mail(Account a, String id) {
		for (Mail m : a.mails) if (s(m.id).equals(id)) return m;
		return null;
	}

	private int rank(Account a) {
		int r = 1;
		for (Account b : byUid.values()) if (b.score > a.score || (b.score == a.score && b.uid < a.uid)) r++;
		return r;
	}

	static int level(int v) { return 1 + Math.max(v, 0) / 100; }

	static int toNext(int v) { return 100 - Math.max(v, 0) % 100; }

	static long now() { return System.currentTimeMillis(); }

	static int minutesLeft(long until) { return (int) Math.max(1, (until - now() + 59999) / 60000); }

	static String stamp() { return LocalDateTime.now().format(TIME); }

	static String s(int i) { return String.valueOf(i); }

	static String[] arr(String... v) { return v; }

	static String key(String email) { return email == null ? "" : email.trim().toLowerCase(); }

	static String arg(String[] v, int i) { return i < v.length && v[i] != null ? v[i] : ""; }

	static int num(String s) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; }
	}

	static String[] concat(String first, String[] rest) {
		String[] r = new String[rest.length + 1];
		r[0] = first;
		System.arraycopy(rest, 0, r, 1, rest.length);
		return r;
	}

	// ---- HTTP ----

	/** The HTTPS key: read from standin.keystore, made first with the JDK's keytool when the file is missing. */
	static SSLContext tls() throws IOException {
		File file = new File(System.getProperty("standin.keystore", "standin.p12"));
		char[] pw = "standin".toCharArray();
		try {
			if (!file.exists() && new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "standin",
					"-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=downloads.example", "-ext", "SAN=dns:downloads.example").inheritIO().start().waitFor() != 0)
				throw new IOException("keytool could not make " + file);
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, pw);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, pw);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static String tail(HttpExchange ex, String prefix) {
		String p = ex.getRequestURI().getPath();
		return p.length() > prefix.length() ? new File(p.substring(prefix.length())).getName() : "";
	}

	private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		ex.sendResponseHeaders(code, head ? -1 : body.length); // sets Content-Length
		if (!head) ex.getResponseBody().write(body);
		ex.close();
	}

	/** POST /api/upload.php, multipart/form-data with the file part "uploadedfile" (filename <id>.png). */
	private void upload(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		int stored = 0;
		if (ct != null && ct.contains("boundary=")) {
			String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
			for (String part : text.split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) continue;
				String head = part.substring(0, h);
				if (!head.contains("name=\"uploadedfile\"")) continue;
				Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				String name = fn.find() ? new File(fn.group(1).replace('\\', '/')).getName() : "upload.bin";
				String data = part.substring(h + 4);
				if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
				files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
				stored++;
			}
		}
		reply(ex, stored > 0 ? 200 : 400, (stored > 0 ? "stored" : "no uploadedfile part").getBytes(), "text/plain");
	}

	/** The update file: 200 KB generated from its name (a stand-in, not an installable package). */
	static byte[] updateFile(String name) {
		byte[] b = new byte[200 * 1024];
		new Random(name.hashCode()).nextBytes(b);
		byte[] tag = ("Connect4 stand-in update " + name + "\n").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(tag, 0, b, 0, Math.min(tag.length, b.length));
		return b;
	}

	@Override
	public String toString() {
		return "StandInServer" + Arrays.asList(host, infoPort, gamePort, httpPort);
	}
}
