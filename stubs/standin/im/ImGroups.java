// Stands in for the IM server's discussion groups: create (47 -> 48), rename (51 -> 52), read (55 -> 56), edit members and hand over (57 -> 58), quit (89 -> 90).
package standin.im;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Groups kept in memory by id. Each request body (after the 8-byte header) gives the reply body;
 * ImServer frames and sends it.
 */
public class ImGroups {

	public static final class Group {
		public final String id;
		public String name;
		public int creator;
		public int modified;
		public final Set<Integer> members = new LinkedHashSet<Integer>();

		Group(String id, String name, int creator) {
			this.id = id;
			this.name = name;
			this.creator = creator;
		}
	}

	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();

	/** 47: userid(4) groupid(20) groupname(51) createtime(4) count(2) users(4 each) -> 48. */
	public synchronized byte[] create(byte[] body) {
		ByteBuffer b = ByteBuffer.wrap(body);
		int creator = b.getInt();
		String id = text(body, 4, 20);
		String name = text(body, 24, 51);
		b.position(75);
		int time = b.getInt();
		int count = b.getShort() & 0xFFFF;
		if (groups.containsKey(id)) {
			return ByteBuffer.allocate(24).putInt(1).put(fixed(id, 20)).array();
		}
		Group g = new Group(id, name, creator);
		g.modified = time;
		g.members.add(creator);
		for (int i = 0; i < count; i++) {
			g.members.add(b.getInt());
		}
		groups.put(id, g);
		ByteBuffer out = ByteBuffer.allocate(4 + 20 + 51 + 4 + 2 + 4 * g.members.size());
		out.putInt(0).put(fixed(id, 20)).put(fixed(name, 51)).putInt(time).putShort((short) g.members.size());
		for (int u : g.members) {
			out.putInt(u);
		}
		return out.array();
	}

	/** 55: userid(4) groupid(20) -> 56: result, creator, groupid, name, 51 spare bytes, time, count, users. */
	public synchronized byte[] info(byte[] body) {
		Group g = groups.get(text(body, 4, 20));
		if (g == null) {
			return ByteBuffer.allocate(4).putInt(1).array();
		}
		ByteBuffer out = ByteBuffer.allocate(4 + 4 + 20 + 51 + 51 + 4 + 2 + 4 * g.members.size());
		out.putInt(0).putInt(g.creator).put(fixed(g.id, 20)).put(fixed(g.name, 51)).put(new byte[51])
				.putInt(g.modified).putShort((short) g.members.size());
		for (int u : g.members) {
			out.putInt(u);
		}
		return out.array();
	}

	/** 51: userid(4) groupid(20) groupname(51) -> 52: result, groupid, 1 spare byte, name, time. */
	public synchronized byte[] rename(byte[] body, int now) {
		String id = text(body, 4, 20);
		Group g = groups.get(id);
		if (g == null || !g.members.contains(ByteBuffer.wrap(body).getInt(0))) {
			return ByteBuffer.allocate(24).putInt(1).put(fixed(id, 20)).array();
		}
		g.name = text(body, 24, 51);
		g.modified = now;
		return ByteBuffer.allocate(4 + 20 + 1 + 51 + 4).putInt(0).put(fixed(id, 20)).put((byte) 0).put(fixed(g.name, 51))
				.putInt(now).array();
	}

	/** 57: userid(4) groupid(20) type(1: 0 add, 1 remove, 4 new manager) count(2) users -> 58: result, groupid, type, time, count, users. */
	public synchronized byte[] edit(byte[] body, int now) {
		ByteBuffer b = ByteBuffer.wrap(body);
		String id = text(body, 4, 20);
		int type = body[24];
		b.position(25);
		int count = b.getShort() & 0xFFFF;
		int[] users = new int[count];
		for (int i = 0; i < count; i++) {
			users[i] = b.getInt();
		}
		Group g = groups.get(id);
		if (g == null) {
			return ByteBuffer.allocate(24).putInt(1).put(fixed(id, 20)).array();
		}
		for (int u : users) {
			if (type == 4) {
				g.creator = u;
			} else if (type == 0) {
				g.members.add(u);
			} else {
				g.members.remove(u);
			}
		}
		g.modified = now;
		ByteBuffer out = ByteBuffer.allocate(4 + 20 + 1 + 4 + 2 + 4 * count);
		out.putInt(0).put(fixed(id, 20)).put((byte) type).putInt(now).putShort((short) count);
		for (int u : users) {
			out.putInt(u);
		}
		return out.array();
	}

	/** 89: userid(4) groupid(20) -> 90: result(2), groupid(20); the user leaves the group. */
	public synchronized byte[] quit(byte[] body, int now) {
		String id = text(body, 4, 20);
		Group g = groups.get(id);
		boolean left = g != null && g.members.remove(ByteBuffer.wrap(body).getInt(0));
		if (left) {
			g.modified = now;
		}
		return ByteBuffer.allocate(22).putShort((short) (left ? 0 : 1)).put(fixed(id, 20)).array();
	}

	private static String text(byte[] body, int offset, int len) {
		int end = offset;
		while (end < offset + len && end < body.length && body[end] != 0) {
			end++;
		}
		return new String(body, offset, end - offset, StandardCharsets.UTF_8);
	}

	private static byte[] fixed(String s, int len) {
		byte[] out = new byte[len];
		byte[] in = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(in, 0, out, 0, Math.min(in.length, len));
		return out;
	}
}
