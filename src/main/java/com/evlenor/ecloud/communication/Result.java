/*
 * Defines the integer result codes of the communication layer and a static map from each listed
 * code to its Chinese display text. The map is filled once in the static initializer when the
 * class loads, so ResultMessage.get(code) needs no setup call. Codes fall into a general block
 * from 0 to 17, an SSO block from 20 to 41, a request-check block from 60 to 66, and 101 on its
 * own.
 */
package com.evlenor.ecloud.communication;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量及返回结果类
 * 
 */
public final class Result {
	
	/**
	 * Zero is the code the map labels as success, and every other mapped code carries an error
	 * text, so a success check compares against this value alone.
	 */
	public static final int RESULT_SUCCESS = 0;
	
	public static final int RESULT_NOLOGIN = 1;
	
	public static final int RESULT_RELOGIN = 2;
	
	public static final int RESULT_INVALIDPASSWD = 3;
	
	public static final int RESULT_INVALIDUSER = 4;
	
	public static final int RESULT_REQTIMEOUT = 5;
	
	/**
	 * This code and the next are never put into ResultMessage, so looking up 6 or 7 returns null.
	 */
	public static final int RESULT_NOGROUP = 6;
	
	public static final int RESULT_MSGLEN_OVERLOAD = 7;
	
	public static final int RESULT_UNKNOWN = 8;
	
	public static final int RESULT_NOVGROUP = 9;
	
	public static final int RESULT_NETWORK = 9;
	
	public static final int RESULT_GROUPEXIST = 10;
	
	public static final int RESULT_GROUPCREATE = 11;
	
	public static final int RESULT_FORBIDDEN = 12;
	
	public static final int RESULT_INCALIDREQ = 13;
	
	public static final int RESULT_SYSTEM_OVERLOAD = 14;
	
	public static final int RESULT_SYSTEM_MAX_CONNECT = 15;
	
	public static final int RESULT_USER_IN_BLACKLIST = 16;
	
	/**
	 * The general block ends here, and 18 and 19 are not defined, so code that walks codes by
	 * range meets gaps; for example, get(18) returns null.
	 */
	public static final int RESULT_CLIENT_VERSION_TOO_LITTLE = 17;
	
	/**
	 * SSO codes run from 20 to 41 and then skip to 60; values 42 to 59 have no constant and no
	 * text.
	 */
	public static final int RESULT_CONNECT_SSO_FAIL = 20; // AUTH 连接sso失败
	public static final int RESULT_SSO_AD_NOFOUND = 21; // 用户在AD域中没找到
	public static final int RESULT_SSO_DB_NOFOUND = 22; // 登录时在数据库中不存在
	public static final int RESULT_SSO_SET_ADPASSWD_FAIL = 23; // Ad密码修改失败
	public static final int RESULT_SSO_SET_DBPASSWD_FAIL = 24; // Db密码修改失败
	public static final int RESULT_SSO_SET_RTXPASSWD_FAIL = 25; // Rtx密码修改失败
	public static final int RESULT_SSO_SET_NCPASSWD_FAIL = 26; // nc密码修改失败
	public static final int RESULT_SSO_VISIT_AD_FAIL = 27; // AD服务器拒绝访问
	public static final int RESULT_SSO_ORI_PASSWD_ERR = 28; // 原密码错误
	public static final int RESULT_SSO_IDENTITY_FAIL = 29; // 身份验证失败
	public static final int RESULT_SSO_CALL_FAIL = 30; // 当前调用无效
	public static final int RESULT_SSO_NOMEMORY = 31; // 没有足够的内存继续执行程序
	public static final int RESULT_SSO_CONNECT_AD_FAIL = 32; // 无法连接AD服务器
	public static final int RESULT_SSO_UPDATE_AD_FAIL = 33; // 在更新AD存储区的过程中发生错误
	public static final int RESULT_SSO_OTHER_ERR = 34; // 其它错误
	public static final int RESULT_SSO_USER_OR_PASSWD_ERR = 35; // 用户名或密码错误
	public static final int RESULT_SSO_USER_FORBID_ERR = 36; // 用户被禁用
	public static final int RESULT_SSO_USER_EXPIRE_ERR = 37; // 账户已经过期
	public static final int RESULT_SSO_USER_ORIGINALPASSWD_ERR = 38; // 密码仍然为初始密码(123321)必须修改密码之后才能访问
	public static final int RESULT_SSO_PASSWD_EXPIRE_NEXT_SET = 39; // 密码已经过期，需要修改密码后才能登录(用户下次登录必须更改密码)
	public static final int RESULT_SSO_PASSWD_EXPIRE_ERR = 40; // 密码已经过期，需要修改密码后才能登录
	public static final int RESULT_SSO_NO_VISIT_POWER = 41; // 您没有访问该系统的权限
	/**
	 * Codes 60 to 66 describe rejected requests (caller IP, empty fields, HTTP method, content
	 * type, disabled function) rather than account state.
	 */
	public static final int RESULT_SSO_IP_ILLEGAL_ERR = 60; // 请求IP不在TrustAccessorIPs范围内
	public static final int RESULT_SSO_USER_OR_PASSWD_EMPTY = 61; // 用户名或密码为空
	public static final int RESULT_SSO_SYSCODE_EMPTY = 62; // 系统代码为空
	public static final int RESULT_SSO_HTTP_GET_FORBID = 63; // 不能使用Get获取数据
	public static final int RESULT_SSO_HTTP_POST_FORBID = 64; // 不能使用POST获取数据
	public static final int RESULT_SSO_HTTP_CONTENTTYPE_ERR = 65; // Content-Type 格式错误
	public static final int RESULT_SSO_FUNCTION_FORBID = 66; // 该功能未启用，无法通过该接口验证用户，请联系管理员
	/**
	 * 101 stands apart from the blocks and has no entry in ResultMessage.
	 */
	public static final int RESULT_ADD_GROUP_MEMBER = 101;
	
	/**
	 * 返回结果和结果中文字符对应关系
	 */
	public static final Map<Integer, String> ResultMessage = new HashMap<Integer, String>();
	static{
        // Keys are the int constants autoboxed to Integer, so a lookup must pass an int or an
        // Integer. A Long of the same value is not equal to an Integer and would find nothing. The
        // map is a plain HashMap, so its iteration order is not the order of these puts.
        ResultMessage.put( RESULT_SUCCESS, "成功");
        ResultMessage.put( RESULT_NOLOGIN, "未登录");
        ResultMessage.put( RESULT_RELOGIN, "重复登录");
        ResultMessage.put( RESULT_INVALIDPASSWD , "无效密码");
        ResultMessage.put( RESULT_INVALIDUSER , "无效用户");
        ResultMessage.put( RESULT_REQTIMEOUT , "请求超时");
        ResultMessage.put( RESULT_UNKNOWN , "未知错误");
        ResultMessage.put( RESULT_NETWORK, "网络异常");
        ResultMessage.put( RESULT_FORBIDDEN, "账号已被禁用");
        ResultMessage.put( RESULT_GROUPEXIST , "群组已存在");
        ResultMessage.put( RESULT_GROUPCREATE , "群组创建失败");
        ResultMessage.put( RESULT_FORBIDDEN, "禁用用户");
        ResultMessage.put( RESULT_INCALIDREQ, "无效请求");
        ResultMessage.put( RESULT_SYSTEM_OVERLOAD, "超过整体过载保护（200条/秒）");
        ResultMessage.put( RESULT_SYSTEM_MAX_CONNECT, "系统达到最大连接数");
        ResultMessage.put( RESULT_USER_IN_BLACKLIST, "用户在黑名单中（停止尝试登录）");
        ResultMessage.put( RESULT_CLIENT_VERSION_TOO_LITTLE,
                "客户端版本过低(强制升级且是移动端才提示)");

        // SSO验证返回值
        ResultMessage.put(RESULT_CONNECT_SSO_FAIL, "SSO 连接问题");
        // Together with the put just above, every SSO constant from 20 to 41 and from 60 to 66
        // gets one entry, in declaration order.
        ResultMessage.put(RESULT_SSO_AD_NOFOUND, "登录时在AD中不存在");
        ResultMessage.put(RESULT_SSO_DB_NOFOUND, "登录时在数据库中不存在（可能原因是没有从AD中将用户同步过来）");
        ResultMessage.put(RESULT_SSO_SET_ADPASSWD_FAIL, "Ad密码修改失败");
        ResultMessage.put(RESULT_SSO_SET_DBPASSWD_FAIL, "db密码修改失败");
        ResultMessage.put(RESULT_SSO_SET_RTXPASSWD_FAIL, "rtx密码修改失败");
        ResultMessage.put(RESULT_SSO_SET_NCPASSWD_FAIL, "nc密码修改失败");
        ResultMessage.put(RESULT_SSO_VISIT_AD_FAIL, "AD服务器拒绝访问");
        ResultMessage.put(RESULT_SSO_ORI_PASSWD_ERR, "原密码错误");
        ResultMessage.put(RESULT_SSO_IDENTITY_FAIL, "身份验证失败");
        ResultMessage.put(RESULT_SSO_CALL_FAIL, "当前调用无效");
        ResultMessage.put(RESULT_SSO_NOMEMORY, "没有足够的内存继续执行程序");
        ResultMessage.put(RESULT_SSO_CONNECT_AD_FAIL, "无法连接AD服务器");
        ResultMessage.put(RESULT_SSO_UPDATE_AD_FAIL, "在更新AD存储区的过程中发生错误");
        ResultMessage.put(RESULT_SSO_OTHER_ERR, "其它错误");
        ResultMessage.put(RESULT_SSO_USER_OR_PASSWD_ERR, "用户名或密码错误");
        ResultMessage.put(RESULT_SSO_USER_FORBID_ERR, "用户被禁用");
        ResultMessage.put(RESULT_SSO_USER_EXPIRE_ERR, "账户已经过期");
        ResultMessage.put(RESULT_SSO_USER_ORIGINALPASSWD_ERR,
                "密码仍然为初始密码(123321)必须修改密码之后才能访问");
        ResultMessage.put(RESULT_SSO_PASSWD_EXPIRE_NEXT_SET,
                "密码已经过期，需要修改密码后才能登录(用户下次登录必须更改密码)");
        ResultMessage.put(RESULT_SSO_PASSWD_EXPIRE_ERR, "密码已经过期，需要修改密码后才能登录");
        ResultMessage.put(RESULT_SSO_NO_VISIT_POWER, "您没有访问该系统的权限");
        ResultMessage.put(RESULT_SSO_IP_ILLEGAL_ERR, "请求IP不在TrustAccessorIPs范围内");
        ResultMessage.put(RESULT_SSO_USER_OR_PASSWD_EMPTY, "用户名或密码为空");
        ResultMessage.put(RESULT_SSO_SYSCODE_EMPTY, "系统代码为空");
        ResultMessage.put(RESULT_SSO_HTTP_GET_FORBID, "不能使用Get获取数据");
        ResultMessage.put(RESULT_SSO_HTTP_POST_FORBID, "不能使用POST获取数据");
        ResultMessage.put(RESULT_SSO_HTTP_CONTENTTYPE_ERR, "Content-Type 格式错误");
        // This is the last entry. Any code not put above, such as 6, 7, 101 or an unknown server
        // value, gives null from get, so code that turns every result into text needs its own
        // fallback.
        ResultMessage.put(RESULT_SSO_FUNCTION_FORBID,
                "该功能未启用，无法通过该接口验证用户，请联系管理员");
	}
}
