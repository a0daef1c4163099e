// Stand-in for the IM's HTTP servers: REST (restcs), xservice (roming, rc-subscription), FilesService, eop user info and SSO.
package com.evlenor.ecloud.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers on 127.0.0.1 at the ports Api and the profiles name: 8091 (REST, xservice), 8090
 * (platform list), 8086 (FilesService, the contact database and the upgrade package), 9021 (scan login), 80 (upgrade
 * text) and 443 (eop user info and share-link SSO, TLS with stubs/eop-tls.p12). Its users,
 * platform accounts, sessions, groups and sensitive words come from stubs/im-http-data.json;
 * what clients upload or report is kept in memory and served back. mdkey is not checked.
 * Run: java com.evlenor.ecloud.standin.ImHttpStandIn [stubs-dir]
 */
public class ImHttpStandIn {

    public static final int[] HTTP_PORTS = {8091, 8090, 8086, 9021, 80};
    public static final int HTTPS_PORT = 443;

    private final File dir;
    private final JsonObject data;
    private final Gson gson = new Gson();
    private final List<ServerSocket> servers = new ArrayList<>();
    private volatile boolean running;

    /** userid -> sessionid -> session */
    public final Map<Integer, Map<String, JsonObject>> sessions = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> groups = new ConcurrentHashMap<>();
    final Map<String, JsonArray> contactGroups = new ConcurrentHashMap<>();
    final Map<String, String[]> platformAuth = new ConcurrentHashMap<>();
    final Map<String, JsonObject> qrCodes = new ConcurrentHashMap<>();
    /** "destuserid/applicantUserid" -> remark of a pending chat permission request */
    public final Map<String, String> pendingVerify = new ConcurrentHashMap<>();
    /** userid -> users they may not chat with / must ask first */
    public final Map<String, java.util.Set<String>> unavailable = new ConcurrentHashMap<>();
    public final Map<String, java.util.Set<String>> needValid = new ConcurrentHashMap<>();
    /** "groupid/userid" -> {audit (1 waiting, 2 agreed, 3 refused), reason} */
    public final Map<String, JsonObject> joinRequests = new ConcurrentHashMap<>();
    /** scan-login uuid -> userid that scanned it */
    public final Map<String, String> scannedLogins = new ConcurrentHashMap<>();
    final List<JsonObject> groupRecords = new ArrayList<>();
    /** file token -> bytes received so far; token -> file name */
    final Map<String, ByteArrayOutputStream> files = new ConcurrentHashMap<>();
    final Map<String, String> fileNames = new ConcurrentHashMap<>();
    /** userid -> avatar bytes */
    final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    final List<String> uploadedLogs = new ArrayList<>();
    /** The IM server of the same server side (groups, approval cards, computer logins); none when not linked. */
    private standin.im.ImServer im;
    /** The EOP server of the same server side (its chat permission requests); none when not linked. */
    private standin.eop.EopHttpServer eop;

    public ImHttpStandIn(File stubsDir) throws IOException {
        this.dir = stubsDir;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(new File(stubsDir, "im-http-data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            int userid = s.remove("userid").getAsInt();
            sessions.computeIfAbsent(userid, k -> new ConcurrentHashMap<>()).put(s.get("sessionid").getAsString(), s);
        }
        for (JsonElement e : data.getAsJsonArray("groups")) {
            groups.put(e.getAsJsonObject().get("groupid").getAsString(), e.getAsJsonObject().deepCopy());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("contactgroups").entrySet()) {
            contactGroups.put(e.getKey(), e.getValue().getAsJsonArray());
        }
    }

    /**
     * Links the IM server of the same server side: its groups are the groups here, requests that wait for approval go
     * on to the creator as cards, a dissolved group is dropped there, and a scan login marks the computer online.
     */
    public ImHttpStandIn linkIm(standin.im.ImServer im) {
        this.im = im;
        return this;
    }

    /** Links the EOP server of the same server side: the chat permission requests that it holds are known here. */
    public ImHttpStandIn linkEop(standin.eop.EopHttpServer eop) {
        this.eop = eop;
        return this;
    }

    public synchronized ImHttpStandIn start() throws Exception {
        running = true;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        for (int port : HTTP_PORTS) {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new java.net.InetSocketAddress(lo, port));
            accept(ss);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "eop-tls.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ServerSocket tls = ssl.getServerSocketFactory().createServerSocket();
        tls.setReuseAddress(true);
        tls.bind(new java.net.InetSocketAddress(lo, HTTPS_PORT));
        accept(tls);
        return this;
    }

    public synchronized void stop() {
        running = false;
        for (ServerSocket ss : servers) {
            try {
                ss.close();
            } catch (IOException ignored) {
            }
        }
        servers.clear();
        // open keep-alive connections end with the server, so clients do not reach a stopped instance
        for (Socket c : clients) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    private final java.util.Set<Socket> clients = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private void accept(ServerSocket ss) {
        servers.add(ss);
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket s = ss.accept();
                    clients.add(s);
                    Thread c = new Thread(() -> serve(s, ss.getLocalPort()), "standin-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-" + ss.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    // ------------------------------------------------------------------ HTTP framing

    static final class Req {
        String method, path, query = "";
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        byte[] body = new byte[0];
        int port;

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            String t = bodyText().trim();
            return t.startsWith("{") ? JsonParser.parseString(t).getAsJsonObject() : new JsonObject();
        }
    }

    static final class Res {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        static Res json(Object o) {
            Res r = new Res();
            r.body = (o instanceof String ? (String) o : new Gson().toJson(o)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res status(int code, String text) {
            Res r = json(text);
            r.status = code;
            r.type = "text/plain;charset=UTF-8";
            return r;
        }
    }

    /** Reads one line ending in LF (a CR before it is dropped); null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private void serve(Socket s, int port) {
        try (Socket sock = s; InputStream in = sock.getInputStream(); OutputStream out = sock.getOutputStream()) {
            while (running) {
                String line = readLine(in);
                while (line != null && line.isEmpty()) line = readLine(in);
                if (line == null) return;
                String[] parts = line.split(" ");
                Req req = new Req();
                req.port = port;
                req.method = parts[0];
                String target = parts.length > 1 ? parts[1] : "/";
                int q = target.indexOf('?');
                req.path = q >= 0 ? target.substring(0, q) : target;
                req.query = q >= 0 ? target.substring(q + 1) : "";
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                // Only a Content-Length body is read. A body sent with chunked transfer encoding,
                // which HTTP/1.1 servers accept, is not decoded here.
                String cl = req.header("content-length");
                if (cl != null) {
                    req.body = readN(in, Integer.parseInt(cl));
                }
                parseParams(req.query, req.params);
                String ct = req.header("content-type");
                if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                    parseParams(req.bodyText(), req.params);
                }
                Res res;
                try {
                    res = handle(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    res = Res.status(500, String.valueOf(e));
                }
                StringBuilder head = new StringBuilder();
                head.append("HTTP/1.1 ").append(res.status).append(res.status == 200 ? " OK" : " ERR").append("\r\n");
                head.append("Content-Type: ").append(res.type).append("\r\n");
                for (Map.Entry<String, String> h : res.headers.entrySet()) {
                    head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
                head.append("Content-Length: ").append(res.body.length).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(res.body);
                out.flush();
                if ("close".equalsIgnoreCase(req.header("connection"))) return;
            }
        } catch (IOException ignored) {
        }
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) break;
            off += r;
        }
        // a connection that broke early gives only the bytes that came
        return off < n ? java.util.Arrays.copyOf(b, off) : b;
    }

    private static void parseParams(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String p : q.split("&")) {
            if (p.isEmpty()) continue;
            int e = p.indexOf('=');
            try {
                into.put(URLDecoder.decode(e >= 0 ? p.substring(0, e) : p, "UTF-8"),
                        e >= 0 ? URLDecoder.decode(p.substring(e + 1), "UTF-8") : "");
            } catch (Exception ex) {
                into.put(p, "");
            }
        }
    }

    // ------------------------------------------------------------------ routing

    Res handle(Req req) throws Exception {
        String p = req.path;
        if (p.startsWith("/FilesService")) return files(req);
        if (p.startsWith("/download/") && p.endsWith(".apk")) return upgradePackage(p.substring("/download/".length()));
        if (p.startsWith("/download/")) return contactDb(req);
        if (p.equals("/roming")) return xservice(req, false);
        if (p.equals("/rc/rc-subscription")) return xservice(req, true);
        if (p.startsWith("/restcs/rest/")) return rest(req, p.substring("/restcs/rest/".length()));
        if (p.startsWith("/subscription/official_account/officialAccounts/getSubscriptionListReq")) return platformList();
        if (p.startsWith("/eoop-api/r/sys/rest/getUserInfoByEmpId/")) return userInfo(p.substring(p.lastIndexOf('/') + 1));
        if (p.startsWith("/eoop-api/r/qrcode-app/getQRSSOUrl")) return shareUrl(req);
        if (p.equals("/code/login/submit")) return scanLogin(req);
        if (p.equals("/android.txt")) {
            Res r = Res.json(data.get("upgrade").getAsString());
            r.type = "text/plain;charset=UTF-8";
            return r;
        }
        return Res.status(404, "no such path " + p);
    }

    // ------------------------------------------------------------------ xservice

    private static JsonObject reply(int err, String desc, JsonElement dat) {
        JsonObject o = new JsonObject();
        o.addProperty("err", err);
        o.addProperty("desc", desc);
        if (dat != null) o.add("dat", dat);
        o.addProperty("i18n", err == 0 ? "" : desc);
        return o;
    }

    /** An xservice reply; an error (err not 0) comes with an HTTP error status, which the client's Net takes as the request's failure. */
    private static Res answer(JsonObject reply) {
        Res r = Res.json(reply);
        if (reply.get("err").getAsInt() != 0) r.status = 400;
        return r;
    }

    Res xservice(Req req, boolean platform) {
        String action = req.header("xservice-action");
        String dat = req.header("xservice-dat");
        String bodyText = dat == null || dat.isEmpty() ? req.bodyText()
                : new String(Base64.getDecoder().decode(dat), StandardCharsets.UTF_8);
        JsonObject body = bodyText.trim().startsWith("{") ? JsonParser.parseString(bodyText).getAsJsonObject() : new JsonObject();
        if (action == null) return answer(reply(1, "missing xservice-action", null));
        switch (action) {
            case "authReq": {
                String usercode = str(body, "usercode");
                if (usercode.isEmpty()) return answer(reply(2, "usercode required", null));
                String[] ts = platformAuth.computeIfAbsent(usercode, k -> new String[]{
                        md5("token" + k + UUID.randomUUID()), md5("secret" + k + UUID.randomUUID())});
                JsonObject o = new JsonObject();
                o.addProperty("token", ts[0]);
                o.addProperty("secret", ts[1]);
                return answer(reply(0, "", o));
            }
            case "nsMsgMenuListReq": {
                JsonObject account = platform(body.has("accountid") ? body.get("accountid").getAsInt() : 0);
                if (account == null) return answer(reply(3, "no such account", null));
                if (!validPlatformToken(req.header("xservice-auth"))) return answer(reply(12, "未鉴权", null));
                JsonObject o = new JsonObject();
                o.add("fathermenu", account.getAsJsonArray("menus"));
                return answer(reply(0, "", o));
            }
            case "syncSessionListReq": {
                int userid = body.has("userid") ? body.get("userid").getAsInt() : 0;
                long since = body.has("time") && !str(body, "time").isEmpty() ? Long.parseLong(str(body, "time")) : 0;
                int page = body.has("page") ? body.get("page").getAsInt() : 0;
                int num = body.has("num") && body.get("num").getAsInt() > 0 ? body.get("num").getAsInt() : 30;
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject s : sessions.getOrDefault(userid, new ConcurrentHashMap<>()).values()) {
                    if (Long.parseLong(str(s, "activetime")) > since) all.add(s);
                }
                all.sort((a, b) -> Long.compare(Long.parseLong(str(b, "activetime")), Long.parseLong(str(a, "activetime"))));
                JsonArray arr = new JsonArray();
                for (int i = page * num; i < Math.min(all.size(), (page + 1) * num); i++) arr.add(all.get(i));
                JsonObject o = new JsonObject();
                o.add("Sessions", arr);
                o.addProperty("total", all.size());
                return answer(reply(0, "", o));
            }
            case "reportConversationReq": {
                int userid = body.has("userid") ? body.get("userid").getAsInt() : 0;
                if (userid == 0 || !body.has("conversations")) return answer(reply(2, "userid and conversations required", null));
                Map<String, JsonObject> mine = sessions.computeIfAbsent(userid, k -> new ConcurrentHashMap<>());
                for (JsonElement e : body.getAsJsonArray("conversations")) {
                    JsonObject c = e.getAsJsonObject();
                    mine.put(str(c, "sessionid"), c.deepCopy());
                }
                return answer(reply(0, "ok", null));
            }
            case "sensitivewordsReq": {
                JsonObject o = new JsonObject();
                o.add("list", data.getAsJsonArray("sensitivewords"));
                return answer(reply(0, "", o));
            }
            case "queryGroupMemberReq": {
                JsonObject g = group(str(body, "groupid"));
                if (g == null) return answer(reply(4, "no such group", null));
                JsonObject o = new JsonObject();
                o.addProperty("groupname", str(g, "groupname"));
                o.addProperty("groupid", str(g, "groupid"));
                o.addProperty("check", g.get("check").getAsInt());
                o.addProperty("groupnum", g.getAsJsonArray("members").size());
                return answer(reply(0, "", o));
            }
            case "updateGroupCheckSwitchReq": {
                JsonObject g = group(str(body, "groupid"));
                if (g == null) return answer(reply(4, "no such group", null));
                g.addProperty("check", body.get("check").getAsInt());
                return answer(reply(0, "", null));
            }
            case "queryGroupInfoReq": {
                JsonObject g = group(str(body, "groupid"));
                if (g == null) return answer(reply(4, "no such group", null));
                JsonObject o = joinRequests.get(str(body, "groupid") + "/" + str(body, "userid"));
                if (o == null) {
                    o = new JsonObject();
                    o.addProperty("audit", 0);
                    o.addProperty("reason", "");
                }
                return answer(reply(0, "", o));
            }
            case "groupCheckReq":
            case "groupAuditConfirmationReq":
            case "deleteGroupMemberReq":
            case "groupDissolveReq": {
                String groupid = str(body, "groupid");
                if (!groupid.isEmpty() && group(groupid) == null) return answer(reply(4, "no such group", null));
                String decision = str(body, "action");
                body.addProperty("action", action);
                synchronized (groupRecords) {
                    groupRecords.add(body);
                }
                JsonObject g = group(groupid);
                if (g == null) return answer(reply(4, "no such group", null));
                if ("groupCheckReq".equals(action)) {
                    // without approval the users join at once, otherwise they wait for the admin
                    boolean check = g.get("check").getAsInt() == 1;
                    for (JsonElement u : body.getAsJsonArray("userList")) {
                        int userid = u.getAsJsonObject().get("userid").getAsInt();
                        JsonObject r = new JsonObject();
                        r.addProperty("audit", check ? 1 : 2);
                        r.addProperty("reason", str(body, "reason"));
                        joinRequests.put(groupid + "/" + userid, r);
                        if (!check) addMember(g, userid);
                        if (!check && im != null) im.membership(groupid, userid, true);
                        if (check && im != null) im.groupRequest(str(body, "type"), groupid, body.get("uid").getAsInt(), userid,
                                str(body, "reason"), UUID.randomUUID().toString());
                    }
                } else if ("groupAuditConfirmationReq".equals(action)) {
                    JsonObject r = joinRequests.get(groupid + "/" + str(body, "applicantid"));
                    if (r == null) return answer(reply(1, "no such request", null));
                    if ("adminAgree".equals(decision)) {
                        r.addProperty("audit", 2);
                        addMember(g, body.get("applicantid").getAsInt());
                        if (im != null) im.membership(groupid, body.get("applicantid").getAsInt(), true);
                    } else if ("adminRefuse".equals(decision)) {
                        r.addProperty("audit", 3);
                    }
                } else if ("deleteGroupMemberReq".equals(action)) {
                    for (JsonElement u : body.getAsJsonArray("userList")) {
                        g.getAsJsonArray("members").remove(u.getAsJsonObject().get("userid"));
                        if (im != null) im.membership(groupid, u.getAsJsonObject().get("userid").getAsInt(), false);
                    }
                } else {
                    groups.remove(groupid);
                    if (im != null) im.dissolve(groupid);
                }
                return answer(reply(0, "ok", null));
            }
            default:
                return answer(reply(1, "unknown action " + action, null));
        }
    }

    private boolean validPlatformToken(String token) {
        if (token == null) return false;
        for (String[] ts : platformAuth.values()) if (ts[0].equals(token)) return true;
        return false;
    }

    private JsonObject platform(int accountid) {
        for (JsonElement e : data.getAsJsonArray("platforms")) {
            if (e.getAsJsonObject().get("accountid").getAsInt() == accountid) return e.getAsJsonObject();
        }
        return null;
    }

    // ------------------------------------------------------------------ REST

    private static JsonObject restReply(int status, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (result != null) o.add("result", result);
        return o;
    }

    Res rest(Req req, String api) {
        JsonObject body = req.json();
        switch (api) {
            case "qr/push": {
                String target = str(body, "targetId");
                if (target.isEmpty() || (body.has("type") && body.get("type").getAsInt() == 1 && group(target) == null))
                    return Res.json(restReply(1, "目标不存在", null));
                JsonObject r = new JsonObject();
                r.addProperty("id", md5("qr" + target + System.nanoTime()).substring(0, 16));
                r.addProperty("targetId", target);
                r.addProperty("expirehour", 72);
                r.addProperty("created", System.currentTimeMillis());
                qrCodes.put(r.get("id").getAsString(), r);
                JsonObject out = r.deepCopy();
                out.remove("created");
                return Res.json(restReply(0, "", out));
            }
            case "qr/check": {
                JsonObject qr = qrCodes.get(str(body, "id"));
                JsonObject r = new JsonObject();
                boolean valid = qr != null && System.currentTimeMillis() - qr.get("created").getAsLong()
                        < qr.get("expirehour").getAsLong() * 3600_000L;
                r.addProperty("status", valid ? 1 : 0);
                return Res.json(restReply(0, "", r));
            }
            case "message/sendVerify": {
                // a pending request of applicantUserid to chat with destuserid
                pendingVerify.put(str(body, "destuserid") + "/" + str(body, "applicantUserid"), str(body, "remark"));
                return Res.json(restReply(0, "", restReply(0, "", null)));
            }
            case "message/sendVerifyResult": {
                String key = str(body, "destuserid") + "/" + str(body, "applicantUserid");
                // a request made here, or one that the linked EOP side holds (the applicant's login to the approver's)
                boolean held = eop != null && eop.modules().permissionStatus(usercode(str(body, "applicantUserid")),
                        usercode(str(body, "destuserid"))) != null;
                if (pendingVerify.remove(key) == null && !held) return Res.json(restReply(1, "no such request", null));
                // result 1: the applicant may now chat with destuserid
                if (body.get("result").getAsInt() == 1) {
                    limited(needValid, str(body, "applicantUserid")).remove(str(body, "destuserid"));
                }
                return Res.json(restReply(0, "", restReply(0, "", null)));
            }
            case "message/powerChanged": {
                String user = str(body, "userid");
                String dest = str(body, "destuserid");
                if (body.get("hasPower").getAsInt() == 1) {
                    limited(needValid, user).remove(dest);
                    limited(unavailable, user).remove(dest);
                } else {
                    limited(needValid, user).add(dest);
                }
                return Res.json(restReply(0, "", restReply(0, "", null)));
            }
            case "message/limitedList": {
                String user = str(body, "userid");
                JsonObject r = new JsonObject();
                r.addProperty("unavailableList", String.join(",", limited(unavailable, user)));
                r.addProperty("needValidList", String.join(",", limited(needValid, user)));
                return Res.json(restReply(0, "", r));
            }
            case "sso/getToken": {
                String userid = str(body, "userid");
                if (userid.isEmpty()) return Res.json(restReply(1, "userid required", null));
                JsonArray arr = new JsonArray();
                for (String domain : new String[]{".corp.example"}) {
                    JsonObject t = new JsonObject();
                    t.addProperty("name", "LtpaToken");
                    t.addProperty("token", md5("sso" + userid + domain));
                    t.addProperty("domain", domain);
                    arr.add(t);
                }
                return Res.json(restReply(0, "", arr));
            }
            case "redPacket/sign": {
                String userid = str(body, "userid");
                JsonObject r = new JsonObject();
                long expire = System.currentTimeMillis() / 1000 + 3600;
                r.addProperty("token", md5("red" + userid));
                r.addProperty("sign", md5("red" + userid + expire));
                r.addProperty("expire", expire);
                return Res.json(restReply(0, "", r));
            }
            case "group/downsyncgroup": {
                JsonObject o = new JsonObject();
                JsonArray list = contactGroups.getOrDefault(str(body, "userid"), new JsonArray());
                o.addProperty("status", "0");
                o.addProperty("dataind", list.size() > 0 ? "1" : "0");
                JsonObject result = new JsonObject();
                result.add("data", list);
                o.add("result", result);
                return Res.json(o);
            }
            case "group/upsyncgroup": {
                String userid = str(body, "userid");
                if (userid.isEmpty() || !body.has("data")) return Res.json(restReply(1, "userid and data required", null));
                contactGroups.put(userid, body.getAsJsonArray("data"));
                JsonObject o = new JsonObject();
                o.addProperty("status", "0");
                o.addProperty("message", "");
                return Res.json(o);
            }
            case "groupinfoRegular/grouptype": {
                JsonArray arr = new JsonArray();
                for (String id : str(body, "groupid").split(",")) {
                    JsonObject g = group(id.trim());
                    if (g == null) continue;
                    JsonObject q = new JsonObject();
                    q.addProperty("groupid", str(g, "groupid"));
                    q.addProperty("groupType", g.get("groupType").getAsInt());
                    q.addProperty("groupname", str(g, "groupname"));
                    arr.add(q);
                }
                JsonObject o = restReply(0, "", arr);
                return Res.json(o);
            }
            case "clientLog/upload": {
                synchronized (uploadedLogs) {
                    uploadedLogs.add(req.params.getOrDefault("filename", "") + ":" + req.body.length);
                }
                return Res.json(restReply(0, "", null));
            }
            default:
                return Res.status(404, "no such api " + api);
        }
    }

    Res platformList() {
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("platforms")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject b = new JsonObject();
            b.addProperty("accountid", p.get("accountid").getAsString());
            b.addProperty("username", str(p, "name"));
            b.addProperty("logo", str(p, "logo"));
            b.addProperty("description", str(p, "description"));
            arr.add(b);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("data", arr);
        return Res.json(o);
    }

    private String usercode(String userid) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("userid").getAsString().equals(userid)) return str(e.getAsJsonObject(), "usercode");
        }
        return "";
    }

    Res userInfo(String empId) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("userid").getAsString().equals(empId)) {
                JsonObject o = new JsonObject();
                o.addProperty("empCname", str(u, "name"));
                o.addProperty("empAdname", str(u, "usercode"));
                o.addProperty("delflg", str(u, "delflg"));
                return Res.json(o);
            }
        }
        return Res.json(new JsonObject());
    }

    Res shareUrl(Req req) {
        String url = req.params.get("url");
        JsonObject o = new JsonObject();
        if (url == null || url.isEmpty()) {
            o.addProperty("code", 400);
            o.addProperty("msg", "url required");
            return Res.json(o);
        }
        o.addProperty("code", 200);
        o.addProperty("msg", "");
        o.addProperty("data", url + (url.contains("?") ? "&" : "?") + "ssotoken=" + md5("share" + url).substring(0, 16));
        return Res.json(o);
    }

    /**
     * type 1: the code was scanned with the user's login, which logs the computer in; type 2: the user accepted (oprate
     * Accept) or rejected it on the phone.
     */
    Res scanLogin(Req req) {
        JsonObject body = req.json();
        JsonObject o = new JsonObject();
        String uuid = str(body, "uuid");
        boolean confirm = body.has("type") && body.get("type").getAsInt() == 2;
        if (uuid.isEmpty() || str(body, "usercode").isEmpty()
                || (confirm && !str(body, "userid").equals(scannedLogins.get(uuid)))) {
            o.addProperty("status", 1);
            o.addProperty("message", "二维码无效");
        } else {
            if (!confirm) {
                scannedLogins.put(uuid, str(body, "userid"));
                if (im != null) im.computerLogin(Integer.parseInt(str(body, "userid")), uuid);
            } else if (!"Accept".equals(str(body, "oprate"))) {
                scannedLogins.remove(uuid);
            } else if (im != null) {
                // the computer is logged in: the linked IM server tells the user's phone
                im.computerLogin(Integer.parseInt(str(body, "userid")), uuid);
            }
            o.addProperty("status", 0);
            o.addProperty("message", confirm ? "登录成功" : "");
        }
        return Res.json(o);
    }

    private static java.util.Set<String> limited(Map<String, java.util.Set<String>> map, String userid) {
        return map.computeIfAbsent(userid, k -> java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<>()));
    }

    /**
     * The group of that id, or null. Linked to an IM server, the groups are the IM server's (one server side): a group
     * made in the app is known here, and its name and members are those the IM server holds now; this side keeps the
     * join approval switch and the group type.
     */
    private JsonObject group(String id) {
        if (im == null) return groups.get(id);
        synchronized (im.groups) {
            standin.im.ImGroups.Group g = im.groups.groups.get(id);
            if (g == null) {
                groups.remove(id);
                return null;
            }
            JsonObject o = groups.computeIfAbsent(id, k -> {
                JsonObject n = new JsonObject();
                n.addProperty("groupid", k);
                n.addProperty("check", 0);
                n.addProperty("groupType", 1);
                return n;
            });
            o.addProperty("groupname", g.name);
            JsonArray members = new JsonArray();
            for (int m : g.members) members.add(m);
            o.add("members", members);
            return o;
        }
    }

    private static void addMember(JsonObject group, int userid) {
        JsonArray members = group.getAsJsonArray("members");
        for (JsonElement m : members) {
            if (m.getAsInt() == userid) return;
        }
        members.add(userid);
    }

    // ------------------------------------------------------------------ FilesService

    Res files(Req req) throws IOException {
        String p = req.path.substring("/FilesService".length());
        Map<String, String> q = req.params;
        if (p.startsWith("/token")) {
            String md5 = q.getOrDefault("filemd5", "");
            if (md5.isEmpty() || !q.containsKey("filesize")) return Res.json(fileReply("fail", "", 0));
            String token = md5 + "_" + q.getOrDefault("type", "2");
            files.computeIfAbsent(token, k -> new ByteArrayOutputStream());
            fileNames.put(token, URLDecoder.decode(q.getOrDefault("filename", token), "UTF-8"));
            return Res.json(fileReply("success", token, files.get(token).size()));
        }
        if (p.startsWith("/upload")) {
            ByteArrayOutputStream f = files.get(q.getOrDefault("token", ""));
            if (f == null) return Res.json(fileReply("fail", "", 0));
            long offset = Long.parseLong(req.headers.getOrDefault("content-offset", "0"));
            synchronized (f) {
                if (offset != f.size()) return Res.json(fileReply("fail", q.get("token"), f.size()));
                f.write(req.body);
            }
            return Res.json(fileReply("success", q.get("token"), f.size()));
        }
        if (p.startsWith("/download")) {
            ByteArrayOutputStream f = files.get(q.getOrDefault("token", ""));
            if (f == null) return Res.status(404, "no such file");
            if ("q".equals(q.get("act"))) return Res.json(fileReply("success", q.get("token"), f.size()));
            byte[] all = f.toByteArray();
            int from = 0;
            String range = req.header("range");
            if (range != null && range.startsWith("bytes=")) {
                // Only the start of a "bytes=from-" range is used. The rest of the file comes back
                // with status 200 and no Content-Range, while an HTTP server that honours ranges
                // answers 206 with Content-Range.
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            }
            Res r = new Res();
            r.type = "application/octet-stream";
            r.headers.put("Content-Disposition", "attachment; filename=" + java.net.URLEncoder.encode(fileNames.getOrDefault(q.get("token"), "file"), "UTF-8"));
            r.body = java.util.Arrays.copyOfRange(all, Math.min(from, all.length), all.length);
            return r;
        }
        if (p.startsWith("/headupload")) {
            String userid = q.getOrDefault("userid", "");
            if (userid.isEmpty() || req.body.length == 0) return Res.status(400, "userid and image required");
            avatars.put(userid, req.body);
            return Res.json("{\"result\":\"success\"}");
        }
        if (p.startsWith("/headdown")) {
            byte[] a = avatars.get(q.getOrDefault("dstid", ""));
            if (a == null) return Res.status(404, "no avatar");
            Res r = new Res();
            r.type = "application/octet-stream";
            r.body = a;
            return r;
        }
        return Res.status(404, "no such file service " + p);
    }

    private static JsonObject fileReply(String result, String token, long size) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("token", token);
        o.addProperty("uploadsize", String.valueOf(size));
        return o;
    }

    /**
     * The contact database and the contact change files: a zip of /download/<name>.zip holding one
     * entry <name>, a header line and one |-separated line per user of the data file (id, code,
     * name, 12 unused fields, change type: 3 deleted, 2 changed).
     */
    Res contactDb(Req req) throws IOException {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        if (!name.endsWith(".zip")) return Res.status(404, "no such file " + name);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry(name.substring(0, name.length() - 4)));
            StringBuilder sb = new StringBuilder("userid|usercode|name|||||||||||||updatetype\n");
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                sb.append(u.get("userid").getAsInt()).append('|').append(str(u, "usercode")).append('|')
                        .append(str(u, "name")).append("||||||||||||").append('|')
                        .append("1".equals(str(u, "delflg")) ? 3 : 2).append('\n');
            }
            z.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        Res r = new Res();
        r.type = "application/octet-stream";
        r.body = zip.toByteArray();
        return r;
    }

    /** The installation package of the latest version, from stubs/im-packages/<name>. */
    Res upgradePackage(String name) throws IOException {
        File f = new File(new File(dir, "im-packages"), name);
        if (name.contains("/") || !f.isFile()) return Res.status(404, "no such package " + name);
        Res r = new Res();
        r.type = "application/vnd.android.package-archive";
        r.body = Files.readAllBytes(f.toPath());
        return r;
    }

    // ------------------------------------------------------------------ helpers

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        ImHttpStandIn s = new ImHttpStandIn(new File(args.length > 0 ? args[0] : "stubs")).start();
        System.out.println("IM HTTP stand-in on 127.0.0.1 ports 8091 8090 8086 9021 80 443");
        Thread.currentThread().join();
    }
}
