/*
 * Keeps one app-wide SQLite handle on a local working copy of the organization database and reads
 * and writes its department, person, chat-permission and grade tables. getDb opens the handle
 * lazily, copying the downloaded database into the app database directory only when no working
 * copy exists, and every other method goes through it. Sync methods delete or upsert one row each,
 * and callers can batch them between beginTransaction, setTransactionSuccessful and
 * endTransaction. Reads map rows to UserInfo, OrganizationTree or tree Node objects, always
 * selecting person rows with USER_COLUMNS so cursor2User can read them by position.
 */
package com.briroza.platform.common.module.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.module.chatpermission.entities.ChatPermissionVO;
import com.briroza.platform.common.module.grade.entities.GradeLevelVO;
import com.briroza.platform.common.module.organization.entities.OrganizationTree;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.utils.FileUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.view.tree.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 组织架构数据库（应用数据库目录的eoop.db，取自SD_DOWNLOAD/eoop.db）：部门、人员、聊天权限、职级
 * 增量数据的deltaFlag："D"删除，其它为新增或更新
 */
public class UserDao {
    /**
     * Serves both as the file name inside the app database directory and as the name of the source
     * file in the download directory.
     */
    public static final String DB_NAME = "eoop.db";
    /**
     * Every sync method compares this with equalsIgnoreCase, so a lowercase "d" deletes as well;
     * any other flag, including null, means insert or replace.
     */
    public static final String FLAG_DELETE = "D";
    /**
     * Column order is a contract: cursor2User reads these by index 0 to 29, so a new column must
     * be appended here, read at the next index there, and written in updateUserByFlags.
     */
    private static final String USER_COLUMNS = "id, org_id, emp_adname, emp_id, emp_cname, mail, phone, mphone, actype, avatar, gender, "
            + "cityname, full_name_spell, first_name_spell, byzd1, manager_flag, grade, sort, hidden_email, hidden_phone, hirdate, "
            + "secret_mobile, im_enable, other_office_ids, other_position_names, hidden_flag, other_full_office_ids, backup_mobile, "
            + "backup_tel, self_remark";
    /**
     * Created once by getInstance and shared for the life of the process.
     */
    private static UserDao instance;
    /**
     * Shared connection opened by getDb and closed by deleteDb or by a path change; both of those
     * methods are synchronized on the instance, which guards it.
     */
    private SQLiteDatabase db;

    private UserDao(Context context) {
    }

    /**
     * Synchronized on the class so concurrent first calls still create exactly one instance; later
     * calls return that instance and do not use the context passed in.
     */
    public static synchronized UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao(context);
        }
        return instance;
    }

    /**
     * Returns an open handle in one of three ways: it reuses the current handle, closes and
     * reopens when the database path changed, or opens for the first time after the copy step. It
     * holds the same instance lock as deleteDb, so a delete cannot interleave with an open.
     */
    private synchronized SQLiteDatabase getDb() {
        File file = BaseApplication.getInstance().getDatabasePath(DB_NAME);
        // 存储目录变化时重新打开
        if (db != null && db.isOpen() && !file.getPath().equals(db.getPath())) {
            db.close();
        }
        if (db == null || !db.isOpen()) {
            // Creates the database directory before the copy or the open needs it; the result is
            // ignored because it is false when the directory already exists.
            file.getParentFile().mkdirs();
            // 工作库由下载目录中的组织架构库（内置的或全量下载的）复制而来
            File source = new File(CommConstants.SD_DOWNLOAD + DB_NAME);
            // Copies only when the working file is missing, so rows changed locally by sync,
            // updateUser or chat-permission edits survive reopening; if the source is also
            // missing, CREATE_IF_NECESSARY yields an empty database whose table queries raise
            // SQLiteException.
            if (!file.exists() && source.exists()) {
                FileUtils.copyFile(source.getPath(), file.getPath());
            }
            db = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        }
        return db;
    }

    /** 关闭并删除本地组织架构工作库，下次打开时从下载目录的库重新复制 */
    public synchronized void deleteDb() {
        // Clearing the field makes the next getDb call go through the copy step again.
        if (db != null) {
            db.close();
            db = null;
        }
        // SQLiteDatabase.deleteDatabase also removes the journal and WAL side files, so no stale
        // state is left next to the new copy.
        SQLiteDatabase.deleteDatabase(BaseApplication.getInstance().getDatabasePath(DB_NAME));
    }

    /**
     * Expected order: beginTransaction, the sync calls, setTransactionSuccessful, then
     * endTransaction in a finally block. If setTransactionSuccessful is skipped, endTransaction
     * rolls every change back.
     */
    public void beginTransaction() {
        getDb().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDb().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDb().endTransaction();
    }

    /* ---------------- 增量更新 ---------------- */

    public void updateOrgByFlags(OrganizationTree org) {
        if (FLAG_DELETE.equalsIgnoreCase(org.getDeltaFlag())) {
            getDb().delete("sys_office", "id = ?", new String[]{org.getId()});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", org.getId());
        values.put("parent_id", org.getParentId());
        values.put("parent_ids", org.getParentIds());
        values.put("name", org.getObjname());
        values.put("code", org.getOrgCode());
        values.put("sort_code", org.getSortCode());
        values.put("sort", org.getSort());
        getDb().insertWithOnConflict("sys_office", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Follows the same delete-or-replace rule as departments, keyed by id. Because the whole row
     * is replaced, a later delta overwrites backup numbers and remarks that updateUser changed
     * locally.
     */
    public void updateUserByFlags(UserInfo user) {
        if (FLAG_DELETE.equalsIgnoreCase(user.getDeltaFlag())) {
            getDb().delete("sys_user", "id = ?", new String[]{user.getId()});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("org_id", user.getOrgId());
        values.put("emp_adname", user.getEmpAdname());
        values.put("emp_id", user.getEmpId());
        values.put("emp_cname", user.getEmpCname());
        values.put("mail", user.getMail());
        values.put("phone", user.getPhone());
        values.put("mphone", user.getMphone());
        values.put("actype", user.getActype());
        values.put("avatar", user.getAvatar());
        values.put("gender", user.getGender());
        values.put("cityname", user.getCityname());
        values.put("full_name_spell", user.getFullNameSpell());
        values.put("first_name_spell", user.getFirstNameSpell());
        values.put("byzd1", user.getByzd1());
        values.put("manager_flag", user.getManagerFlag());
        values.put("grade", user.getGrade());
        values.put("sort", user.getSort());
        values.put("hidden_email", user.getHiddenEmail());
        values.put("hidden_phone", user.getHiddenPhone());
        values.put("hirdate", user.getHirdate());
        values.put("secret_mobile", user.getSecretMobile());
        values.put("im_enable", user.getImEnable());
        values.put("other_office_ids", user.getOtherOfficeIds());
        values.put("other_position_names", user.getOtherPositionNames());
        values.put("hidden_flag", user.getHiddenFlag());
        values.put("other_full_office_ids", user.getOtherFullOfficeIds());
        values.put("backup_mobile", user.getBackupMobile());
        values.put("backup_tel", user.getBackupTel());
        values.put("self_remark", user.getSelfRemark());
        getDb().insertWithOnConflict("sys_user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Rows are keyed by login_name; the delete matches it exactly, unlike the case-insensitive
     * lookup in isInChatPermission.
     */
    public void updateChatPermissionByFlags(ChatPermissionVO vo) {
        if (FLAG_DELETE.equalsIgnoreCase(vo.getDeltaFlag())) {
            getDb().delete("chat_permission", "login_name = ?", new String[]{vo.getLoginName()});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("login_name", vo.getLoginName());
        values.put("approved_login_names", vo.getApprovedLoginNames());
        values.put("type", vo.getType());
        getDb().insertWithOnConflict("chat_permission", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A grade level is identified by the grade and module pair, so the delete needs both values.
     */
    public void updateGradeLevels(GradeLevelVO vo) {
        if (FLAG_DELETE.equalsIgnoreCase(vo.getDeltaFlag())) {
            getDb().delete("grade_level", "grade = ? AND module = ?", new String[]{vo.getGrade(), vo.getModule()});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("grade", vo.getGrade());
        values.put("grade_level", vo.getGradeLevel());
        values.put("module", vo.getModule());
        getDb().insertWithOnConflict("grade_level", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /* ---------------- 人员 ---------------- */

    public UserInfo getUserInfoById(String id) {
        return queryUser("id = ?", id);
    }

    public UserInfo getUserInfoByADName(String adName) {
        return queryUser("emp_adname = ? COLLATE NOCASE", adName);
    }

    /** 按姓名全拼查人员 */
    public UserInfo getUserInfoByFullNameSpell(String spell) {
        return queryUser("full_name_spell = ?", spell);
    }

    /**
     * Returns null for a null argument without querying, since a null bind argument would be
     * rejected. When several rows match, only the first one read is returned, for example when two
     * accounts have names that differ only in case.
     */
    private UserInfo queryUser(String where, String arg) {
        if (arg == null) {
            return null;
        }
        Cursor c = getDb().rawQuery("SELECT " + USER_COLUMNS + " FROM sys_user WHERE " + where, new String[]{arg});
        try {
            return c.moveToFirst() ? cursor2User(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Reads purely by position in USER_COLUMNS order. getInt and getLong turn a NULL sort or
     * hirdate into 0, so hirdate is never null here.
     */
    private UserInfo cursor2User(Cursor c) {
        UserInfo u = new UserInfo();
        u.setId(c.getString(0));
        u.setOrgId(c.getString(1));
        u.setEmpAdname(c.getString(2));
        u.setEmpId(c.getString(3));
        u.setEmpCname(c.getString(4));
        u.setMail(c.getString(5));
        u.setPhone(c.getString(6));
        u.setMphone(c.getString(7));
        u.setActype(c.getString(8));
        u.setAvatar(c.getString(9));
        u.setGender(c.getString(10));
        u.setCityname(c.getString(11));
        u.setFullNameSpell(c.getString(12));
        u.setFirstNameSpell(c.getString(13));
        u.setByzd1(c.getString(14));
        u.setManagerFlag(c.getString(15));
        u.setGrade(c.getString(16));
        u.setSort(c.getInt(17));
        u.setHiddenEmail(c.getString(18));
        u.setHiddenPhone(c.getString(19));
        u.setHirdate(c.getLong(20));
        u.setSecretMobile(c.getString(21));
        u.setImEnable(c.getString(22));
        u.setOtherOfficeIds(c.getString(23));
        u.setOtherPositionNames(c.getString(24));
        u.setHiddenFlag(c.getString(25));
        u.setOtherFullOfficeIds(c.getString(26));
        u.setBackupMobile(c.getString(27));
        u.setBackupTel(c.getString(28));
        u.setSelfRemark(c.getString(29));
        return u;
    }

    /** 修改本人的备用手机、备用电话和个人说明 */
    public void updateUser(String id, String backupMobile, String backupTel, String selfRemark) {
        ContentValues values = new ContentValues();
        values.put("backup_mobile", backupMobile);
        values.put("backup_tel", backupTel);
        values.put("self_remark", selfRemark);
        getDb().update("sys_user", values, "id = ?", new String[]{id});
    }

    /* ---------------- 部门 ---------------- */

    public OrganizationTree getOrganizationByOrgId(String orgId) {
        if (orgId == null) {
            return null;
        }
        Cursor c = getDb().rawQuery("SELECT id, parent_id, parent_ids, name, code, sort_code, sort FROM sys_office WHERE id = ?",
                new String[]{orgId});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            OrganizationTree org = new OrganizationTree();
            org.setId(c.getString(0));
            org.setParentId(c.getString(1));
            org.setParentIds(c.getString(2));
            org.setObjname(c.getString(3));
            org.setOrgCode(c.getString(4));
            org.setSortCode(c.getString(5));
            org.setSort(c.getString(6));
            return org;
        } finally {
            c.close();
        }
    }

    /**
     * Returns an empty string when the department is unknown; otherwise it passes through whatever
     * parent_ids holds, null included.
     */
    public String getParentIdsByOrgId(String orgId) {
        OrganizationTree org = getOrganizationByOrgId(orgId);
        return org == null ? "" : org.getParentIds();
    }

    /** 多个部门id（逗号分隔）对应的部门名称，逗号分隔 */
    public String getDpNameByOrgIds(String orgIds) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.empty(orgIds)) {
            return "";
        }
        for (String id : orgIds.split(",")) {
            OrganizationTree org = getOrganizationByOrgId(id.trim());
            if (org != null) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(org.getObjname());
            }
        }
        return sb.toString();
    }

    /* ---------------- 节点（组织架构树） ---------------- */

    private Node cursor2UserNode(Cursor c) {
        UserInfo u = cursor2User(c);
        Node node = new Node(u.getId(), u.getOrgId());
        node.setUserId(u.getId());
        node.setDisplayName(u.getEmpCname());
        node.setEmpCname(u.getEmpCname());
        node.setOrgId(u.getOrgId());
        node.setParentId(u.getOrgId());
        node.setMail(u.getMail());
        node.setAvatar(u.getAvatar());
        node.setGender(u.getGender());
        node.setEmpId(u.getEmpId());
        node.setEmpAdname(u.getEmpAdname());
        node.setByzd1(u.getByzd1());
        node.setSort(u.getSort());
        return node;
    }

    /**
     * Collects every row as a person node; the cursor is closed in finally even if a row fails to
     * map.
     */
    private List<Node> queryUserNodes(String sql, String[] args) {
        List<Node> nodes = new ArrayList<>();
        Cursor c = getDb().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                nodes.add(cursor2UserNode(c));
            }
        } finally {
            c.close();
        }
        return nodes;
    }

    private List<Node> queryOrgNodes(String where, String[] args) {
        List<Node> nodes = new ArrayList<>();
        // Sorting by the integer cast of sort puts "9" before "10", which text order would
        // reverse; sort_code breaks ties.
        Cursor c = getDb().rawQuery("SELECT id, parent_id, name FROM sys_office WHERE " + where
                + " ORDER BY CAST(sort AS INTEGER), sort_code", args);
        try {
            while (c.moveToNext()) {
                Node node = new Node(c.getString(0), c.getString(1));
                node.setOrgId(c.getString(0));
                node.setParentId(c.getString(1));
                node.setObjname(c.getString(2));
                node.setDisplayName(c.getString(2));
                nodes.add(node);
            }
        } finally {
            c.close();
        }
        return nodes;
    }

    /** 部门下的人员；IM选人时只列出开通IM的人员 */
    public List<Node> getAllUserNodeByOrgId(String orgId, String action) {
        String where = "(org_id = ? OR ',' || other_office_ids || ',' LIKE '%,' || ? || ',%') AND IFNULL(hidden_flag, '0') <> '1'";
        if ("IM".equals(action)) {
            where += " AND im_enable = '1'";
        }
        // orgId is bound twice, once for each placeholder.
        return queryUserNodes("SELECT " + USER_COLUMNS + " FROM sys_user WHERE " + where + " ORDER BY sort, first_name_spell",
                new String[]{orgId, orgId});
    }

    public List<Node> getAllOrgNodeByParentId(String parentId) {
        return queryOrgNodes("parent_id = ?", new String[]{parentId});
    }

    /**
     * Returns null when no person has the id.
     */
    public Node getUserNodeById(String id) {
        List<Node> nodes = queryUserNodes("SELECT " + USER_COLUMNS + " FROM sys_user WHERE id = ?", new String[]{id});
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /**
     * 在部门pId（含下级）内按姓名、拼音、账号搜索
     *
     * @param onlyUser true：只搜人员；false：人员和部门
     */
    public List<Node> getAllNodesBySearch(String key, boolean onlyUser, String pId) {
        // Index 0 with size -1 selects the unpaged mode, which also appends matching departments
        // unless onlyUser is set.
        return getAllNodesBySearch(key, onlyUser, pId, 0, -1);
    }

    /** 分页搜索，index为起始位置，size小于0时不分页 */
    public List<Node> getAllNodesBySearch(String key, boolean onlyUser, String pId, int index, int size) {
        // The key is matched as a substring of the name, both spellings and the account. The scope
        // pattern matches a department chain built from parent_ids, the department's own id and a
        // comma: with parent_ids "0,1," and id "5", the chain "0,1,5," lies inside pId "1".
        String like = "%" + key + "%";
        String scope = "%," + pId + ",%";
        // index acts as a 1-based page number: index 2 with size 20 gives LIMIT 20 OFFSET 20.
        String limit = size < 0 ? "" : " LIMIT " + size + " OFFSET " + (index - 1) * size;
        List<Node> nodes = queryUserNodes("SELECT " + USER_COLUMNS + " FROM sys_user u WHERE IFNULL(hidden_flag, '0') <> '1'"
                        + " AND (emp_cname LIKE ? OR full_name_spell LIKE ? OR first_name_spell LIKE ? OR emp_adname LIKE ?)"
                        + " AND (org_id = ? OR EXISTS (SELECT 1 FROM sys_office o WHERE o.id = u.org_id AND o.parent_ids || o.id || ',' LIKE ?))"
                        + " ORDER BY sort, first_name_spell" + limit,
                new String[]{like, like, like, like, pId, scope});
        // Departments are appended after all people and only in unpaged mode, so paged results
        // hold people only.
        if (!onlyUser && size < 0) {
            nodes.addAll(queryOrgNodes("name LIKE ? AND (parent_ids || id || ',') LIKE ?", new String[]{like, scope}));
        }
        return nodes;
    }

    /** 带职位条件的搜索：positionNames非空时只保留任一职位名匹配的人员 */
    public List<Node> getAllNodesBySearch(String key, List<String> positionNames, String action, String pId) {
        List<Node> result = new ArrayList<>();
        for (Node node : getAllNodesBySearch(key, true, pId)) {
            if ("IM".equals(action)) {
                UserInfo info = getUserInfoById(node.getUserId());
                if (info == null || !"1".equals(info.getImEnable())) {
                    continue;
                }
            }
            if (positionNames == null || positionNames.isEmpty() || positionNames.contains(node.getByzd1())) {
                result.add(node);
            }
        }
        return result;
    }

    /* ---------------- 聊天权限 ---------------- */

    /** 该账号是否受聊天权限控制 */
    public boolean isInChatPermission(String loginName) {
        Cursor c = getDb().rawQuery("SELECT 1 FROM chat_permission WHERE login_name = ? COLLATE NOCASE", new String[]{loginName});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Reads the stored comma-separated list into a LinkedHashSet, which keeps stored order and
     * drops duplicates: "a,b,a" gives {a, b}. Parts are not trimmed, and a missing row or empty
     * value gives an empty set.
     */
    private Set<String> getApprovedLoginNames(String loginName) {
        Set<String> names = new LinkedHashSet<>();
        Cursor c = getDb().rawQuery("SELECT approved_login_names FROM chat_permission WHERE login_name = ?", new String[]{loginName});
        try {
            if (c.moveToFirst() && StringUtils.notEmpty(c.getString(0))) {
                names.addAll(Arrays.asList(c.getString(0).split(",")));
            }
        } finally {
            c.close();
        }
        return names;
    }

    /**
     * Writes the set back joined by commas. When no row has the login name, it inserts one
     * carrying only login_name and the list, leaving type unset. An empty set is stored as an
     * empty string.
     */
    private void saveApprovedLoginNames(String loginName, Set<String> names) {
        ContentValues values = new ContentValues();
        values.put("approved_login_names", android.text.TextUtils.join(",", names));
        if (getDb().update("chat_permission", values, "login_name = ?", new String[]{loginName}) == 0) {
            values.put("login_name", loginName);
            getDb().insert("chat_permission", null, values);
        }
    }

    /** 允许approvedName与loginName聊天 */
    public void addApprovedLoginName(String loginName, String approvedName) {
        // Rewrites the whole list in one read-modify-write; adding a name that is already present
        // leaves the stored list unchanged.
        Set<String> names = getApprovedLoginNames(loginName);
        names.add(approvedName);
        saveApprovedLoginNames(loginName, names);
    }

    /**
     * Removing a name that is not listed rewrites the same list. If the account had no row, one is
     * inserted with an empty list, and isInChatPermission then reports true for it.
     */
    public void removeApprovedLoginName(String loginName, String approvedName) {
        Set<String> names = getApprovedLoginNames(loginName);
        names.remove(approvedName);
        saveApprovedLoginNames(loginName, names);
    }
}
