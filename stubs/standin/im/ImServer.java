// Stands in for the IM server: master port (handshake 9 -> 10) and IM port (framed, enciphered protocol of communication/net).
package standin.im;

import com.sxit.lib.DataProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Both ports listen on 127.0.0.1. The company, departments and users come from a data file
 * (stubs/im-server.txt); chat messages are kept in memory, relayed to a connected receiver or kept
 * for the receiver's next login (offline delivery). Every reply is computed from the request and
 * that data.
 */
public class ImServer {

	/** One line of the data file: a department. */
	static final class Dept {
		int id, parent, sort, updTime;
		String name, nameEn, tel;
	}

	/** One line of the data file: a user (member of one department). */
	static final class User {
		int id, dept, sex, sort, updTime;
		String login, password, name, nameEn, code, phone;
		/** Work (职务) and region of the user, from a staff line; 0 when none. */
		int work, region;
	}

	/** One line of the data file: a robot account (3 is the file assistant), announced after login (191). */
	static final class Robot {
		int id, attribute, type;
		String greeting;
	}

	/** One line of the data file: a rank, work or region (parent 0 for the top regions). */
	static final class Code {
		int id, parent, updTime;
		String name;
	}

	private int companyId;
	private String companyName = "";
	private String latestVersion = "";
	private String minVersion = "";
	private String upgradeUrl = "";
	/** Address of the text that tells what the latest version brings. */
	private String upgradeNotes = "";
	private int capacity = Integer.MAX_VALUE;
	private final Map<Integer, Dept> depts = new LinkedHashMap<Integer, Dept>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** Purview bits of a user (In0022), by user id; none when absent. */
	private final Map<Integer, Integer> purviews = new LinkedHashMap<Integer, Integer>();
	/** Limits of every login (limit lines): value by purview id, each in its slot of the purview table. */
	private final Map<Integer, Integer> limits = new LinkedHashMap<Integer, Integer>();
	/** Ranks (user sort = rank id), works and regions: the filters of the contact picker. */
	private final Map<Integer, Code> ranks = new LinkedHashMap<Integer, Code>();
	private final Map<Integer, Code> works = new LinkedHashMap<Integer, Code>();
	private final Map<Integer, Code> regions = new LinkedHashMap<Integer, Code>();
	private final Map<Integer, Robot> robots = new LinkedHashMap<Integer, Robot>();

	private final int masterPort;
	private final int imPort;
	private ServerSocket master;
	private ServerSocket im;
	private volatile boolean running;
	private Thread[] acceptors;
	private final SecureRandom random = new SecureRandom();

	/** Logged-in connections by user id. */
	private final Map<Integer, Connection> online = new ConcurrentHashMap<Integer, Connection>();
	/** The uuid of each user's logged-in computer (a scan login), until the phone logs it out (351). */
	private final Map<Integer, String> computers = new ConcurrentHashMap<Integer, String>();
	/** Every chat message that passed through, in arrival order (63 bodies without header). */
	private final List<byte[]> messages = new ArrayList<byte[]>();
	/** Messages waiting for their receiver's next login, by receiver id. */
	private final Map<Integer, List<byte[]>> offline = new ConcurrentHashMap<Integer, List<byte[]>>();
	/** Acknowledged (Out0064) message ids, by receiver id. */
	private final Map<Integer, List<Long>> acked = new ConcurrentHashMap<Integer, List<Long>>();
	/** Function numbers of the requests each user sent, in order. */
	private final Map<Integer, List<Integer>> received = new ConcurrentHashMap<Integer, List<Integer>>();
	/** Discussion groups. */
	public final ImGroups groups = new ImGroups();
	/** Schedules by id (the Out0102 body as sent); a deleted one is removed. */
	private final Map<String, byte[]> schedules = new ConcurrentHashMap<String, byte[]>();
	/** Own-profile edits (29) by user id, then by edit type. */
	private final Map<Integer, Map<Integer, String>> profiles = new ConcurrentHashMap<Integer, Map<Integer, String>>();
	/** Push flags of chats (113) by user id, then by chat id: 1 mutes the chat, 0 lets it push again. */
	private final Map<Integer, Map<String, Integer>> pushFlags = new ConcurrentHashMap<Integer, Map<String, Integer>>();
	/** Broadcasts by message id (the Out0069 body as sent). */
	private final Map<Long, byte[]> broadcasts = new ConcurrentHashMap<Long, byte[]>();
	private int netId = 0;
	/** The company directory whose passwords the IM login takes (the EOP side); none when not linked. */
	private standin.eop.EopHttpServer directory;
	/** The group assistant account that sends approval cards (assistant line); 0 when none. */
	private int assistantId;
	private long cardId = 0;

	public ImServer(File data, int masterPort, int imPort) throws IOException {
		this.masterPort = masterPort;
		this.imPort = imPort;
		load(data);
	}

	private void load(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "company":
				companyId = Integer.parseInt(f[1]);
				companyName = f[2];
				break;
			case "version":
				latestVersion = f[1];
				minVersion = f[2];
				upgradeUrl = f[3];
				upgradeNotes = f.length > 4 ? f[4] : "";
				break;
			case "capacity":
				capacity = Integer.parseInt(f[1]);
				break;
			case "purview":
				purviews.put(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
				break;
			case "limit":
				limits.put(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
				break;
			case "dept": {
				Dept d = new Dept();
				d.id = Integer.parseInt(f[1]);
				d.parent = Integer.parseInt(f[2]);
				d.sort = Integer.parseInt(f[3]);
				d.name = f[4];
				d.nameEn = f[5];
				d.tel = f[6];
				d.updTime = Integer.parseInt(f[7]);
				depts.put(d.id, d);
				break;
			}
			case "user": {
				User u = new User();
				u.id = Integer.parseInt(f[1]);
				u.login = f[2];
				u.password = f[3];
				u.dept = Integer.parseInt(f[4]);
				u.sex = Integer.parseInt(f[5]);
				u.sort = Integer.parseInt(f[6]);
				u.name = f[7];
				u.nameEn = f[8];
				u.code = f[9];
				u.phone = f[10];
				u.updTime = Integer.parseInt(f[11]);
				users.put(u.id, u);
				break;
			}
			case "group": {
				ImGroups.Group g = new ImGroups.Group(f[1], f[2], Integer.parseInt(f[3]));
				for (String member : f[4].split(",")) {
					g.members.add(Integer.parseInt(member));
				}
				groups.groups.put(g.id, g);
				break;
			}
			case "rank":
			case "work":
			case "region": {
				Code c = new Code();
				c.id = Integer.parseInt(f[1]);
				c.parent = Integer.parseInt(f[2]);
				c.name = f[3];
				c.updTime = Integer.parseInt(f[4]);
				(f[0].equals("rank") ? ranks : f[0].equals("work") ? works : regions).put(c.id, c);
				break;
			}
			case "robot": {
				Robot r = new Robot();
				r.id = Integer.parseInt(f[1]);
				r.attribute = Integer.parseInt(f[2]);
				r.type = Integer.parseInt(f[3]);
				r.greeting = f[4];
				robots.put(r.id, r);
				break;
			}
			case "assistant":
				assistantId = Integer.parseInt(f[1]);
				break;
			case "staff": {
				User u = users.get(Integer.parseInt(f[1]));
				u.work = Integer.parseInt(f[2]);
				u.region = Integer.parseInt(f[3]);
				break;
			}
			default:
				throw new IOException("unknown line: " + line);
			}
		}
	}

	/** The IM login takes the passwords that the EOP side of the same company holds now. */
	public ImServer linkEop(standin.eop.EopHttpServer eop) {
		this.directory = eop;
		return this;
	}

	public void start() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		master = new ServerSocket();
		master.setReuseAddress(true);
		master.bind(new InetSocketAddress(local, masterPort), 50);
		im = new ServerSocket();
		im.setReuseAddress(true);
		im.bind(new InetSocketAddress(local, imPort), 50);
		running = true;
		acceptors = new Thread[] { accept(master, true), accept(im, false) };
	}

	public void stop() {
		running = false;
		try {
			master.close();
			im.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Connection c : online.values()) {
			c.close();
		}
		online.clear();
		// the ports are free once the accepting threads have left accept()
		for (Thread t : acceptors) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public int getImPort() {
		return im.getLocalPort();
	}

	/** Ids of the users logged in now. */
	public synchronized List<Integer> onlineUsers() {
		return new ArrayList<Integer>(online.keySet());
	}

	/** Message ids that a user has acknowledged (Out0064). */
	public List<Long> ackedBy(int userId) {
		List<Long> list = acked.get(userId);
		if (list == null) {
			return new ArrayList<Long>();
		}
		synchronized (list) {
			return new ArrayList<Long>(list);
		}
	}

	/** Function numbers of the requests a user sent while logged in. */
	public List<Integer> receivedFrom(int userId) {
		List<Integer> list = received.get(userId);
		if (list == null) {
			return new ArrayList<Integer>();
		}
		synchronized (list) {
			return new ArrayList<Integer>(list);
		}
	}

	/** Number of chat messages that passed through. */
	public synchronized int messageCount() {
		return messages.size();
	}

	/** The push flag a user last set for a chat (113), or null when never set. */
	public Integer pushFlag(int userId, String chatId) {
		Map<String, Integer> flags = pushFlags.get(userId);
		return flags == null ? null : flags.get(chatId);
	}

	/** Title of a kept schedule, or null when there is none with that id. */
	public String scheduleTitle(String scheduleId) {
		byte[] body = schedules.get(scheduleId);
		return body == null ? null : text(body, 24, 61);
	}

	/** The last value a user set for one field of the own profile (29 edit type), or null. */
	public String profile(int userId, int type) {
		Map<Integer, String> p = profiles.get(userId);
		return p == null ? null : p.get(type);
	}

	/**
	 * A kept broadcast as "content type|file name|url|text", or null when none has that id. The body holds
	 * userid 4, message id 8, send time 4, content type 1, message type 1, file size 4, then file name, url
	 * and text, each with a 2-byte length.
	 */
	public String broadcast(long msgId) {
		byte[] body = broadcasts.get(msgId);
		if (body == null) {
			return null;
		}
		ByteBuffer b = ByteBuffer.wrap(body);
		StringBuilder sb = new StringBuilder().append(body[16]);
		b.position(22);
		for (int i = 0; i < 3; i++) {
			byte[] field = new byte[b.getShort() & 0xFFFF];
			b.get(field);
			sb.append('|').append(new String(field, StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/**
	 * Pushes a text notice (71) to a logged-in user, e.g. from an application whose type is the sender id;
	 * false when the user is not online.
	 */
	public boolean notice(int from, int to, long msgId, String title, String text) {
		Connection c = online.get(to);
		if (c == null) {
			return false;
		}
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(332 + t.length);
		b.putInt(from).putInt(to).putLong(msgId).putInt(now()).put((byte) 0).put((byte) 0).putLong(0);
		b.put(fixed(title, 300)).putShort((short) t.length).put(t);
		c.send(103, message(71, 0, b.array()));
		return true;
	}

	/**
	 * A schedule published by a user who is not connected here: kept, and sent as 104 to the online members
	 * (layout of 102: creator 4, id 20, title 61, content 301, group id 20, start 4, end 4, type 1, operation
	 * type 1, member count 2, members 4 each).
	 */
	public void publishSchedule(int creator, String id, String title, int start, int end, int type, int... members) {
		ByteBuffer b = ByteBuffer.allocate(418 + 4 * members.length);
		b.putInt(creator).put(fixed(id, 20)).put(fixed(title, 61)).put(new byte[301]).put(fixed("s" + id, 20));
		b.putInt(start).putInt(end).put((byte) type).put((byte) 1).putShort((short) members.length);
		for (int m : members) {
			b.putInt(m);
		}
		schedules.put(id, b.array());
		for (int m : members) {
			Connection c = online.get(m);
			if (c != null) {
				c.send(103, message(104, 0, b.array()));
			}
		}
	}

	/** Sends a text message from one user to another, as the server's own send (same path as 61). */
	public void sendText(int from, int to, long msgId, String text) {
		byte[] body = chatBody(from, to, msgId, text);
		relay(from, body);
	}

	/**
	 * A request waiting for approval goes to the group's creator as a card from the group assistant: a text
	 * message whose content is the card's JSON, "joinGroup" (a user asks to join) or "inviteGroup" (a member
	 * invites a user). False when the group, a user or the assistant is unknown.
	 */
	public boolean groupRequest(String type, String groupId, int inviter, int user, String reason, String requestId) {
		ImGroups.Group g = groups.groups.get(groupId);
		User u = users.get(user);
		if (g == null || u == null || assistantId == 0 || !users.containsKey(g.creator)) {
			return false;
		}
		com.google.gson.JsonObject card = new com.google.gson.JsonObject();
		card.addProperty("type", type);
		card.addProperty("groupid", groupId);
		card.addProperty("groupname", g.name);
		if ("inviteGroup".equals(type)) {
			User by = users.get(inviter);
			card.addProperty("inviterid", inviter);
			card.addProperty("invitername", by == null ? "" : by.login);
			card.addProperty("beinviterid", user);
			card.addProperty("beinvitername", u.login);
		} else {
			card.addProperty("applicantid", user);
			card.addProperty("applicant", u.login);
		}
		card.addProperty("requestid", requestId);
		card.addProperty("action", "userRqeust");
		card.addProperty("reasons", reason);
		long msgId;
		synchronized (this) {
			msgId = (long) now() * 1000 + (++cardId % 1000);
		}
		sendText(assistantId, g.creator, msgId, card.toString());
		return true;
	}

	/**
	 * A user the group took in (approved or without approval) becomes a member of the IM group too; one that the
	 * group management took out leaves it. The members, and the one taken out, are told of the change (59).
	 */
	public void membership(String groupId, int user, boolean member) {
		List<Integer> told = new ArrayList<Integer>();
		synchronized (groups) {
			ImGroups.Group g = groups.groups.get(groupId);
			if (g != null) {
				if (member) {
					g.members.add(user);
				} else {
					g.members.remove(user);
				}
				g.modified = now();
				told.addAll(g.members);
				if (!member) {
					told.add(user);
				}
			}
		}
		// 59: userid 4, groupid 20, type 1 (0 taken in, 1 taken out), time 4, count 2, users 4 each
		byte[] body = ByteBuffer.allocate(35).putInt(user).put(fixed(groupId, 20)).put((byte) (member ? 0 : 1))
				.putInt(now()).putShort((short) 1).putInt(user).array();
		for (int receiver : told) {
			Connection c = online.get(receiver);
			if (c != null) {
				c.send(103, message(59, 0, body));
			}
		}
	}

	/** A group dissolved from the group management is dropped, and each member is told that it is out of the group (91). */
	public void dissolve(String groupId) {
		ImGroups.Group g;
		synchronized (groups) {
			g = groups.groups.remove(groupId);
		}
		if (g != null) {
			for (int member : g.members) {
				quitNotice(Collections.singleton(member), member, groupId);
			}
		}
	}

	/** A computer logged in by a scan of its code: the user's phone gets the PC-online notice (350, login status 1). */
	public void computerLogin(int userId, String uuid) {
		computers.put(userId, uuid);
		Connection c = online.get(userId);
		if (c != null) {
			c.send(103, message(350, 0, computerBody(userId, 1, uuid)));
		}
	}

	/** Disables a user: a connected one gets the forbidden notice (185) and is disconnected. */
	public void forbid(int userId) {
		Connection c = online.get(userId);
		if (c != null) {
			c.send(103, message(185, 0, ByteBuffer.allocate(4).putInt(userId).array()));
			c.close();
		}
	}

	private Thread accept(final ServerSocket server, final boolean isMaster) {
		Thread t = new Thread(() -> {
			while (running) {
				try {
					final Socket s = server.accept();
					new Thread(() -> {
						if (isMaster) {
							handshake(s);
						} else {
							new Connection(s).run();
						}
					}).start();
				} catch (IOException e) {
					// server closed
				}
			}
		}, isMaster ? "im-master" : "im-server");
		t.setDaemon(true);
		t.start();
		return t;
	}

	// ---------------------------------------------------------------- master port

	/** 9 -> 10: this server's IM address, or 14 when the IM port is full; upgrade from the client's version. */
	private void handshake(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] req = new byte[63];
			in.readFully(req);
			String version = new String(req, 12, 20, StandardCharsets.US_ASCII).trim();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (online.size() >= capacity) {
				body.write(14);
				byte[] desc = new byte[256];
				byte[] text = "服务器忙".getBytes(StandardCharsets.UTF_8);
				desc[0] = (byte) text.length;
				System.arraycopy(text, 0, desc, 1, text.length);
				body.write(desc);
				body.write(short2(30));
			} else {
				body.write(0);
				body.write(0);
				body.write(short2(30));
				byte[] ip = s.getLocalAddress().getHostAddress().getBytes(StandardCharsets.US_ASCII);
				body.write(ip.length);
				body.write(ip);
				body.write(short2(getImPort()));
				int upgrade = compare(version, minVersion) < 0 ? 1 : compare(version, latestVersion) < 0 ? 3 : 0;
				body.write(upgrade);
				body.write(short2(0));
				body.write(0);
				body.write(fixed(latestVersion, 20));
				byte[] url = upgrade == 0 ? new byte[0] : upgradeUrl.getBytes(StandardCharsets.UTF_8);
				body.write(url.length);
				body.write(url);
				byte[] notes = upgrade == 0 ? new byte[0] : upgradeNotes.getBytes(StandardCharsets.UTF_8);
				body.write(notes.length);
				body.write(notes);
			}
			byte[] msg = message(10, 0, body.toByteArray());
			OutputStream out = s.getOutputStream();
			out.write(msg);
			out.flush();
			s.close();
		} catch (IOException e) {
			// client gone
		}
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- IM port

	private final class Connection implements Runnable {
		final Socket socket;
		final DataProvider cipher = new DataProvider();
		long rsa1, rsa2;
		User user;

		Connection(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				rsa1 = 1000000000L + (random.nextInt(Integer.MAX_VALUE) % 1000000000);
				rsa2 = 1000000000L + (random.nextInt(Integer.MAX_VALUE) % 1000000000);
				cipher.setKey(rsa1, rsa2);
				sendRaw(99, (rsa1 + "" + rsa2).getBytes(StandardCharsets.US_ASCII));
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (running) {
					int type = in.readUnsignedByte();
					int len = in.readInt();
					byte[] payload = new byte[len - 5];
					in.readFully(payload);
					byte[] plain = payload;
					if (type == 101 || type == 103) {
						byte[] out = new byte[payload.length + 10];
						int[] outLen = new int[1];
						cipher.AesDecrypt(payload, payload.length, out, outLen);
						plain = new byte[outLen[0]];
						System.arraycopy(out, 0, plain, 0, outLen[0]);
					}
					if (plain.length >= 8) {
						handle(plain);
					}
				}
			} catch (IOException e) {
				// disconnected
			} finally {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
			if (user != null && online.remove(user.id, this)) {
				presence(user.id, false);
			}
		}

		synchronized void sendRaw(int type, byte[] payload) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(ByteBuffer.allocate(5).put((byte) type).putInt(payload.length + 5).array());
				out.write(payload);
				out.flush();
			} catch (IOException e) {
				// the reader side notices
			}
		}

		/** Enciphered frame: 102 for the login reply, 103 for the rest. */
		void send(int type, byte[] msg) {
			byte[] out = new byte[msg.length + 48];
			int[] outLen = new int[1];
			if (type == 102) {
				cipher.EncryptLoginData(msg, msg.length, out, outLen, rsa1, rsa2);
			} else {
				cipher.AesEncrypt(msg, msg.length, out, outLen);
			}
			byte[] payload = new byte[outLen[0]];
			System.arraycopy(out, 0, payload, 0, outLen[0]);
			sendRaw(type, payload);
		}

		void handle(byte[] msg) throws IOException {
			ByteBuffer b = ByteBuffer.wrap(msg);
			b.getShort();
			int func = b.getShort() & 0xFFFF;
			int trans = b.getInt();
			if (func == 21) {
				login(b);
				return;
			}
			if (user == null) {
				return;
			}
			received.computeIfAbsent(user.id, k -> Collections.synchronizedList(new ArrayList<Integer>())).add(func);
			switch (func) {
			case 102:
				schedule(msg, trans);
				break;
			case 109:
				deleteSchedule(msg, trans);
				break;
			case 29: {
				// own profile edit: userid 4, type 1, length 1, value -> 30 (result)
				int result = b.getInt() == user.id ? 0 : 1;
				int type = b.get();
				byte[] value = new byte[b.get() & 0xFF];
				b.get(value);
				if (result == 0) {
					profiles.computeIfAbsent(user.id, k -> new ConcurrentHashMap<Integer, String>()).put(type,
							new String(value, StandardCharsets.UTF_8));
				}
				send(103, message(30, trans, int4(result)));
				break;
			}
			case 69: {
				// broadcast from its sender: kept and answered with 70 (result, message id)
				byte[] body = new byte[msg.length - 8];
				System.arraycopy(msg, 8, body, 0, body.length);
				ByteBuffer r = ByteBuffer.wrap(body);
				int result = r.getInt(0) == user.id ? 0 : 1;
				if (result == 0) {
					broadcasts.put(r.getLong(4), body);
				}
				send(103, message(70, trans, ByteBuffer.allocate(12).putInt(result).putLong(r.getLong(4)).array()));
				break;
			}
			case 27:
				send(103, message(28, trans, int4(b.getInt() == user.id ? 0 : 1)));
				break;
			case 83: {
				int clientTime = b.getInt();
				send(103, message(84, trans, ByteBuffer.allocate(8).putInt(clientTime).putInt(now()).array()));
				break;
			}
			case 85:
				deliverOffline();
				break;
			case 37:
			case 43:
			case 370:
			case 41: {
				b.getInt();
				b.getInt();
				b.get();
				int since = b.getInt();
				if (func == 37) {
					pages(38, trans, deptRecords(since), false);
				} else if (func == 41) {
					pages(42, trans, changeRecords(since), true);
				} else {
					pages(func + 1, trans, userDeptRecords(since), false);
				}
				break;
			}
			case 61: {
				byte[] body = new byte[msg.length - 8];
				System.arraycopy(msg, 8, body, 0, body.length);
				ByteBuffer.wrap(body).putInt(0, user.id);
				long msgId = ByteBuffer.wrap(body).getLong(28);
				int result = relay(user.id, body);
				send(103, message(62, trans, ByteBuffer.allocate(12).putInt(result).putLong(msgId).array()));
				break;
			}
			case 64: {
				b.getInt();
				long msgId = b.getLong();
				acked.computeIfAbsent(user.id, k -> Collections.synchronizedList(new ArrayList<Long>())).add(msgId);
				break;
			}
			case 45:
				send(103, message(46, trans, employeeBody(users.get(b.getInt()))));
				break;
			case 73: {
				// read receipt: 74 to the reader, 75 to the original sender when online
				byte[] receipt = new byte[21];
				b.get(receipt);
				ByteBuffer r = ByteBuffer.wrap(receipt);
				int to = r.getInt(4);
				send(103, message(74, trans, ByteBuffer.allocate(20).putInt(users.containsKey(to) ? 0 : 3)
						.put(receipt, 0, 16).array()));
				Connection c = online.get(to);
				if (c != null) {
					c.send(103, message(75, 0, receipt));
				}
				break;
			}
			case 47:
			case 51:
			case 55:
			case 57: {
				byte[] body = new byte[msg.length - 8];
				System.arraycopy(msg, 8, body, 0, body.length);
				byte[] reply = func == 47 ? groups.create(body) : func == 51 ? groups.rename(body, now())
						: func == 55 ? groups.info(body) : groups.edit(body, now());
				send(103, message(func + 1, trans, reply));
				// the other members get the new group (49: creator 4, then the body of 48 after its result), its new
				// name (53: groupid 20, 1 byte, name 51 as in 52, userid 4, time 4) or its member edit (59: editor 4,
				// then the body of 58 after its result); a member taken out is told too
				ImGroups.Group g = groups.groups.get(text(body, 4, 20));
				if (func != 55 && ByteBuffer.wrap(reply).getInt() == 0 && g != null) {
					byte[] notice = func == 51 ? ByteBuffer.allocate(80).put(reply, 4, 72).putInt(user.id).putInt(now()).array()
							: ByteBuffer.wrap(reply.clone()).putInt(0, user.id).array();
					List<Integer> told = new ArrayList<Integer>(g.members);
					for (int i = 0; func == 57 && reply[24] == 1 && i < ByteBuffer.wrap(reply).getShort(29); i++) {
						told.add(ByteBuffer.wrap(reply).getInt(31 + 4 * i));
					}
					for (int member : told) {
						Connection c = online.get(member);
						if (member != user.id && c != null) {
							c.send(103, message(func + 2, 0, notice));
						}
					}
				}
				break;
			}
			case 113: {
				// push flag of a chat: groupid 20, userid 4, flag 4 -> 114 (groupid 20, result 4)
				byte[] id = new byte[20];
				b.get(id);
				int result = b.getInt() == user.id ? 0 : 1;
				int flag = b.getInt();
				String chatId = text(id, 0, 20);
				if (result == 0) {
					pushFlags.computeIfAbsent(user.id, k -> new ConcurrentHashMap<String, Integer>()).put(chatId, flag);
				}
				send(103, message(114, trans, ByteBuffer.allocate(24).put(fixed(chatId, 20)).putInt(result).array()));
				break;
			}
			case 89: {
				// quit a group: userid 4, groupid 20 -> 90 (result 2, groupid 20); the other members get 91
				byte[] body = new byte[msg.length - 8];
				System.arraycopy(msg, 8, body, 0, body.length);
				ByteBuffer.wrap(body).putInt(0, user.id);
				byte[] reply = groups.quit(body, now());
				send(103, message(90, trans, reply));
				ImGroups.Group g = groups.groups.get(text(body, 4, 20));
				if (reply[1] == 0 && g != null) {
					quitNotice(new ArrayList<Integer>(g.members), user.id, g.id);
				}
				break;
			}
			case 351: {
				// log the computer out (layout of 350, the uuid at 190 of the body): the phone gets the PC-offline notice
				String uuid = text(msg, 8 + 190, 128);
				computers.remove(user.id);
				send(103, message(350, trans, computerBody(user.id, 0, uuid)));
				break;
			}
			case 182:
				pull(b);
				break;
			case 117:
			case 119:
			case 121: {
				// rank, work or region codes changed after the client's timestamp -> 118, 120, 122
				b.getInt();
				b.getInt();
				b.get();
				codePages(func + 1, trans, codeRecords(func, b.getInt()));
				break;
			}
			default:
				// not served by this stand-in
				break;
			}
		}

		/**
		 * 102 -> 103 (result, operation type, schedule id); the body goes on to the other members as 104,
		 * which has the same layout.
		 */
		void schedule(byte[] msg, int trans) {
			byte[] body = new byte[msg.length - 8];
			System.arraycopy(msg, 8, body, 0, body.length);
			ByteBuffer b = ByteBuffer.wrap(body);
			String id = text(body, 4, 20);
			byte operType = b.get(415);
			int n = b.getShort(416) & 0xFFFF;
			int result = b.getInt(0) == user.id ? 0 : 1;
			if (result == 0) {
				schedules.put(id, body);
				for (int i = 0; i < n; i++) {
					Connection c = online.get(b.getInt(418 + 4 * i));
					if (c != null && c != this) {
						c.send(103, message(104, 0, body));
					}
				}
			}
			send(103, message(103, trans, ByteBuffer.allocate(25).putInt(result).put(operType).put(fixed(id, 20)).array()));
		}

		/** 109 (creator, schedule id, group id) -> 110 (result, schedule id); the members get 111. */
		void deleteSchedule(byte[] msg, int trans) {
			byte[] body = new byte[msg.length - 8];
			System.arraycopy(msg, 8, body, 0, body.length);
			String id = text(body, 4, 20);
			byte[] kept = schedules.get(id);
			int result = kept != null && ByteBuffer.wrap(kept).getInt(0) == user.id ? 0 : 1;
			if (result == 0) {
				schedules.remove(id);
				ByteBuffer k = ByteBuffer.wrap(kept);
				int n = k.getShort(416) & 0xFFFF;
				for (int i = 0; i < n; i++) {
					Connection c = online.get(k.getInt(418 + 4 * i));
					if (c != null && c != this) {
						c.send(103, message(111, 0, body));
					}
				}
			}
			send(103, message(110, trans, ByteBuffer.allocate(24).putInt(result).put(fixed(id, 20)).array()));
		}

		/** 21 -> 22: checks login name and password against the data file. */
		void login(ByteBuffer b) {
			b.position(8 + 20);
			byte[] name = new byte[b.get()];
			b.get(name);
			b.get();
			byte[] pwd = new byte[51];
			b.get(pwd);
			String login = new String(name, StandardCharsets.UTF_8);
			String password = new String(pwd, StandardCharsets.UTF_8).trim();
			User found = null;
			for (User u : users.values()) {
				if (u.login.equals(login)) {
					found = u;
				}
			}
			String held = found == null || directory == null ? null : directory.password(found.login);
			if (found == null || !(held != null ? held : found.password).equals(password)) {
				int code = found == null ? 1 : 2;
				byte[] desc = (found == null ? "用户不存在" : "密码错误").getBytes(StandardCharsets.UTF_8);
				ByteBuffer body = ByteBuffer.allocate(2 + desc.length);
				body.put((byte) code).put((byte) desc.length).put(desc);
				send(102, message(22, 0, body.array()));
				return;
			}
			user = found;
			Connection old = online.put(user.id, this);
			if (old != null) {
				// 184: the same account logged in elsewhere
				old.send(103, message(184, 0, ByteBuffer.allocate(5).putInt(user.id).put((byte) 1).array()));
				old.user = null;
				old.close();
			}
			send(102, message(22, 0, loginBody(user)));
			if (!robots.isEmpty()) {
				send(103, message(191, 0, robotBody(user)));
			}
			presence(user.id, true);
		}

		/** 85 -> 86 (count), then the kept messages as 63 with offline 1. */
		void deliverOffline() {
			List<byte[]> list = offline.remove(user.id);
			int n = list == null ? 0 : list.size();
			send(103, message(86, 0, int4(n)));
			for (int i = 0; i < n; i++) {
				byte[] body = list.get(i).clone();
				ByteBuffer w = ByteBuffer.wrap(body);
				w.put(42, (byte) 1);
				w.putShort(55, (short) n);
				w.putShort(57, (short) (i + 1));
				send(103, message(63, 0, body));
			}
		}

		/** 182 (plain 105 frame) -> plain 107 frame: offline, online (a computer logged in), away and mobile-online ids. */
		void pull(ByteBuffer b) {
			b.getInt();
			b.get();
			b.getInt();
			b.get();
			int n = b.getShort() & 0xFFFF;
			List<Integer> off = new ArrayList<Integer>();
			List<Integer> pc = new ArrayList<Integer>();
			List<Integer> mobile = new ArrayList<Integer>();
			for (int i = 0; i < n; i++) {
				int id = b.getInt();
				(computers.containsKey(id) ? pc : online.containsKey(id) ? mobile : off).add(id);
			}
			ByteBuffer r = ByteBuffer.allocate(8 + 4 * n);
			r.putShort((short) off.size()).putShort((short) pc.size()).putShort((short) 0).putShort((short) mobile.size());
			for (int id : off) {
				r.putInt(id);
			}
			for (int id : pc) {
				r.putInt(id);
			}
			for (int id : mobile) {
				r.putInt(id);
			}
			sendRaw(107, r.array());
		}

		/** Pages whose records fit a 2500-byte frame; the last page is numbered 0. */
		void pages(int func, int trans, List<byte[]> records, boolean change) {
			List<List<byte[]>> pages = new ArrayList<List<byte[]>>();
			List<byte[]> page = new ArrayList<byte[]>();
			int size = 0;
			for (byte[] rec : records) {
				if (size + rec.length > 1800 && !page.isEmpty()) {
					pages.add(page);
					page = new ArrayList<byte[]>();
					size = 0;
				}
				page.add(rec);
				size += rec.length;
			}
			pages.add(page);
			for (int p = 0; p < pages.size(); p++) {
				ByteArrayOutputStream block = new ByteArrayOutputStream();
				for (byte[] rec : pages.get(p)) {
					block.write(rec, 0, rec.length);
				}
				byte[] blk = block.toByteArray();
				ByteBuffer body = ByteBuffer.allocate(2 + 1 + 4 + 2 + 2 + 4 + blk.length);
				body.putShort((short) body.capacity()).put((byte) 0).putInt(0);
				body.putShort((short) (pages.size() - 1 - p)).putShort((short) pages.get(p).size());
				body.put(String.format("%04d", blk.length).getBytes(StandardCharsets.US_ASCII)).put(blk);
				send(103, message(func, trans, body.array()));
			}
		}

		/** Code pages (In0118/120/122): skip(2), result(4), page(2), count(2), block length (4 ASCII); last page 0. */
		void codePages(int func, int trans, List<byte[]> records) {
			int pageCount = Math.max(1, (records.size() + 49) / 50);
			for (int p = 0; p < pageCount; p++) {
				List<byte[]> page = records.subList(Math.min(records.size(), p * 50), Math.min(records.size(), p * 50 + 50));
				ByteArrayOutputStream block = new ByteArrayOutputStream();
				for (byte[] rec : page) {
					block.write(rec, 0, rec.length);
				}
				byte[] blk = block.toByteArray();
				ByteBuffer body = ByteBuffer.allocate(2 + 4 + 2 + 2 + 4 + blk.length);
				body.putShort((short) body.capacity()).putInt(0).putShort((short) (pageCount - 1 - p)).putShort((short) page.size());
				body.put(String.format("%04d", blk.length).getBytes(StandardCharsets.US_ASCII)).put(blk);
				send(103, message(func, trans, body.array()));
			}
		}
	}

	// ---------------------------------------------------------------- messages

	/** Relays a chat body from a sender; returns In0062's result (0 sent, 3 unknown receiver or group). */
	private int relay(int from, byte[] body) {
		ByteBuffer b = ByteBuffer.wrap(body);
		int to = b.getInt(4);
		int groupFlag = body[36];
		ImGroups.Group group = groupFlag == 0 ? null : groups.groups.get(text(body, 8, 20));
		boolean robot = groupFlag == 0 && robots.containsKey(to);
		if (!robot && (groupFlag == 0 ? !users.containsKey(to) : group == null || !group.members.contains(from))) {
			return 3;
		}
		synchronized (this) {
			b.putInt(37, now());
			b.putInt(65, ++netId);
			messages.add(body);
		}
		if (robot) {
			// a robot takes the message (the file assistant's is for the sender's computer); this server keeps one
			// session per user, a second login replacing the first, so no other session of the sender gets it
			return 0;
		}
		// a group message goes to every other member
		for (int receiver : group == null ? Collections.singleton(to) : group.members) {
			Connection c = online.get(receiver);
			if (group != null && receiver == from) {
				continue;
			}
			if (c != null) {
				c.send(103, message(63, 0, body));
			} else {
				offline.computeIfAbsent(receiver, k -> new ArrayList<byte[]>()).add(body);
			}
		}
		return 0;
	}

	/** A 63 body of a text message (layout of In0063). */
	private static byte[] chatBody(int from, int to, long msgId, String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(69 + 10 + t.length);
		b.putInt(from).putInt(to).put(new byte[20]).putLong(msgId).put((byte) 0).putInt(0).put((byte) 0);
		b.put((byte) 0).put((byte) 0).put((byte) 0).putLong(0).put((byte) 1).put((byte) 1).putShort((short) 0)
				.putShort((short) 0);
		b.putShort((short) (10 + t.length)).putInt(now()).putInt(0).put(new byte[10]).put(t);
		return b.array();
	}

	/** 91 to each online user of the list: the user left the group (userid 4, time 4, groupid 20). */
	private void quitNotice(java.util.Collection<Integer> to, int userId, String groupId) {
		byte[] body = ByteBuffer.allocate(28).putInt(userId).putInt(now()).put(fixed(groupId, 20)).array();
		for (int receiver : to) {
			Connection c = online.get(receiver);
			if (c != null) {
				c.send(103, message(91, 0, body));
			}
		}
	}

	/**
	 * Body of In0350, a computer's login status for the user's phone: system message id 40, message id 8, source
	 * and destination user 4 each, send time 4, terminal 1 (3, a computer), login status 1, key 128, uuid 128.
	 */
	private static byte[] computerBody(int userId, int status, String uuid) {
		ByteBuffer b = ByteBuffer.allocate(318);
		b.put(fixed("ybyy_dsm", 40)).putLong(System.currentTimeMillis()).putInt(userId).putInt(userId).putInt(now());
		b.put((byte) 3).put((byte) status).put(fixed("sxit", 128)).put(fixed(uuid, 128));
		return b.array();
	}

	/** 25: the presence change of one user, pushed to everyone else online. */
	private void presence(int userId, boolean isOnline) {
		ByteBuffer rec = ByteBuffer.allocate(6);
		rec.putInt(userId).put((byte) (isOnline ? '1' : '0')).put((byte) (isOnline ? '2' : '0'));
		ByteBuffer body = ByteBuffer.allocate(12);
		body.putShort((short) 1).put("0006".getBytes(StandardCharsets.US_ASCII)).put(rec.array());
		for (Map.Entry<Integer, Connection> e : online.entrySet()) {
			if (e.getKey() != userId) {
				e.getValue().send(103, message(25, 0, body.array()));
			}
		}
	}

	// ---------------------------------------------------------------- organisation

	private int maxDeptTime() {
		int t = 0;
		for (Dept d : depts.values()) {
			t = Math.max(t, d.updTime);
		}
		return t;
	}

	private int maxUserTime() {
		int t = 0;
		for (User u : users.values()) {
			t = Math.max(t, u.updTime);
		}
		return t;
	}

	private List<byte[]> deptRecords(int since) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (Dept d : depts.values()) {
			if (d.updTime <= since) {
				continue;
			}
			byte[] name = d.name.getBytes(StandardCharsets.UTF_8);
			byte[] en = d.nameEn.getBytes(StandardCharsets.UTF_8);
			byte[] tel = d.tel.getBytes(StandardCharsets.US_ASCII);
			ByteBuffer r = ByteBuffer.allocate(2 + 4 + 4 + 3 + name.length + 3 + en.length + 4 + 4 + 1 + 2 + 2 + tel.length);
			r.putShort((short) r.capacity()).putInt(d.id).putInt(companyId);
			r.put(String.format("%03d", name.length).getBytes(StandardCharsets.US_ASCII)).put(name);
			r.put(String.format("%03d", en.length).getBytes(StandardCharsets.US_ASCII)).put(en);
			r.putInt(d.parent).putInt(d.updTime).put((byte) '1').putShort((short) d.sort);
			r.put(String.format("%02d", tel.length).getBytes(StandardCharsets.US_ASCII)).put(tel);
			list.add(r.array());
		}
		return list;
	}

	private List<byte[]> userDeptRecords(int since) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (User u : users.values()) {
			if (u.updTime <= since) {
				continue;
			}
			byte[] code = u.code.getBytes(StandardCharsets.UTF_8);
			byte[] name = u.name.getBytes(StandardCharsets.UTF_8);
			byte[] en = u.nameEn.getBytes(StandardCharsets.UTF_8);
			ByteBuffer r = ByteBuffer.allocate(2 + 4 + 4 + 2 + code.length + 3 + name.length + 3 + en.length + 7 + 1 + 2 + 1 + 1 + 2 + 4 + 1);
			r.putShort((short) r.capacity()).putInt(u.dept).putInt(u.id);
			r.put(String.format("%02d", code.length).getBytes(StandardCharsets.US_ASCII)).put(code);
			r.put(String.format("%03d", name.length).getBytes(StandardCharsets.US_ASCII)).put(name);
			r.put(String.format("%03d", en.length).getBytes(StandardCharsets.US_ASCII)).put(en);
			r.put(new byte[7]).put((byte) ('0' + u.sex)).putShort((short) u.sort).put((byte) '0').put((byte) ('0' + u.work));
			r.putShort((short) u.region).putInt(u.updTime).put((byte) '1');
			list.add(r.array());
		}
		return list;
	}

	/** 42 records: users changed after the client's last sync (none on a first sync). */
	private List<byte[]> changeRecords(int since) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (User u : users.values()) {
			if (since > 0 && u.updTime > since) {
				list.add(ByteBuffer.allocate(5).putInt(u.id).put((byte) '2').array());
			}
		}
		return list;
	}

	private static int maxTime(Map<Integer, Code> codes) {
		int t = 0;
		for (Code c : codes.values()) {
			t = Math.max(t, c.updTime);
		}
		return t;
	}

	/** Records of 118/120 (id as one ASCII digit) or 122 (id and parent, 2 bytes each) changed after a time. */
	private List<byte[]> codeRecords(int func, int since) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (Code c : (func == 117 ? ranks : func == 119 ? works : regions).values()) {
			if (c.updTime <= since) {
				continue;
			}
			byte[] name = c.name.getBytes(StandardCharsets.UTF_8);
			ByteBuffer r = ByteBuffer.allocate(2 + (func == 121 ? 2 : 1) + 2 + name.length + (func == 121 ? 2 : 0) + 1);
			r.putShort((short) r.capacity());
			if (func == 121) {
				r.putShort((short) c.id);
			} else {
				r.put((byte) ('0' + c.id));
			}
			r.put(String.format("%02d", name.length).getBytes(StandardCharsets.US_ASCII)).put(name);
			if (func == 121) {
				r.putShort((short) c.parent);
			}
			list.add(r.put((byte) '1').array());
		}
		return list;
	}

	/** Body of In0046: result, then name, english name, code, sex and phone of the user (valid bits 1-4, 8). */
	private static byte[] employeeBody(User u) {
		if (u == null) {
			return ByteBuffer.allocate(8).putInt(4).putInt(4).array();
		}
		byte[] name = u.name.getBytes(StandardCharsets.UTF_8);
		byte[] en = u.nameEn.getBytes(StandardCharsets.UTF_8);
		byte[] code = u.code.getBytes(StandardCharsets.UTF_8);
		byte[] phone = u.phone.getBytes(StandardCharsets.US_ASCII);
		ByteBuffer b = ByteBuffer.allocate(18 + 3 + name.length + 3 + en.length + 2 + code.length + 1 + 2 + phone.length);
		b.putInt(0).putInt(0).putInt(u.id).putShort((short) 0).putInt(0x11E);
		b.put(String.format("%03d", name.length).getBytes(StandardCharsets.US_ASCII)).put(name);
		b.put(String.format("%03d", en.length).getBytes(StandardCharsets.US_ASCII)).put(en);
		b.put(String.format("%02d", code.length).getBytes(StandardCharsets.US_ASCII)).put(code);
		b.put((byte) ('0' + u.sex));
		b.put(String.format("%02d", phone.length).getBytes(StandardCharsets.US_ASCII)).put(phone);
		return b.array();
	}

	/**
	 * Body of In0191, one page: 14 bytes the client skips (the user id first), page count, page, robot count,
	 * then per robot its id 4, attribute 4, type 1 and greeting 300.
	 */
	private byte[] robotBody(User u) {
		ByteBuffer b = ByteBuffer.allocate(20 + 309 * robots.size());
		b.putInt(u.id).put(new byte[10]).putShort((short) 1).putShort((short) 1).putShort((short) robots.size());
		for (Robot r : robots.values()) {
			b.putInt(r.id).putInt(r.attribute).put((byte) r.type).put(fixed(r.greeting, 300));
		}
		return b.array();
	}

	/** Body of In0022 on success. */
	private byte[] loginBody(User u) {
		ByteBuffer b = ByteBuffer.allocate(1200);
		b.put((byte) 0).put((byte) 0);
		byte[] token = Integer.toHexString(random.nextInt()).getBytes(StandardCharsets.US_ASCII);
		b.put((byte) token.length).put(token);
		byte[] name = u.name.getBytes(StandardCharsets.UTF_8);
		b.put((byte) name.length).put(name);
		byte[] en = u.nameEn.getBytes(StandardCharsets.UTF_8);
		b.put((byte) en.length).put(en);
		b.putInt(random.nextInt(Integer.MAX_VALUE)).putInt(companyId).putInt(u.id).put((byte) u.sex);
		int deptTime = maxDeptTime();
		int userTime = maxUserTime();
		// company, dept, user, dept-user timestamps, then 13 more (9-11: rank, work, region), the last one the server time
		b.putInt(Math.max(deptTime, userTime)).putInt(deptTime).putInt(userTime).putInt(userTime);
		for (int i = 0; i < 13; i++) {
			b.putInt(i == 8 ? maxTime(ranks) : i == 9 ? maxTime(works) : i == 10 ? maxTime(regions) : 0);
		}
		b.putInt(now());
		// purview bits, then the table of 10 slots (purview id, value); a slot counts only with its bit set
		int purview = purviews.getOrDefault(u.id, 0);
		ByteBuffer table = ByteBuffer.allocate(80);
		for (Map.Entry<Integer, Integer> limit : limits.entrySet()) {
			purview |= 1 << (limit.getKey() - 1);
			table.putInt((limit.getKey() - 1) * 8, limit.getKey()).putInt((limit.getKey() - 1) * 8 + 4, limit.getValue());
		}
		b.putShort((short) purview).put(table.array());
		b.putInt(0).putInt(0);
		b.put(new byte[27]);
		b.put((byte) 0).put(new byte[204]);
		Dept d = depts.get(u.dept);
		b.put(fixed(d == null ? "" : companyName + "/" + d.name, 130));
		byte[] out = new byte[b.position()];
		b.flip();
		b.get(out);
		return out;
	}

	// ---------------------------------------------------------------- framing helpers

	/** A message: len(2, whole), func(2), transaction id(4), body. */
	private static byte[] message(int func, int trans, byte[] body) {
		return ByteBuffer.allocate(8 + body.length).putShort((short) (8 + body.length)).putShort((short) func)
				.putInt(trans).put(body).array();
	}

	private static byte[] int4(int v) {
		return ByteBuffer.allocate(4).putInt(v).array();
	}

	private static byte[] short2(int v) {
		return ByteBuffer.allocate(2).putShort((short) v).array();
	}

	private static byte[] fixed(String s, int len) {
		byte[] out = new byte[len];
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, out, 0, Math.min(b.length, len));
		return out;
	}

	/** A zero-padded text field. */
	private static String text(byte[] body, int offset, int len) {
		int end = offset;
		while (end < offset + len && body[end] != 0) {
			end++;
		}
		return new String(body, offset, end - offset, StandardCharsets.UTF_8);
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	/** Runs the stand-in: [data file] [master port] [IM port]. */
	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 0 ? args[0] : "stubs/im-server.txt");
		int masterPort = args.length > 1 ? Integer.parseInt(args[1]) : 9002;
		int imPort = args.length > 2 ? Integer.parseInt(args[2]) : 9003;
		ImServer server = new ImServer(data, masterPort, imPort);
		server.start();
		System.out.println("IM stand-in on 127.0.0.1:" + masterPort + " (master) and :" + imPort + " (IM)");
		Thread.currentThread().join();
	}
}
