/*
 * Builds the xservice Request objects for each server action. create wraps a body in a POST to a
 * host and carries the action only in the xservice-action header. platform() sends to
 * Net.platform_host and adds xservice-auth once a token is held. The public-account token and
 * secret are static state shared by every call. queryPlatMenu copies whatever setPlatformToken and
 * setPlatformSecret last stored, so before they are set it sends empty strings and no auth header.
 * Methods with a json parameter send that string unchanged; the others build a small Gson object.
 */
package com.evlenor.ecloud.http.request;

import com.evlenor.ecloud.http.net.Request;
import com.google.gson.JsonObject;

/**
 * xservice 请求的构造：漫游服务的 action 发往 Net.host，公众号的 action 发往 Net.platform_host；
 * action 放在请求头 xservice-action 中，请求体为 JSON（Net 再以 xservice-dat 头带上其 Base64）
 */
public class RequestFactory {

    /**
     * 公众号鉴权得到的凭据
     */
    public static String platform_token = "";
    /**
     * Starts empty; within this class it is read only by queryPlatMenu, which puts it in the body
     * and never in a header.
     */
    public static String platform_secret = "";

    /**
     * Replaces the shared token for every later platform request; null or empty makes platform()
     * skip the xservice-auth header.
     */
    public static void setPlatformToken(String token) {
        platform_token = token;
    }

    public static void setPlatformSecret(String secret) {
        platform_secret = secret;
    }

    /**
     * Every request in this class passes through here: always POST, with the body passed through
     * unchanged. Since the action rides only in the header, the host alone decides which service
     * receives it.
     */
    private static Request create(String host, String action, String body) {
        Request request = new Request(host, Request.POST, body);
        request.addHeader("xservice-action", action);
        return request;
    }

    /**
     * The null and length checks mean the initial empty token sends no xservice-auth header at
     * all, rather than an empty one.
     */
    private static Request platform(String action, JsonObject body) {
        Request request = create(Net.platform_host, action, body.toString());
        if (platform_token != null && platform_token.length() > 0) {
            request.addHeader("xservice-auth", platform_token);
        }
        return request;
    }

    /**
     * 公众号鉴权，返回 dat:{token,secret}
     */
    public static Request authPlatformRequest(String usercode) {
        JsonObject body = new JsonObject();
        body.addProperty("usercode", usercode);
        // Goes through create, not platform, so no xservice-auth header is sent even if a token is
        // already held; usercode alone is sent in the body.
        return create(Net.platform_host, RequestConstant.Action.PLATFORM_USER_AUTH, body.toString());
    }

    /**
     * 公众号菜单，返回 dat:{fathermenu:[...]}
     */
    public static Request queryPlatMenu(int accountid) {
        JsonObject body = new JsonObject();
        body.addProperty("accountid", accountid);
        // The token is sent here in the body and again as the xservice-auth header added by
        // platform(); the secret is sent only in the body.
        body.addProperty("token", platform_token);
        body.addProperty("secret", platform_secret);
        return platform(RequestConstant.Action.QUERY_PLAT_MENU, body);
    }

    /**
     * 同步会话列表，body 为 SynsConversationBean 的 JSON
     */
    public static Request syncConversationReq(String json) {
        // The JSON string is sent verbatim; nothing here checks that it parses.
        return create(Net.host, RequestConstant.Action.SYNC_CONVERSATION, json);
    }

    /**
     * 上报会话设置（置顶、免打扰、删除），body 为 ReportConversationReqBean 的 JSON
     */
    public static Request reportConversationReq(String json) {
        return create(Net.host, RequestConstant.Action.SET_TO_TOP, json);
    }

    /**
     * 敏感词列表，body 为 SensitiveWordReqBean 的 JSON，返回 dat:{list:[SensitiveWordResultBean]}
     */
    public static Request sensitiveWordsReq(String json) {
        return create(Net.host, RequestConstant.Action.SENSITIVE_WORDS, json);
    }

    /**
     * 群详情（群名、是否需审批、人数）
     */
    public static Request queryGroupInfoRequest(String groupid) {
        JsonObject body = new JsonObject();
        body.addProperty("groupid", groupid);
        return create(Net.host, RequestConstant.Action.QUERY_GROUP_INFO, body.toString());
    }

    /**
     * 打开（0）或关闭（1）入群审批
     */
    public static Request updateGroupCheck(int userid, String groupid, int check) {
        JsonObject body = new JsonObject();
        body.addProperty("userid", userid);
        body.addProperty("groupid", groupid);
        body.addProperty("check", check);
        // check is passed straight through; values other than 0 and 1 are not rejected here.
        return create(Net.host, RequestConstant.Action.UPDATE_GROUP_CHECK, body.toString());
    }

    /**
     * Like the conversation requests above, these three send caller-built JSON to Net.host
     * unchanged.
     */
    public static Request groupCheckReq(String json) {
        return create(Net.host, RequestConstant.Action.GROUP_CHECK_REQ, json);
    }

    public static Request groupDeleteMemberReq(String json) {
        return create(Net.host, RequestConstant.Action.GROUP_DELETE_MEMBER, json);
    }

    public static Request groupAuditConfirmationReq(String json) {
        return create(Net.host, RequestConstant.Action.GROUP_AUDIT_CONFIRMATION, json);
    }

    /**
     * 入群审批的状态
     */
    public static Request groupAuditStatusRequest(int userid, String groupid) {
        JsonObject body = new JsonObject();
        body.addProperty("userid", userid);
        body.addProperty("groupid", groupid);
        return create(Net.host, RequestConstant.Action.QUERY_GROUP_AUDIT_INFO, body.toString());
    }

    /**
     * 解散群聊
     */
    public static Request queryDissolveGroupRequest(String userid, String usercode, String groupid) {
        JsonObject body = new JsonObject();
        // userid is a String here but an int in updateGroupCheck and groupAuditStatusRequest. Gson
        // therefore writes it as a JSON string in this body and as a number in those.
        body.addProperty("userid", userid);
        body.addProperty("usercode", usercode);
        body.addProperty("groupid", groupid);
        return create(Net.host, RequestConstant.Action.GROUP_DISSOLVE, body.toString());
    }
}
