// Stand-in for the EOP platform server's module services (message centre, notice settings, chat permissions, feedback, events, announcements, punch-in, zone).
package standin.eop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Module services of the EOP stand-in, reached through EopHttpServer. Records are loaded from stubs/eop-modules-data.txt
 * and then kept and changed in memory; every answer is computed from the request and those records.
 */
public class EopModulesService {
    private static final String API = "/eoop-api/";
    private static final int PAGE = 10;

    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, Object>> noticeApps = new ArrayList<>();
    /** login -> appId -> settings */
    private final Map<String, Map<String, Map<String, Object>>> noticeConfigs = new HashMap<>();
    private final Map<String, String> chatPermissionTypes = new HashMap<>();
    private final List<Map<String, Object>> permissionRecords = new ArrayList<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> activities = new ArrayList<>();
    private final List<Map<String, Object>> news = new ArrayList<>();
    private final List<Map<String, Object>> points = new ArrayList<>();
    private final Map<String, String> boundDevices = new HashMap<>();
    private final List<Map<String, Object>> punches = new ArrayList<>();
    private final List<Map<String, Object>> zone = new ArrayList<>();
    private final List<Map<String, Object>> chatLogs = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String[] punchRules = {"", "09:00:00", "18:00:00", "500"};
    private int nextId = 1000;

    public EopModulesService(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] r = line.split("\\|", -1);
            switch (r[0]) {
                case "message":
                    messages.add(map("id", r[1], "loginName", r[2], "title", r[3], "content", r[4], "url", r[5],
                            "appName", r[6], "createDate", r[7], "isRead", r[8]));
                    break;
                case "noticeapp":
                    noticeApps.add(map("appId", r[1], "appKey", r[2], "appName", r[3], "enableAlert", true, "doNotice", true,
                            "doTone", true, "doVibration", true));
                    break;
                case "chatpermtype":
                    chatPermissionTypes.put(r[1], r[2]);
                    break;
                case "permrecord":
                    permissionRecords.add(map("id", r[1], "loginName", r[2], "userName", r[3], "recordLoginName", r[4],
                            "status", r[5], "remark", r[6], "createDate", r[7]));
                    break;
                case "activity":
                    Map<String, Object> a = map("id", r[1], "title", r[2], "creatorUserId", r[3], "creatorDesc", r[4],
                            "publishOfficeDesc", r[5], "status", r[6], "signInType", r[7], "macAddress", r[8],
                            "addressDesc", r[9], "addressDetail", r[10], "positionX", Double.parseDouble(r[11]),
                            "positionY", Double.parseDouble(r[12]), "activeDateStart", r[13], "activeDateEnd", r[14],
                            "registerCutDate", r[15], "maxUserCount", Integer.parseInt(r[16]), "content", r[17], "picture", "");
                    a.put("registered", new LinkedHashSet<>(r[18].isEmpty() ? new ArrayList<String>() : Arrays.asList(r[18].split(","))));
                    a.put("signed", new LinkedHashSet<String>());
                    activities.add(a);
                    break;
                case "news":
                    news.add(map("id", r[1], "type", Integer.parseInt(r[2]), "docsubject", r[3], "doccreatedate", r[4],
                            "doccreateuser", r[5], "istop", r[6], "doccontent", r[7]));
                    break;
                case "punchrule":
                    punchRules = new String[]{r[1], r[2], r[3], r[4]};
                    break;
                case "point":
                    points.add(map("id", r[1], "name", r[2], "latitude", r[3], "longitude", r[4], "macAddress", r[5], "geoHash", r[6]));
                    break;
                case "chatlog":
                    chatLogs.add(map("msgId", r[1], "sender", r[2], "receiver", r[3], "roomName", r[4], "mtype", "text",
                            "content", new JSONObject(map("content", map("text", r[5]))).toJSONString(), "timestamp", r[6]));
                    break;
                case "zone":
                    zone.add(map("id", r[1], "userId", r[2], "userName", r[3], "content", r[4], "createDate", r[5],
                            "status", Integer.parseInt(r[6])));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Answers the request when the path is one of the module services.
     *
     * @param user the session's user as {id, login, name}, or null without a valid token
     * @return false when the path is not a module service
     */
    public boolean handle(HttpExchange ex, String path, Map<String, String> q, String[] user) throws IOException {
        if (!path.startsWith(API)) {
            return false;
        }
        String p = path.substring(API.length());
        if (p.startsWith("r/sys/file/download/") && files.containsKey(p.substring("r/sys/file/download/".length()))) {
            byte[] data = files.get(p.substring("r/sys/file/download/".length()));
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
            return true;
        }
        if (p.equals("r/sys/file/upload")) {
            if (user == null) {
                json(ex, 401, message("token invalid"));
            } else {
                upload(ex);
            }
            return true;
        }
        if (!p.startsWith("p/api/") && !p.startsWith("r/chat/") && !p.startsWith("r/bdo/") && !p.startsWith("r/oa/")
                && !p.startsWith("r/sys/punchcard/") && !p.startsWith("r/zone/") && !p.startsWith("im/")
                && !p.equals("r/sys/rest/updateDevice")) {
            return false;
        }
        if (user == null) {
            JSONObject r = result(false, null);
            r.put("type", "0");
            r.put("message", "登录已失效，请重新登录");
            json(ex, 200, r);
            return true;
        }
        synchronized (this) {
            Map<String, String> form = new HashMap<>(q);
            JSONObject body = null;
            if ("POST".equals(ex.getRequestMethod())) {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.contains("json")) {
                    body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
                } else {
                    form.putAll(query(text));
                }
            }
            switch (p) {
                case "p/api/message/messageList": messageList(ex, body, user); break;
                case "p/api/message/read": markRead(ex, user, ids(q.get("ids")), false); break;
                case "p/api/message/readAll": markRead(ex, user, null, true); break;
                case "p/api/message/delete": deleteMessages(ex, user, ids(q.get("ids"))); break;
                case "p/api/message/notice-config/get": json(ex, 200, result(true, new JSONArray(new ArrayList<Object>(configs(q.get("loginName")).values())))); break;
                case "p/api/message/notice-config/save": saveNoticeConfig(ex, body); break;
                case "p/api/feedback/save": feedback(ex, body, user); break;
                case "r/chat/getPermission": json(ex, 200, result(true, map("loginName", q.get("loginName"), "type", chatPermissionTypes.getOrDefault(q.get("loginName"), "0")))); break;
                case "r/chat/changePermission": chatPermissionTypes.put(body.getString("loginName"), body.getString("type")); json(ex, 200, result(true, null)); break;
                case "r/chat/permissionRecord/list": json(ex, 200, result(true, permissionList(q.get("recordLoginName"), q.get("keywords")))); break;
                case "r/chat/permissionRecord/change": changePermissionRecord(ex, body); break;
                case "r/bdo/activity/list": activityList(ex, form, user); break;
                case "r/bdo/activity/retriveActivity": retriveActivity(ex, activity(form.get("activityId")), user); break;
                case "r/bdo/activity/retrive": json(ex, 200, activity(form.get("activityId")) == null ? message("活动不存在") : result(true, activityJson(activity(form.get("activityId")), user))); break;
                case "r/bdo/activity/join": join(ex, activity(form.get("activityId")), user, true); break;
                case "r/bdo/activity/unJoin": join(ex, activity(form.get("activityId")), user, false); break;
                case "r/bdo/activity/signInNormal": signIn(ex, activity(form.get("activityId")), user, form); break;
                case "r/bdo/activity/signInWifi": signIn(ex, activity(form.get("activityId")), user, null); break;
                case "r/bdo/activity/cancel": changeActivity(ex, activity(form.get("activityId")), user, "R", form.get("cancelRemark")); break;
                case "r/bdo/activity/deleteDraft": changeActivity(ex, activity(form.get("activityId")), user, null, null); break;
                case "r/bdo/activity/updateMacAddress": changeActivity(ex, activity(form.get("activityId")), user, "MAC", form.get("macAddress")); break;
                case "r/bdo/activity/save": saveActivity(ex, body, user, "D"); break;
                case "r/bdo/activity/submit": saveActivity(ex, body, user, "P"); break;
                case "r/oa/list": newsList(ex, q); break;
                case "r/oa/getById": newsDetail(ex, q.get("id")); break;
                case "r/sys/punchcard/bindingUserDevice": bindDevice(ex, body, user); break;
                case "r/sys/punchcard/internalea": internalea(ex, q.get("geoHash")); break;
                case "r/sys/punchcard/punch": punch(ex, body, user); break;
                case "r/sys/rest/updateDevice": updateDevice(ex, body, user); break;
                case "r/zone/list": zoneList(ex, q.get("userId"), q.get("status")); break;
                case "r/zone/changeStatus": changeZone(ex, body); break;
                case "im/chatLog/getNearChatLogs": chatLogs(ex, q.get("sender"), q.get("receiver"), null, q.get("timeNow"), 0, 10); break;
                case "im/chatLog/getHistoryChatLogs": chatLogs(ex, q.get("sender"), q.get("receiver"), null, q.get("endTime"), -1, size(q)); break;
                case "im/chatLog/getChatLogs": chatLogs(ex, q.get("sender"), q.get("receiver"), null, q.get("startTime"), 1, size(q)); break;
                case "im/groupChatLog/getNearGroupChatLogs": chatLogs(ex, null, null, q.get("roomName"), q.get("timeNow"), 0, 10); break;
                case "im/groupChatLog/getHistoryGroupChatLogs": chatLogs(ex, null, null, q.get("roomName"), q.get("endTime"), -1, size(q)); break;
                case "im/groupChatLog/getGroupChatLogs": chatLogs(ex, null, null, q.get("roomName"), q.get("startTime"), 1, size(q)); break;
                default: return false;
            }
        }
        return true;
    }

    // ---- message centre

    private void messageList(HttpExchange ex, JSONObject body, String[] user) throws IOException {
        String login = body.getString("loginName") == null ? user[1] : body.getString("loginName");
        String keyWords = body.getString("keyWords") == null ? "" : body.getString("keyWords");
        String readFilter = body.getString("readFilter") == null ? "" : body.getString("readFilter");
        String lastId = body.getString("lastId") == null ? "" : body.getString("lastId");
        int pageSize = body.getIntValue("pageSize") > 0 ? body.getIntValue("pageSize") : PAGE;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            if (m.get("loginName").equals(login)
                    && (keyWords.isEmpty() || ((String) m.get("title")).contains(keyWords) || ((String) m.get("content")).contains(keyWords))
                    && (readFilter.isEmpty() || readFilter.equals(m.get("isRead")))
                    && (lastId.isEmpty() || Long.parseLong((String) m.get("id")) < Long.parseLong(lastId))) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> m) -> Long.parseLong((String) m.get("id"))).reversed());
        json(ex, 200, result(true, new JSONArray(new ArrayList<Object>(list.subList(0, Math.min(pageSize, list.size()))))));
    }

    private void markRead(HttpExchange ex, String[] user, Set<String> ids, boolean all) throws IOException {
        int n = 0;
        for (Map<String, Object> m : messages) {
            if (m.get("loginName").equals(user[1]) && (all || ids.contains(m.get("id"))) && "0".equals(m.get("isRead"))) {
                m.put("isRead", "1");
                n++;
            }
        }
        json(ex, 200, result(true, n));
    }

    private void deleteMessages(HttpExchange ex, String[] user, Set<String> ids) throws IOException {
        int before = messages.size();
        messages.removeIf(m -> m.get("loginName").equals(user[1]) && ids.contains(m.get("id")));
        json(ex, 200, result(true, before - messages.size()));
    }

    /** The messages of one login, as stored now. */
    public synchronized List<Map<String, Object>> messagesOf(String login) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            if (m.get("loginName").equals(login)) {
                list.add(m);
            }
        }
        return list;
    }

    // ---- notice settings

    private Map<String, Map<String, Object>> configs(String login) {
        Map<String, Map<String, Object>> c = noticeConfigs.get(login);
        if (c == null) {
            c = new LinkedHashMap<>();
            for (Map<String, Object> app : noticeApps) {
                Map<String, Object> m = new LinkedHashMap<>(app);
                m.put("loginName", login);
                c.put((String) app.get("appId"), m);
            }
            noticeConfigs.put(login, c);
        }
        return c;
    }

    private void saveNoticeConfig(HttpExchange ex, JSONObject body) throws IOException {
        Map<String, Object> config = null;
        for (Map<String, Object> m : configs(body.getString("loginName")).values()) {
            if (m.get("appId").equals(body.getString("appId")) || m.get("appKey").equals(body.getString("appKey"))) {
                config = m;
            }
        }
        if (config == null) {
            json(ex, 200, message("没有这个应用"));
            return;
        }
        for (String key : new String[]{"enableAlert", "doNotice", "doTone", "doVibration"}) {
            if (body.containsKey(key)) {
                config.put(key, body.getBooleanValue(key));
            }
        }
        json(ex, 200, result(true, config));
    }

    public synchronized Map<String, Object> noticeConfig(String login, String appKey) {
        for (Map<String, Object> m : configs(login).values()) {
            if (m.get("appKey").equals(appKey)) {
                return m;
            }
        }
        return null;
    }

    // ---- feedback

    private void feedback(HttpExchange ex, JSONObject body, String[] user) throws IOException {
        String content = body.getString("content");
        if (content == null || content.trim().isEmpty()) {
            json(ex, 200, message("反馈内容为空"));
            return;
        }
        Map<String, Object> f = map("id", String.valueOf(nextId++), "loginName", user[1], "content", content,
                "contact", body.getString("contact"), "createDate", now());
        feedbacks.add(f);
        json(ex, 200, result(true, f.get("id")));
    }

    public synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Names of the uploaded files. */
    public synchronized List<String> files() {
        return new ArrayList<>(files.keySet());
    }

    // ---- chat permission requests

    private JSONArray permissionList(String recordLogin, String keywords) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : permissionRecords) {
            String status = (String) r.get("status");
            if (r.get("recordLoginName").equals(recordLogin) && ("0".equals(status) || "1".equals(status))
                    && (keywords == null || keywords.isEmpty() || ((String) r.get("loginName")).contains(keywords)
                    || ((String) r.get("userName")).contains(keywords))) {
                list.add(r);
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("status")));
        return new JSONArray(new ArrayList<Object>(list));
    }

    private void changePermissionRecord(HttpExchange ex, JSONObject body) throws IOException {
        String recordLogin = body.getString("recordLoginName");
        for (Map<String, Object> r : permissionRecords) {
            if (r.get("recordLoginName").equals(recordLogin) && r.get("loginName").equals(body.getString("loginName"))) {
                r.put("status", body.getString("status"));
                json(ex, 200, result(true, permissionList(recordLogin, null)));
                return;
            }
        }
        json(ex, 200, message("没有这条聊天申请"));
    }

    public synchronized String permissionStatus(String login, String recordLogin) {
        for (Map<String, Object> r : permissionRecords) {
            if (r.get("recordLoginName").equals(recordLogin) && r.get("loginName").equals(login)) {
                return (String) r.get("status");
            }
        }
        return null;
    }

    // ---- events

    private Map<String, Object> activity(String id) {
        for (Map<String, Object> a : activities) {
            if (a.get("id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> set(Map<String, Object> a, String key) {
        return (Set<String>) a.get(key);
    }

    private JSONObject activityJson(Map<String, Object> a, String[] user) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        for (Map.Entry<String, Object> e : a.entrySet()) {
            if (!e.getKey().equals("registered") && !e.getKey().equals("signed")) {
                o.put(e.getKey(), e.getValue());
            }
        }
        o.put("registerUserCount", String.valueOf(set(a, "registered").size()));
        o.put("userIds", new JSONArray(new ArrayList<Object>(set(a, "registered"))));
        o.put("orderValues", new JSONArray(Arrays.asList(a.get("id"))));
        o.put("activeDateDesc", a.get("activeDateStart") + " 至 " + a.get("activeDateEnd"));
        o.put("activeDateBriefDesc", a.get("activeDateStart"));
        String status = (String) a.get("status");
        if (a.get("creatorUserId").equals(user[0])) {
            o.put("activityOperate", "P".equals(status) ? "1" : "D".equals(status) ? "0" : "");
        }
        boolean joined = set(a, "registered").contains(user[0]);
        o.put("userStatus", set(a, "signed").contains(user[0]) ? "S" : joined ? "J" : "");
        o.put("userStatusDesc", set(a, "signed").contains(user[0]) ? "已签到" : joined ? "已报名" : "");
        return o;
    }

    private void activityList(HttpExchange ex, Map<String, String> form, String[] user) throws IOException {
        String type = form.getOrDefault("type", "my");
        String limit = form.getOrDefault("limitValues", "");
        String key = form.getOrDefault("searchKey", "");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : activities) {
            String status = (String) a.get("status");
            boolean mine = a.get("creatorUserId").equals(user[0]);
            boolean match;
            switch (type) {
                case "join": match = set(a, "registered").contains(user[0]) && !"D".equals(status); break;
                case "create": match = mine && !"D".equals(status); break;
                case "draft": match = mine && "D".equals(status); break;
                default: match = !"D".equals(status); break;
            }
            if (match && (key.isEmpty() || ((String) a.get("title")).contains(key))
                    && (limit.isEmpty() || Long.parseLong((String) a.get("id")) < Long.parseLong(limit.split(",")[0]))) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> a) -> Long.parseLong((String) a.get("id"))).reversed());
        JSONArray page = new JSONArray();
        for (Map<String, Object> a : list.subList(0, Math.min(PAGE, list.size()))) {
            page.add(activityJson(a, user));
        }
        json(ex, 200, result(true, page));
    }

    private JSONObject registerUser(Map<String, Object> a, String[] user) {
        JSONObject r = new JSONObject(new LinkedHashMap<>());
        boolean joined = set(a, "registered").contains(user[0]);
        boolean open = now().compareTo((String) a.get("registerCutDate")) <= 0;
        if ("R".equals(a.get("status"))) {
            r.put("canJoin", "");
            r.put("canUnJoin", "canceled");
            r.put("canSignIn", "");
        } else if (joined) {
            r.put("canJoin", "");
            r.put("canUnJoin", open ? "true" : "false");
            r.put("canSignIn", set(a, "signed").contains(user[0]) ? "signed" : "true");
        } else {
            boolean full = set(a, "registered").size() >= (Integer) a.get("maxUserCount");
            r.put("canJoin", open && !full ? "true" : "false");
            r.put("canUnJoin", "");
            r.put("canSignIn", "");
        }
        return r;
    }

    private void retriveActivity(HttpExchange ex, Map<String, Object> a, String[] user) throws IOException {
        if (a == null) {
            json(ex, 200, message("活动不存在"));
            return;
        }
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("activity", activityJson(a, user));
        if (!"D".equals(a.get("status"))) {
            o.put("registerUser", registerUser(a, user));
        }
        json(ex, 200, result(true, o));
    }

    private void join(HttpExchange ex, Map<String, Object> a, String[] user, boolean join) throws IOException {
        if (a == null || !"P".equals(a.get("status"))) {
            json(ex, 200, message("活动不可报名"));
            return;
        }
        JSONObject r = registerUser(a, user);
        if (join ? !"true".equals(r.getString("canJoin")) : !"true".equals(r.getString("canUnJoin"))) {
            json(ex, 200, message(join ? "不能报名" : "不能取消报名"));
            return;
        }
        if (join) {
            set(a, "registered").add(user[0]);
        } else {
            set(a, "registered").remove(user[0]);
            set(a, "signed").remove(user[0]);
        }
        json(ex, 200, result(true, registerUser(a, user)));
    }

    private void signIn(HttpExchange ex, Map<String, Object> a, String[] user, Map<String, String> position) throws IOException {
        if (a == null || !set(a, "registered").contains(user[0])) {
            json(ex, 200, message("未报名该活动"));
            return;
        }
        // the create screen stores longitude in positionX, the sign-in screen sends latitude there: both orders are tried
        if (position != null && (Double) a.get("positionX") != 0) {
            double lat = Double.parseDouble(position.getOrDefault("positionX", "0"));
            double lng = Double.parseDouble(position.getOrDefault("positionY", "0"));
            if (distance(lat, lng, (Double) a.get("positionY"), (Double) a.get("positionX")) > 500
                    && distance(lat, lng, (Double) a.get("positionX"), (Double) a.get("positionY")) > 500) {
                JSONObject r = message("不在签到范围内");
                r.put("value", "不在签到范围内");
                json(ex, 200, r);
                return;
            }
        }
        set(a, "signed").add(user[0]);
        JSONObject o = new JSONObject();
        o.put("registerUser", registerUser(a, user));
        json(ex, 200, result(true, o));
    }

    private void changeActivity(HttpExchange ex, Map<String, Object> a, String[] user, String status, String value) throws IOException {
        if (a == null || !a.get("creatorUserId").equals(user[0])) {
            json(ex, 200, message("无权操作该活动"));
            return;
        }
        if (status == null) {
            activities.remove(a);
        } else if (status.equals("MAC")) {
            a.put("macAddress", value);
        } else {
            a.put("status", status);
            a.put("cancelRemark", value);
        }
        json(ex, 200, result(true, null));
    }

    private void saveActivity(HttpExchange ex, JSONObject body, String[] user, String status) throws IOException {
        if (body.getString("title") == null || body.getString("title").isEmpty()) {
            json(ex, 200, message("活动标题为空"));
            return;
        }
        Map<String, Object> a = activity(body.getString("id"));
        if (a == null) {
            a = map("id", String.valueOf(nextId++), "creatorUserId", user[0], "creatorDesc", user[2], "publishOfficeDesc", "",
                    "picture", "");
            a.put("registered", new LinkedHashSet<String>());
            a.put("signed", new LinkedHashSet<String>());
            activities.add(a);
        } else if (!a.get("creatorUserId").equals(user[0])) {
            json(ex, 200, message("无权操作该活动"));
            return;
        }
        for (String k : new String[]{"title", "activeDateStart", "activeDateEnd", "picture", "content", "addressDesc",
                "addressDetail", "registerCutDate", "selectOfficeIds", "selectLevels", "signInType", "macAddress"}) {
            a.put(k, body.getString(k) == null ? "" : body.getString(k));
        }
        a.put("positionX", body.getDoubleValue("positionX"));
        a.put("positionY", body.getDoubleValue("positionY"));
        a.put("maxUserCount", body.getIntValue("maxUserCount"));
        a.put("status", status);
        json(ex, 200, result(true, activityJson(a, user)));
    }

    /** The activity of the title, for checks of what was saved. */
    public synchronized Map<String, Object> activityByTitle(String title) {
        for (Map<String, Object> a : activities) {
            if (title.equals(a.get("title"))) {
                return new LinkedHashMap<>(a);
            }
        }
        return null;
    }

    /** The users registered for an activity, and those signed in. */
    public synchronized List<Set<String>> activityUsers(String id) {
        Map<String, Object> a = activity(id);
        return a == null ? null : Arrays.asList(new LinkedHashSet<>(set(a, "registered")), new LinkedHashSet<>(set(a, "signed")));
    }

    // ---- announcements

    private void newsList(HttpExchange ex, Map<String, String> q) throws IOException {
        int type = Integer.parseInt(q.getOrDefault("type", "0"));
        String datetime = q.getOrDefault("datetime", "");
        String istop = q.getOrDefault("istop", "1");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> n : news) {
            if ((Integer) n.get("type") == type) {
                list.add(n);
            }
        }
        Comparator<Map<String, Object>> order = Comparator.comparing((Map<String, Object> n) -> (String) n.get("istop"))
                .thenComparing(n -> (String) n.get("doccreatedate")).reversed();
        list.sort(order);
        if (!datetime.isEmpty()) {
            Map<String, Object> last = map("istop", istop, "doccreatedate", datetime);
            list.removeIf(n -> order.compare(n, last) <= 0);
        }
        JSONArray page = new JSONArray();
        for (Map<String, Object> n : list.subList(0, Math.min(PAGE, list.size()))) {
            page.add(map("id", n.get("id"), "docsubject", n.get("docsubject"), "doccreatedate", n.get("doccreatedate"),
                    "doccreateuser", n.get("doccreateuser"), "istop", n.get("istop")));
        }
        send(ex, 200, JSON.toJSONString(page));
    }

    private void newsDetail(HttpExchange ex, String id) throws IOException {
        for (Map<String, Object> n : news) {
            if (n.get("id").equals(id)) {
                json(ex, 200, new JSONObject(map("id", id, "docsubject", n.get("docsubject"), "doccontent", n.get("doccontent"))));
                return;
            }
        }
        json(ex, 404, message("公告不存在"));
    }

    // ---- punch-in

    private void bindDevice(HttpExchange ex, JSONObject body, String[] user) throws IOException {
        String device = body.getString("device");
        String bound = boundDevices.get(user[0]);
        JSONObject r = result(true, null);
        if (bound == null || bound.equals(device)) {
            boundDevices.put(user[0], device);
            r.put("value", "1");
        } else {
            r.put("value", "2");
        }
        json(ex, 200, r);
    }

    /** The device registered for the user; an empty device (on logout) frees the user to bind another one. */
    private void updateDevice(HttpExchange ex, JSONObject body, String[] user) throws IOException {
        if (!user[0].equals(body.getString("userId"))) {
            json(ex, 200, message("无权修改该用户的设备"));
            return;
        }
        String device = body.getString("device");
        if (device == null || device.isEmpty()) {
            boundDevices.remove(user[0]);
        } else {
            boundDevices.put(user[0], device);
        }
        json(ex, 200, result(true, null));
    }

    private void internalea(HttpExchange ex, String geoHash) throws IOException {
        JSONArray list = new JSONArray();
        for (Map<String, Object> p : points) {
            String hash = (String) p.get("geoHash");
            // neighbours share the leading characters of their geohash
            if (geoHash != null && geoHash.length() >= 4 && hash.startsWith(geoHash.substring(0, 4))) {
                list.add(map("id", p.get("id"), "name", p.get("name"), "latitude", p.get("latitude"),
                        "longitude", p.get("longitude"), "macAddress", p.get("macAddress")));
            }
        }
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("ResponseCode", 1);
        o.put("ResponseMessage", punchRules[0]);
        o.put("List", list);
        o.put("F1", punchRules[1]);
        o.put("F2", punchRules[2]);
        o.put("F3", punchRules[3]);
        json(ex, 200, o);
    }

    private void punch(HttpExchange ex, JSONObject body, String[] user) throws IOException {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        String device = body.getString("Device");
        if (!user[0].equals(body.getString("UserID")) || device == null || !device.equals(boundDevices.get(user[0]))) {
            o.put("ResponseCode", 0);
            o.put("ResponseMessage", "设备未绑定");
            json(ex, 200, o);
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date());
        punches.add(map("userId", user[0], "time", time, "isInside", body.getString("IsInside"), "placeId", body.getString("PlaceId")));
        o.put("ResponseCode", 1);
        o.put("ResponseMessage", time);
        json(ex, 200, o);
    }

    public synchronized List<Map<String, Object>> punches() {
        return new ArrayList<>(punches);
    }

    // ---- zone

    private void zoneList(HttpExchange ex, String userId, String status) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> z : zone) {
            boolean byUser = userId != null && !userId.isEmpty();
            boolean byStatus = status != null && !status.isEmpty();
            if (byUser ? z.get("userId").equals(userId) : byStatus ? String.valueOf(z.get("status")).equals(status)
                    : (Integer) z.get("status") != 3) {
                list.add(z);
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> z) -> (String) z.get("createDate")).reversed());
        json(ex, 200, result(true, new JSONArray(new ArrayList<Object>(list))));
    }

    private void changeZone(HttpExchange ex, JSONObject body) throws IOException {
        for (Map<String, Object> z : zone) {
            if (z.get("id").equals(body.getString("id"))) {
                z.put("status", body.getIntValue("status"));
                zoneList(ex, null, body.getString("fromStatus"));
                return;
            }
        }
        json(ex, 200, message("说说不存在"));
    }

    // ---- files

    /** Keeps each uploaded part under a new name and answers [{uName, fileName, size}] in upload order. */
    private synchronized void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        JSONArray list = new JSONArray();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
                int next = indexOf(body, boundary, pos + boundary.length);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
                int f = head.indexOf("filename=\"");
                if (f >= 0) {
                    String fileName = head.substring(f + 10, head.indexOf('"', f + 10));
                    byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                    String ext = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : "";
                    String uName = "upload_" + (nextId++) + ext;
                    files.put(uName, data);
                    list.add(map("uName", uName, "fileName", fileName, "size", data.length));
                }
                pos = next;
            }
        }
        send(ex, 200, JSON.toJSONString(list));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- chat records

    private static int size(Map<String, String> q) {
        return Integer.parseInt(q.getOrDefault("size", "20"));
    }

    /**
     * Logs of a two-person chat (sender/receiver in either direction) or of a room, in time order: direction 0 gives
     * up to count before and count after the time (the message at the time included), -1 the last count before it,
     * 1 the first count after it.
     */
    private void chatLogs(HttpExchange ex, String a, String b, String room, String time, int direction, int count) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> log : chatLogs) {
            boolean match = room != null ? room.equals(log.get("roomName"))
                    : ((String) log.get("roomName")).isEmpty()
                    && (log.get("sender").equals(a) && log.get("receiver").equals(b) || log.get("sender").equals(b) && log.get("receiver").equals(a));
            if (match) {
                list.add(log);
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> log) -> Long.parseLong((String) log.get("timestamp"))));
        long t = Long.parseLong(time);
        int first = 0;
        while (first < list.size() && Long.parseLong((String) list.get(first).get("timestamp")) < t) {
            first++;
        }
        int after = first;
        while (after < list.size() && Long.parseLong((String) list.get(after).get("timestamp")) <= t) {
            after++;
        }
        List<Map<String, Object>> page;
        if (direction < 0) {
            page = list.subList(Math.max(0, first - count), first);
        } else if (direction > 0) {
            page = list.subList(after, Math.min(list.size(), after + count));
        } else {
            page = list.subList(Math.max(0, first - count), Math.min(list.size(), after + count));
        }
        json(ex, 200, result(true, page.isEmpty() ? "" : new JSONArray(new ArrayList<Object>(page))));
    }

    // ---- helpers

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Set<String> ids(String ids) {
        Set<String> set = new LinkedHashSet<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    set.add(id.trim());
                }
            }
        }
        return set;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static JSONObject result(boolean ok, Object objValue) {
        JSONObject r = new JSONObject(new LinkedHashMap<>());
        r.put("ok", ok);
        r.put("objValue", objValue);
        return r;
    }

    private static JSONObject message(String message) {
        JSONObject r = result(false, null);
        r.put("message", message);
        r.put("value", message);
        return r;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void json(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, JSON.toJSONString(body));
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
