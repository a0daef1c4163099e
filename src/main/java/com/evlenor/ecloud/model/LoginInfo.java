/*
 * Keeps the signed-in user's state: profile fields, permissions, the saved login name and
 * password, server address, token, and int update times that start at 0. Permissions come in two
 * forms. containsPurview reads the binary digits that setPurviews stores from a mask.
 * getPurviewParam reads the map that setPurviewParams merges into. The login name getter and
 * setter pass the value to DBLog on every call.
 */
package com.evlenor.ecloud.model;

import com.evlenor.ecloud.utils.DBLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoginInfo {
	private String   username;           //用户名
	private String   username_en;        //用户英文名
	private int      userid;             //用户id
	private String   sign;               //签名
	private int      sex;                //性别
	private String   usercode;            //用户账号
	private int      companyid;			//公司ID
	/**
	 * Binary digits of the last mask given to setPurviews, most significant first with no leading
	 * zeros; null until then.
	 */
	private char[]   purviews;           //权限列表
	/**
	 * Only grows or has entries overwritten: setPurviewParams merges into it, and nothing here
	 * removes keys.
	 */
	private Map<Integer, Integer> purviewParams = new HashMap<Integer, Integer>(); //权限列表--二级权限使用，有附加属性
	private int saveFlag = 0; // 保存登录信息标记
	private String loginName=""; //登录名的值
	private String loginPassword=""; //登录密码的值
	private String deptPath = ""; // 用户登录后的所属部门路径
    private int loginTime=0;// 上次登录成功时间
    private int albumtime_self=0;// 照片更新时间
    private int infotime_self=0;// 个人信息更新时间
    private int Is_info_submit=0;// 是否被修改过需要审核
    private int Info_submit_time=0;// 被修改后提交时间
    private int vgrouptime =0;// 工作群最大更新时间
    private int blacktime =0;// 屏蔽列表最大更新时间
    private int defaultfreqcontacttime =0;// 默认常用联系人最大更新时间
    private int freqdepttime =0;// 常用部门--常用联系人对应关系最大更新时间
    private int freqcontacttime =0;// 常用联系人最大更新时间
    private int grouptime =0;// 讨论组最大更新时间
    /**
     * Unlike the int fields around it, starts at 2 rather than 0.
     */
    private int cModifyPersonalAuditPeriod = 2;// 个人管理流程周期
    private int autoFlag; // 自动登录标志
    private String serverIP;          //服务器ip
    private int serverPort;          //服务器port
    private String token = "";
    private int specialTimeStamp =0; //特殊用户组获取时间戳
    public String getDeptPath() {
		return deptPath;
	}
	public void setDeptPath(String deptPath) {
		this.deptPath = deptPath;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername_en() {
		return username_en;
	}
	public void setUsername_en(String username_en) {
		this.username_en = username_en;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	public int getCompanyid() {
		return companyid;
	}
	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}
	
	/**
	 * 获取用户是否存在于权限的数组
	 * @param purviewId 权限id（从低位起第几位，从1开始）
	 */
	public boolean containsPurview(int purviewId){
		// With no mask set yet, no permission is held.
		if(purviews == null){
			return false;
		}
		// The digit string has no leading zeros, so any bit above the mask's highest set bit is 0
		// and is reported false here. For example, mask 5 gives "101", and purviewId 4 exceeds
		// length 3, so it returns false.
		if(purviewId > purviews.length){
			return false;
		}
		
		// Counts from the right: purviewId 1 reads the last digit, at index length minus
		// purviewId. With "101", purviewId 1 reads index 2 ('1', true), 2 reads index 1 ('0',
		// false) and 3 reads index 0 ('1', true). purviewId must be at least 1; 0 or below indexes
		// past the end and throws ArrayIndexOutOfBoundsException.
		return (purviews[purviews.length - (purviewId-1) - 1]) == '1' ? true : false;
	}
	
	/**
	 * 获取权限的值
	 * @param purviewId 权限id
	 * @return 权限的附加值，不存在时返回0
	 */
	public int getPurviewParam(int purviewId){
		// A stored 0, a stored null and a missing key all give 0, so callers cannot tell them
		// apart.
		Integer result = purviewParams.get(purviewId);
		if(result != null){
			return result;
		}
		
		return 0; 
	}
	
	/**
	 * 设置权限的参数
	 * @param params 参数
	 */
	public void setPurviewParams(Map<Integer, Integer> params){
		// Merges rather than replaces: keys in params overwrite existing entries, and older keys
		// stay. params must not be null, since keySet is called on it directly.
		Set<Integer> keys = params.keySet();
		for(Integer key : keys){
			purviewParams.put(key, params.get(key));
		}
	}
	
	/**
	 * 设置权限列表
	 * @param mask 权限位掩码，转换为二进制字符保存
	 */
	public void setPurviews(int mask){
		// Integer.toBinaryString treats a negative mask as unsigned and gives all 32 digits. Mask
		// 0 gives "0", so every containsPurview check returns false.
		this.purviews = Integer.toBinaryString(mask).toCharArray();
	}
	public String getLoginName() {
		// Each read of the login name also logs it through DBLog.writeLoseMesage.
		DBLog.writeLoseMesage("获取登录名,setLoginName,getLoginName="+loginName);
		return loginName;
	}
	public void setLoginName(String loginName) {
		// Logs the new value before storing it.
		DBLog.writeLoseMesage("设置登录名,setLoginName,loginName="+loginName);
		this.loginName = loginName;
	}
	public String getLoginPassword() {
		return loginPassword;
	}
	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}
	public int getSaveFlag() {
		return saveFlag;
	}
	public void setSaveFlag(int saveFlag) {
		this.saveFlag = saveFlag;
	}
	public int getSpecialTimeStamp() {
		return specialTimeStamp;
	}
	public void setSpecialTimeStamp(int specialTimeStamp) {
		this.specialTimeStamp = specialTimeStamp;
	}
    
	

	/**
	 * Reads loginTime; this getter is spelled geloginTime and pairs with setloginTime.
	 */
	public int geloginTime() {
		return loginTime;
	}
	public void setloginTime(int loginTime) {
		this.loginTime = loginTime;
	}
	public int getautoFlag() {
		return autoFlag;
	}
	public void setautoFlag(int autoFlag) {
		this.autoFlag = autoFlag;
	}
	public String getserverIP() {
		return serverIP;
	}
	public void setserverIP(String serverIP) {
		this.serverIP = serverIP;
	}
	public int getserverPort() {
		return serverPort;
	}
	public void setserverPort(int serverPort) {
		this.serverPort = serverPort;
	}
	public int getalbumtime_self() {
		return albumtime_self;
	}
	public void setalbumtime_self(int albumtime_self) {
		this.albumtime_self = albumtime_self;
	}
	public int getinfotime_self() {
		return infotime_self;
	}
	public void setinfotime_self(int infotime_self) {
		this.infotime_self = infotime_self;
	}
	public int getIs_info_submit() {
		return Is_info_submit;
	}
	public void setIs_info_submit(int is_info_submit) {
		// The field name differs from the parameter only in case, so no this qualifier is needed.
		Is_info_submit = is_info_submit;
	}

	public int getInfo_submit_time() {
		return Info_submit_time;
	}
	public void setInfo_submit_time(int info_submit_time) {
		Info_submit_time = info_submit_time;
	}
	public int getvgrouptime() {
		return vgrouptime;
	}
	public void setvgrouptime(int vgrouptime) {
		this.vgrouptime = vgrouptime;
	}
	public int getblacktime() {
		return blacktime;
	}
	public void setblacktime(int blacktime) {
		this.blacktime = blacktime;
	}
	public int getdefaultfreqcontacttime() {
		return defaultfreqcontacttime;
	}
	public void setdefaultfreqcontacttime(int defaultfreqcontacttime) {
		this.defaultfreqcontacttime = defaultfreqcontacttime;
	}
	public int getfreqdepttime() {
		return freqdepttime;
	}
	public void setfreqdepttime(int freqdepttime) {
		this.freqdepttime = freqdepttime;
	}
	public int getfreqcontacttime() {
		return freqcontacttime;
	}
	public void setfreqcontacttime(int freqcontacttime) {
		this.freqcontacttime = freqcontacttime;
	}
	public int getgrouptime() {
		return grouptime;
	}
	public void setgrouptime(int grouptime) {
		this.grouptime = grouptime;
	}
	public int getcModifyPersonalAuditPeriod() {
		return cModifyPersonalAuditPeriod;
	}
	public void setcModifyPersonalAuditPeriod(int cModifyPersonalAuditPeriod) {
		this.cModifyPersonalAuditPeriod = cModifyPersonalAuditPeriod;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
}
