// Stand-in for the company mail server's SMTP side: takes mail from a sender whose password it knows and keeps it in memory.
package standin.mail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * SMTP on 127.0.0.1 (host smtp.corp.example in stubs/hosts): EHLO, AUTH LOGIN, MAIL FROM, RCPT TO, DATA, QUIT.
 * Delivered mail is kept as {from, recipients, data}.
 */
public class SmtpServer {
    private final Map<String, String> passwords;
    private final List<String[]> delivered = Collections.synchronizedList(new ArrayList<String[]>());
    private ServerSocket serverSocket;

    /** @param passwords mail address -> password of the accounts that may send */
    public SmtpServer(Map<String, String> passwords) {
        this.passwords = passwords;
    }

    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try (Socket s = serverSocket.accept()) {
                    session(s);
                } catch (IOException e) {
                    // connection ended or server stopped
                }
            }
        }, "smtp-standin");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** Mail delivered so far, each as {from, comma separated recipients, data}. */
    public List<String[]> delivered() {
        return new ArrayList<>(delivered);
    }

    private void session(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        reply(out, "220 smtp.corp.example ready");
        String user = null;
        boolean authed = false;
        String from = null;
        List<String> rcpt = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null) {
            String upper = line.toUpperCase();
            if (upper.startsWith("EHLO") || upper.startsWith("HELO")) {
                reply(out, "250-smtp.corp.example\r\n250 AUTH LOGIN");
            } else if (upper.equals("AUTH LOGIN")) {
                reply(out, "334 VXNlcm5hbWU6");
                user = decode(in.readLine());
                reply(out, "334 UGFzc3dvcmQ6");
                String password = decode(in.readLine());
                authed = password.equals(passwords.get(user));
                reply(out, authed ? "235 authenticated" : "535 authentication failed");
            } else if (upper.startsWith("MAIL FROM:")) {
                from = address(line);
                if (!authed || !from.equalsIgnoreCase(user)) {
                    reply(out, "530 authentication required");
                    from = null;
                } else {
                    reply(out, "250 ok");
                }
            } else if (upper.startsWith("RCPT TO:")) {
                if (from == null) {
                    reply(out, "503 need MAIL first");
                } else {
                    rcpt.add(address(line));
                    reply(out, "250 ok");
                }
            } else if (upper.equals("DATA")) {
                if (rcpt.isEmpty()) {
                    reply(out, "503 need RCPT first");
                    continue;
                }
                reply(out, "354 end with .");
                StringBuilder data = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    data.append(line.startsWith("..") ? line.substring(1) : line).append("\n");
                }
                delivered.add(new String[]{from, String.join(",", rcpt), data.toString()});
                // Only the recipients are cleared here and the sender is kept, so another message
                // in the same session needs just new RCPT TO lines; standard SMTP clears the
                // sender too at the end of each message and requires a fresh MAIL FROM.
                rcpt.clear();
                reply(out, "250 queued");
            } else if (upper.equals("QUIT")) {
                reply(out, "221 bye");
                return;
            } else {
                // RSET and NOOP, which standard SMTP servers must accept, fall through to this 502
                // reply in this stub.
                reply(out, "502 not implemented");
            }
        }
    }

    private static String decode(String b64) {
        return b64 == null ? "" : new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
    }

    private static String address(String line) {
        String a = line.substring(line.indexOf(':') + 1).trim();
        return a.replaceAll("^<|>$", "");
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
