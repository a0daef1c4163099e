/*
 * Acts as a second IM user over a plain socket for tests. The constructor reads the server's first
 * frame to set the cipher key and then sends an encrypted login. send wraps any message in an
 * encrypted frame, and next reads frames until one decrypts to the wanted function number. Every
 * frame is one type byte followed by a big-endian int length that counts those five header bytes.
 */
package com.evlenor.ecloud.service;

import com.sxit.lib.DataProvider;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** A second IM user on a plain socket: logs in and reads the messages the server pushes. */
public class RawImClient {
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private final DataProvider cipher = new DataProvider();

	public RawImClient(int port, String login, String password) throws Exception {
		socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		int type = in.readUnsignedByte();
		// The first frame's payload holds the key as text, and its first twenty characters are
		// read as two ten-character numbers for setKey.
		byte[] key = new byte[in.readInt() - 5];
		in.readFully(key);
		cipher.setKey(Long.parseLong(new String(key, 0, 10)), Long.parseLong(new String(key, 10, 10)));
		byte[] name = login.getBytes(StandardCharsets.UTF_8);
		// The login layout is: a 2-byte total length, function 21, a zero int, 20 zero bytes, the
		// name with a one-byte length, a byte 1, and the password cut or zero-padded to 51 bytes;
		// the last 7 bytes stay zero. For login "bob" this is 8+20+1+3+1+51+6+1 = 91 bytes.
		ByteBuffer msg = ByteBuffer.allocate(8 + 20 + 1 + name.length + 1 + 51 + 6 + 1);
		msg.putShort((short) msg.capacity()).putShort((short) 21).putInt(0).put(new byte[20]);
		msg.put((byte) name.length).put(name).put((byte) 1).put(java.util.Arrays.copyOf(password.getBytes(), 51));
		send(msg.array());
	}

	public void send(byte[] msg) throws Exception {
		byte[] enc = new byte[msg.length + 48];
		int[] len = new int[1];
		cipher.AesEncrypt(msg, msg.length, enc, len);
		// The frame length is the cipher output's length plus the five header bytes; the 48 spare
		// bytes in enc leave room for that output.
		out.write(ByteBuffer.allocate(5).put((byte) 103).putInt(len[0] + 5).array());
		out.write(enc, 0, len[0]);
		out.flush();
	}

	/** The next message with the given function number (others are skipped). */
	public byte[] next(int func) throws Exception {
		while (true) {
			int type = in.readUnsignedByte();
			byte[] payload = new byte[in.readInt() - 5];
			in.readFully(payload);
			if (type == 107) {
				continue;
			}
			byte[] plain = new byte[payload.length];
			int[] len = new int[1];
			cipher.AesDecrypt(payload, payload.length, plain, len);
			// Offset 2 holds the function number written after the length, as in the login.
			// Shorter plaintexts and other numbers are dropped, and each read waits at most the
			// 10-second socket timeout.
			if (len[0] >= 8 && ByteBuffer.wrap(plain).getShort(2) == func) {
				return java.util.Arrays.copyOf(plain, len[0]);
			}
		}
	}

	public void close() throws Exception {
		socket.close();
	}
}
