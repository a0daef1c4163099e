/*
 * Keeps the app's local organization data in one SQLite database behind a single DAO. The data
 * covers login records, configuration, company version stamps, departments, users and the links
 * between them, favorites, common and fixed groups, rank, work and region dictionaries, and
 * hidden-user lists. Sync code writes server batches through the save and update methods, where an
 * update or edit type of 3 usually means delete. UI loaders then read rows back into model
 * objects, picking username when GetCurrnetLang returns 0 and otherwise username_en, with usercode
 * as the fallback. Name lookups ask the LinkManager user proxy before the local tables. Apart from
 * the context and helper, the only state is the app-wide superGroupList that createSuperFixedGroup
 * consults.
 */
package com.evlenor.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.request.bean.GroupResponse;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.im.activity.GroupElement;
import com.evlenor.ecloud.im.data.Contact;
import com.evlenor.ecloud.im.rcsync.SyncConversationUtil;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.model.ChangeEmployee;
import com.evlenor.ecloud.model.CompanyInfo;
import com.evlenor.ecloud.model.ConfigInfo;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.DeptInfo;
import com.evlenor.ecloud.model.DeptTree;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.model.GroupListInfo;
import com.evlenor.ecloud.model.LoginInfo;
import com.evlenor.ecloud.model.UserDept;
import com.evlenor.ecloud.model.UserRank;
import com.evlenor.ecloud.model.UserRegion;
import com.evlenor.ecloud.model.UserShortInfo;
import com.evlenor.ecloud.model.UserWork;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import opensource.jpinyin.PinyinHelper;

/**
 * A singleton with no per-call state of its own. Almost every method gets its database from the
 * helper with the same fixed string argument, closes its own cursors and returns plain model
 * objects. The exceptions are the overloads that accept a caller's SQLiteDatabase.
 */
public final class OrganizationDAO {

    /**
     * Log tag used by the Log.i and LogHelper calls below.
     */
    private static final String TAG = "OrganizationDAO";
    /**
     * Application context from ECloudApp, kept for SharedPreferences access in loadLastLoginInfo
     * and for content-change notifications after favorite, album and group writes.
     */
    private Context mContext;
    /**
     * Shared DatabaseHelper; each method asks it for a readable or writable database on every call
     * instead of caching one here.
     */
    private DatabaseHelper helper;

    /**
     * Private so that the only instance is the one built by OrganizationDAOHolder.
     */
    private OrganizationDAO() {
        mContext = ECloudApp.getInstance();
        helper = DatabaseHelper.getInstance(mContext);
    }

    /**
     * Returns null while the app's isLoginAndWait flag is set, so every caller must check for null
     * before use. Otherwise it returns the holder's instance, which the JVM creates once, the
     * first time the holder class is touched.
     */
    public static OrganizationDAO getInstance() {
        if (ECloudApp.getInstance().isLoginAndWait) {
            return null;
        }
        return OrganizationDAOHolder.INSTANCE;
    }

    /**
     * 同步常用群组
     *
     * @param userid
     * @param grouplist
     */
    public void syncCommonGroup(int userid, List<GroupListInfo> grouplist, boolean iscover) {
        // A null list returns before any write, so existing rows stay even when iscover is true.
        if (grouplist == null) {
            return;
        }
        // One ContentValues is reused for every row and cleared after each replace, so one group's
        // keys never carry into the next.
        ContentValues values = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        // With iscover set, all common groups of this user are removed first, so the list becomes
        // the full set. This delete runs before beginTransaction and commits on its own.
        if (iscover) {
            db.delete("im_cgroup", "userid=?", new String[]{String.valueOf(userid)});
        }
        // The loop runs inside one transaction, so all rows are written and committed together
        // instead of one commit per row.
        db.beginTransaction();
        for (GroupListInfo info : grouplist) {
            values.put("groupid", info.getId());
            values.put("groupname", info.getName());
            values.put("userid", userid);
            // grouptag 1 is the only tag that loadFreqGroup and both loadCGroup overloads accept,
            // so a row written without it would not be loaded.
            values.put("grouptag", 1);
            // db.replace is SQLite INSERT OR REPLACE: an existing row is overwritten only when the
            // table's unique constraints match on the new values.
            db.replace("im_cgroup", null, values);
            values.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 保存登录者信息
     *
     * @param employee
     */
    public void saveLoginInfo(Employee employee) {

        // The three locally derived columns are read first because the REPLACE below rewrites the
        // whole row. Values not read back here would be lost.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        String image = "";
        String pinyin = "";
        // Defaults used when the user has no row yet: empty cached album path, empty pinyin and a
        // local album time of 0.
        int albumupdatetime = 0;
        Cursor cursor = db.rawQuery("select localalbum, pinyin,albumupdatetime from im_user where user_id=" + employee.getUserid(), null);


        if (cursor.moveToFirst()) {
            image = cursor.getString(0);
            pinyin = cursor.getString(1);
            albumupdatetime = cursor.getInt(2);
        }
        // The cursor is closed before the write so the same connection is not holding an open read
        // while the row is replaced.
        cursor.close();


        // The parameter order must match the column list below one to one. The stored local
        // albumupdatetime is kept, while the employee's album time goes to seralbumupdatetime, the
        // server-side stamp.
        Object[] parameters = new Object[]{
                employee.getAddress(), employee.getUserid(), employee.getUsername(), employee.getUsercode(),
                employee.getSex(), employee.getPosition(), employee.getTel(), employee.getPhone(), employee.getEmail(), employee.getSign(),
                employee.getEnterpriseid(), employee.getAlbum(), image, albumupdatetime, employee.getAlbumUpdateTime(), employee.getHometel(), employee.getEmergencytel(), pinyin};

        // initialize is written as 1 for the logged-in user's record. isUpdateUserInfo reports
        // true only for 0, and getNeedUpdateUser collects only 2, so this row is skipped by both.
        db.execSQL("replace into im_user(address,user_id,username,usercode,sex,position,tel,phone,email,sign,enterpriseid,album,localalbum,albumupdatetime,seralbumupdatetime,housetel,emergencytel,pinyin,initialize) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1)",
                parameters);
        // Copies the cached path back into the caller's Employee so it can show the stored avatar
        // without another query.
        employee.setLocalalbum(image);
    }

    /**
     * 保存登录信息
     *
     * @param userid
     * @param username
     * @param enterpriseid
     * @param loginuser
     * @param loginpassword
     * @param savepwd
     */
    public void SaveLoginInfo(int userid, String username, int enterpriseid, String loginuser, String loginpassword,
                              boolean savepwd) {


        // This writes the ecloud_login table, unlike saveLoginInfo(Employee), which writes
        // im_user; only the letter case of the two names differs.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        // logintime is the current epoch time in milliseconds, and savepwd becomes 1 or 0 in
        // saveflag, which loadLastLoginInfo reads back.
        Object[] parameters = new Object[]{
                userid, username, enterpriseid, loginuser, loginpassword, System.currentTimeMillis(), savepwd ? 1
                : 0};
        // The username argument is stored in the usercode column, and loadLoginInfo and
        // loadLastLoginInfo read that column back as the usercode.
        db.execSQL("replace into ecloud_login(userid,usercode,companyid,loginuser,password,logintime,saveflag) values(?,?,?,?,?,?,?)",
                parameters);

    }

    /**
     * 获取工号
     *
     * @param userid
     * @return 工号
     */
    public String getUserCode(int userid) {
        // Returns an empty string when the user has no row in im_user.
        String usercode = "";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select usercode from im_user where user_id=?",
                new String[]{String.valueOf(userid)});
        if (cursor.moveToFirst()) {
            usercode = cursor.getString(0);
        }
        cursor.close();
        return usercode;
    }

    /**
     * Asks the LinkManager user proxy, not the local table. The result is empty unless both the
     * info object and its code pass ValidUtils.isValid.
     */
    public String getUsercodeById(Context context, int userId){
        String userccode = "";
        UserInfo info = LinkManager.getUserProxy()
                .getUserInfo(context, userId);
        if(ValidUtils.isValid(info) && ValidUtils.isValid(info.getUserCode())){
            userccode = info.getUserCode();
        }
        return  userccode;
    }
    /**
     * 从登录表获取登录名
     *
     * @param userid
     * @return 登录名
     */
    public String getUserCodeFromEcloudLogin(int userid) {
        // Reads loginuser from the login table, which can differ from im_user's usercode; an empty
        // string means no login row for this id.
        String usercode = "";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select loginuser from ecloud_login where userid=?",
                new String[]{String.valueOf(userid)});
        if (cursor.moveToFirst()) {
            usercode = cursor.getString(0);
        }
        cursor.close();
        return usercode;
    }

    /**
     * 保存各种版本时间戳
     *
     * @param logininfo
     */
    public void saveLoginInfoTimestamp(LoginInfo logininfo) {
        // Copies the nine version timestamps kept on LoginInfo so that the next login can send
        // them back for incremental sync.
        ContentValues values = new ContentValues();
        values.put("albumtime_self", logininfo.getalbumtime_self());
        values.put("infotime_self", logininfo.getinfotime_self());
        values.put("info_submit_time", logininfo.getInfo_submit_time());
        values.put("vgrouptime", logininfo.getvgrouptime());
        values.put("blacktime", logininfo.getblacktime());
        values.put("defaultfreqcontacttime", logininfo.getdefaultfreqcontacttime());
        values.put("freqdepttime", logininfo.getfreqdepttime());
        values.put("freqcontacttime", logininfo.getfreqcontacttime());
        values.put("grouptime", logininfo.getgrouptime());

        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        // This is an update only. Without a row written earlier by SaveLoginInfo for this userid,
        // nothing is stored.
        db.update("ecloud_login", values, "userid=?", new String[]{String.valueOf(logininfo.getUserid())});
    }

    /**
     * 保存配置信息
     *
     * @param userid
     */
    public void saveConfigInfo(int userid) {
        // Reads the app-wide ConfigInfo, so that object must be filled before the call. userid is
        // the row key.
        ConfigInfo config = ECloudApp.getInstance().getConfigInfo();

        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        // The values follow the column list in order, and loadConfigInfo reads positions 1 to 18
        // in that same order. Adding a setting means changing the array, the SQL and the loader
        // together.
        Object[] parameters = new Object[]{
                userid, config.getStartupRun(), config.getShowNotiIcon(), config.getSychMsg(),
                config.getMicoMode(), config.getMsgNotiType(), config.getLanguage(), config.getFont(),
                config.getFontSize(), config.getBackground(), config.getFileSizeMax(),
                config.getStatusPullTimeout(), config.getSubscribeMax(), config.getHeartbeatInterval(),
                config.getServiceipValidSpan(), config.getStatusPullMax(),
                config.getStatusPullMaxRecentContact(), config.getSelfInfoSubmitSpan(), config.getIsVoicePermit()};
        db.execSQL(
                "replace into im_config(user_id,startup_run,show_noti_icon,sych_msg,micro_mode,msg_noti_type,language,font,font_size,background,file_size_max,status_pull_timeout,subscrib_max,heartbeat_interval,service_valid_span,status_pull_max,status_pull_max_recent_contact,self_info_submit_span,is_voice_permit) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                parameters);

    }

    /**
     * 保存公司信息
     */
    public void saveCompanyInfo() {
        // Persists the app-wide CompanyInfo; loadCompanyInfo reads the row back by column
        // position, so the column order here and there must stay in step.
        CompanyInfo companyInfo = ECloudApp.getInstance().getCompanyInfo();

        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        Object[] parameters = new Object[]{
                companyInfo.getcompanyid(), companyInfo.getname(),
                companyInfo.geteupdatetime(), companyInfo.getdupdatetime(),
                companyInfo.getuupdatetme(), companyInfo.getduupdatetime(),
                companyInfo.getcontacttime(), companyInfo.getalbumtime(), companyInfo.getinfotime(),
                companyInfo.getcompanytime(), companyInfo.geteranktime(), companyInfo.getpositiontime(),
                companyInfo.getregiontime(), companyInfo.getname_en()};
        db.execSQL(
                "replace into ecloud_company(companyid,name,eupdatetime,dupdatetime,uupdatetime,duupdatetime,contacttime,albumtime,infotime,companytime,eranktime,positiontime,regiontime,name_en) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                parameters);
    }

    /**
     * 加载配置信息
     *
     * @param userid
     * @param info
     */
    public void loadConfigInfo(int userid, ConfigInfo info) {
        // Uses select * with positional getters, which relies on user_id being column 0 and the
        // rest following saveConfigInfo's column order.
        String sql = "select * from im_config where user_id=?";

        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        // With no row for this user, info keeps whatever values it already had.
        if (cursor.moveToFirst()) {
            info.setStartupRun(cursor.getInt(1));
            info.setShowNotiIcon(cursor.getInt(2));
            info.setSychMsg(cursor.getInt(3));
            info.setMicoMode(cursor.getInt(4));
            info.setMsgNotiType(cursor.getInt(5));
            info.setLanguage(cursor.getInt(6));
            info.setFont(cursor.getInt(7));
            info.setFontSize(cursor.getInt(8));
            info.setBackground(cursor.getString(9));
            info.setFileSizeMax(cursor.getInt(10));
            info.setStatusPullTimeout(cursor.getInt(11));
            info.setSubscribeMax(cursor.getInt(12));
            info.setHeartbeatInterval(cursor.getInt(13));
            info.setServiceipValidSpan(cursor.getInt(14));
            info.setStatusPullMax(cursor.getInt(15));
            info.setStatusPullMaxRecentContact(cursor.getInt(16));
            info.setSelfInfoSubmitSpan(cursor.getInt(17));
            info.setIsVoicePermit(cursor.getInt(18));
        }
        cursor.close();
    }

    /**
     * 加载上次登录用户信息
     *
     * @param loginInfo
     */
    public void loadLastLoginInfo(LoginInfo loginInfo) {
        // The last user id comes from the SharedPreferences file named by the packagename
        // resource. When nothing is stored it is 0, and the query then normally finds no row.
        int userid = 0;
        SharedPreferences settings = mContext.getSharedPreferences(
                mContext.getResources().getString(R.string.packagename), 0);
        userid = settings.getInt("userid", 0);
        String sql = "select userid,loginuser,password,saveflag,usercode,companyid from ecloud_login where userid=?";

        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        // Any exception while filling loginInfo is printed and swallowed, so the object may be
        // only partly filled. The finally block still closes the cursor.
        try {

            if (cursor.moveToFirst()) {

                loginInfo.setUserid(cursor.getInt(0));
                loginInfo.setLoginName(cursor.getString(1));
                loginInfo.setLoginPassword(cursor.getString(2));
                loginInfo.setSaveFlag(cursor.getInt(3));
                loginInfo.setUsercode(cursor.getString(4));
                loginInfo.setCompanyid(cursor.getInt(5));
                // The display name is not stored in ecloud_login, so it is resolved through
                // getEmployeeName's chain of proxy, im_user, chat member and app fallback.
                String username = getEmployeeName(cursor.getInt(0));
                loginInfo.setUsername(username);
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            cursor.close();
        }


    }

    /**
     * 删除登录信息
     */
    public void deleteLoginInfo() {

        // With an empty where clause Android's delete omits WHERE, so every login row is removed,
        // not just the current user's.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.delete("ecloud_login", "", new String[]{});

    }

    /**
     * 根据用户id加载用户信息
     *
     * @param loginInfo
     */
    public void loadLoginInfo(LoginInfo loginInfo) {
        // The row is found by the userid already set on loginInfo and then overwritten field by
        // field from the stored row.
        int userid = loginInfo.getUserid();
        String sql = "select * from ecloud_login where userid=?";

        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        // Positions 0 to 19 follow the ecloud_login column order: userid, usercode, companyid,
        // loginuser, password, logintime and saveflag first, then the auto flag, server address
        // and the timestamps that saveLoginInfoTimestamp writes.
        if (cursor.moveToFirst()) {
            loginInfo.setUserid(cursor.getInt(0));
            loginInfo.setUsercode(cursor.getString(1));
            loginInfo.setCompanyid(cursor.getInt(2));
            loginInfo.setLoginName(cursor.getString(3));
            loginInfo.setLoginPassword(cursor.getString(4));
            loginInfo.setloginTime(cursor.getInt(5));
            loginInfo.setSaveFlag(cursor.getInt(6));
            loginInfo.setautoFlag(cursor.getInt(7));
            loginInfo.setserverIP(cursor.getString(8));
            loginInfo.setserverPort(cursor.getInt(9));
            loginInfo.setalbumtime_self(cursor.getInt(10));
            loginInfo.setinfotime_self(cursor.getInt(11));
            loginInfo.setIs_info_submit(cursor.getInt(12));
            loginInfo.setInfo_submit_time(cursor.getInt(13));
            loginInfo.setvgrouptime(cursor.getInt(14));
            loginInfo.setblacktime(cursor.getInt(15));
            loginInfo.setdefaultfreqcontacttime(cursor.getInt(16));
            loginInfo.setfreqdepttime(cursor.getInt(17));
            loginInfo.setfreqcontacttime(cursor.getInt(18));
            loginInfo.setgrouptime(cursor.getInt(19));

            // As in loadLastLoginInfo, the name comes from getEmployeeName, because the login
            // table has no name column.
            String username = getEmployeeName(cursor.getInt(0));
            loginInfo.setUsername(username);
        }
        cursor.close();
    }

    /**
     * Reverse lookup from the code stored by SaveLoginInfo. It returns 0 for an invalid code or
     * when no row matches, and the first row when several do.
     */
    public int loadLoginUserid(String usercode) {
        int userid = 0;
        if (!ValidUtils.isValid(usercode)) {
            return userid;

        }
        String sql = "select userid from ecloud_login where usercode=?";

        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{usercode});
        if (cursor.moveToFirst()) {
            userid = cursor.getInt(0);
        }
        cursor.close();

        return userid;
    }

    /**
     * 加载公司信息
     *
     * @param info
     */
    public void loadCompanyInfo(CompanyInfo info) {
        // The row is selected by the companyid already on info, so the caller must set it first.
        String sql = "select * from ecloud_company where companyid=?";

        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(info.getcompanyid())});
        // Positions 0 to 13 follow the same order as saveCompanyInfo's column list.
        if (cursor.moveToFirst()) {
            info.setcompanyid(cursor.getInt(0));
            info.setname(cursor.getString(1));
            info.seteupdatetime(cursor.getInt(2));
            info.setdupdatetime(cursor.getInt(3));
            info.setuupdatetme(cursor.getInt(4));
            System.out.println("1bgy==============>>>cursor.getInt(5):"+cursor.getInt(5));
            info.setduupdatetime(cursor.getInt(5));
            info.setcontacttime(cursor.getInt(6));
            info.setalbumtime(cursor.getInt(7));
            info.setinfotime(cursor.getInt(8));
            info.setcompanytime(cursor.getInt(9));
            info.seteranktime(cursor.getInt(10));
            info.setpositiontime(cursor.getInt(11));
            info.setregiontime(cursor.getInt(12));
            info.setname_en(cursor.getString(13));
        }
        cursor.close();
    }

    /**
     * Projection shared by getDepts and getDept, which read by index: 0 is _id, which neither
     * uses, then 1 deptid, 2 deptname, 3 parentid, 4 tel and 5 deptname_en.
     */
    private static final String[] deptSelection = {"_id", "deptid", "deptname", "parentid", "tel", "deptname_en"};

    /**
     * Lists the direct children of parentid in one enterprise, leaving out departments whose
     * is_show is 1, ordered by sequence and then deptid; parentid 0 lists the top level.
     */
    public ArrayList<DeptInfo> getDepts(int parentid, int enterpriseid) {
        ArrayList<DeptInfo> list = new ArrayList<DeptInfo>();
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.query("im_dept", deptSelection, "parentid=? and enterpriseid=? and is_show <>1",
                new String[]{String.valueOf(parentid), String.valueOf(enterpriseid)}, null, null,
                "sequence ASC,deptid ASC");

        while (cursor.moveToNext()) {

            DeptInfo dept = new DeptInfo();

            int deptid = cursor.getInt(1);
            String deptname = cursor.getString(2);
            int pid = cursor.getInt(3);
            String deptTel = cursor.getString(4);
            String deptname_en = cursor.getString(5);
            dept.setDeptid(deptid);
            dept.setDeptname(deptname);
            dept.setDeptname_en(deptname_en);
            dept.setParentid(pid);
            dept.setDeptphone(deptTel);
            list.add(dept);
        }
        cursor.close();
        return list;
    }

    /**
     * 加载组织结构树形图
     *
     * @param deptTreeMap
     * @return
     */
    public List<DeptTree> loadDeptTree(HashMap<Integer, DeptTree> deptTreeMap) {
        // Clears the map first, so afterwards it holds exactly the nodes built by this load, keyed
        // by deptid for loadDeptUserCount.
        deptTreeMap.clear();
        List<DeptTree> deptTrees = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        // Roots are all departments with parentid 0. This query does not filter by enterprise or
        // is_show, unlike getDepts.
        Cursor cursor = db.rawQuery("select deptid,deptname from im_dept where parentid=0 ", null);
        while (cursor.moveToNext()) {
            int deptid = cursor.getInt(0);
            String deptname = cursor.getString(1);
            DeptTree deptTree = new DeptTree(null, deptid, deptname);
            deptTreeMap.put(deptid, deptTree);
            deptTrees.add(deptTree);
        }

        // Children are loaded only after every root is built, depth first through
        // loadDeptChildren.
        for (DeptTree dt : deptTrees) {
            loadDeptChildren(dt, deptTreeMap);
        }
        cursor.close();
        return deptTrees;
    }

    /**
     * Reads all children of parent into its child list, closes the cursor, then recurses, so only
     * one cursor is open at a time. Example: with 1 above 2 and 3, and 2 above 4, the map ends
     * with 1, 2, 3 and 4, and node 4's parent is node 2.
     */
    private void loadDeptChildren(DeptTree parent, HashMap<Integer, DeptTree> deptTreeMap) {
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select deptid,deptname from im_dept where parentid=?",
                new String[]{String.valueOf(parent.getDeptid())});
        while (cursor.moveToNext()) {
            int deptid = cursor.getInt(0);
            String deptname = cursor.getString(1);
            DeptTree deptTree = new DeptTree(parent, deptid, deptname);
            deptTreeMap.put(deptid, deptTree);
            parent.getChildren().add(deptTree);
        }
        cursor.close();
        for (DeptTree dt : parent.getChildren()) {
            loadDeptChildren(dt, deptTreeMap);
        }
    }

    /**
     * 统计各部门的未隐藏人数
     *
     * @param deptTreeMap
     */
    public void loadDeptUserCount(HashMap<Integer, DeptTree> deptTreeMap) {

        // Every node's count is reset to 0 first, so a department with no visible members shows 0
        // instead of a value from an earlier call.
        Iterator<Integer> it = deptTreeMap.keySet().iterator();
        while (it.hasNext()) {
            deptTreeMap.get(it.next()).setTotalofuser(0);
        }
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        // Counts member rows per department, joined to im_user and skipping hide_type 1. Only
        // direct members are counted; a sub-department's members are not added to its parent's
        // total.
        Cursor cursor = db
                .rawQuery(
                        "select count(*) total,deptid from im_dept_user a,im_user b where a.user_id=b.user_id and b.hide_type !=1 group by deptid",
                        null);
        while (cursor.moveToNext()) {
            int deptid = cursor.getInt(1);
            int sum = cursor.getInt(0);
            // Departments returned by the query but not loaded into the tree are ignored.
            if (deptTreeMap.containsKey(deptid)) {
                deptTreeMap.get(deptid).setTotalofuser(sum);
            }
        }
        cursor.close();
    }

    /**
     * Returns the first matching department or null. Unlike getDepts it copies name, parent and
     * English name but not tel.
     */
    public DeptInfo getDept(int deptid) {
        DeptInfo dept = null;

        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.query("im_dept", deptSelection, "deptid=?", new String[]{String.valueOf(deptid)}, null, null,
                "sequence ASC,deptid ASC");

        if (cursor.moveToNext()) {

            dept = new DeptInfo();
            int dept_id = cursor.getInt(1);
            String dept_name = cursor.getString(2);
            int pid = cursor.getInt(3);
            String deptnameEn = cursor.getString(5);
            dept.setDeptid(dept_id);
            dept.setDeptname(dept_name);
            dept.setParentid(pid);
            dept.setDeptname_en(deptnameEn);
        }
        cursor.close();
        return dept;
    }

    /**
     * Returns 0 both for a top-level department and for an unknown deptid.
     */
    public int getParentDeptId(int deptid) {
        int pid = 0;

        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select parentid from im_dept where deptid=?",
                new String[]{String.valueOf(deptid)});
        if (cursor.moveToNext()) {

            pid = cursor.getInt(0);

        }
        cursor.close();

        return pid;
    }

    /**
     * 判断部门是否有子部门，有则返回true
     *
     * @param deptid
     * @return
     */
    public boolean isContainsKeyChildren(int deptid) {

        // True when any row names this department as parent, including children that getDepts
        // would hide because is_show is 1.
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select * from im_dept  where parentid=? ", new String[]{String.valueOf(deptid)});
        int childNum = cursor.getCount();
        cursor.close();
        if (childNum > 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取完整的部门名称
     *
     * @param deptid
     * @return
     */
    public String getDeptFullName(int deptid) {
        // Builds the path from the root down by recursing on the parent. Example: dept 12 "Sales"
        // under 3 "East" under 0 gives "East/Sales". An unknown deptid gives "", and an unknown
        // parent gives "/Sales".
        String deptname = "";
        DeptInfo dept = getDept(deptid);
        if (dept != null) {
            deptname = dept.getDeptname();
            if (dept.getParentid() != 0) {
                String parentname = getDeptFullName(dept.getParentid());
                deptname = parentname + "/" + deptname;
            }
        }

        return deptname;
    }

    /**
     * 获取部门名称，向上拼接指定层数的上级部门
     *
     * @param deptid
     * @return
     */
    public String getDeptName(int deptid, int leve) {
        // Starts from the department's own name and prepends at most leve ancestors; leve 0
        // returns the bare name. Example with leve 2 on the chain 12, 3, 1, 0: "Top/East/Sales".
        // Once parentid is 0 the remaining loop turns change nothing, and a missing ancestor
        // returns what has been built so far.
        String deptname = "";
        DeptInfo dept = getDept(deptid);
        if (dept != null) {
            deptname = dept.getDeptname();
            for (int i = 0; i < leve; i++) {
                if (dept.getParentid() != 0) {
                    dept = getDept(dept.getParentid());
                    if (dept != null) {
                        String parentname = dept.getDeptname();
                        deptname = parentname + "/" + deptname;
                    } else {
                        return deptname;
                    }
                }
            }
        }

        return deptname;
    }

    /**
     * 获取三级部门名称
     *
     * @param deptid
     * @return
     */
    public String getDeptThreeName(int deptid) {
        // Own name plus at most two ancestors gives three levels.
        return getDeptName(deptid, 2);
    }

    /**
     * 获取部门名称（不含上级部门）
     *
     * @param deptid
     * @return
     */
    public String getDeptShortName(int deptid) {
        // Only the department's own name; an empty string when the id is unknown.
        String deptname = "";
        DeptInfo dept = getDept(deptid);
        if (dept != null) {
            deptname = dept.getDeptname();
        }
        return deptname;
    }

    /**
     * 获取全路径英文名
     *
     * @param deptid
     * @return
     */
    public String getDeptFullNameEn(int deptid) {

        // Uses deptname_en at each level and falls back to deptname when that is null or empty, so
        // one path can mix English and non-English segments.
        String deptname = "";
        DeptInfo dept = getDept(deptid);
        if (dept != null) {
            deptname = dept.getDeptname_en();
            if (deptname == null || deptname.length() == 0) {
                deptname = dept.getDeptname();
            }

            if (dept.getParentid() != 0) {
                String parentname = getDeptFullNameEn(dept.getParentid());
                deptname = parentname + "/" + deptname;
            }
        }
        return deptname;
    }

    /**
     * Single-level form of the same fallback: English name, else deptname, else an empty string
     * for an unknown id.
     */
    public String getDeptShortNameEn(int deptid) {
        String deptname = "";
        DeptInfo dept = getDept(deptid);
        if (dept != null) {
            deptname = dept.getDeptname_en();
            if (deptname == null || deptname.length() == 0) {
                deptname = dept.getDeptname();
            }
        }
        return deptname;
    }

    /**
     * 获取完整英文名称的子类以及父类
     *
     * @param deptid
     * @return
     */
    public String getDeptThreeNameEn(int deptid) {
        // Prepends up to two ancestors like getDeptName(deptid, 2), but always takes deptname_en
        // and has no fallback to deptname. The loop stops changing the result once parentid is 0
        // or an ancestor is missing.
        String deptname = "";
        DeptInfo dept = getDept(deptid);
        if (dept != null) {
            deptname = dept.getDeptname_en();
            for (int i = 0; i < 2; i++) {
                if (dept != null && dept.getParentid() != 0) {
                    dept = getDept(dept.getParentid());
                    if (dept != null) {
                        String parentname = dept.getDeptname_en();
                        deptname = parentname + "/" + deptname;
                    }
                }
            }
        }
        return deptname;
    }

    /**
     * 获取反向完整的部门名称
     *
     * @param deptid
     * @return
     */
    public String getDeptReverseFullName(int deptid) {
        // Leaf-first path: the same chain as getDeptFullName gives "Sales/East".
        String deptname = "";
        DeptInfo dept = getDept(deptid);
        if (dept != null) {
            deptname = dept.getDeptname();
            if (dept.getParentid() != 0) {
                String parentname = getDeptReverseFullName(dept.getParentid());
                deptname = deptname + "/" + parentname;
            }
        }

        return deptname;
    }

    /**
     * Applies a department change batch inside one transaction: edittype 3 deletes the department,
     * and any other value writes it with REPLACE.
     */
    public void saveDept(ArrayList<DeptInfo> deptlist, int companyid) {
        DeptInfo dept;

        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.beginTransaction();
        for (Iterator<DeptInfo> it = deptlist.iterator(); it.hasNext(); ) {
            dept = it.next();
            if (dept.getEdittype() == 3) {
                // The id is formatted with %d, so only an integer ever reaches the statement text.
                db.execSQL(String.format("delete from im_dept where deptid=%d", dept.getDeptid()));
            } else {

                // REPLACE rewrites the whole row on a key conflict, so columns missing from this
                // list, such as is_show, take their defaults again.
                Object[] parameters = new Object[]{dept.getDeptid(), dept.getDeptname(), dept.getParentid(),
                        companyid, dept.getSequence(), dept.getDeptphone(), dept.getDeptname_en()};
                db.execSQL(
                        "replace into im_dept(deptid,deptname,parentid,enterpriseid,sequence,tel,deptname_en) values(?,?,?,?,?,?,?)",
                        parameters);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the first department link only, or 0 when the user has none; getUserDept returns all
     * of them.
     */
    public int getDeptId(int userid) {
        int deptid = 0;

        String sql = "select deptid from im_dept_user where user_id=?";

        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        if (cursor.moveToNext()) {
            deptid = cursor.getInt(0);
        }
        cursor.close();

        return deptid;
    }

    /**
     * 获取用户所在的部门
     *
     * @param userid
     * @return
     */
    public int[] getUserDept(int userid) {
        // The array is sized from getCount before the rows are read, then filled in cursor order;
        // a user without links gets an empty array.
        int[] depts;

        String sql = "select deptid from im_dept_user where user_id=?";

        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        depts = new int[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            depts[index++] = cursor.getInt(0);
        }
        cursor.close();

        return depts;
    }

    /**
     * 获取未隐藏用户所在的部门
     *
     * @param userid
     * @return
     */
    public int[] getUserDeptNoHide(int userid) {
        // Same as getUserDept, except that the array is empty when the user's hide_type is 1.
        int[] depts;

        String sql = "select deptid from im_dept_user a,im_user b where a.user_id=? and a.user_id=b.user_id and b.hide_type != 1";

        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        depts = new int[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            depts[index++] = cursor.getInt(0);
        }
        cursor.close();

        return depts;
    }

    // 递归收集部门及其所有子部门下的用户id
    public void getDeptUserId(int deptid, HashSet<Integer> userid) {
        // Recursively adds the user ids of this department and every descendant to the caller's
        // set; the set collapses users linked to several departments in the subtree.
        String sql = "select user_id from im_dept_user where deptid=?";

        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(deptid)});
        while (cursor.moveToNext()) {
            userid.add(cursor.getInt(0));
        }
        cursor.close();
        String sql2 = "select deptid from im_dept where parentid=?";
        cursor = db.rawQuery(sql2, new String[]{String.valueOf(deptid)});
        // Child ids are copied into an array and the cursor is closed before recursing, so no
        // cursor stays open across the recursive calls.
        int[] childdepts = new int[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            childdepts[index++] = cursor.getInt(0);
        }
        cursor.close();
        for (int i = 0; i < childdepts.length; i++) {
            getDeptUserId(childdepts[i], userid);
        }

    }

    /**
     * Visible members of one department, highest rank_id first and then by usercode. The label is
     * username for language 0, otherwise username_en, or usercode when the English name is empty.
     * Elements get type 1, the given depth and no parent.
     */
    public ArrayList<DeptElement> getEmployeesByDeptid(int deptid, int depth) {
        ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
        SQLiteDatabase mDb;

        mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select a.user_id,a.username,a.sex,a.sign,a.hide_type,a.username_en,a.usercode from im_user as a,im_dept_user as b where a.user_id = b.user_id and b.deptid = ? and hide_type <> 1 order by rank_id desc, a.usercode";
        Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(deptid)});
        int _lang = ECloudApp.getInstance().GetCurrnetLang();
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            String remark = cursor.getString(3);
            int hidetype = cursor.getInt(4);
            String ename = cursor.getString(5);
            String usercode = cursor.getString(6);
            DeptElement element = null;
            if (_lang == 0) {
                element = new DeptElement(userid, username, 1, depth, null);
            } else if (ename != null && ename.length() > 0) {
                element = new DeptElement(userid, ename, 1, depth, null);
            } else {
                element = new DeptElement(userid, usercode, 1, depth, null);
            }
            element.setSex(sex);
            element.setElementRemark(remark);
            element.setHideType(hidetype);
            elements.add(element);
        }
        cursor.close();

        return elements;

    }

    /**
     * Same query and labels as getEmployeesByDeptid, but the department id comes from parentdept,
     * which also becomes each element's parent.
     */
    public ArrayList<DeptElement> getEmployeesByDept(DeptElement parentdept, int depth) {
        ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
        SQLiteDatabase mDb;

        mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select a.user_id,a.username,a.sex,a.sign,a.hide_type,a.username_en,a.usercode from im_user as a,im_dept_user as b where a.user_id = b.user_id and b.deptid = ? and hide_type <> 1 order by rank_id desc, a.usercode";
        Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(parentdept.getId())});
        int _lang = ECloudApp.getInstance().GetCurrnetLang();
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            String remark = cursor.getString(3);
            int hidetype = cursor.getInt(4);
            String ename = cursor.getString(5);
            String usercode = cursor.getString(6);
            DeptElement element = null;

            if (_lang == 0) {
                element = new DeptElement(userid, username, 1, depth, parentdept);
            } else if (ename != null && ename.length() > 0) {
                element = new DeptElement(userid, ename, 1, depth, parentdept);
            } else {
                element = new DeptElement(userid, usercode, 1, depth, parentdept);
            }

            element.setSex(sex);
            element.setElementRemark(remark);
            element.setHideType(hidetype);
            elements.add(element);
        }
        cursor.close();

        return elements;

    }

    /**
     * 获取常用联系人
     *
     * @param ownerid
     * @return
     */
    public ArrayList<DeptElement> getEmployeesByFavorite(int ownerid) {
        ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
        SQLiteDatabase mDb;

        mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        // Favorites of ownerid, leaving out rows where dimission is 1, with the same language rule
        // and depth 0. ownerid is an int, so only digits are spliced into the SQL.
        String sql = "select a.user_id,username,sex,sign,hide_type,username_en,usercode from im_user a,im_favorite b where a.user_id=b.user_id and a.dimission != 1 and b.ownerid=" + ownerid;
        Cursor cursor = mDb.rawQuery(sql, null);

        int _lang = ECloudApp.getInstance().GetCurrnetLang();
        while (cursor.moveToNext()) {

            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            String remark = cursor.getString(3);
            int hidetype = cursor.getInt(4);
            String ename = cursor.getString(5);
            String usercode = cursor.getString(6);
            DeptElement element = null;
            if (_lang == 0) {
                element = new DeptElement(userid, username, 1, 0, null);
            } else if (ename != null && ename.length() > 0) {
                element = new DeptElement(userid, ename, 1, 0, null);
            } else {
                element = new DeptElement(userid, usercode, 1, 0, null);
            }
            element.setSex(sex);
            element.setElementRemark(remark);
            element.setHideType(hidetype);
            elements.add(element);
        }
        cursor.close();

        return elements;

    }

    /**
     * 获取常用部门
     *
     * @param ownerid
     * @return
     */
    public ArrayList<DeptElement> getFavoriteDept(int ownerid) {
        // Favorite departments as elements with type 0 and depth 1. For a language other than 0 an
        // empty English name falls back to deptname, not usercode.
        ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
        SQLiteDatabase mDb;
        mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select a.dept_id,deptname,deptname_en from im_favorite_dept a,im_dept b where a.dept_id=b.deptid and a.ownerid="
                + ownerid;
        Cursor cursor = mDb.rawQuery(sql, null);
        int _lang = ECloudApp.getInstance().GetCurrnetLang();
        while (cursor.moveToNext()) {

            int deptid = cursor.getInt(0);
            String deptname = cursor.getString(1);
            String ename = cursor.getString(2);
            DeptElement element = null;
            if (_lang == 0) {
                element = new DeptElement(deptid, deptname, 0, 1, null);
            } else if (ename != null && ename.length() > 0) {
                element = new DeptElement(deptid, ename, 0, 1, null);

            } else {
                element = new DeptElement(deptid, deptname, 0, 1, null);

            }
            elements.add(element);
        }
        cursor.close();
        return elements;
    }

    /**
     * 仅显示联系人
     *
     * @param parentdept
     * @param depth
     * @param selectContacts
     * @return
     */
    public ArrayList<DeptElement> getEmployeesByDept(DeptElement parentdept, int depth,
                                                     HashMap<Integer, String> selectContacts) {
        // Picker variant: the label is chosen before the element is built. Users whose ids are
        // keys of selectContacts stay in the list but have their check box disabled. Hide type is
        // not set on these elements.
        ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
        SQLiteDatabase mDb;

        mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select a.user_id,a.username,a.sex,a.sign,a.username_en,a.usercode from im_user as a,im_dept_user as b where a.user_id = b.user_id and b.deptid = ? and hide_type <> 1 order by rank_id desc, a.usercode";
        Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(parentdept.getId())});
        int _lang = ECloudApp.getInstance().GetCurrnetLang();

        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            String remark = cursor.getString(3);
            String ename = cursor.getString(4);
            String usercode = cursor.getString(5);
            if (_lang != 0) {
                if (ename != null && ename.length() > 0) {

                    username = ename;
                } else {
                    username = usercode;
                }
            }
            DeptElement element = null;
            element = new DeptElement(userid, username, 1, depth, parentdept);
            element.setSex(sex);

            if (selectContacts.containsKey(userid)) {
                element.setCheckEnable(false);

            }
            element.setElementRemark(remark);

            elements.add(element);
        }
        cursor.close();

        return elements;

    }

    /**
     * 根据userid获取 用户名和性别
     *
     * @param userid
     * @return
     */
    public UserShortInfo getUserShortInfo(int userid) {
        // Uses only the LinkManager proxy, with no local fallback. It returns null when the proxy
        // has nothing, and the name is not switched by language.
        UserInfo info = LinkManager.getUserProxy()
                .getUserInfo(ECloudApp.getInstance(), userid);
        UserShortInfo employee = null;
        if (info != null) {
            employee = new UserShortInfo(userid, info.getUserName(), info.getSex(), 0);
        }

        return employee;

    }

    /**
     * 根据用户code获取 用户名和性别
     *
     * @param usercode
     * @return
     */
    public UserShortInfo getUserShortInfo(String usercode) {
        // Looks the user up by usercode in im_user and picks the label with the language rule;
        // returns null when no user has this code.
        UserShortInfo employee = null;
        SQLiteDatabase mDb;

        mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select a.user_id,a.username,a.sex,username_en,usercode from im_user a where a.usercode = ?";
        Cursor cursor = mDb.rawQuery(sql, new String[]{ usercode });

        if (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String namestring;
            if (ECloudApp.getInstance().GetCurrnetLang() == 0) {
                namestring = cursor.getString(1);
            } else {
                namestring = cursor.getString(3);
                if (namestring == null || namestring.length() <= 0) {
                    namestring = cursor.getString(4);
                }
            }
            int sex = cursor.getInt(2);
            employee = new UserShortInfo(userid, namestring, sex, 0);
        }
        cursor.close();

        return employee;

    }

    /**
     * 根据部门id获取用户信息
     *
     * @param deptid
     * @return
     */
    public ArrayList<UserShortInfo> getUserInfoByDept(int deptid) {
        // All members of one department with name and sex. There is no hide_type filter and no
        // ORDER BY, so hidden users are included in table order.
        ArrayList<UserShortInfo> userlist = new ArrayList<UserShortInfo>();
        SQLiteDatabase db;

        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select a.user_id,username,sex from im_user a,im_dept_user b where a.user_id = b.user_id and deptid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(deptid)});
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            UserShortInfo employee = new UserShortInfo(userid, username, sex, 0);
            userlist.add(employee);
        }
        cursor.close();

        return userlist;

    }

    /**
     * 获取用户信息
     *
     * @param userid
     * @return
     */
    public Employee getEmployee(int userid) {
        // When the user has no row the defaults stay, so the result is still an Employee with the
        // requested id, empty strings and hidetype -1. The department text comes from
        // getDeptByUerid.
        String username = "";
        String englishname = "";
        String usercode = "";
        int sex = 0;
        String tel = "";
        String phone = "";
        String email = "";
        String fax = "";
        String address = "";
        String album = "";
        String localalbum = "";
        int albumupdatetime = 0;
        String position = "";
        String deptname = "";
        int initialize = 0;
        String signStr = "";
        String hometel = "";
        String emergtel = "";
        int hidetype = -1;

        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");

        // The column order here decides the indexes 0 to 17 read below.
        String usersql = "select username,usercode,sex,tel,phone,sign,email,album,localalbum,position,housetel,emergencytel,initialize,hide_type,seralbumupdatetime,username_en,fax,address from im_user where user_id=?";
        Cursor usercurs = db.rawQuery(usersql, new String[]{String.valueOf(userid)});
        if (usercurs.moveToFirst()) {
            username = usercurs.getString(0);
            usercode = usercurs.getString(1);
            sex = usercurs.getInt(2);
            tel = usercurs.getString(3);
            phone = usercurs.getString(4);
            signStr = usercurs.getString(5);
            email = usercurs.getString(6);
            album = usercurs.getString(7);
            localalbum = usercurs.getString(8);
            position = usercurs.getString(9);
            hometel = usercurs.getString(10);
            emergtel = usercurs.getString(11);
            initialize = usercurs.getInt(12);
            hidetype = usercurs.getInt(13);
            albumupdatetime = usercurs.getInt(14);
            englishname = usercurs.getString(15);
            fax = usercurs.getString(16);
            address = usercurs.getString(17);
        }
        usercurs.close();

        // Every department of the user as a full path, joined with ";".
        deptname = getDeptByUerid(userid);

        Employee employee = new Employee();
        employee.setUserid(userid);
        employee.setUsername(username);
        employee.setUsernameEn(englishname);
        employee.setUsercode(usercode);
        employee.setEmail(email);
        employee.setFax(fax);
        employee.setAddress(address);
        employee.setTel(tel);
        employee.setPhone(phone);
        employee.setPosition(position);
        employee.setSex(sex);
        employee.setLocalalbum(localalbum);
        employee.setDeptname(deptname);
        employee.setInitialize(initialize);
        employee.setAlbum(album);
        employee.setAlbumUpdateTime(albumupdatetime);
        employee.setSign(signStr);
        employee.setHometel(hometel);
        employee.setEmergencytel(emergtel);
        employee.setHideType(hidetype);

        return employee;

    }

    /**
     * Same as getEmployee(int) but keyed by usercode. When no row matches, userid stays 0 and the
     * department lookup runs for id 0.
     */
    public Employee getEmployee(String usercode) {
        String username = "";
        String englishname = "";
        int userid = 0;
        int sex = 0;
        String tel = "";
        String phone = "";
        String email = "";
        String fax = "";
        String address = "";

        String album = "";
        String localalbum = "";
        int albumupdatetime = 0;
        String position = "";
        String deptname = "";
        int initialize = 0;
        String signStr = "";
        String hometel = "";
        String emergtel = "";
        int hidetype = -1;

        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");

        String usersql = "select username,user_id,sex,tel,phone,sign,email,album,localalbum,position,housetel,emergencytel,initialize,hide_type,seralbumupdatetime,username_en,fax, address from im_user where usercode=?";
        Cursor usercurs = db.rawQuery(usersql, new String[]{usercode});
        if (usercurs.moveToFirst()) {
            username = usercurs.getString(0);
            userid = usercurs.getInt(1);
            sex = usercurs.getInt(2);
            tel = usercurs.getString(3);
            phone = usercurs.getString(4);
            signStr = usercurs.getString(5);
            email = usercurs.getString(6);
            album = usercurs.getString(7);
            localalbum = usercurs.getString(8);
            position = usercurs.getString(9);
            hometel = usercurs.getString(10);

            emergtel = usercurs.getString(11);
            initialize = usercurs.getInt(12);
            hidetype = usercurs.getInt(13);
            albumupdatetime = usercurs.getInt(14);
            englishname = usercurs.getString(15);
            fax = usercurs.getString(16);
            address = usercurs.getString(17);
        }
        usercurs.close();

        deptname = getDeptByUerid(userid);

        Employee employee = new Employee();
        employee.setUserid(userid);
        employee.setUsername(username);
        employee.setUsernameEn(englishname);
        employee.setUsercode(usercode);

        employee.setEmail(email);
        employee.setFax(fax);
        employee.setAddress(address);
        employee.setTel(tel);
        employee.setPhone(phone);
        employee.setPosition(position);
        employee.setSex(sex);
        employee.setLocalalbum(localalbum);
        employee.setDeptname(deptname);
        employee.setInitialize(initialize);
        employee.setAlbum(album);
        employee.setAlbumUpdateTime(albumupdatetime);
        employee.setSign(signStr);
        employee.setHometel(hometel);
        employee.setEmergencytel(emergtel);
        employee.setHideType(hidetype);

        return employee;

    }
    /**
     * 根据工号获取用户userid
     *
     * @param code
     * @return
     */
    public int getUserId(String code) {

        // Returns 0 when no user has this code.
        int userid = 0;
        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String usersql = "select user_id from im_user where usercode=?";
        Cursor usercurs = db.rawQuery(usersql, new String[]{code});
        if (usercurs.moveToFirst()) {
            userid = usercurs.getInt(0);
        }
        usercurs.close();

        return userid;
    }

    /**
     * 获取用户详细信息，部门显示为三级部门名称
     *
     * @param userid
     * @return
     */
    public Employee getEmployeeWithShortDept(int type, int userid) {
        // Like getEmployee(int) without fax and address. The department text is the user's own
        // department plus at most two ancestors, from getThreeShortDeptByUserid, and parentname is
        // set to an empty string.
        String username = "";
        String englishname = "";
        String usercode = "";
        int sex = 0;
        String tel = "";
        String phone = "";
        String email = "";
        String album = "";
        String localalbum = "";
        int albumupdatetime = 0;
        String position = "";
        String deptname = "";
        int initialize = 0;
        String signStr = "";
        String hometel = "";
        String emergtel = "";
        int hidetype = -1;

        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String usersql = "select username,usercode,sex,tel,phone,sign,email,album,localalbum,position,housetel,emergencytel,initialize,hide_type,seralbumupdatetime,username_en from im_user where user_id=?";
        Cursor usercurs = db.rawQuery(usersql, new String[]{String.valueOf(userid)});
        if (usercurs.moveToFirst()) {
            username = usercurs.getString(0);
            usercode = usercurs.getString(1);
            sex = usercurs.getInt(2);
            tel = usercurs.getString(3);
            phone = usercurs.getString(4);
            signStr = usercurs.getString(5);
            email = usercurs.getString(6);
            album = usercurs.getString(7);
            localalbum = usercurs.getString(8);
            position = usercurs.getString(9);
            hometel = usercurs.getString(10);
            emergtel = usercurs.getString(11);
            initialize = usercurs.getInt(12);
            hidetype = usercurs.getInt(13);
            albumupdatetime = usercurs.getInt(14);
            englishname = usercurs.getString(15);
        }
        usercurs.close();

        deptname = getThreeShortDeptByUserid(userid);

        Employee employee = new Employee();
        employee.setParentname("");
        employee.setUserid(userid);
        employee.setUsername(username);
        employee.setUsernameEn(englishname);
        employee.setUsercode(usercode);
        employee.setEmail(email);
        employee.setTel(tel);
        employee.setPhone(phone);
        employee.setPosition(position);
        employee.setSex(sex);
        employee.setLocalalbum(localalbum);
        employee.setDeptname(deptname);
        employee.setInitialize(initialize);
        employee.setAlbum(album);
        employee.setAlbumUpdateTime(albumupdatetime);
        employee.setSign(signStr);
        employee.setHometel(hometel);
        employee.setEmergencytel(emergtel);
        employee.setHideType(hidetype);

        return employee;

    }
    /**
     * 根据userid查询用户表获取 username 职位信息
     *
     * @param userid
     * @return
     */
    public Employee getUserNameAndPositionFromImUser(int userid) {
        // Only username and position are filled; for an unknown id the Employee keeps its default
        // values.
        Employee employee = new Employee();
        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String usersql = "select username,position from im_user where user_id=?";
        Cursor usercurs = db.rawQuery(usersql, new String[]{String.valueOf(userid)});
        if (usercurs.moveToFirst()) {
            employee.setUsername(usercurs.getString(0));
            employee.setPosition(usercurs.getString(1));
        }
        usercurs.close();

        return employee;
    }

    /**
     * 根据当前部门的名称 查询其上级部门名称
     *
     * @param deptname
     * @return
     */
    public String getParentName(String deptname) {

        // Matches on department name, so with duplicate names the first row's parent is used.
        // Returns an empty string for a top-level or unknown department.
        int pid = 0;
        String name = "";
        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String deptsql = "select parentid from im_dept where deptname=?";
        Cursor deptcurs = db.rawQuery(deptsql, new String[]{deptname});
        if (deptcurs.moveToFirst()) {
            pid = deptcurs.getInt(0);
        }

        // The parent's name is read only when a non-zero parent was found.
        if (pid != 0) {
            deptsql = "select deptname from im_dept where deptid=?";
            Cursor parentcurs = db.rawQuery(deptsql, new String[]{String.valueOf(pid)});

            if (parentcurs.moveToFirst()) {
                name = parentcurs.getString(0);
            }
            parentcurs.close();
        }

        deptcurs.close();

        return name;
    }

    /**
     * 根据userid获取用户所在的部门
     *
     * @param userid
     * @return
     */
    public String getDeptByUerid(int userid) {
        // Joining im_dept drops links to departments no longer stored. Each path is prefixed with
        // ";" and the first character is stripped at the end. Example: departments 12 and 20 give
        // ";East/Sales;HQ/Finance", returned as "East/Sales;HQ/Finance".
        String deptname = "";
        SQLiteDatabase db;

        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select b.deptid from im_dept_user b, im_dept c where b.deptid = c.deptid and b.user_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        if (ECloudApp.getInstance().GetCurrnetLang() == 0) {
            while (cursor.moveToNext()) {
                int deptid = cursor.getInt(0);
                deptname = deptname + ";" + getDeptFullName(deptid);
            }
        } else {
            while (cursor.moveToNext()) {
                int deptid = cursor.getInt(0);
                // getDeptFullNameEn already falls back to deptname at each level, so this else
                // branch only runs when it returns an empty string.
                if (null != getDeptFullNameEn(deptid) && getDeptFullNameEn(deptid).length() > 0) {
                    deptname = deptname + ";" + getDeptFullNameEn(deptid);
                } else {
                    deptname = deptname + ";" + getDeptFullName(deptid);
                }
            }
        }

        cursor.close();

        if (deptname.length() > 0) {
            deptname = deptname.substring(1);
        }
        return deptname;

    }

    /**
     * If several rows matched, the loop would keep the last one; an empty string means no row.
     */
    public String getPositionByUserId(int UserId) {
        String position = "";
        SQLiteDatabase db;

        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select position from im_user where user_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(UserId)});

        while (cursor.moveToNext()) {
            position = cursor.getString(0);
        }
        cursor.close();


        return position;
    }

    /**
     * 根据userid获取用户所在部门的名称（不含上级部门）
     *
     * @param userid
     * @return
     */
    public String getShortDeptByUerid(int userid) {
        // Department names without ancestors, joined and trimmed the same way as getDeptByUerid.
        String deptname = "";
        SQLiteDatabase db;

        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select b.deptid from im_dept_user b, im_dept c where b.deptid = c.deptid and b.user_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        if (ECloudApp.getInstance().GetCurrnetLang() == 0) {
            while (cursor.moveToNext()) {
                int deptid = cursor.getInt(0);
                deptname = deptname + ";" + getDeptShortName(deptid);
            }
        } else {
            while (cursor.moveToNext()) {
                int deptid = cursor.getInt(0);
                if (null != getDeptShortNameEn(deptid) && getDeptShortNameEn(deptid).length() > 0) {
                    deptname = deptname + ";" + getDeptShortNameEn(deptid);
                } else {
                    deptname = deptname + ";" + getDeptShortName(deptid);
                }
            }
        }

        cursor.close();

        if (deptname.length() > 0) {
            deptname = deptname.substring(1);
        }
        return deptname;

    }

    /**
     * Both branches call getDeptName, which reads only deptname, so the language setting does not
     * change this result. Paths are joined with ";" and the leading separator is removed.
     */
    public String getShortDeptByUserId(int userid, int level) {
        String deptname = "";
        SQLiteDatabase db;

        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select b.deptid from im_dept_user b, im_dept c where b.deptid = c.deptid and b.user_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        if (ECloudApp.getInstance().GetCurrnetLang() == 0) {
            while (cursor.moveToNext()) {
                int deptid = cursor.getInt(0);
                deptname = deptname + ";" + getDeptName(deptid, level);
            }
        } else {
            while (cursor.moveToNext()) {
                int deptid = cursor.getInt(0);
                deptname = deptname + ";" + getDeptName(deptid, level);
            }
        }

        cursor.close();

        if (deptname.length() > 0) {
            deptname = deptname.substring(1);
        }
        return deptname;

    }

    /**
     * 根据userid获取用户所在的部门(三级部门)
     *
     * @param userid
     * @return
     */
    public String getThreeShortDeptByUserid(int userid) {
        // Level 2 gives each department with at most two ancestors.
        return getShortDeptByUserId(userid, 2);
    }

    /**
     * 获取用户详细信息（不含部门名称）
     *
     * @param userid
     * @return
     */
    public Employee getEmployeeInfo(int userid) {

        // No department lookup runs, so deptname stays an empty string. English name, hide type
        // and album times are not read.
        String username = "";
        String usercode = "";
        int sex = 0;
        String tel = "";
        String phone = "";
        String email = "";
        String album = "";
        String localalbum = "";
        String position = "";
        String deptname = "";
        int initialize = 0;
        String signStr = "";
        String hometel = "";
        String emergtel = "";

        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");

        String usersql = "select username,usercode,sex,tel,phone,sign,email,album,localalbum,position,housetel,emergencytel,initialize from im_user where user_id=?";
        Cursor usercurs = db.rawQuery(usersql, new String[]{String.valueOf(userid)});
        if (usercurs.moveToFirst()) {
            username = usercurs.getString(0);
            usercode = usercurs.getString(1);
            sex = usercurs.getInt(2);
            tel = usercurs.getString(3);
            phone = usercurs.getString(4);
            signStr = usercurs.getString(5);
            email = usercurs.getString(6);
            album = usercurs.getString(7);
            localalbum = usercurs.getString(8);
            position = usercurs.getString(9);
            hometel = usercurs.getString(10);
            emergtel = usercurs.getString(11);
            initialize = usercurs.getInt(12);
        }
        usercurs.close();

        Employee employee = new Employee();
        employee.setUserid(userid);
        employee.setUsername(username);
        employee.setUsercode(usercode);
        employee.setEmail(email);
        employee.setTel(tel);
        employee.setPhone(phone);
        employee.setPosition(position);
        employee.setSex(sex);
        employee.setLocalalbum(localalbum);
        employee.setDeptname(deptname);
        employee.setInitialize(initialize);
        employee.setAlbum(album);
        employee.setSign(signStr);
        employee.setHometel(hometel);
        employee.setEmergencytel(emergtel);

        return employee;

    }

    // 根据userid从用户表中获取该用户的简要信息
    public UserInfo getUserInfo(int userid) {

        // Always returns a new UserInfo. For an unknown id its fields are empty strings and 0, so
        // a missing user cannot be told apart by a null check.
        String username = "";
        String usercode = "";
        int sex = 0;
        String tel = "";
        String phone = "";

        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");

        String usersql = "select username,usercode,sex,tel,phone from im_user where user_id=?";
        Cursor usercurs = db.rawQuery(usersql, new String[]{String.valueOf(userid)});
        if (usercurs.moveToFirst()) {
            username = usercurs.getString(0);
            usercode = usercurs.getString(1);
            sex = usercurs.getInt(2);
            tel = usercurs.getString(3);
            phone = usercurs.getString(4);
        }
        usercurs.close();

        UserInfo employee = new UserInfo();
        employee.setUserId(userid);
        employee.setUserName(username);
        employee.setUserCode(usercode);
        employee.setTel(tel);
        employee.setPhone(phone);
        employee.setSex(sex);
        return employee;

    }

    /**
     * 根据userid获取 姓名/工号
     *
     * @param userid
     * @return
     */
    public String getEmployeeNameAndCode(int userid) {
        // Tries the proxy first and then the local table. With a valid name and code the result is
        // "name/code", for example "Li Lei/1001". With a valid name only, the name alone;
        // otherwise ECloudApp's lookup by id is used.
        String name = "";
         UserInfo info = LinkManager.getUserProxy()
                .getUserInfo(ECloudApp.getInstance(), userid);
        if (!ValidUtils.isValid(info)) {
            info = getUserInfo(userid);
        }
        if (ValidUtils.isValid(info)) {
            if (ValidUtils.isValid(info.getUserName()) && ValidUtils
                    .isValid(info.getUserCode())) {
                name = info.getUserName() + "/" + info.getUserCode();
                // Writes the resolved pair to the DBLog file.
                DBLog.writeLoseMesage("getEmployeeNameAndCode------userid=" + userid
                        + ",info.getUserName()=" + info.getUserName()
                        + ",info.getUserCode()=" + info.getUserCode());
            } else if (ValidUtils.isValid(info.getUserName())) {
                name = info.getUserName();
            } else {
                name = ECloudApp.getInstance().getSunacUsername(userid);
            }
        } else {
            name = ECloudApp.getInstance().getSunacUsername(userid);
        }

        return name;
    }

    // 根据userid获取用户姓名
    public String getEmployeeName(int userid) {

        // Four-step fallback: proxy, local im_user through getUserInfo, the chat member name from
        // ChatDAO, then ECloudApp's lookup by id.
        String name = "";
        UserInfo info = LinkManager.getUserProxy()
                .getUserInfo(ECloudApp.getInstance(), userid);
        if (!ValidUtils.isValid(info)) {
            info = getUserInfo(userid);
        }
        if (ValidUtils.isValid(info) && ValidUtils.isValid(info.getUserName())) {
            return info.getUserName();
        } else {
            name = ChatDAO.getInstance().getChatMemberName(userid);
            if (ValidUtils.isValid(name)) {
                return name;
            } else {
                return ECloudApp.getInstance().getSunacUsername(userid);
            }
        }
    }

    /**
     * 保存头像信息
     *
     * @param localalbum
     * @param userid
     * @param thumbnail
     */
    public void saveEmployeeAlbum(String localalbum, int userid, int thumbnail) {
        // Stores only the cached local path and the thumbnail flag; the server album path is left
        // unchanged, and an unknown user id updates nothing.
        ContentValues values = new ContentValues();
        values.put("localalbum", localalbum);
        values.put("thumbnail", thumbnail);
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userid)});

    }

    /**
     * Same as saveEmployeeAlbum but also stores the server path.
     */
    public void updateContactAlbum(String localpath, String serverpath, int userid, int thumbnail) {
        ContentValues values = new ContentValues();
        values.put("localalbum", localpath);
        values.put("album", serverpath);
        values.put("thumbnail", thumbnail);
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userid)});
    }

    public void updateContactInfo(int type, String value, int userid) {
        // Only the sign, sex, mobile and tel edit types write a column; any other type does
        // nothing. For SEX the value is parsed with Integer.valueOf, so non-numeric text throws
        // NumberFormatException.
        if (type == ConstantModel.UserInfoEdit.SIGN) {
            ContentValues values = new ContentValues();
            values.put("sign", value);
            SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
            db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userid)});
        } else if (type == ConstantModel.UserInfoEdit.SEX) {
            ContentValues values = new ContentValues();
            values.put("sex", Integer.valueOf(value));
            SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
            db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userid)});
        } else if (type == ConstantModel.UserInfoEdit.MOBILE) {
            ContentValues values = new ContentValues();
            values.put("phone", value);
            SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
            db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userid)});
        } else if (type == ConstantModel.UserInfoEdit.TEL) {
            ContentValues values = new ContentValues();
            values.put("tel", value);
            SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
            db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userid)});
        }

    }

    /**
     * 根据userid获取头像更新时间
     *
     * @param userid
     * @return
     */
    public int getAlbumUpdateTime(int userid) {
        // Reads column 1, albumupdatetime, the locally saved avatar time; returns 0 when the user
        // has no row.
        int time = 0;
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select username, albumupdatetime from im_user where user_id=?",
                new String[]{String.valueOf(userid)});
        if (cursor.moveToFirst()) {
            time = cursor.getInt(1);
        }
        cursor.close();
        return time;

    }

    /**
     * Reads the server-side avatar time written by saveSerAlbumUpdateTime, updateEmployee,
     * saveLoginInfo and updateAlbumList; returns 0 when there is no row.
     */
    public int getSerAlbumUpdateTime(int userid) {
        int time = 0;
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db
                .rawQuery("select username, seralbumupdatetime from im_user where user_id=?",
                        new String[]{String.valueOf(userid)});
        if (cursor.moveToFirst()) {
            time = cursor.getInt(1);
        }
        cursor.close();
        return time;
    }

    /**
     * 保存头像更新时间
     */
    public void saveAlbumUpdateTime(int userid, int time) {
        // The local avatar time is written, and CONTENT_URI_ALBUM observers are notified only when
        // a row really changed. An unknown user only logs the failure.
        ContentValues values = new ContentValues();
        values.put("albumupdatetime", time);
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        if (db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userid)}) > 0) {
            Log.i(TAG, "成功保存本地时间戳" + time);
            mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI_ALBUM, null);
        } else {
            Log.i(TAG, "保存本地时间戳失败" + time);
        }
    }

    /**
     * 保存服务器头像时间戳
     */
    public void saveSerAlbumUpdateTime(int userid, int time) {
        // Writes the server-side time; unlike saveAlbumUpdateTime it sends no content
        // notification.
        ContentValues values = new ContentValues();
        values.put("seralbumupdatetime", time);
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        if (db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userid)}) > 0) {
            Log.i(TAG, "成功保存服务器时间戳" + time);
        } else {
            Log.i(TAG, "保存服务器时间戳失败" + time);
        }
    }


    /**
     * 根据userid获取头像缓存地址
     *
     * @param userid
     * @return
     */
    public String getUserLocalAlbum(String userid) {

        // Takes the id as a string and returns an empty string when there is no row.
        String album = "";
        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select localalbum from im_user where user_id=?", new String[]{String.valueOf(userid)});

        if (cursor.moveToFirst()) {
            album = cursor.getString(0);
        }
        cursor.close();

        return album;

    }

    /**
     * 根据userid获取头像状态 0:头像没有更新（用户），或服务器端已经处理 1:头像更新后未处理
     *
     * @param userid
     * @return
     */
    public int getUserAlbumThumbnail(int userid) {

        // Returns 0 when the user has no row.
        int albumThumbnail = 0;
        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select thumbnail from im_user where user_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});

        if (cursor.moveToFirst()) {
            albumThumbnail = cursor.getInt(0);
        }
        cursor.close();

        return albumThumbnail;

    }

    /**
     * 根据userid获取头像地址
     *
     * @param userid
     * @return
     */
    public String getUserRemoteAlbum(String userid) {

        // Server album path by string id; an empty string when there is no row.
        String album = "";
        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select album from im_user where user_id=?", new String[]{userid});

        if (cursor.moveToFirst()) {
            album = cursor.getString(0);
        }
        cursor.close();

        return album;

    }

    /**
     * 更新用户信息
     *
     * @param employee
     */
    public void updateEmployee(Employee employee) {
        // A row lookup decides between update and insert. The update path leaves columns not
        // listed, such as localalbum, pinyin, hide_type and albumupdatetime, as they are. The
        // employee's album time goes to seralbumupdatetime.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select  username from im_user where user_id=" + employee.getUserid(), null);

        if (cursor.moveToFirst()) {
            // The value read is not used; only whether a row exists matters.
            cursor.getString(0);
            ContentValues values = new ContentValues();
            values.put("username", employee.getUsername());
            values.put("enterpriseid", employee.getEnterpriseid());
            values.put("email", employee.getEmail());
            values.put("usercode", employee.getUsercode());
            values.put("tel", employee.getTel());
            values.put("phone", employee.getPhone());
            values.put("position", employee.getPosition());
            values.put("sign", employee.getSign());
            values.put("album", employee.getAlbum());
            values.put("seralbumupdatetime", employee.getAlbumUpdateTime());
            values.put("sex", employee.getSex());
            values.put("housetel", employee.getHometel());
            values.put("emergencytel", employee.getEmergencytel());
            values.put("initialize", employee.getInitialize());
            values.put("username_en", employee.getUsernameEn());
            values.put("fax", employee.getFax());
            values.put("address", employee.getAddress());
            helper.getWritableDatabase("csair_ecloud_bgy_2018").update("im_user", values, "user_id=?", new String[]{String.valueOf(employee.getUserid())});
        } else {
            // Insert path for a new user: the same fields plus user_id, with every other column at
            // its default.
            ContentValues values = new ContentValues();
            values.put("user_id", employee.getUserid());
            values.put("username", employee.getUsername());
            values.put("enterpriseid", employee.getEnterpriseid());
            values.put("email", employee.getEmail());
            values.put("usercode", employee.getUsercode());
            values.put("tel", employee.getTel());
            values.put("phone", employee.getPhone());
            values.put("position", employee.getPosition());
            values.put("sign", employee.getSign());
            values.put("album", employee.getAlbum());
            values.put("seralbumupdatetime", employee.getAlbumUpdateTime());
            values.put("sex", employee.getSex());
            values.put("housetel", employee.getHometel());
            values.put("emergencytel", employee.getEmergencytel());
            values.put("initialize", employee.getInitialize());
            values.put("username_en", employee.getUsernameEn());
            values.put("fax", employee.getFax());
            values.put("address", employee.getAddress());
            helper.getWritableDatabase("csair_ecloud_bgy_2018").insert("im_user", null, values);
        }
        // On both paths, the one-to-one chat whose chatid is this user's id and whose chattype is
        // 0 is renamed, so chat titles follow name changes; no such chat means no change.
        String upateChatTitle = "update im_chat set  subject=? where chattype=0 and chatid=?";
        helper.getWritableDatabase("csair_ecloud_bgy_2018").execSQL(upateChatTitle, new String[]{String.valueOf(employee.getUsername()), String.valueOf(employee.getUserid())});

        // The cursor stays open until after the writes and is closed here at the end.
        cursor.close();
    }

    /**
     * 人员数据更新
     *
     * @param employeelist
     */
    public void saveEmployees(List<UserShortInfo> employeelist, int enterpriseid, int mUserId, int getFromCom, PinyinHelper pinyinCom) {
        // The whole batch runs in one transaction. pinyinCom is created lazily the first time it
        // is needed and, since the parameter is reassigned, reused for the rest of the loop.
        UserShortInfo employee;
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.beginTransaction();
        String pinyin = "";
        for (Iterator<UserShortInfo> it = employeelist.iterator(); it.hasNext(); ) {
            employee = it.next();
            int updatetype = employee.getUpdatetype();
            // For the logged-in user only pinyin is refreshed, so the details written by
            // saveLoginInfo are not replaced by the shorter server record.
            if (mUserId == employee.getUserid()) {
                if (pinyinCom == null) {
                    pinyinCom = new PinyinHelper();
                }
                pinyin = pinyinCom.getPinYin(employee.getUsername());
                // Pinyin is stored in lower case, matching the lowercased pattern that
                // SearchMemberWithPrefix builds.
                db.execSQL("update im_user set pinyin=? where user_id=?", new Object[]{pinyin.toLowerCase(), employee.getUserid()});

            } else {
                // Type 3 deletes the user and their favorite rows only when getFromCom is above 0.
                // With getFromCom of 0 or less, types 3 and 2 fall through to the minimal upsert
                // at the end.
                if (updatetype == 3 && getFromCom > 0) {

                    db.execSQL(String.format("delete from im_favorite where user_id=%d", employee.getUserid()));
                    db.execSQL(String.format("delete from im_user where user_id=%d", employee.getUserid()));
                } else if (updatetype == 2 && getFromCom > 0) {

                    String usercode = "";
                    String tel = "";
                    String phone = "";
                    String email = "";
                    String sign = "";
                    String album = "";
                    String position = "";
                    String localalbum = "";
                    String housetel = "";
                    String emergencytel = "";
                    String username = "";
                    pinyin = "";
                    // 查询原有信息
                    String querysql = "select usercode,tel,phone,email,sign,album,position,localalbum,housetel,emergencytel,username,pinyin from im_user where user_id=?";
                    Cursor cursor = db.rawQuery(querysql, new String[]{String.valueOf(employee.getUserid())});
                    if (cursor.moveToFirst()) {
                        usercode = cursor.getString(0);
                        tel = cursor.getString(1);
                        phone = cursor.getString(2);
                        email = cursor.getString(3);
                        sign = cursor.getString(4);
                        album = cursor.getString(5);
                        position = cursor.getString(6);
                        localalbum = cursor.getString(7);
                        housetel = cursor.getString(8);
                        emergencytel = cursor.getString(9);
                        username = cursor.getString(10);
                        pinyin = cursor.getString(11);
                    }
                    cursor.close();

                    // 人名变更时同时更新拼音
                    if (!username.equals(employee.getUsername()) || pinyin == null) {

                        if (pinyinCom == null) {
                            pinyinCom = new PinyinHelper();
                        }

                        pinyin = pinyinCom.getPinYin(employee.getUsername());
                    }

                    // Name, enterprise and sex come from the server and the rest from the stored
                    // row. Columns not listed, such as hide_type, initialize and username_en,
                    // return to their defaults on REPLACE.
                    Object[] parameters = new Object[]{employee.getUserid(), employee.getUsername(), enterpriseid,
                            employee.getSex(), usercode,
                            tel,
                            phone,
                            email,
                            sign, album, position, localalbum, pinyin.toLowerCase(), housetel, emergencytel};

                    db.execSQL(
                            "replace into im_user(user_id,username,enterpriseid,sex,usercode,tel,phone,email,sign,album,position,localalbum,pinyin,housetel,emergencytel) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            parameters);

                } else {
                    // Minimal upsert of id, name, enterprise, sex and pinyin; because of REPLACE,
                    // any detail columns stored before are dropped for this user.
                    if (pinyinCom == null) {
                        pinyinCom = new PinyinHelper();

                    }
                    pinyin = pinyinCom.getPinYin(employee.getUsername());
                    Object[] parameters = new Object[]{employee.getUserid(), employee.getUsername(), enterpriseid,
                            employee.getSex(), pinyin.toLowerCase()};

                    db.execSQL("replace into im_user(user_id,username,enterpriseid,sex,pinyin) values(?,?,?,?,?)",
                            parameters);
                }

            }

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 工号为空的用户从用户部门关系表补全工号
     */
    public void updateUserCode() {
        // Fills an empty or null usercode from the user's department links. When several links
        // exist, the scalar subquery yields the first distinct code.
        String updateSql = "update im_user  set usercode = (select distinct usercode from im_dept_user where im_user.user_id = user_id) where usercode='' or usercode is null";
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.execSQL(updateSql);
    }

    /**
     * True only when the user's row exists with initialize 0. A missing row, 1 (written by
     * saveLoginInfo) and 2 (written by updateEmployees) all give false.
     */
    public boolean isUpdateUserInfo(int userId) {
        boolean isUpdate = false;
        String sql = "select initialize from im_user where user_id=?";
        SQLiteDatabase mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (mCursor.moveToFirst()) {
            int initialize = mCursor.getInt(0);
            Log.i(TAG, "initialize=" + initialize);
            if (initialize == 0) {
                isUpdate = true;
            }
        }
        mCursor.close();
        return isUpdate;
    }

    /**
     * Each non-empty filter is spliced into an IN list exactly as given, so callers pass
     * comma-separated numbers such as "1,2,3". distinct collapses users found through several
     * department links.
     */
    public ArrayList<UserShortInfo> searchContacts(String rankid, String workid, String regionid) {
        ArrayList<UserShortInfo> userlist = new ArrayList<UserShortInfo>();
        SQLiteDatabase mDb;
        mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select distinct  b.user_id, username,sex from im_dept_user a,im_user b  where a.user_id=b.user_id";
        if (!TextUtils.isEmpty(rankid)) {
            sql = sql + " and rank_id in(" + rankid + ")";
        }
        if (!TextUtils.isEmpty(workid)) {
            sql = sql + " and work_id in(" + workid + ")";
        }
        if (!TextUtils.isEmpty(regionid)) {
            sql = sql + " and region_id in(" + regionid + ")";
        }
        Cursor cursor = mDb.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            UserShortInfo user = new UserShortInfo(userid, username, sex, 0);
            userlist.add(user);
        }
        cursor.close();

        return userlist;
    }

    /**
     * 搜索人员
     */
    public void searchmember(int type, String key, ArrayList<DeptElement> memberlist) {
        // Delegates with an empty prefix and a limit of 100 and discards the returned count.
        String prefix = "";
        SearchMemberWithPrefix(type, key, memberlist, prefix, 100);

    }

    // 返回搜索到的条数
    public int SearchMemberWithPrefix(int type, String key, ArrayList<DeptElement> memberlist, String prefix, int limit) {
        // A limit of 0 or less returns before any query, leaving memberlist unchanged.
        if (limit <= 0) {
            return 0;
        }

        // Each of the five placeholders gets prefix plus the lowercased, trimmed key plus "%".
        // Example: key " Li " with an empty prefix becomes "li%", a starts-with match. SQLite LIKE
        // already ignores ASCII case, so lowercasing mostly matters for pinyin.
        String[] selectionArg = new String[]{prefix + key.toLowerCase().trim() + "%", prefix + key.toLowerCase().trim() + "%",
                prefix + key.toLowerCase().trim() + "%", prefix + key.toLowerCase().trim() + "%",
                prefix + key.toLowerCase().trim() + "%"};

        String sql = "select user_id,username,sex,usercode,hide_type,username_en,phone from im_user where hide_type<>1";
        // Types 1 and 3 build the same five-column condition and type 4 leaves out username_en;
        // any other type returns 0 without querying.
        if (type == 1) {
            sql = sql + " and (usercode like ? or username_en like ? or  username like ? or pinyin like ? or phone like ? )";
        } else if (type == 3) {
            sql = sql + " and (usercode like ? or username_en like ? or  username like ? or pinyin like ? or phone like ? )";
        } else if (type == 4) {
            sql = sql + " and (usercode like ? or  username like ? or pinyin like ? or phone like ? )";
            // 此查询只有4个占位符
            selectionArg = new String[]{selectionArg[0], selectionArg[1], selectionArg[2], selectionArg[3]};
        } else {
            return 0;
        }

        // Sorted by usercode, then capped, so at most limit rows are added; the default call adds
        // up to 100.
        sql = sql + "  order by usercode";

        sql = sql + "  limit " + limit;

        SQLiteDatabase mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = mDb.rawQuery(sql, selectionArg);
        int total = 0;
        int _lang = ECloudApp.getInstance().GetCurrnetLang();
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            int hidetype = cursor.getInt(4);
            String ename = cursor.getString(5);
            // Same label rule as the department lists: username for language 0, otherwise
            // username_en or, when that is empty, usercode.
            if (_lang != 0) {
                if (ename != null && ename.length() > 0) {
                    username = ename;
                } else {
                    username = cursor.getString(3);// 工号
                }
            }
            // Elements get type 1, depth 0 and no parent; the sign is not copied as a remark here.
            DeptElement element = new DeptElement(userid, username, 1, 0, null);
            element.setSex(sex);
            element.setHideType(hidetype);
            memberlist.add(element);
            total++;
        }
        cursor.close();
        // Returns how many rows this call added, not the list's total size.
        return total;

    }

    /**
     * 搜索部门
     */
    public void searchdept(String key, int company, ArrayList<DeptInfo> deptlist) {
        // Two passes: an empty prefix finds names starting with the key, and "%_" finds the key
        // after at least one character. Second-pass entries whose deptid is not among the
        // first-pass ones are appended, so starts-with matches come first.
        String prefix = "";
        SearchDeptWithPrefix(key, company, deptlist, prefix);
        ArrayList<DeptInfo> deptSecondList = new ArrayList<DeptInfo>();
        prefix = "%_";
        SearchDeptWithPrefix(key, company, deptSecondList, prefix);
        // 合并2个数组
        int size = deptlist.size();
        int sizeSecond = deptSecondList.size();
        for (int i = 0; i < sizeSecond; i++) {
            int j = 0;
            for (; j < size; j++) {
                if (deptSecondList.get(i).getDeptid() == deptlist.get(j).getDeptid()) {
                    break;
                }
            }
            if (j >= size) {
                deptlist.add(deptSecondList.get(i));
            }
        }

    }

    /**
     * The key is trimmed but not lowercased. Results are appended to the caller's list in sequence
     * and parentid order, and company is an int spliced into the SQL.
     */
    public void SearchDeptWithPrefix(String key, int company, ArrayList<DeptInfo> deptlist, String prefix) {
        String selectionArg = prefix + key.trim() + "%";
        String sql = "select deptid,deptname,parentid,tel from im_dept where deptname like ?  and  enterpriseid=" + company
                + " order by  sequence,parentid";
        SQLiteDatabase mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = mDb.rawQuery(sql, new String[]{selectionArg});

        while (cursor.moveToNext()) {
            int deptid = cursor.getInt(0);
            String deptname = cursor.getString(1);
            int parentid = cursor.getInt(2);
            String depttel = cursor.getString(3);
            DeptInfo dept = new DeptInfo();
            dept.setDeptid(deptid);
            dept.setDeptname(deptname);
            dept.setParentid(parentid);
            dept.setDeptphone(depttel);
            deptlist.add(dept);
        }
        cursor.close();

    }

    /**
     * True when at least one im_user row has this id.
     */
    public boolean isExitUser(int userId) {
        SQLiteDatabase mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        int num = 0;
        Cursor mCursor = mDb.rawQuery("select count(*) from im_user where user_id=?",
                new String[]{String.valueOf(userId)});
        if (mCursor.moveToFirst()) {
            num = mCursor.getInt(0);
        }
        mCursor.close();
        if (num == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 更新花名册数据
     *
     * @param employeelist
     */
    public void updateEmployees(ArrayList<ChangeEmployee> employeelist) {
        ChangeEmployee employee;
        // Each changed user's id and update type are printed to standard output before the writes.
        for (ChangeEmployee changed : employeelist) {
            System.out.println("33getUsername   dept===>>" + changed.getUserid());
            System.out.println("33getUpdatetype dept===>>" + changed.getUpdateType());
        }
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.beginTransaction();
        // selfId comes from the app's login info, so login data must be loaded before this runs.
        int selfId = ECloudApp.getInstance().getLoginInfo().getUserid();
        for (Iterator<ChangeEmployee> it = employeelist.iterator(); it.hasNext(); ) {
            employee = it.next();
            // Type 3 only removes the user from favorites; the im_user row stays. Type 2 marks
            // other users with initialize 2, the flag getNeedUpdateUser looks for, while the
            // user's own record is left alone. Other types are ignored.
            if (employee.getUpdateType() == 3) {
                db.execSQL("delete from im_favorite where user_id=?",
                        new Object[]{employee.getUserid()});
            } else {
                if (employee.getUpdateType() == 2) {
                    if (employee.getUserid() != selfId) {
                        db.execSQL("update im_user set initialize = 2 where user_id =?",
                                new Object[]{employee.getUserid()});
                    }
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 加载本地缓存列表到内存
     *
     * @param list
     */
    public void loadAlbumList(ArrayList<Integer> list) {
        // Appends the id of every user with a non-zero local avatar time, without clearing the
        // list first.
        SQLiteDatabase mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = mDb.rawQuery("select user_id from im_user where ALBUMUPDATETIME != 0", null);
        while (cursor.moveToNext()) {
            list.add(cursor.getInt(0));
        }
        cursor.close();
    }

    /**
     * 更新头像信息
     *
     * @param changelists
     */
    public void updateAlbumList(HashMap<Integer, Integer> changelists, int time) {
        // Writes the same server time to every user in the map inside one transaction; change type
        // 3 also resets thumbnail to 0.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.beginTransaction();
        Iterator<Map.Entry<Integer, Integer>> it = changelists.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            int userid = entry.getKey().intValue();
            int changetype = entry.getValue().intValue();
            if (changetype == 3) {
                db.execSQL("update im_user set thumbnail = 0, seralbumupdatetime = ? where user_id =?",
                        new Object[]{time, userid});
            } else {
                db.execSQL("update im_user set seralbumupdatetime = ? where user_id =?",
                        new Object[]{time, userid});
                Log.i(TAG, "头像更新===userid:" + userid + "-----changeType:" + changetype + "-----time=" + time);
            }

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 保存用户 部门关系表
     *
     * @param userdepts
     */
    public void saveUserDepts(ArrayList<UserDept> userdepts) {
        // Update type 1 writes the link with REPLACE; any other value deletes that exact
        // department and user pair. The batch runs in one transaction.
        UserDept dept;
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.beginTransaction();
        for (Iterator<UserDept> it = userdepts.iterator(); it.hasNext(); ) {
            dept = it.next();
            if (dept.getUpdatetype() == 1) {

                db.execSQL("replace into im_dept_user(deptid,user_id,usercode) values(?,?,?)",
                        new Object[]{dept.getDeptid(), dept.getUserid(), dept.getUsercode()});

            } else {
                db.execSQL(String.format("delete from im_dept_user where deptid=%d and user_id=%d", dept.getDeptid(),
                        dept.getUserid()));
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * 根据群组id，群组成员id保存群组
     *
     * @param userid
     * @param groupid
     * @param groupame
     */
    public void saveCommongroup(int userid, String groupid, String groupame) {

        // Reads before inserting, so a second call with the same groupid and userid adds nothing.
        // The lookup trims groupid.
        SQLiteDatabase mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        int count;
        String[] selectionArg = {groupid.trim(), String.valueOf(userid)};
        Cursor cursor = mDb.query("im_cgroup", null, "groupid=? and userid=?", selectionArg, null, null, null);

        count = cursor.getCount();
        cursor.close();
        if (count > 0)// 已经存在不插入了
        {
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");

        ContentValues values = new ContentValues();
        values.put("groupid", groupid);
        values.put("groupname", groupame);
        values.put("userid", userid);
        // grouptag 1 makes the row visible to loadFreqGroup and loadCGroup.
        values.put("grouptag", 1);
        // groupid is the null-column hack that Android's insert needs for a row whose values could
        // be empty.
        db.insert("im_cgroup", "groupid", values);
    }

    /**
     * 保存群成员
     *
     * @param groupid
     * @param userid
     */
    public void addCGroupMember(String groupid, int userid) {
        // Plain insert with no duplicate check, so calling twice stores two rows.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");

        ContentValues values = new ContentValues();
        values.put("groupid", groupid);
        values.put("userid", userid);
        db.insert("im_cgroup_member", "groupid", values);
    }

    /**
     * 删除群成员
     *
     * @param groupid
     * @param userid
     */
    public void deleteCGroupMember(String groupid, int userid) {
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.delete("im_cgroup_member", "groupid = ? and userid = ?", new String[]{groupid, String.valueOf(userid)});
    }

    /*
     * 获取群id 根据群id，用户id
     */
    public String getCGroupIndexID(String groupID, int userId) {
        // Returns the _id of the last matching row as a string, or an empty string. _id is the key
        // that deleteVGroup and deleteGGroup(String) delete by.
        LogHelper.test("groupid=" + groupID + "=======userid=" + userId);
        String _id = "";
        SQLiteDatabase mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = mDb.query("im_cgroup", null, "groupid=? and userid=?",
                new String[]{groupID.trim(), String.valueOf(userId)}, null, null, null);
        while (cursor.moveToNext()) {
            _id = cursor.getString(cursor.getColumnIndex("_id"));
        }
        cursor.close();

        return _id;

    }

    /**
     * 更新常用群名称
     *
     * @param userid
     * @param groupid
     * @param groupame
     */
    public boolean updateCommonGroupName(int userid, String groupid, String groupame) {
        // Returns true and notifies CONTENT_URI observers only when at least one row was renamed.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        ContentValues values = new ContentValues();
        values.put("groupname", groupame);
        if (db.update("im_cgroup", values, "groupid=? and userid=?", new String[]{groupid.trim(), String.valueOf(userid)}) > 0) {
            mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 创建固定群组
     *
     * @param creatid
     * @param groupid
     * @param groupname
     * @param groupnotice
     * @param creattime
     * @param usernum
     */
    public void createFixedGroup(int creatid, String groupid, String groupname, String groupnotice, int creattime, int usernum,
                                 ArrayList<HashMap<String, Integer>> userlist) {
        // Drops the group row and all its members, then writes them again. The creator and
        // creation time also fill the name-change and notice-change fields. There is no
        // transaction, so each statement commits on its own.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.delete("im_fgroup", "groupid=?", new String[]{groupid});
        db.delete("im_fgroup_member", "groupid=?", new String[]{groupid});
        ContentValues values = new ContentValues();

        values.put("createrid", creatid);
        values.put("groupid", groupid);
        values.put("groupname", groupname);
        values.put("namechangeid", creatid);
        values.put("namechangetime", creattime);
        values.put("groupnotice", groupnotice);
        values.put("noticechangeid", creatid);
        values.put("noticechangetime", creattime);
        values.put("grouptime", creattime);
        values.put("groupusernumber", usernum);
        long creatresult = db.insert("im_fgroup", null, values);
        Log.i(TAG, "createFixedGroup插入记录=" + creatresult);
        values.clear();

        // Each map must hold "userid" and "usertype"; a missing key unboxes null and throws
        // NullPointerException.
        Iterator<HashMap<String, Integer>> it = userlist.iterator();
        while (it.hasNext()) {
            HashMap<String, Integer> map = it.next();
            int userid = map.get("userid");
            int usertype = map.get("usertype");
            // The delete before each insert means a user listed twice leaves one row, holding the
            // later entry's type.
            db.delete("im_fgroup_member", "groupid=? and userid=?", new String[]{groupid, String.valueOf(userid)});
            values.put("groupid", groupid);
            values.put("userid", userid);
            values.put("usertype", usertype);
            db.insert("im_fgroup_member", null, values);
            values.clear();
        }

    }

    public void createSuperFixedGroup(int creatid, String groupid, String groupname, String groupnotice, int creattime, int usernum,
                                 ArrayList<HashMap<String, Integer>> userlist, int totalpage, int currentpage) {
        // The update type for the current user comes from ChatDAO. When it is 0, the value
        // recorded in SyncConversationUtil's map for this group is used instead, if present.
        int update_type = ChatDAO.getInstance().getChatUpdateType(groupid, ECloudApp.getInstance().getLoginInfo().getUserid());
        if (update_type == 0) {
            if (SyncConversationUtil.syncConversationUpdateType.containsKey(groupid)) {
                update_type = SyncConversationUtil.syncConversationUpdateType.get(groupid);
            }
        }
        LogHelper.test("createSuperFixedGroup----userList="+userlist.size()+",userNum="+usernum+",groupName="+groupname+",groupId="+groupid+",update_type="+update_type );
        DBLog.writeLoseMesage("createSuperFixedGroup----userList="+userlist.size()+",userNum="+usernum+",groupName="+groupname+",groupId="+groupid+",update_type="+update_type );
        // An update type of 13 returns before any write, so neither the group row nor its members
        // change.
        if (update_type == 13) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        // The group row is rebuilt only the first time this groupid is seen in the app's
        // superGroupList. Later calls, such as further member pages, only add members, so pages
        // build on each other instead of wiping earlier ones.
        if (!ECloudApp.getInstance().superGroupList.contains(groupid)) {
            db.beginTransaction();
            db.delete("im_fgroup", "groupid=?", new String[]{groupid});
            db.delete("im_fgroup_member", "groupid=?", new String[]{groupid});
            ContentValues values = new ContentValues();

            values.put("createrid", creatid);
            values.put("groupid", groupid);
            values.put("groupname", groupname);
            values.put("namechangeid", creatid);
            values.put("namechangetime", creattime);
            values.put("groupnotice", groupnotice);
            values.put("noticechangeid", creatid);
            values.put("noticechangetime", creattime);
            values.put("grouptime", creattime);
            values.put("groupusernumber", usernum);
            db.insert("im_fgroup", null, values);
            values.clear();
            DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() delete group");
            db.setTransactionSuccessful();
            db.endTransaction();
            // The id is recorded after the commit, so a failed rebuild does not mark the group as
            // done.
            ECloudApp.getInstance().superGroupList.add(groupid);
        }

        DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() groupName:" + groupname+", total member:"+usernum+", userList size:"+userlist.size());

        ContentValues localvalues = new ContentValues();

        Iterator<HashMap<String, Integer>> it = userlist.iterator();
        while (it.hasNext()) {
            HashMap<String, Integer> map = it.next();
            int userid = map.get("userid");
            int usertype = map.get("usertype");
            // Each member is deleted, then inserted, in its own small transaction; insert returns
            // -1 on failure, and that case is logged.
            db.beginTransaction();
            db.delete("im_fgroup_member", "groupid=? and userid = ?", new String[]{groupid, ""+userid});
            localvalues.put("groupid", groupid);
            localvalues.put("userid", userid);
            localvalues.put("usertype", usertype);
            long resut = db.insert("im_fgroup_member", null, localvalues);
            localvalues.clear();
            db.setTransactionSuccessful();
            db.endTransaction();
            if (resut <= 0) {
                DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() insert fail groupName:" + groupname+", userid:"+userid);
            }
        }
    }
    /**
     * 删除固定群组
     *
     * @param userid
     * @param deletetime
     * @param groupid
     */
    public void deleteFixedGroup(int userid, int deletetime, String groupid) {
        // Removes only the group row; its member rows in im_fgroup_member stay.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.delete("im_fgroup", "groupid=?", new String[]{groupid});
    }

    /**
     * 删除固定群
     *
     * @param groupid
     */
    public void deleteFixedGroup(String groupid) {
        // Same single-row delete; member rows are kept.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.delete("im_fgroup", "groupid=?", new String[]{groupid});
    }

    /**
     * 删除固定群
     *
     * @param groupid
     */
    public void deleteFixedGroup(String groupid, SQLiteDatabase db) {
        // Uses the caller's database so the delete can run inside the caller's transaction.
        db.delete("im_fgroup", "groupid=?", new String[]{groupid});
    }

    /**
     * 更新固定群组
     *
     * @param userid
     * @param time
     * @param groupid
     * @param groupname
     * @param groupnotice
     */
    public void updateFixedGroup(int userid, int time, String groupid, String groupname, String groupnotice) {
        // When both are given, only the name is stored, so one call changes one kind. If both are
        // null the ContentValues stays empty, which Android's update rejects with
        // IllegalArgumentException, so callers must pass one.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        ContentValues values = new ContentValues();
        if (groupname != null) {
            values.put("groupname", groupname);
            values.put("namechangeid", userid);
            values.put("namechangetime", time);
        } else if (groupnotice != null) {
            values.put("groupnotice", groupnotice);
            values.put("noticechangeid", userid);
            values.put("noticechangetime", time);
        }

        int updateresult = db.update("im_fgroup", values, "groupid=?", new String[]{groupid});
        LogHelper.test(TAG, "updateFixedGroup更新固定群=" + updateresult+",groupId="+groupid+",groupName="+groupname);
        DBLog.writeLoseMesage(TAG+"--" + "updateFixedGroup更新固定群=" + updateresult+",groupId="+groupid+",groupName="+groupname);
    }

    /**
     * 更新固定群成员
     *
     * @param userid
     * @param time
     * @param changeType
     * @param groupid
     * @param usernum
     * @param userlist
     */
    public void changeFixedGroupMember(int userid, int time, int changeType, String groupid, int usernum, ArrayList<HashMap<String, Integer>> userlist) {
        // changeType 0 adds members, 1 removes them and 2 changes their usertype; any other value
        // does nothing. No transaction wraps the loop.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        ContentValues values = new ContentValues();
        Iterator<HashMap<String, Integer>> it;
        HashMap<String, Integer> map;
        long result;
        int updateresult;
        switch (changeType) {
            case 0:// 添加固定群成员
                it = userlist.iterator();
                while (it.hasNext()) {
                    map = it.next();
                    int memberid = map.get("userid");
                    int usertype = map.get("usertype");
                    // Deleting first means re-adding an existing member replaces its row instead
                    // of duplicating it.
                    db.delete("im_fgroup_member", "groupid=? and userid=?", new String[]{groupid, String.valueOf(memberid)});
                    values.put("groupid", groupid);
                    values.put("userid", memberid);
                    values.put("usertype", usertype);
                    result = db.insert("im_fgroup_member", null, values);
                    LogHelper.test("OrganizationDAOchangeFixedGroupMember插入成员记录=" + result);
                    values.clear();
                }
                break;
            case 1:// 删除固定群成员
                it = userlist.iterator();
                while (it.hasNext()) {
                    map = it.next();
                    int memberid = map.get("userid");
                    result = db.delete("im_fgroup_member", "groupid=? and userid=?", new String[]{groupid, String.valueOf(memberid)});
                    Log.i(TAG, "changeFixedGroupMember删除成员记录=" + result);
                }
                break;
            case 2:// 更新固定群成员
                it = userlist.iterator();
                while (it.hasNext()) {
                    map = it.next();
                    int memberid = map.get("userid");
                    int usertype = map.get("usertype");
                    values.put("groupid", groupid);
                    values.put("userid", memberid);
                    values.put("usertype", usertype);
                    // Update only: a member without a row is not created by type 2.
                    updateresult = db.update("im_fgroup_member", values, "groupid=? and userid=?", new String[]{groupid, String.valueOf(memberid)});
                    Log.i(TAG, "changeFixedGroupMember更新成员记录=" + updateresult);
                    values.clear();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 更新 VGroup数据
     *
     * @param userid
     * @param groupid
     * @param groupname
     * @param users
     */
    public void updateVGroup(int userid, String groupid, String groupname, int[] users) {
        // The user's row for this group is always deleted. With null or empty users nothing is
        // re-created, so the group disappears and the chat subject is not renamed.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.delete("im_cgroup", "groupid=? and userid=?", new String[]{groupid, String.valueOf(userid)});
        if (users != null && users.length > 0) {
            ContentValues values = new ContentValues();
            values.put("groupid", groupid);
            values.put("groupname", groupname);
            values.put("userid", userid);
            // The new row's _id, not the server groupid, becomes the groupid of the member rows.
            // Member rows stored under an earlier _id are not removed here.
            long _id = db.insert("im_cgroup", "groupid", values);
            values.clear();

            // Keeps the chat title in step with the group name.
            values.put("subject", groupname);
            db.update("im_chat", values, "chatid=?", new String[]{groupid});
            values.clear();
            for (int user : users) {
                values.put("groupid", _id);
                values.put("userid", user);
                db.insert("im_cgroup_member", "groupid", values);
                values.clear();
            }

        }

    }

    /**
     * 删除 VGroup数据
     *
     * @param groupID
     * @param groupid
     */
    public void deleteVGroup(String groupID, String groupid) {
        // groupID is the im_cgroup _id and groupid is the chat id. The group row and its chat go;
        // member rows are left.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.delete("im_cgroup", "_id = ? ", new String[]{groupID});

        // 同时删除该群的会话
        db.delete("im_chat", "chatid = ?", new String[]{groupid});

    }

    /**
     * 根据_id删除公共群组
     *
     * @param ggroupid
     */
    public void deleteGGroup(String ggroupid) {

        // Deletes by row _id, the value that getCGroupIndexID returns.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.delete("im_cgroup", "_id = ? ", new String[]{ggroupid});
    }

    /**
     * 根据群groupid和用户id 删除公共群组
     *
     * @param groupid
     * @param userid
     */
    public void deleteGGroup(String groupid, int userid) {

        // Trims groupid before matching, as saveCommongroup does in its lookup.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.delete("im_cgroup", "groupid=? and userid=?", new String[]{groupid.trim(), String.valueOf(userid)});
    }

    /**
     * 根据群groupid和用户id 删除公共群组，使用传入的数据库
     *
     * @param groupid
     * @param userid
     * @param db
     */
    public void deleteGGroup(String groupid, int userid, SQLiteDatabase db) {
        // Uses the caller's database so the delete can share the caller's transaction.
        db.delete("im_cgroup", "groupid=? and userid=?", new String[]{groupid.trim(), String.valueOf(userid)});
    }

    /**
     * 更新当前群是否已删除 0 未删除 1 已删除
     *
     * @param groupid
     * @param userid
     * @param isDeleted
     */
    public void updateGroupDeleteStatus(String groupid, int userid, int isDeleted) {
        // Marks every row of this user and group, matching on the trimmed id; the value ends up as
        // the element status in loadFreqGroup.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        ContentValues values = new ContentValues();
        values.put("isdeleted", isDeleted);

        db.update("im_cgroup", values, "groupid=? and userid=?", new String[]{groupid.trim(), String.valueOf(userid)});

    }

    /**
     * 加载常用联系组到内存
     *
     * @param userid
     * @param cgroupslist
     */
    public void loadFreqGroup(int userid, ArrayList<GroupElement> cgroupslist) {
        // Appends only rows with grouptag 1, each as a GroupElement of type 5 carrying its
        // isdeleted status and server groupid.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");

        Cursor cursor = db.rawQuery("select _id,groupid,groupname,isdeleted ,grouptag from im_cgroup where userid=?",
                new String[]{String.valueOf(userid)});
        while (cursor.moveToNext()) {
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            String groupame = cursor.getString(cursor.getColumnIndex("groupname"));
            int isdeleted = cursor.getInt(cursor.getColumnIndex("isdeleted"));
            int grouptag = cursor.getInt(cursor.getColumnIndex("grouptag"));
            if (grouptag == 1) {
                GroupElement element = new GroupElement(_id, groupame, 5);
                element.setStatus(isdeleted);
                element.setGrouptag(grouptag);
                element.setGroupid(groupid);
                cgroupslist.add(element);
            }
        }
        cursor.close();
    }

    /**
     * 加载常用联系人组到内存
     *
     * @param userid
     * @param cgroupslist
     */
    public void loadCGroup(int userid, ArrayList<GroupListInfo> cgroupslist) {
        // Returns the same rows as GroupListInfo. groupid is parsed with Long.valueOf, so a
        // non-numeric id throws NumberFormatException.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");

        Cursor cursor = db.rawQuery("select _id,groupid,groupname,isdeleted ,grouptag from im_cgroup where userid=?",
                new String[]{String.valueOf(userid)});
        while (cursor.moveToNext()) {
            cursor.getString(cursor.getColumnIndex("_id"));
            String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            String groupame = cursor.getString(cursor.getColumnIndex("groupname"));
            cursor.getInt(cursor.getColumnIndex("isdeleted"));
            int grouptag = cursor.getInt(cursor.getColumnIndex("grouptag"));
            if (grouptag == 1) {
                GroupListInfo element = new GroupListInfo();
                element.setId(Long.valueOf(groupid));
                element.setName(groupame);
                cgroupslist.add(element);
            }
        }
        cursor.close();
    }

    /**
     * 加载当前用户所在的固定群到内存
     */
    public void loadFixGroup(int userid, ArrayList<GroupElement> vgroupslist) {

        // Fixed groups with fgrouptype 0 in which the user has a member row. Each group runs its
        // own membership query, and member counts are logged through DBLog either way.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select _id,groupid,groupname from im_fgroup where fgrouptype=0", null);
        while (cursor.moveToNext()) {
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            String groupame = cursor.getString(cursor.getColumnIndex("groupname"));
            Log.i(TAG, "名字:" + groupame);

            Cursor cursorCheck = db.rawQuery("select * from im_fgroup_member where groupid = ? and userid = ?",
                    new String[]{groupid, "" + userid});
            boolean isInGroup = false;
            if (cursorCheck.moveToNext()) {
                isInGroup = true;
            } else {
                isInGroup = false;
            }
            if (!isInGroup) {
                DBLog.writeLoseMesage("OrganizationDAO loadFixGroup current user not in group:"+groupame+", member sum:"+ getFixGroupMemberSum(groupid));
                cursorCheck.close();
                continue;
            }
            cursorCheck.close();
            DBLog.writeLoseMesage("OrganizationDAO loadFixGroup member sum:"+ getFixGroupMemberSum(groupid));
            GroupElement element = new GroupElement(_id, groupame, 2);
            element.setGroupid(groupid);
            vgroupslist.add(element);
        }
        cursor.close();
    }

    /**
     * 加载当前用户所在的所有固定群
     */
    public void loadAllFixGroup(int userid, ArrayList<GroupElement> vgroupslist) {

        // Same membership filter as loadFixGroup but for every fixed group regardless of
        // fgrouptype.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select _id,groupid,groupname from im_fgroup ", null);
        while (cursor.moveToNext()) {
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            String groupame = cursor.getString(cursor.getColumnIndex("groupname"));
            LogHelper.test(TAG, "名字:" + groupame);

            Cursor cursorCheck = db.rawQuery("select * from im_fgroup_member where groupid = ? and userid = ?",
                    new String[]{groupid, "" + userid});
            boolean isInGroup = false;
            if (cursorCheck.moveToNext()) {
                isInGroup = true;
            } else {
                isInGroup = false;
            }
            if (!isInGroup) {
                DBLog.writeLoseMesage("OrganizationDAO loadFixGroup current user not in group:"+groupame+", member sum:"+ getFixGroupMemberSum(groupid));
                cursorCheck.close();
                continue;
            }
            cursorCheck.close();
            DBLog.writeLoseMesage("OrganizationDAO loadFixGroup member sum:"+ getFixGroupMemberSum(groupid));
            GroupElement element = new GroupElement(_id, groupame, 2);
            element.setGroupid(groupid);
            vgroupslist.add(element);
        }
        cursor.close();
    }

    /*
     * 加载当前用户所在的部门群
     */
    public void loadDepartmentGroup(int userid, ArrayList<GroupElement> vgroupslist) {

        // Same membership filter as loadFixGroup, for groups with fgrouptype 1.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");

        Cursor cursor = db.rawQuery("select _id,groupid,groupname from im_fgroup where fgrouptype=1", null);
        while (cursor.moveToNext()) {
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            String groupame = cursor.getString(cursor.getColumnIndex("groupname"));
            LogHelper.test(TAG+"名字:" + groupame);

            Cursor cursorCheck = db.rawQuery("select * from im_fgroup_member where groupid = ? and userid = ?",
                    new String[]{groupid, "" + userid});
            boolean isInGroup = false;
            if (cursorCheck.moveToNext()) {
                isInGroup = true;
            } else {
                isInGroup = false;
            }
            if (!isInGroup) {
                DBLog.writeLoseMesage("OrganizationDAO loadFixGroup current user not in group:"+groupame+", member sum:"+ getFixGroupMemberSum(groupid));
                cursorCheck.close();
                continue;
            }
            cursorCheck.close();
            LogHelper.test("OrganizationDAO loadFixGroup member sum:"+ getFixGroupMemberSum(groupid));
            DBLog.writeLoseMesage("OrganizationDAO loadFixGroup member sum:"+ getFixGroupMemberSum(groupid));
            GroupElement element = new GroupElement(_id, groupame, 2);
            element.setGroupid(groupid);
            vgroupslist.add(element);
        }
        cursor.close();
    }

    /**
     * 加载固定群成员
     *
     * @param groupid
     */
    public ArrayList<DeptElement> loadFixGroupMember(String groupid) {
        // Members whose dimission is 0, labelled with the language rule; hidden users are not
        // filtered out here.
        ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
        SQLiteDatabase db;
        db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select a.user_id,username,sex,sign,hide_type,username_en,usercode from im_user a,im_fgroup_member b where a.user_id=b.userid and b.groupid=? and a.dimission=0";
        Cursor cursor = db.rawQuery(sql, new String[]{groupid});
        int _lang = ECloudApp.getInstance().GetCurrnetLang();
        while (cursor.moveToNext()) {

            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            String remark = cursor.getString(3);
            int hidetype = cursor.getInt(4);
            String ename = cursor.getString(5);
            String usercode = cursor.getString(6);
            DeptElement element = null;
            if (_lang == 0) {
                element = new DeptElement(userid, username, 1, 0, null);
            } else if (ename != null && ename.length() > 0) {
                element = new DeptElement(userid, ename, 1, 0, null);
            } else {
                element = new DeptElement(userid, usercode, 1, 0, null);
            }
            element.setSex(sex);
            element.setElementRemark(remark);
            element.setHideType(hidetype);
            elements.add(element);
        }
        cursor.close();
        return elements;
    }

    /**
     * Number of member rows for the group; 0 when none.
     */
    public int getFixGroupMemberSum(String groupid) {
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select count(userid) from im_fgroup_member where groupid = ?", new String[]{groupid});
        if (cursor.moveToNext()) {
            int sum = cursor.getInt(0);
            cursor.close();
            return sum;
        }
        cursor.close();
        return 0;
    }

    /**
     * 加载常用联系人和群到内存
     *
     * @param userid
     * @param cgroupslist
     * @param vgroupslist
     */
    public void loadCGroup(int userid, ArrayList<GroupElement> cgroupslist, ArrayList<GroupElement> vgroupslist) {
        // Common groups are filtered by grouptag 1 as in loadFreqGroup. Fixed groups are all
        // appended without the membership check that loadFixGroup applies.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select _id,groupid,groupname,isdeleted ,grouptag from im_cgroup where userid=?",
                new String[]{String.valueOf(userid)});
        while (cursor.moveToNext()) {
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            String groupame = cursor.getString(cursor.getColumnIndex("groupname"));
            int isdeleted = cursor.getInt(cursor.getColumnIndex("isdeleted"));
            int grouptag = cursor.getInt(cursor.getColumnIndex("grouptag"));
            if (grouptag == 1) {
                GroupElement element = new GroupElement(_id, groupame, 5);

                element.setStatus(isdeleted);

                element.setGrouptag(grouptag);
                element.setGroupid(groupid);

                cgroupslist.add(element);
            }
        }
        cursor.close();
        cursor = db.rawQuery("select _id,groupid,groupname from im_fgroup ", null);
        while (cursor.moveToNext()) {
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            String groupame = cursor.getString(cursor.getColumnIndex("groupname"));
            Log.i(TAG, "名字:" + groupame);
            GroupElement element = new GroupElement(_id, groupame, 2);
            element.setGroupid(groupid);
            vgroupslist.add(element);
        }
        cursor.close();
    }

    /**
     * 添加联系人到常用联系人组
     *
     * @param ownerid
     * @param userid
     */
    public void add2Favorite(int ownerid, int userid) {
        // Read before inserting, so adding twice keeps one row; FAVORITE_URI is notified only when
        // a row was added.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select * from im_favorite where ownerid=? and user_id=?", new String[]{String.valueOf(ownerid), String.valueOf(userid)});
        int count = cursor.getCount();
        cursor.close();
        if (count == 0) {
            db.execSQL("insert into im_favorite(ownerid,user_id) values(?,?)", new Object[]{ownerid, userid});
            mContext.getContentResolver().notifyChange(Contact.Contacts.FAVORITE_URI, null);
        }
    }

    /**
     * 批量添加联系人到常用联系人组
     *
     * @param ownerid
     * @param userids
     */
    public void add2Favorite(int ownerid, HashSet<Integer> userids) {
        // Check and insert for every id run in one transaction, then CONTENT_URI is notified once
        // after commit, even when nothing new was added.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.beginTransaction();
        Iterator<Integer> it = userids.iterator();
        while (it.hasNext()) {
            int userid = it.next().intValue();
            Cursor cursor = db.rawQuery("select * from im_favorite where ownerid=? and user_id=?",
                    new String[]{String.valueOf(ownerid), String.valueOf(userid)});
            int count = cursor.getCount();
            if (count == 0) {
                db.execSQL("insert into im_favorite(ownerid,user_id) values(?,?)", new Object[]{ownerid, userid});
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // 通知联系人数据已变更
        mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
    }

    /**
     * Ownerid 0 holds the default favorite set, which clearDefaultFavorite empties; duplicates are
     * skipped as in add2Favorite.
     */
    public void add2DefaultFavorite(HashSet<Integer> userids) {
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.beginTransaction();
        Iterator<Integer> it = userids.iterator();
        while (it.hasNext()) {
            int userid = it.next().intValue();
            Cursor cursor = db.rawQuery("select * from im_favorite where ownerid=0 and user_id=?", new String[]{String.valueOf(userid)});
            int count = cursor.getCount();
            if (count == 0) {
                db.execSQL("insert into im_favorite(ownerid,user_id) values(0,?)", new Object[]{userid});
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // 通知联系人数据已变更
        mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
    }

    /**
     * 添加部门到常用部门
     *
     * @param ownerid
     * @param deptid
     */
    public void add2FavoriteDept(int ownerid, int deptid) {
        // Check then insert, so a department is stored once per owner; no notification is sent.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select * from im_favorite_dept where ownerid=? and dept_id=?", new String[]{String.valueOf(ownerid), String.valueOf(deptid)});
        int count = cursor.getCount();
        cursor.close();
        if (count == 0) {
            db.execSQL("insert into im_favorite_dept(ownerid,dept_id) values(?,?)", new Object[]{ownerid, deptid});
        }
    }

    /**
     * 删除常用部门
     *
     * @param ownerid
     * @param deptid
     */
    public void deleteFavoriteDept(int ownerid, int deptid) {
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        // Deleting a favorite that is not stored is a no-op.
        db.execSQL("delete from im_favorite_dept where ownerid=? and dept_id=?", new Object[]{ownerid, deptid});
    }

    /**
     * 删除用户的所有常用群组
     *
     * @param userid
     */
    public void deleteAllCGroup(int userid) {
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        // Removes every common group row of this user, whatever its grouptag.
        db.execSQL("delete from im_cgroup where userid=? ", new Object[]{userid});
    }

    /**
     * 批量添加部门到常用部门
     *
     * @param ownerid 当前登录的用户
     * @param deptids 被添加常用的部门
     */
    public void add2FavoriteDept(int ownerid, HashSet<Integer> deptids) {
        // Batch form of add2FavoriteDept inside one transaction, skipping pairs already stored; no
        // notification is sent.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.beginTransaction();
        Iterator<Integer> it = deptids.iterator();
        while (it.hasNext()) {
            int deptid = it.next().intValue();
            Cursor cursor = db.rawQuery("select * from im_favorite_dept where ownerid=? and dept_id=?",
                    new String[]{String.valueOf(ownerid), String.valueOf(deptid)});
            int count = cursor.getCount();
            cursor.close();
            if (count == 0) {
                db.execSQL("insert into im_favorite_dept(ownerid,dept_id) values(?,?)", new Object[]{ownerid, deptid});
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 从常用联系中人删除当前联系人
     *
     * @param ownerid
     * @param userid
     */
    public void removeFavorite(int ownerid, int userid) {
        // FAVORITE_URI is notified even when no row matched.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.execSQL("delete from im_favorite where ownerid=? and user_id=?", new Object[]{ownerid, userid});
        mContext.getContentResolver().notifyChange(Contact.Contacts.FAVORITE_URI, null);
    }

    public void getFavoriteContact(int ownerid, ArrayList<GroupElement> cgrouplist) {
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        // Sorted by pinyin and read by column name. The id is passed as a string with type 3, and
        // unlike getEmployeesByFavorite, users with dimission 1 are not excluded.
        String sql = "select a.user_id,username,sex,sign,pinyin from im_user a,im_favorite b where a.user_id=b.user_id and b.ownerid=" + ownerid
                + " order by pinyin";
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {

            String userid = cursor.getString(cursor.getColumnIndex("user_id"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            int sex = cursor.getInt(cursor.getColumnIndex("sex"));
            String sign = cursor.getString(cursor.getColumnIndex("sign"));

            GroupElement group = new GroupElement(userid, username, 3);
            group.setSex(sex);
            group.setSign(sign);

            cgrouplist.add(group);

        }
        cursor.close();

    }

    // 获取需要更新信息的常用联系人
    public void getNeedUpdateUser(int ownerid, HashSet<Integer> needUpdateList) {
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        // Favorites of ownerid whose initialize is 2, the mark that updateEmployees sets on
        // changed users; they are added to the caller's set.
        String sql = "select a.user_id,album from im_user a,im_favorite b where a.user_id=b.user_id and b.ownerid=" + ownerid
                + "  and initialize =2";
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {

            int userid = cursor.getInt(cursor.getColumnIndex("user_id"));
            needUpdateList.add(Integer.valueOf(userid));

        }
        cursor.close();

    }

    /**
     * 是否是常用联系人
     *
     * @param ownerid
     * @param userid
     * @return
     */
    public boolean isFavorite(int ownerid, int userid) {
        // Prints both ids to standard output before the lookup.
        System.out.println("ownerid=" + ownerid + "=======userid=" + userid);
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select * from im_favorite  where user_id=? and ownerid=?", new String[]{String.valueOf(userid), String.valueOf(ownerid)});
        int count = cursor.getCount();
        cursor.close();
        if (count == 0) {
            return false;
        }
        return true;
    }

    /**
     * 是否是常用部门
     *
     * @param ownerid
     * @param deptid
     * @return
     */
    public boolean isFavoriteDept(int ownerid, int deptid) {
        // True when the owner has this department stored as a favorite.
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery("select * from im_favorite_dept  where dept_id=? and ownerid=?", new String[]{String.valueOf(deptid), String.valueOf(ownerid)});
        int count = cursor.getCount();
        cursor.close();
        if (count == 0) {
            return false;
        }
        return true;
    }

    /**
     * Update type 3 deletes the rank; any other value writes it with REPLACE under the given
     * company. One parameter array is reused for every row, and there is no transaction.
     */
    public void updateRank(ArrayList<UserRank> ranklist, int company) {
        UserRank rank;
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        String sql = "replace into user_rank(rank_id,rank_name,companyid) values(?,?,?)";
        Object[] parames = new Object[3];
        for (Iterator<UserRank> it = ranklist.iterator(); it.hasNext(); ) {
            rank = it.next();
            int update = rank.getUpdatetype();
            if (update == 3) {
                db.execSQL("delete from user_rank where rank_id=" + rank.getRankid());
            } else {
                parames[0] = rank.getRankid();
                parames[1] = rank.getRankname();
                parames[2] = company;
                db.execSQL(sql, parames);
            }
        }

    }

    /**
     * Ranks of one company in table order.
     */
    public ArrayList<UserRank> getRank(int company) {
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select rank_id,rank_name from user_rank where companyid=?";
        String[] parames = { String.valueOf(company) };

        Cursor cursor = db.rawQuery(sql, parames);

        ArrayList<UserRank> ranklist = new ArrayList<UserRank>();
        while (cursor.moveToNext()) {
            UserRank rank = new UserRank();
            rank.setRankid(cursor.getInt(0));
            rank.setRankname(cursor.getString(1));
            ranklist.add(rank);

        }
        cursor.close();
        return ranklist;
    }

    /**
     * Same delete-or-replace rule as updateRank, applied to work entries.
     */
    public void updateWork(ArrayList<UserWork> worklist, int company) {
        UserWork work;
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        String sql = "replace into user_work(work_id,work_name,companyid) values(?,?,?)";
        Object[] parames = new Object[3];
        for (Iterator<UserWork> it = worklist.iterator(); it.hasNext(); ) {
            work = it.next();
            int update = work.getUpdatetype();
            if (update == 3) {
                db.execSQL("delete from user_work where work_id=" + work.getWorkid());
            } else {
                parames[0] = work.getWorkid();
                parames[1] = work.getWorkname();
                parames[2] = company;
                db.execSQL(sql, parames);
            }
        }

    }

    /**
     * Work entries of one company in table order.
     */
    public ArrayList<UserWork> getWorks(int company) {
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select work_id,work_name from user_work where companyid=?";
        String[] parames = { String.valueOf(company) };

        Cursor cursor = db.rawQuery(sql, parames);

        ArrayList<UserWork> worklist = new ArrayList<UserWork>();
        while (cursor.moveToNext()) {
            UserWork work = new UserWork();
            work.setWorkid(cursor.getInt(0));
            work.setWorkname(cursor.getString(1));
            worklist.add(work);

        }
        cursor.close();
        return worklist;
    }

    /**
     * Same rule as updateRank, with parentid kept so getRegion can list regions by parent.
     */
    public void updateRegion(ArrayList<UserRegion> regionlist, int company) {
        UserRegion region;
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        String sql = "replace into user_region(region_id,region_name,parentid,companyid) values(?,?,?,?)";
        Object[] parames = new Object[4];
        for (Iterator<UserRegion> it = regionlist.iterator(); it.hasNext(); ) {
            region = it.next();
            int update = region.getUpdatetype();
            if (update == 3) {
                db.execSQL("delete from user_region where region_id=" + region.getRegionid());
            } else {
                parames[0] = region.getRegionid();
                parames[1] = region.getRegionname();
                parames[2] = region.getParentid();
                parames[3] = company;
                db.execSQL(sql, parames);
            }
        }

    }

    /**
     * Direct child regions of parentid within the company.
     */
    public ArrayList<UserRegion> getRegion(int company, int parentid) {
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select region_id,region_name from user_region where parentid=? and companyid=?";
        String[] parames = { String.valueOf(parentid), String.valueOf(company) };

        Cursor cursor = db.rawQuery(sql, parames);

        ArrayList<UserRegion> regionlist = new ArrayList<UserRegion>();
        while (cursor.moveToNext()) {
            UserRegion region = new UserRegion();
            region.setRegionid(cursor.getInt(0));
            region.setRegionname(cursor.getString(1));
            regionlist.add(region);
        }
        cursor.close();
        return regionlist;
    }

    /**
     * Name of one region, or an empty string when it is unknown.
     */
    public String getRegionName(int regionid) {
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select region_id,region_name from user_region where region_id=?";
        String[] parames = { String.valueOf(regionid) };

        Cursor cursor = db.rawQuery(sql, parames);

        String regionname = "";
        if (cursor.moveToNext()) {
            regionname = cursor.getString(1);
        }
        cursor.close();
        return regionname;
    }

    /**
     * Users whose rank_id lies above 0 and at most rankid; for example rankid 3 gives ranks 1, 2
     * and 3. The set collapses users with several department links.
     */
    public HashSet<Integer> getUserByRank(int rankid) {
        HashSet<Integer> userlist = new HashSet<Integer>();
        String sql = "select user_id from im_dept_user where rank_id <= ? and rank_id > 0";
        SQLiteDatabase mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(rankid)});

        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            userlist.add(userid);
        }
        cursor.close();
        return userlist;
    }

    /**
     * 更新部门是否显示，并同步部门下未隐藏用户的隐藏类型
     *
     * @param deptid
     * @param is_show
     */
    public void updateDeptIsShow(int deptid, int is_show) {

        // Sets is_show on this department only; descendant departments keep their own value, while
        // the hide type below is applied to users of the whole subtree.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        ContentValues values = new ContentValues();
        values.put("is_show", is_show);
        db.update("im_dept", values, "deptid=?", new String[]{String.valueOf(deptid)});

        HashSet<Integer> userids = new HashSet<Integer>();
        getDeptUserId(deptid, userids);

        Iterator<Integer> it = userids.iterator();
        while (it.hasNext()) {
            int userid = it.next();
            // Users already at hide_type 1 are skipped and keep it. Every other user in the
            // subtree gets is_show as hide_type; for example is_show 2 writes 2.
            if (isUserHidden(userid)) {
                continue;
            }
            updateDeptUserHideType(userid, is_show);

        }
    }

    /**
     * Writes hide_type for one user and does not touch department rows.
     */
    public void updateDeptUserHideType(int userid, int hideType) {

        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        ContentValues values = new ContentValues();
        values.put("hide_type", hideType);
        db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userid)});
    }

    /**
     * REPLACE writes the id, its hide type and the id type.
     */
    public void saveSpecialHideType(int id, int hidetype, int idtype) {
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.execSQL("replace into im_special_list_hidetype(special_id,hide_type,id_type) values(?,?,?)", new Object[]{id, hidetype, idtype});
    }

    public void saveSpecialWhite(int id, int whiteId) {
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.execSQL("replace into im_special_white_list(special_id,white_id) values(?,?)", new Object[]{id, whiteId});
    }

    /**
     * Reads position 2 of select *, which relies on the table's column order; 0 when the id has no
     * row.
     */
    public int getSpecialHideType(int id) {
        int hideType = 0;
        String sql = "select * from im_special_list_hidetype where special_id=?";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            hideType = cursor.getInt(2);
        }
        cursor.close();
        return hideType;
    }

    /**
     * True when the pair is stored in the white list.
     */
    public boolean isInWhiteList(int id, int whiteId) {
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        String sql = "select * from im_special_white_list where special_id=? and white_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(whiteId)});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Prints the number of deleted rows to standard output.
     */
    public void deleteSpecialHideType(int id) {
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        int count = db.delete("im_special_list_hidetype", "special_id = ? ", new String[]{String.valueOf(id)});
        System.out.println("delete special : " + count);

    }

    /**
     * Removes one white-list pair and prints how many rows went.
     */
    public void deleteSpecialWhite(int id, int whiteId) {
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        int count = db.delete("im_special_white_list", "special_id=? and white_id=?", new String[]{String.valueOf(id), String.valueOf(whiteId)});
        System.out.println("delete white : " + count);
    }

    /**
     * True when the user's row has hide_type 1; an unknown user gives false.
     */
    public boolean isUserHidden(int userid) {
        String sql = "select * from im_user where user_id=? and hide_type=1";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Clears the caller's map, then fills it with every user whose hide_type is not 0, mapped to
     * that value.
     */
    public void getSpecialUserList(HashMap<Integer, Integer> specialuserlist) {
        specialuserlist.clear();
        String sql = "select user_id,hide_type from im_user where hide_type !=0";
        Cursor cursor = helper.getReadableDatabase("csair_ecloud_bgy_2018").rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(cursor.getColumnIndex("user_id"));
            int hidetype = cursor.getInt(cursor.getColumnIndex("hide_type"));
            specialuserlist.put(userid, hidetype);
        }
        cursor.close();
    }

    /**
     * Rows with id_type 0, reading position 1 as the id and position 2 as the hide type, which
     * relies on the table's column order.
     */
    public Map<Integer, Integer> getHideTypes() {
        Map<Integer, Integer> types = new HashMap<Integer, Integer>();
        String sql = "select * from im_special_list_hidetype where id_type=0";
        Cursor cursor = helper.getReadableDatabase("csair_ecloud_bgy_2018").rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(1);
            int hidetype = cursor.getInt(2);
            types.put(Integer.valueOf(userid), Integer.valueOf(hidetype));
        }
        cursor.close();
        return types;
    }

    /**
     * Collects ancestors nearest first by recursion. Example: 9 under 4 under 1 under 0 gives [4,
     * 1]. Recursion goes on with id 0, which normally has no row and ends the chain; an unknown
     * deptid gives an empty list.
     */
    public List<Integer> getParentDeptIds(int deptid) {

        List<Integer> list = new ArrayList<Integer>();
        String sql = "select parentid from im_dept where deptid=?";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(deptid)});
        if (cursor.moveToFirst()) {
            int pid = cursor.getInt(0);
            if (pid != 0) {
                list.add(pid);
            }
            List<Integer> ancestorList = getParentDeptIds(pid);
            list.addAll(ancestorList);

        }
        cursor.close();
        return list;

    }

    /**
     * Returns the department's is_show value, or 0 when it is unknown.
     */
    public int getDeptHideType(int deptid) {

        int type = 0;
        String sql = "select is_show from im_dept where deptid=?";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(deptid)});
        if (cursor.moveToFirst()) {
            type = cursor.getInt(0);
        }
        cursor.close();

        return type;
    }

    /**
     * 清空通讯录数据
     *
     * @param enterpriseid
     */
    public void emptyContacts(int enterpriseid) {
        // Deletes every department and every department link regardless of enterpriseid; im_user
        // and favorite rows are kept.
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.execSQL("delete from im_dept");
        db.execSQL("delete from im_dept_user");
    }

    /**
     * 清空常用联系人表联系人
     */
    public void clearFavorite(int userid) {
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        // Removes all favorite contacts of one owner.
        db.execSQL("delete from im_favorite where ownerid=?", new Object[]{userid});
    }

    /**
     * 清空默认常用联系人
     */
    public void clearDefaultFavorite() {
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        // Removes the default set stored under ownerid 0.
        db.execSQL("delete from im_favorite where ownerid=0");
    }

    /**
     * 清空常用部门表
     */
    public void clearFavoriteDept(int userid) {
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        // Removes all favorite departments of one owner.
        db.execSQL("delete from im_favorite_dept where ownerid=?", new Object[]{userid});
    }

    public void clearPwd(int userid) {
        // Blanks the stored password and keeps the rest of the login row.
        ContentValues values = new ContentValues();
        values.put("password", "");
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        db.update("ecloud_login", values, "userid=?", new String[]{String.valueOf(userid)});
    }

    public int getRankId(int uId) {
        // Rank of the first department link, or -1 when the user has none.
        int rankId = -1;
        SQLiteDatabase mDb = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor mCursor = mDb.rawQuery("select rank_id from im_dept_user where user_id= ? ", new String[]{String.valueOf(uId) + ""});
        if (mCursor.moveToFirst()) {
            rankId = mCursor.getInt(0);
        }
        mCursor.close();
        return rankId;
    }

    public void saveGroupMember(String groupId, GroupResponse response, int groupType) {
        // An empty or null groupId is logged and nothing is written.
        if (TextUtils.isEmpty(groupId)) {
            LogHelper.test("OrganizationDAOsaveFixedGroup groupId is null: " + groupId);
            DBLog.writeLoseMesage("saveFixedGroup groupId is null: " + groupId);
            return;
        }
        LogHelper.test("OrganizationDAOfixed group size:" + response.getMembers().size());
        boolean isFixGroup = false;
        // groupType 2 takes the fixed-group path; every other value updates the common group name
        // and the chat member table instead.
        int FIXED_GROUP = 2;
        if (groupType == FIXED_GROUP) {
            isFixGroup = true;
        }

        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        if (isFixGroup) {
            ContentValues values = new ContentValues();
            values.put("groupname", response.getGroupName());
            values.put("groupusernumber", response.getMembers().size());
            // Name and member count are updated outside the transaction, so they stay even if the
            // member rebuild below fails.
            db.update("im_fgroup", values, "groupid=?", new String[]{groupId});

            // Old member rows are deleted and all members inserted again. On an exception
            // setTransactionSuccessful is skipped, so endTransaction rolls back both the delete
            // and the inserts and the earlier members remain.
            try {
                db.beginTransaction();
                db.delete("im_fgroup_member", "groupid=?", new String[]{groupId});
                for (GroupResponse.Member member : response.getMembers()) {
                    values.clear();
                    int userId = member.getUserID();
                    values.put("groupid", groupId);
                    values.put("userid", userId);
                    // The admin value from the response is stored as usertype.
                    values.put("usertype", member.getIsAdmin());
                    db.insert("im_fgroup_member", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("groupname", response.getGroupName());
            // Renames every common group row with this groupid, for all users.
            db.update("im_cgroup", values, "groupid=?", new String[]{groupId});

            try {
                db.beginTransaction();
                db.delete("im_chat_member", "chatid=?", new String[]{groupId});
                for (GroupResponse.Member member : response.getMembers()) {
                    values.clear();
                    int userId = member.getUserID();
                    // Each admin is written as creatorid on the current user's chat row; with
                    // several admins the last one in the list remains.
                    if (member.isAdmin()) {
                        ContentValues valuesGroup = new ContentValues();
                        valuesGroup.put("creatorid", userId);
                        db.update("im_chat", valuesGroup, "chatid = ? and userid=?",
                                new String[]{groupId, String.valueOf(ECloudApp.getInstance()
                                        .getLoginInfo().getUserid())});
                    }
                    values.put("chatid", groupId);
                    values.put("userid", userId);
                    values.put("username", member.getUserName());
                    db.insert("im_chat_member", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void saveUserInfo(UserInfo info){
        // Inserts a minimal im_user row only when the local lookup fails the ValidUtils check; an
        // existing row is never changed here. enterpriseid is fixed at 5.
        if(!ValidUtils.isValid(info)){
            return;
        }
        UserInfo local = getUserInfo(info.getUserId());
        if(!ValidUtils.isValid(local)){
            SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
            ContentValues values = new ContentValues();
            values.put("user_id", info.getUserId());
            values.put("sex", info.getSex());
            values.put("usercode", info.getUserCode());
            values.put("username", info.getUserName());
            values.put("enterpriseid", 5);
            db.insert("im_user", null, values);
        }
    }

    /**
     * The JVM initializes this holder once, on first use, so concurrent first calls to getInstance
     * share one instance.
     */
    private static class OrganizationDAOHolder {
        private static final OrganizationDAO INSTANCE = new OrganizationDAO();
    }

}
