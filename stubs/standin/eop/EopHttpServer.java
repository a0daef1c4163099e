// Stand-in for the EOP platform server (enterprise code, login, token, org sync, upgrade, skin, work tables, logout).
package standin.eop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The EOP server on 127.0.0.1 (host eop.corp.example in stubs/hosts). Answers are computed from the request and the
 * data file stubs/eop-data.txt; sessions live in memory.
 */
public class EopHttpServer {
    public static final int PORT = 8070;
    /** token the app uses for the organisation delta before login */
    public static final String DEFAULT_TOKEN = "eop-default-token";
    /** password of the full organisation database zip */
    public static final String DB_ZIP_PASSWORD = "eoop@db";
    private static final String API = "/eoop-api/";

    private final List<String[]> rows = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final File assetsDb;
    /** module services (messages, events, punch-in ...), data in eop-modules-data.txt beside the data file */
    private final EopModulesService modules;
    private HttpServer server;

    public EopHttpServer(File dataFile, File assetsDb) throws IOException {
        this.assetsDb = assetsDb;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        modules = new EopModulesService(new File(dataFile.getAbsoluteFile().getParentFile(), "eop-modules-data.txt"));
    }

    /** The module services, for checks of the data they keep. */
    public EopModulesService modules() {
        return modules;
    }

    /** Starts on 127.0.0.1:PORT with the data of the project checkout in the working directory. */
    public static EopHttpServer start() throws IOException {
        EopHttpServer s = new EopHttpServer(new File(System.getProperty("eop.data", "stubs/eop-data.txt")),
                new File("src/main/assets/eoop.db"));
        s.start(PORT);
        return s;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("EOP stand-in on 127.0.0.1:" + PORT);
    }

    private List<String[]> rows(String kind) {
        List<String[]> list = new ArrayList<>();
        for (String[] r : rows) {
            if (r[0].equals(kind)) {
                list.add(r);
            }
        }
        return list;
    }

    private String[] row(String kind) {
        List<String[]> list = rows(kind);
        return list.isEmpty() ? null : list.get(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // the app joins some paths with a double slash
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String token = ex.getRequestHeaders().getFirst("token");
            if (path.equals("/download/hotFix.json")) {
                String[] h = row("hotfix");
                JSONObject android = new JSONObject();
                android.put("version", h[1]);
                android.put("hotFixVersion", h[2]);
                JSONObject o = new JSONObject();
                o.put("android", android);
                json(ex, 200, o);
            } else if (path.equals(API + "r/sys/enterprise/getByCode")) {
                enterprise(ex, q.get("code"));
            } else if (path.equals(API + "r/sys/rest/login/verify")) {
                login(ex, JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            } else if (path.equals(API + "r/sys/rest/checkToken")) {
                json(ex, 200, result(token != null && sessions.containsKey(token), null));
            } else if (path.equals(API + "r/sys/rest/loadingMsg")) {
                loadingMsg(ex);
            } else if (path.startsWith(API + "r/sys/rest/deltaOrgList/")) {
                delta(ex, path.substring((API + "r/sys/rest/deltaOrgList/").length()), token);
            } else if (path.equals(API + "r/sys/rest/fullOrgList")) {
                fullOrgList(ex);
            } else if (path.equals(API + "r/sys/file/download/eoop.db.zip")) {
                fullDbZip(ex);
            } else if (path.equals(API + "r/sys/appmgr/getAppUpgradeInfo")) {
                upgrade(ex, q.get("currentVersion"));
            } else if (path.equals(row("upgrade")[4])) {
                apk(ex);
            } else if (path.equals(API + "r/sys/appmgr/getSkin")) {
                String[] s = row("skin");
                JSONObject o = new JSONObject();
                o.put("skinType", s[1]);
                o.put("skinUrl", s[2].isEmpty() ? "" : "http://" + host(ex) + s[2]);
                json(ex, 200, result(true, o));
            } else if (path.equals(API + "r/sys/rest/authoriedOfficeTree")) {
                json(ex, 200, sessionUser(token) == null ? message("token invalid") : result(true, officeTree("0")));
            } else if (path.equals(API + "r/sys/appmgr/workTableCategories")) {
                workTables(ex, token);
            } else if (path.equals(API + "r/sys/rest/modifyPassword")) {
                modifyPassword(ex, q, sessionUser(token));
            } else if (path.equals(API + "r/sys/appmgr/setUserInfo")) {
                setUserInfo(ex, JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)), sessionUser(token));
            } else if (path.equals(API + "r/sys/appmgr/logout")) {
                String userId = q.get("userId");
                sessions.values().removeIf(id -> id.equals(userId));
                json(ex, 200, result(true, null));
            } else if (!modules.handle(ex, path, q, sessionUser(token))) {
                json(ex, 404, message("no such service: " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, message(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void enterprise(HttpExchange ex, String code) throws IOException {
        for (String[] e : rows("enterprise")) {
            if (e[1].equalsIgnoreCase(code == null ? "" : code.trim())) {
                JSONObject o = new JSONObject();
                o.put("code", e[1]);
                o.put("name", e[2]);
                o.put("ip", e[3]);
                json(ex, 200, result(true, o));
                return;
            }
        }
        JSONObject r = result(false, null);
        r.put("message", "企业码不存在");
        json(ex, 200, r);
    }

    private String[] userById(String id) {
        for (String[] u : rows("user")) {
            if (u[1].equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** The session's user changes the password: the old one must match and the new one differ. */
    private void modifyPassword(HttpExchange ex, Map<String, String> q, String[] session) throws IOException {
        String[] u = session == null ? null : userById(session[0]);
        JSONObject r = result(false, null);
        if (u == null || !u[1].equals(q.get("userId"))) {
            r.put("value", "登录已失效，请重新登录");
        } else if (!u[4].equals(q.get("oldPwd"))) {
            r.put("value", "原密码错误");
        } else if (q.get("newPwd") == null || q.get("newPwd").isEmpty() || q.get("newPwd").equals(u[4])) {
            r.put("value", "新密码不能与原密码相同");
        } else {
            u[4] = q.get("newPwd");
            r = result(true, null);
        }
        json(ex, 200, r);
    }

    /** The session's user saves avatar, backup phones and remark; the remark goes into the user record. */
    private void setUserInfo(HttpExchange ex, JSONObject body, String[] session) throws IOException {
        String[] u = session == null ? null : userById(session[0]);
        if (u == null || body == null) {
            json(ex, 200, message("登录已失效，请重新登录"));
            return;
        }
        if (body.containsKey("selfRemark")) {
            u[16] = body.getString("selfRemark");
        }
        JSONObject user = userJson(u);
        user.put("avatar", body.getString("avatar"));
        user.put("backupMobile", body.getString("backupMobile"));
        user.put("backupTel", body.getString("backupTel"));
        json(ex, 200, result(true, user));
    }

    /** {id, login, name} of the session's user, or null without a valid token. */
    private String[] sessionUser(String token) {
        String id = token == null ? null : sessions.get(token);
        for (String[] u : rows("user")) {
            if (u[1].equals(id)) {
                return new String[]{u[1], u[3], u[6]};
            }
        }
        return null;
    }

    /** The password that the directory holds now for a login, or null when it has no such user. */
    public String password(String login) {
        String[] u = userByLogin(login);
        return u == null ? null : u[4];
    }

    private String[] userByLogin(String login) {
        for (String[] u : rows("user")) {
            if (u[3].equalsIgnoreCase(login == null ? "" : login.trim())) {
                return u;
            }
        }
        return null;
    }

    private JSONObject userJson(String[] u) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("id", u[1]);
        o.put("orgId", u[2]);
        o.put("empAdname", u[3]);
        o.put("empId", u[5]);
        o.put("empCname", u[6]);
        o.put("mail", u[7]);
        o.put("mphone", u[8]);
        o.put("gender", u[9]);
        o.put("grade", u[11]);
        o.put("fullNameSpell", u[12]);
        o.put("firstNameSpell", u[13]);
        o.put("byzd1", u[14]);
        o.put("imEnable", u[15]);
        o.put("selfRemark", u[16]);
        return o;
    }

    private void login(HttpExchange ex, JSONObject body) throws IOException {
        String[] u = body == null ? null : userByLogin(body.getString("username"));
        if (u == null || !u[4].equals(body.getString("password"))) {
            JSONObject r = result(false, null);
            r.put("message", "用户名或密码错误");
            json(ex, 200, r);
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u[1]);
        JSONObject user = userJson(u);
        user.put("openFireToken", token);
        user.put("callCount", 0);
        user.put("coerce", false);
        user.put("agreement", true);
        List<String> attention = new ArrayList<>();
        for (String[] a : rows("attention")) {
            if (a[1].equals(u[3])) {
                attention.addAll(java.util.Arrays.asList(a[2].split(",")));
            }
        }
        user.put("attentionPO", attention);
        JSONObject r = result(true, user);
        r.put("value", "ticket-" + token);
        json(ex, 200, r);
    }

    private void loadingMsg(HttpExchange ex) throws IOException {
        String[] l = row("loading");
        JSONObject o = new JSONObject();
        o.put("loadingUrl", l[1]);
        o.put("loadingType", l[2]);
        o.put("linkUrl", l[3]);
        o.put("length", Integer.parseInt(l[4]));
        json(ex, 200, result(true, o));
    }

    private boolean tokenValid(String token) {
        return token != null && sessions.containsKey(token);
    }

    /** Organisation records changed after the given time (yyyy-MM-dd_HH:mm:ss, GMT+8), zipped as updateOrgList.txt. */
    private void delta(HttpExchange ex, String stamp, String token) throws Exception {
        if (!DEFAULT_TOKEN.equals(token) && !tokenValid(token)) {
            json(ex, 401, message("token invalid"));
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long since = sdf.parse(URLDecoder.decode(stamp, "UTF-8")).getTime();
        if (since < Long.parseLong(row("orgbase")[1])) {
            JSONObject r = message("同步时间过早，请下载全量通讯录");
            r.put("code", "org.outOfDeltaRange");
            json(ex, 400, r);
            return;
        }
        long[] newest = {since};
        String lines = orgLines(since, newest);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("updateOrgList.txt"));
            zos.write((newest[0] + "\n" + lines).getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        send(ex, 200, "application/zip", bos.toByteArray());
    }

    /** The lines of the organisation records changed after the time (OFFICE, USER, ChatPermission, GradeLevel); newest[0] ends as the newest time. */
    private String orgLines(long since, long[] newest) {
        StringBuilder sb = new StringBuilder();
        Map<String, String[]> depts = new HashMap<>();
        for (String[] d : rows("dept")) {
            depts.put(d[1], d);
        }
        for (String[] d : rows("dept")) {
            long t = Long.parseLong(d[6]);
            if (t > since) {
                sb.append(String.join("%", "OFFICE", "A", d[1], d[2], d[3], d[4], d[5], d[5], parentIds(d, depts))).append('\n');
                newest[0] = Math.max(newest[0], t);
            }
        }
        for (String[] u : rows("user")) {
            long t = Long.parseLong(u[17]);
            if (t > since) {
                String[] f = new String[34];
                java.util.Arrays.fill(f, "");
                f[0] = "USER"; f[1] = "A"; f[2] = u[1]; f[3] = u[2]; f[4] = u[3]; f[5] = u[5]; f[6] = u[6]; f[7] = u[7];
                f[9] = u[8]; f[10] = "1"; f[12] = u[9]; f[14] = u[12]; f[15] = u[13]; f[17] = u[14]; f[19] = "0";
                f[20] = u[11]; f[21] = u[10]; f[22] = "0"; f[23] = "0"; f[26] = u[15]; f[29] = "0"; f[33] = u[16];
                sb.append(String.join("%", f)).append('\n');
                newest[0] = Math.max(newest[0], t);
            }
        }
        for (String[] c : rows("chatperm")) {
            long t = Long.parseLong(c[4]);
            if (t > since) {
                sb.append(String.join("%", "ChatPermission", "A", c[1], c[2], c[3])).append('\n');
                newest[0] = Math.max(newest[0], t);
            }
        }
        for (String[] g : rows("grade")) {
            long t = Long.parseLong(g[4]);
            if (t > since) {
                sb.append(String.join("%", "GradeLevel", "A", g[1], g[2], g[3])).append('\n');
                newest[0] = Math.max(newest[0], t);
            }
        }
        return sb.toString();
    }

    private String parentIds(String[] dept, Map<String, String[]> depts) {
        StringBuilder sb = new StringBuilder();
        String parent = dept[2];
        while (depts.containsKey(parent)) {
            sb.insert(0, parent + ",");
            parent = depts.get(parent)[2];
        }
        return "0," + sb;
    }

    /** Address of the full database and the time of the organisation it holds; open to clients that start before login. */
    private void fullOrgList(HttpExchange ex) throws IOException {
        long[] newest = {Long.parseLong(row("orgbase")[1])};
        orgLines(0, newest);
        JSONObject o = new JSONObject();
        o.put("lastSyncTime", newest[0]);
        o.put("fullOrgFilePath", "http://" + host(ex) + API + "r/sys/file/download/eoop.db.zip");
        json(ex, 200, o);
    }

    /** Table, columns and the fields of a record line that fill them, by record type. */
    private static final String[][] TABLES = {
            {"OFFICE", "sys_office", "id,parent_id,parent_ids,name,code,sort_code,sort", "2,3,8,4,5,6,7"},
            {"USER", "sys_user", "id,org_id,emp_adname,emp_id,emp_cname,mail,phone,mphone,actype,avatar,gender,cityname,"
                    + "full_name_spell,first_name_spell,byzd1,manager_flag,grade,sort,hidden_email,hidden_phone,hirdate,"
                    + "secret_mobile,im_enable,other_office_ids,other_position_names,hidden_flag,other_full_office_ids,"
                    + "backup_mobile,backup_tel,self_remark",
                    "2,3,4,5,6,7,8,9,10,11,12,13,14,15,17,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33"},
            {"ChatPermission", "chat_permission", "login_name,approved_login_names,type", "2,3,4"},
            {"GradeLevel", "grade_level", "grade,grade_level,module", "2,3,4"}};

    /**
     * The organisation as the data holds it now, in the tables of the bundled database (its schema), zipped with the
     * password the app expects. The database is written with Android's SQLite of the Robolectric run.
     */
    private void fullDbZip(HttpExchange ex) throws Exception {
        File dir = Files.createTempDirectory("eopdb").toFile();
        File db = new File(dir, "eoop.db");
        Files.copy(assetsDb.toPath(), db.toPath());
        android.database.sqlite.SQLiteDatabase sql = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        try {
            for (String line : orgLines(0, new long[1]).split("\n")) {
                String[] f = line.split("%", -1);
                for (String[] t : TABLES) {
                    if (t[0].equals(f[0])) {
                        String[] fields = t[3].split(",");
                        Object[] values = new Object[fields.length];
                        for (int i = 0; i < fields.length; i++) {
                            values[i] = f[Integer.parseInt(fields[i])];
                        }
                        sql.execSQL("INSERT OR REPLACE INTO " + t[1] + " (" + t[2] + ") VALUES ("
                                + String.join(",", java.util.Collections.nCopies(fields.length, "?")) + ")", values);
                    }
                }
            }
        } finally {
            sql.close();
        }
        File zip = new File(dir, "eoop.db.zip");
        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(true);
        p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        p.setPassword(DB_ZIP_PASSWORD);
        p.setFileNameInZip("eoop.db");
        p.setSourceExternalStream(true);
        try (InputStream in = Files.newInputStream(db.toPath())) {
            new ZipFile(zip).addStream(in, p);
        }
        send(ex, 200, "application/zip", Files.readAllBytes(zip.toPath()));
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    private void upgrade(HttpExchange ex, String currentVersion) throws IOException {
        String[] u = row("upgrade");
        if (compareVersion(u[1], currentVersion) <= 0) {
            json(ex, 200, result(false, "已是最新版本"));
            return;
        }
        JSONObject o = new JSONObject();
        o.put("version", u[1]);
        o.put("forceUpdate", u[2]);
        o.put("newChanges", u[3]);
        o.put("downloadURL", "http://" + host(ex) + u[4]);
        json(ex, 200, result(true, o));
    }

    /** The package of the latest version: a zip holding its version and changes. */
    private void apk(HttpExchange ex) throws IOException {
        // The body is labelled as an Android package, but it is only a zip holding the version and
        // change text, not an installable app.
        String[] u = row("upgrade");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("version.txt"));
            zos.write((u[1] + "\n" + u[3]).getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        send(ex, 200, "application/vnd.android.package-archive", bos.toByteArray());
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** The departments under the parent, each open to the session's events, questionnaires and votes. */
    private JSONArray officeTree(String parent) {
        JSONArray list = new JSONArray();
        for (String[] d : rows("dept")) {
            if (d[2].equals(parent)) {
                JSONObject o = new JSONObject(new LinkedHashMap<>());
                o.put("id", d[1]);
                o.put("name", d[3]);
                o.put("enable", "1");
                o.put("children", officeTree(d[1]));
                list.add(o);
            }
        }
        return list;
    }

    private void workTables(HttpExchange ex, String token) throws IOException {
        if (!tokenValid(token)) {
            JSONObject r = result(false, null);
            r.put("type", "0");
            r.put("message", "登录已失效，请重新登录");
            json(ex, 200, r);
            return;
        }
        JSONArray categories = new JSONArray();
        for (String[] c : rows("category")) {
            JSONObject cat = new JSONObject(new LinkedHashMap<>());
            cat.put("id", c[1]);
            cat.put("name", c[2]);
            JSONArray apps = new JSONArray();
            for (String[] a : rows("app")) {
                if (a[2].equals(c[1])) {
                    JSONObject app = new JSONObject(new LinkedHashMap<>());
                    app.put("id", a[1]);
                    app.put("name", a[3]);
                    app.put("url", a[4]);
                    app.put("appKey", a[5]);
                    app.put("needTitle", Boolean.parseBoolean(a[6]));
                    app.put("clickRate", Integer.parseInt(a[7]));
                    apps.add(app);
                }
            }
            cat.put("workTables", apps);
            categories.add(cat);
        }
        json(ex, 200, result(true, categories));
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h != null ? h : "eop.corp.example:" + PORT;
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
        send(ex, code, "application/json;charset=utf-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
