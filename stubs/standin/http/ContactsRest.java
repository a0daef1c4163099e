// Stand-in for the IM REST server's contact, group, QR code, chat-permission and scan-login endpoints (restcs/rest, roming group actions, code/login).
package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers from the request and the data kept here: frequent groups per user, fixed and department
 * group types (loaded from stubs/contacts-groups.txt), group QR codes, join approval and join
 * requests, chat permission requests and desktop login sessions.
 */
public class ContactsRest {

    /** Days a group QR code stays valid. */
    static final int QR_VALID_DAYS = 7;

    public static class Group {
        public String name = "";
        public int check;
        public int creator;
        public final Set<Integer> members = new LinkedHashSet<>();
    }

    public final Map<String, JsonArray> frequentGroups = new LinkedHashMap<>();
    public final Map<String, JsonObject> groupTypes = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    /** "groupid/userid" -> {audit, reason} */
    public final Map<String, JsonObject> joinRequests = new LinkedHashMap<>();
    /** qr id -> {type, targetId, userid, expires (seconds)} */
    public final Map<String, JsonObject> qrCodes = new LinkedHashMap<>();
    /** "dest/applicant" -> remark of a pending permission request */
    public final Map<String, String> verifyRequests = new LinkedHashMap<>();
    /** user -> users that user may not start a chat with / needs to ask first */
    public final Map<Integer, Set<Integer>> unavailable = new LinkedHashMap<>();
    public final Map<Integer, Set<Integer>> needValid = new LinkedHashMap<>();
    /** uuid -> {userid, state: scanned | accepted | rejected} */
    public final Map<String, JsonObject> loginSessions = new LinkedHashMap<>();

    private final AtomicInteger qrSeq = new AtomicInteger(1000);

    public ContactsRest() {
        Path data = Paths.get(System.getProperty("standin.dir", "stubs"), "contacts-groups.txt");
        if (Files.exists(data)) {
            try {
                for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|");
                    JsonObject type = new JsonObject();
                    type.addProperty("groupid", f[0]);
                    type.addProperty("groupType", Integer.parseInt(f[1]));
                    type.addProperty("groupname", f[2]);
                    groupTypes.put(f[0], type);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ------------------------------------------------------------------ REST (restcs/rest)

    /** Reply to restcs/rest/&lt;path&gt;, or null when the path is not one of these endpoints. */
    public synchronized String rest(String path, String body) {
        JsonObject req = body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "group/downsyncgroup": {
                JsonObject result = new JsonObject();
                JsonArray data = frequentGroups.get(str(req, "userid"));
                result.add("data", data == null ? new JsonArray() : data);
                JsonObject reply = new JsonObject();
                reply.addProperty("status", "0");
                reply.addProperty("dataind", "1");
                reply.add("result", result);
                return reply.toString();
            }
            case "group/upsyncgroup": {
                String userid = str(req, "userid");
                JsonArray data = req.has("data") ? req.getAsJsonArray("data") : null;
                if (userid == null || data == null) {
                    return status(1, "userid and data required", null);
                }
                frequentGroups.put(userid, data);
                return status(0, "", null);
            }
            case "groupinfoRegular/grouptype": {
                JsonArray result = new JsonArray();
                String ids = str(req, "groupid");
                for (String id : ids == null ? new String[0] : ids.split(",")) {
                    JsonObject type = groupTypes.get(id.trim());
                    if (type != null) {
                        result.add(type);
                    }
                }
                return status(0, "", result);
            }
            case "qr/push": {
                String id = String.valueOf(qrSeq.incrementAndGet());
                JsonObject qr = new JsonObject();
                qr.addProperty("type", req.get("type").getAsInt());
                qr.addProperty("targetId", str(req, "targetId"));
                qr.addProperty("userid", str(req, "userid"));
                qr.addProperty("expires", now() + QR_VALID_DAYS * 86400L);
                qrCodes.put(id, qr);
                JsonObject result = new JsonObject();
                result.addProperty("id", id);
                result.addProperty("targetId", str(req, "targetId"));
                result.addProperty("expirehour", QR_VALID_DAYS);
                return status(0, "", result);
            }
            case "qr/check": {
                JsonObject qr = qrCodes.get(str(req, "id"));
                JsonObject result = new JsonObject();
                result.addProperty("status", qr != null && qr.get("expires").getAsLong() > now() ? 1 : 0);
                return status(0, "", result);
            }
            case "message/sendVerify": {
                int dest = req.get("destuserid").getAsInt();
                int applicant = req.get("applicantUserid").getAsInt();
                verifyRequests.put(dest + "/" + applicant, str(req, "remark"));
                return status(0, "", ok());
            }
            case "message/sendVerifyResult": {
                int dest = req.get("destuserid").getAsInt();
                int applicant = req.get("applicantUserid").getAsInt();
                if (verifyRequests.remove(dest + "/" + applicant) == null) {
                    return status(1, "no such request", null);
                }
                // result 1: the applicant may now start chats with dest
                if (req.get("result").getAsInt() == 1) {
                    set(needValid, applicant).remove(dest);
                    set(unavailable, applicant).remove(dest);
                }
                return status(0, "", ok());
            }
            case "message/powerChanged": {
                int dest = req.get("destuserid").getAsInt();
                int user = req.get("userid").getAsInt();
                if (req.get("hasPower").getAsInt() == 1) {
                    set(unavailable, user).remove(dest);
                    set(needValid, user).remove(dest);
                } else {
                    set(needValid, user).add(dest);
                }
                return status(0, "", ok());
            }
            case "message/limitedList": {
                int user = req.get("userid").getAsInt();
                JsonObject result = new JsonObject();
                result.addProperty("unavailableList", join(set(unavailable, user)));
                result.addProperty("needValidList", join(set(needValid, user)));
                return status(0, "", result);
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ xservice (roming)

    /** Full xservice reply for one of the group actions, or null when the action is not one of them. */
    public synchronized String xservice(String action, String body) {
        JsonObject req = body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (action) {
            case "queryGroupMemberReq": {
                Group g = group(str(req, "groupid"));
                JsonObject dat = new JsonObject();
                dat.addProperty("groupname", g.name);
                dat.addProperty("groupid", str(req, "groupid"));
                dat.addProperty("check", g.check);
                dat.addProperty("groupnum", g.members.size());
                return xreply(0, dat);
            }
            case "updateGroupCheckSwitchReq": {
                Group g = group(str(req, "groupid"));
                if (g.creator != 0 && g.creator != req.get("userid").getAsInt()) {
                    return xreply(1, null);
                }
                // the new state: 1 joining needs approval, 0 it does not
                g.check = req.get("check").getAsInt();
                return xreply(0, null);
            }
            case "groupCheckReq": {
                String groupid = str(req, "groupid");
                Group g = group(groupid);
                for (JsonElement e : req.getAsJsonArray("userList")) {
                    int user = e.getAsJsonObject().get("userid").getAsInt();
                    if (g.check == 0) {
                        g.members.add(user);
                        joinRequests.put(groupid + "/" + user, audit(2, str(req, "reason")));
                    } else {
                        joinRequests.put(groupid + "/" + user, audit(1, str(req, "reason")));
                    }
                }
                return xreply(0, null);
            }
            case "queryGroupInfoReq": {
                JsonObject state = joinRequests.get(str(req, "groupid") + "/" + str(req, "userid"));
                return xreply(0, state == null ? audit(0, "") : state);
            }
            case "groupAuditConfirmationReq": {
                String groupid = str(req, "groupid");
                int applicant = req.get("applicantid").getAsInt();
                JsonObject state = joinRequests.get(groupid + "/" + applicant);
                if (state == null) {
                    return xreply(1, null);
                }
                String decision = str(req, "action");
                if ("adminAgree".equals(decision)) {
                    group(groupid).members.add(applicant);
                    state.addProperty("audit", 2);
                } else if ("adminRefuse".equals(decision)) {
                    state.addProperty("audit", 3);
                }
                return xreply(0, null);
            }
            case "deleteGroupMemberReq": {
                Group g = group(str(req, "groupid"));
                for (JsonElement e : req.getAsJsonArray("userList")) {
                    g.members.remove(e.getAsJsonObject().get("userid").getAsInt());
                }
                return xreply(0, null);
            }
            case "groupDissolveReq": {
                Group g = groups.get(str(req, "groupid"));
                if (g == null || (g.creator != 0 && g.creator != Integer.parseInt(str(req, "userid")))) {
                    return xreply(1, null);
                }
                groups.remove(str(req, "groupid"));
                return xreply(0, null);
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ scan login (code/login)

    /** code/login/submit: type 1 = the code was scanned, type 2 = the user accepted or rejected on the phone. */
    public synchronized String scanLogin(String body) {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        String uuid = str(req, "uuid");
        if (uuid == null || uuid.isEmpty()) {
            return status(1, "uuid required", null);
        }
        int type = req.get("type").getAsInt();
        JsonObject session = loginSessions.get(uuid);
        if (type == 1) {
            session = new JsonObject();
            session.addProperty("userid", req.get("userid").getAsInt());
            session.addProperty("state", "scanned");
            loginSessions.put(uuid, session);
            return status(0, "", null);
        }
        if (session == null || session.get("userid").getAsInt() != req.get("userid").getAsInt()) {
            return status(1, "二维码已失效", null);
        }
        session.addProperty("state", "Accept".equals(str(req, "oprate")) ? "accepted" : "rejected");
        return status(0, "", null);
    }

    // ------------------------------------------------------------------ HTTP

    /** Handler for contexts under /restcs/rest/. */
    public HttpHandler restHandler() {
        return exchange -> {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/restcs/rest/", "");
            reply(exchange, rest(path, read(exchange.getRequestBody())));
        };
    }

    /** Handler for /code/login/submit. */
    public HttpHandler scanLoginHandler() {
        return exchange -> reply(exchange, scanLogin(read(exchange.getRequestBody())));
    }

    /** Mounts the REST endpoints on server (port 8091) and starts the scan-login server on 9021. */
    public HttpServer mount(HttpServer restServer) throws IOException {
        for (String prefix : new String[]{"group/", "groupinfoRegular/", "qr/", "message/"}) {
            restServer.createContext("/restcs/rest/" + prefix, restHandler());
        }
        HttpServer scan = HttpServer.create(new InetSocketAddress("127.0.0.1", 9021), 0);
        scan.createContext("/code/login/submit", scanLoginHandler());
        scan.start();
        return scan;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] out = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(json == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private Group group(String groupid) {
        Group g = groups.get(groupid);
        if (g == null) {
            g = new Group();
            groups.put(groupid, g);
        }
        return g;
    }

    private static JsonObject audit(int audit, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("audit", audit);
        o.addProperty("reason", reason == null ? "" : reason);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", "");
        return o;
    }

    private static String status(int status, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (result != null) {
            o.add("result", result);
        }
        return o.toString();
    }

    private static String xreply(int err, JsonElement dat) {
        JsonObject o = new JsonObject();
        o.addProperty("err", err);
        o.addProperty("desc", "");
        if (dat != null) {
            o.add("dat", dat);
        }
        return o.toString();
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int user) {
        return map.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    private static String join(Set<Integer> ids) {
        List<String> out = new ArrayList<>();
        for (Integer id : ids) {
            out.add(String.valueOf(id));
        }
        return String.join(",", out);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
