/*
 * Base for Volley form-style requests, and home of the endpoint constants. A static block picks
 * the production or the test addresses once, when the class is first used, based on
 * ProfileManager's debug flag. Each request prepends API to its path and keeps its own copy of the
 * caller's parameters, which Volley reads through getParams. It hands the raw response to the
 * subclass's handleResponse and delivers the parsed value to the stored listener. Each request
 * gets a single 30-second attempt.
 */
package com.evlenor.ecloud.http.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe: 基本请求模型
 */
public abstract class BaseRequest<T> extends Request<T> {
    /**
     * Starts empty and is overwritten in both branches of the static block.
     */
    public static String SACN_INVOICE_URL = "";
    public static String API;
    /**
     * Private base for the OA addresses; within this class only the static block uses it, to build
     * the URLs below.
     */
    private static String OA_URL;
    public static String FirstpwdUrl;
    public static String pwdUrl;
    public static String dbcounturl; //获取代办数量 url
    public static String mailcounturl; // 获取邮件数量的 url

    public static String perUrl;//获取OA 数据
    public static String getTokenUrl; // 获取OA 的token

    public static String DB_LIST_URL; //待办列表
    public static String YY_LIST_URL;  //已阅列表
    public static String YB_LIST_URL;  //已办列表
    public static String homeDbUrl;

    static{
        // A non-debug profile selects the production set. This runs once per class load, so a
        // later profile change does not alter these public, non-final fields.
        if (!ProfileManager.profile().isDebug()) {// 生产环境
            API = "http://im.corp.example:8081/rest";
            OA_URL = "http://oa.corp.example";
            FirstpwdUrl = OA_URL + "/ekp/portal/app/welcome.jsp"; //首次登录修改密码url
            pwdUrl = OA_URL + "/ekp/portal/app/changePwd.jsp"; //修改密码

            dbcounturl = OA_URL + "/ekp/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=getNotifyCount";
            // Ends with an empty loginName parameter, so the login name has to be appended to form
            // a complete URL.
            mailcounturl = OA_URL + "/ekp/sys/common/json.jsp?s_bean=sysMailGetNotReadCountService&loginName=";
            homeDbUrl = OA_URL + "/ekp/sys/notify/mobile";
            
            // Both end in '?', ready for a query string to be appended.
            perUrl = "http://data.corp.example:9010/PortalServer/DataService1?";
            getTokenUrl = "http://data.corp.example:9010/PortalServer/Gettoken?";


            // The three list URLs differ only in the index parameter: 0, 1 and 2.
            DB_LIST_URL = "http://im.corp.example:9008/app/flow/todo?index=0";  //待办
            YY_LIST_URL = "http://im.corp.example:9008/app/flow/todo?index=1";  //已阅
            YB_LIST_URL = "http://im.corp.example:9008/app/flow/todo?index=2"; //已办

            SACN_INVOICE_URL = "http://www.xfplink.cn/issp/ApiService?method=xforceplus.sys.qToken";
            
        } else {
            // Debug profile: every field set in the branch above is set here too, with test
            // addresses.
            API = "http://203.0.113.10/rest";
            OA_URL = "http://oa-test.corp.example:8080"; //测试环境
            FirstpwdUrl = OA_URL + "/ekp/portal/app/welcome.jsp";
            pwdUrl = OA_URL + "/ekp/portal/app/changePwd.jsp";

            dbcounturl = OA_URL + "/ekp/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=getNotifyCount";
            mailcounturl = OA_URL + "/ekp/sys/common/json.jsp?s_bean=sysMailGetNotReadCountService&loginName=";
            homeDbUrl = "www.baidu.com";           

            //测试环境
            perUrl = "http://data-test.corp.example:9010/PortalServer/DataService1?";
            getTokenUrl = "http://data-test.corp.example:9010/PortalServer/Gettoken?";

            DB_LIST_URL = "http://apptest.corp.example:9025/app/flow/todo?index=0";  //待办
            YY_LIST_URL = "http://apptest.corp.example:9025/app/flow/todo?index=1";  //已阅
            YB_LIST_URL = "http://apptest.corp.example:9025/app/flow/todo?index=2"; //已办

            SACN_INVOICE_URL = "http://www.e-fp.cn/issp/ApiService?method=xforceplus.sys.qToken";
        }
    }

    protected static final String TAG = BaseRequest.class.getSimpleName();

    /**
     * Receives the parsed result in deliverResponse; it is set once, by the constructor.
     */
    protected Response.Listener<T> listener;
    /**
     * This request's own parameter map, never null. Volley form-encodes it as the body for POST
     * and PUT.
     */
    protected Map<String, String> params;

    /**
     * 初始化基本请求
     *
     * @param url
     * @param method
     * @param listener
     * @param errorListener
     */
    public BaseRequest(String url, int method, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // API is read at construction time, so the path is resolved against whichever base the
        // static block chose.
        super(method, API + url, errorListener);
        this.listener = listener;
        this.params = new HashMap<>();

        // A null map leaves params empty. Otherwise each entry is logged and copied, so later
        // changes to the caller's map do not reach this request.
        if (params != null) {
        	for (Map.Entry<String, String> entry : params.entrySet()){
        		LogHelper.test(entry.getKey() + " / " + entry.getValue());
        	}
            this.params.putAll(params);
        }

    }

    /**
     * 处理接口返回来的数据
     *
     * @param response
     * @return
     * @throws Exception
     */
    protected abstract T handleResponse(NetworkResponse response) throws Exception;

    /**
     * 解析接口返回来的数据，交由handleResponse返回对象
     *
     * @param response
     * @return
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Exceptions from handleResponse become an error result, which Volley routes to the error
        // listener given to the constructor.
        try {
            T result = handleResponse(response);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    /**
     * 返回处理过的数据
     *
     * @param response
     */
    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on its delivery thread, normally the main thread, and only after a
        // successful parse.
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Builds a new policy on every call. With zero retries the backoff multiplier never applies,
     * so a timeout fails the request after one attempt.
     */
    @Override
    public RetryPolicy getRetryPolicy() {
        // 30 s timeout, no retries
        return new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Callback shape carrying a numeric error code and a message.
     */
    public interface HaHaErrorListener{
        public void onErrorResponse(int errorCode,String errorMsg);
    }
}
