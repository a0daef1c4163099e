/*
 * Sends mail queued as files in a per-account outbox directory, over plain SMTP.
 * sendPendingMessages starts one background thread that tries each file in turn. A file is deleted
 * once the server accepts it, and successes and failures are counted and reported to the listener
 * on that thread. send reads recipients from the header lines, logs in with AUTH LOGIN when a
 * password is set, and streams the whole file as the message. command and expect write a line and
 * check the server's reply code.
 */
package com.briroza.platform.mail.controller;

import android.app.Application;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.briroza.platform.mail.bean.Account;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 邮件发送：无网络时写好的邮件放在发件箱（每个账号一个目录，每封一个 .eml 文件，首行 "To: 收件人,…"），
 * 网络恢复后由 sendPendingMessages 逐封用 SMTP 发出，发出的从发件箱删除
 */
public class MessageController {

	private static final String TAG = "MessageController";
	private static MessageController instance;

	private Application application;
	/**
	 * Thread of the last send run; a new call returns at once while it is still alive.
	 */
	private Thread sending;

	/**
	 * 发件箱发送的结果
	 */
	public interface SendListener {
		void sendPendingMessagesCompleted(Account account, int sent, int failed);
	}

	private MessageController(Application application) {
		this.application = application;
	}

	public static synchronized MessageController getInstance(Application application) {
		if (instance == null) {
			instance = new MessageController(application);
		}
		return instance;
	}

	/**
	 * 账号的发件箱目录
	 */
	public File getOutbox(Account account) {
		// A subdirectory named after the account address, inside the app's private outbox
		// directory.
		return new File(application.getDir("outbox", Context.MODE_PRIVATE), account.getEmail());
	}

	/**
	 * 在后台发出发件箱里的邮件；上一次还没发完时不再重复发送
	 */
	public synchronized void sendPendingMessages(final Account account, boolean notify, final SendListener listener) {
		// The alive check runs inside this synchronized method, so two concurrent calls cannot
		// start two threads.
		if (account == null || (sending != null && sending.isAlive())) {
			return;
		}
		sending = new Thread(new Runnable() {
			@Override
			public void run() {
				int sent = 0;
				int failed = 0;
				File[] files = getOutbox(account).listFiles();
				if (files != null) {
					for (File file : files) {
						try {
							send(account, file);
							// A file is deleted only after the server has accepted the message; a
							// failed file stays for the next run.
							file.delete();
							sent++;
						} catch (IOException e) {
							Log.e(TAG, "send " + file.getName() + " failed: " + e.getMessage());
							failed++;
						}
					}
				}
				if (listener != null) {
					// Called on the background thread, so a listener that touches the UI must post
					// back to the main thread.
					listener.sendPendingMessagesCompleted(account, sent, failed);
				}
			}
		});
		sending.start();
	}

	private void send(Account account, File file) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		List<String> recipients = new ArrayList<>();
		// Header lines end at the first empty line. Only To: and Cc: lines, matched without regard
		// to case, supply recipients.
		for (String line : lines) {
			if (line.isEmpty()) {
				break;
			}
			if (line.regionMatches(true, 0, "To:", 0, 3) || line.regionMatches(true, 0, "Cc:", 0, 3)) {
				for (String r : line.substring(3).split(",")) {
					// Keeps the part inside angle brackets when there is one: "a <b>" gives b. A
					// bare address stays as it is.
					String address = r.trim().replaceAll(".*<(.*)>.*", "$1");
					if (!address.isEmpty()) {
						recipients.add(address);
					}
				}
			}
		}
		if (recipients.isEmpty()) {
			// A file without recipients counts as failed and stays in the outbox.
			throw new IOException("no recipient");
		}
		try (Socket socket = new Socket()) {
			// Allows 15 s to connect and 30 s per read, so an unresponsive server fails this file
			// instead of blocking the thread forever.
			socket.connect(new InetSocketAddress(account.getSmtpHost(), account.getSmtpPort()), 15000);
			socket.setSoTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			expect(in, 220);
			command(out, in, "EHLO localhost", 250);
			if (account.getPassword() != null && account.getPassword().length() > 0) {
				// In AUTH LOGIN the server answers 334 to the command and to the base64 user name.
				// It answers 235 once the base64 password is accepted.
				command(out, in, "AUTH LOGIN", 334);
				command(out, in, base64(account.getEmail()), 334);
				command(out, in, base64(account.getPassword()), 235);
			}
			command(out, in, "MAIL FROM:<" + account.getEmail() + ">", 250);
			for (String r : recipients) {
				// Every recipient must get 250; a single refusal fails the whole file.
				command(out, in, "RCPT TO:<" + r + ">", 250);
			}
			command(out, in, "DATA", 354);
			StringBuilder data = new StringBuilder();
			for (String line : lines) {
				// Dot-stuffing: a line starting with . gets an extra dot so the server does not
				// take it as the end. Lines are joined with CRLF.
				data.append(line.startsWith(".") ? "." + line : line).append("\r\n");
			}
			// The lone dot, followed by the CRLF that command adds, ends the DATA section. A 250
			// reply means the message was accepted.
			data.append(".");
			command(out, in, data.toString(), 250);
			command(out, in, "QUIT", 221);
		}
	}

	private static String base64(String s) {
		// NO_WRAP keeps the encoding on one line, since each AUTH step is a single command line.
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	private static void command(OutputStream out, BufferedReader in, String line, int code) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		expect(in, code);
	}

	private static void expect(BufferedReader in, int code) throws IOException {
		String line;
		// A reply line with - after its three-digit code is followed by more lines. Reading stops
		// at the first line without it, and only that last line's code is checked. Example:
		// 250-SIZE then 250 OK stops at 250 OK.
		do {
			line = in.readLine();
			if (line == null) {
				throw new IOException("connection closed");
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		// Any other code throws an IOException, as does a closed connection above, and that fails
		// the current file.
		if (!line.startsWith(String.valueOf(code))) {
			throw new IOException("SMTP: " + line);
		}
	}
}
