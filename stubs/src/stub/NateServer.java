/*
 * Stand-in for the servers the client talks to, which can't be had here: the dispatch server, the
 * notification server and the chat session servers, all on 127.0.0.1 port 5004 (the port the
 * client fixes for dispatch and notification; a session connection starts with ENTR). Written from
 * the client's side of the wire (nateon/DispatchClient, NotificationClient, SessionClient): what it
 * sends, and the fields its parsing reads. Accounts come from a data file (stubs/accounts.txt);
 * what changes while it runs (who is online in which state, nicknames, lists, sessions) lives in
 * memory.
 *
 * Run on its own:
 *   javac -d target/stub stubs/src/stub/NateServer.java
 *   java -cp target/stub stub.NateServer stubs/accounts.txt [ping interval in seconds, 60]
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NateServer implements Closeable {
	public static final int PORT = 5004;

	static class Account {
		String id, password, name, nick, phone, email;
		long clientId;
		final TreeMap<Integer, String> groups = new TreeMap<>();
		final Map<String, Contact> friends = new LinkedHashMap<>();
	}

	/** One entry of a buddy list: the group it is in and its list flags. */
	static class Contact {
		int group;
		String fabr;

		Contact(int group, String fabr) {
			this.group = group;
			this.fabr = fabr;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	/** The signed-in connection of each id. */
	private final Map<String, Conn> signedIn = new HashMap<>();
	/** Chat sessions by key, each with its members in the order they entered. */
	private final Map<String, List<Conn>> sessions = new HashMap<>();
	private final ServerSocket server;
	private final Thread acceptor = new Thread(this::accept, "stub-accept");
	private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stub-ping");
		t.setDaemon(true);
		return t;
	});

	public NateServer(String accountFile, long pingMillis) throws IOException {
		load(accountFile);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", PORT));
		acceptor.setDaemon(true);
		acceptor.start();
		pinger.scheduleAtFixedRate(this::ping, pingMillis, pingMillis, TimeUnit.MILLISECONDS);
	}

	public static void main(String[] args) throws Exception {
		new NateServer(args[0], 1000L * (args.length > 1 ? Integer.parseInt(args[1]) : 60));
		System.out.println("listening on 127.0.0.1:" + PORT);
		Thread.sleep(Long.MAX_VALUE);
	}

	private void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split(" ");
			if (f[0].equals("user")) {
				Account a = new Account();
				a.id = f[1];
				a.password = f[2];
				a.clientId = Long.parseLong(f[3]);
				a.name = f[4];
				a.nick = decode(f[5]);
				a.phone = f[6];
				a.email = f[7];
				a.groups.put(0, "기타");
				accounts.put(a.id, a);
			} else if (f[0].equals("group")) {
				accounts.get(f[1]).groups.put(Integer.parseInt(f[2]), decode(f[3]));
			} else if (f[0].equals("friend")) {
				accounts.get(f[1]).friends.put(f[2], new Contact(Integer.parseInt(f[3]), f[4]));
			}
		}
	}

	/** The state of a signed-in user who has sent a state, else null. */
	public synchronized String state(String id) {
		Conn c = present(id);
		return c == null ? null : c.state;
	}

	@Override
	public void close() throws IOException {
		pinger.shutdownNow();
		server.close();
		try {
			// the port is free once the accepting thread has left accept
			acceptor.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			for (Conn c : new ArrayList<>(signedIn.values())) {
				c.close();
			}
			for (List<Conn> members : sessions.values()) {
				for (Conn c : members) {
					c.close();
				}
			}
		}
	}

	private void accept() {
		try {
			while (true) {
				Thread t = new Thread(new Conn(server.accept()), "stub-conn");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Tab and space as the client writes them in a field, %09 and %20. */
	static String encode(String text) {
		return text.replace("\t", "%09").replace(" ", "%20");
	}

	static String decode(String text) {
		return text.replace("%09", "\t").replace("%20", " ");
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The connection of a user who is signed in and has sent a state other than offline. */
	private Conn present(String id) {
		Conn c = signedIn.get(id);
		return c != null && c.state != null && !c.state.equals("F") ? c : null;
	}

	/** Present users whose list holds this one. */
	private List<Conn> watchers(Account a) {
		List<Conn> list = new ArrayList<>();
		for (Conn c : signedIn.values()) {
			if (present(c.user.id) == c && c.user.friends.containsKey(a.id)) {
				list.add(c);
			}
		}
		return list;
	}

	/** Pings each signed-in client, dropping one that left the last ping unanswered. */
	private synchronized void ping() {
		for (Conn c : new ArrayList<>(signedIn.values())) {
			if (c.state == null) {
				continue;
			}
			if (c.awaitingPing) {
				c.close();
			} else {
				c.awaitingPing = true;
				c.send("PING 0");
			}
		}
	}

	private synchronized void handle(Conn c, String line, byte[] payload) {
		String[] t = line.split(" ");
		String tr = t.length > 1 ? t[1] : "0";
		Account me = c.user;
		switch (t[0]) {
		case "PVER":
		case "AUTH":
			c.send(line);
			break;
		case "REQS":
			c.send("REQS " + tr + " " + t[2] + " " + c.socket.getLocalAddress().getHostAddress() + " " + PORT);
			break;
		case "LSIN":
			signIn(c, t);
			break;
		case "GLST":
			groupList(c, tr);
			break;
		case "LIST":
			buddyList(c, tr);
			break;
		case "ONST":
			setState(c, tr, t[2]);
			break;
		case "CNIK":
			me.nick = decode(t[2]);
			c.send(line);
			for (Conn w : watchers(me)) {
				w.send("NNIK 0 " + me.id + " " + t[2]);
			}
			break;
		case "PING":
			c.awaitingPing = false;
			break;
		case "CTOC": {
			Conn to = signedIn.get(t[2]);
			if (to != null && to.state != null) {
				to.send("CTOC 0 " + me.id + " " + payload.length, payload);
			}
			break;
		}
		case "RESS": {
			String key = UUID.randomUUID().toString().replace("-", "");
			sessions.put(key, new ArrayList<Conn>());
			c.send("RESS " + tr + " " + c.socket.getLocalAddress().getHostAddress() + " " + PORT + " " + key);
			break;
		}
		case "ENTR":
			enter(c, t);
			break;
		case "MESG":
			if (c.session != null) {
				for (Conn m : c.session) {
					if (m != c) {
						m.send("MESG " + tr + " " + c.sessionUser[0] + line.substring(line.indexOf(' ', 5)));
					}
				}
			}
			break;
		case "QUIT":
			leave(c);
			c.close();
			break;
		case "ADSB":
			addBuddy(c, tr, t[4], Integer.parseInt(t[5]), t[6]);
			break;
		case "ADDB": {
			Contact k = me.friends.get(t[4]);
			if (k != null) {
				k.fabr = t[2].equals("BL") ? "1011" : "1101";
			}
			c.send("ADDB " + tr + " " + t[2] + " " + t[3]);
			break;
		}
		case "RMVB": {
			me.friends.remove(t[4]);
			c.send("RMVB " + tr + " " + t[2] + " " + t[3]);
			Conn other = present(t[4]);
			if (other != null) {
				other.send("RMVB 0 RL " + me.clientId + " " + me.id);
			}
			break;
		}
		case "ADDG": {
			int id = me.groups.lastKey() + 1;
			me.groups.put(id, decode(t[3]));
			c.send("ADDG " + tr + " " + t[2] + " " + id + " " + t[3]);
			break;
		}
		case "RMVG": {
			int id = Integer.parseInt(t[3]);
			if (id != 0 && !inUse(me, id) && me.groups.remove(id) != null) {
				c.send(line);
			} else {
				c.send("301 " + tr);
			}
			break;
		}
		case "RENG":
			if (me.groups.containsKey(Integer.parseInt(t[3]))) {
				me.groups.put(Integer.parseInt(t[3]), decode(t[4]));
			}
			c.send(line);
			break;
		case "MVBG": {
			// the data line: 0 clientID friendID oldGroupID newGroupID
			String[] data = new String(payload, StandardCharsets.UTF_8).trim().split(" ");
			Contact k = me.friends.get(data[2]);
			if (k != null) {
				k.group = Integer.parseInt(data[4]);
			}
			c.send("MVBG " + tr + " " + t[2]);
			break;
		}
		default:
			break;
		}
	}

	private boolean inUse(Account a, int group) {
		for (Contact k : a.friends.values()) {
			if (k.group == group) {
				return true;
			}
		}
		return false;
	}

	/** LSIN id md5 MD5 ...: the md5 of password and id, or of password and the id's local part on nate.com. */
	private void signIn(Conn c, String[] t) {
		Account a = accounts.get(t[2]);
		if (a == null) {
			c.send("301 " + t[1]);
			return;
		}
		String[] idToken = a.id.split("@");
		String salt = idToken[1].equals("nate.com") ? idToken[0] : a.id;
		if (!md5(a.password + salt).equals(t[3])) {
			c.send("300 " + t[1]);
			return;
		}
		Conn old = signedIn.get(a.id);
		if (old != null) {
			old.user = null;
			old.send("KILL 0");
		}
		c.user = a;
		signedIn.put(a.id, c);
		c.send("LSIN " + t[1] + " " + a.clientId + " " + a.name + " " + encode(a.nick) + " " + a.phone
				+ " %00 %00 %00 %00 %00 %00 %00 %00 " + a.email);
	}

	/** A header line, then each group (Y) and each friend's group (N), numbered of the total. */
	private void groupList(Conn c, String tr) {
		Account a = c.user;
		int total = a.groups.size() + a.friends.size(), i = 0;
		c.send("GLST " + tr + " " + total);
		for (Map.Entry<Integer, String> g : a.groups.entrySet()) {
			c.send("GLST " + tr + " " + i++ + " " + total + " Y " + g.getKey() + " " + encode(g.getValue()) + " 0");
		}
		for (Map.Entry<String, Contact> f : a.friends.entrySet()) {
			c.send("GLST " + tr + " " + i++ + " " + total + " N " + accounts.get(f.getKey()).clientId + " " + f.getValue().group);
		}
	}

	private void buddyList(Conn c, String tr) {
		Account a = c.user;
		int total = a.friends.size(), i = 0;
		for (Map.Entry<String, Contact> f : a.friends.entrySet()) {
			Account b = accounts.get(f.getKey());
			c.send("LIST " + tr + " " + i++ + " " + total + " " + f.getValue().fabr + " " + b.id + " " + b.clientId + " "
					+ b.name + " " + encode(b.nick) + " " + b.phone + " 0 0 " + b.id.split("@")[0]);
		}
	}

	private void setState(Conn c, String tr, String state) {
		boolean first = c.state == null;
		c.state = state;
		c.send("ONST " + tr + " " + state + " 0 %00 1");
		for (Conn w : watchers(c.user)) {
			w.send("NTFY 0 " + c.user.id + " " + state + " 0 %00 1");
		}
		if (first) {
			for (String id : c.user.friends.keySet()) {
				Conn f = present(id);
				if (f != null && !f.state.equals("X")) {
					c.send("INFY 0 " + id + " " + f.state);
				}
			}
		}
	}

	/** ADSB REQST %00 id group message: the friend joins the asker's list and is told. */
	private void addBuddy(Conn c, String tr, String id, int group, String message) {
		Account me = c.user, other = accounts.get(id);
		if (other == null) {
			c.send("301 " + tr);
			return;
		}
		Contact back = other.friends.get(me.id);
		me.friends.put(id, new Contact(group, back != null ? "1101" : "1100"));
		if (back != null && back.fabr.equals("1100")) {
			back.fabr = "1101";
		}
		c.send("ADSB " + tr + " REQST " + other.clientId + " " + other.name);
		Conn to = present(id);
		if (to != null) {
			to.send("ADDB 0 RL " + me.clientId + " " + me.id + " " + message);
		}
	}

	/** ENTR id nick name key UTF8 P: USER lines of the members to the newcomer, JOIN to them, then ENTR. */
	private void enter(Conn c, String[] t) {
		List<Conn> members = sessions.get(t[5]);
		if (members == null) {
			c.send("301 " + t[1]);
			return;
		}
		c.sessionUser = new String[] { t[2], t[3], t[4] };
		int i = 0;
		for (Conn m : members) {
			c.send("USER " + t[1] + " " + i++ + " " + members.size() + " " + String.join(" ", m.sessionUser));
			m.send("JOIN 0 " + String.join(" ", c.sessionUser));
		}
		members.add(c);
		c.session = members;
		c.send("ENTR " + t[1]);
	}

	private void leave(Conn c) {
		if (c.session != null) {
			c.session.remove(c);
			for (Conn m : c.session) {
				m.send("QUIT 0 " + c.sessionUser[0]);
			}
			c.session = null;
		}
	}

	private synchronized void dropped(Conn c) {
		leave(c);
		if (c.user != null && signedIn.get(c.user.id) == c) {
			signedIn.remove(c.user.id);
			if (c.state != null && !c.state.equals("F")) {
				for (Conn w : watchers(c.user)) {
					w.send("NTFY 0 " + c.user.id + " F 0 %00 1");
				}
			}
		}
	}

	class Conn implements Runnable {
		final Socket socket;
		final DataInputStream in;
		final OutputStream out;
		Account user;
		String state;
		boolean awaitingPing;
		List<Conn> session;
		/** id, nick and name given by ENTR. */
		String[] sessionUser;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		}

		public void run() {
			try {
				String line;
				while ((line = readLine()) != null) {
					String[] t = line.split(" ");
					byte[] payload = null;
					if (t[0].equals("CTOC")) {
						// CTOC to N length, then the payload of that many bytes
						payload = read(Integer.parseInt(t[4]));
					} else if (t[0].equals("MVBG")) {
						payload = readLine().getBytes(StandardCharsets.UTF_8);
					}
					handle(this, line, payload);
				}
			} catch (IOException | RuntimeException e) {
				// the connection ends
			} finally {
				dropped(this);
				close();
			}
		}

		private String readLine() throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != '\n') {
				if (b == -1) {
					return null;
				}
				if (b != '\r') {
					line.write(b);
				}
			}
			return new String(line.toByteArray(), StandardCharsets.UTF_8);
		}

		private byte[] read(int length) throws IOException {
			byte[] data = new byte[length];
			in.readFully(data);
			return data;
		}

		void send(String line) {
			send(line, new byte[0]);
		}

		synchronized void send(String line, byte[] payload) {
			try {
				out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(payload);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
