package com.evlenor.ecloud.http.net.proxy;

import com.evlenor.ecloud.http.net.NetException;
import com.evlenor.ecloud.http.net.Request;
import com.evlenor.ecloud.utils.action.IAction1;

/**
 * 网络代理接口
 */
public interface INetProxy {

    String CONTENT_TYPE             = "Content-Type";
    String MEDIA_TYPE_JSON          = "application/json; charset=utf-8";
    String MEDIA_TYPE_URL_ENCODE    = "application/x-www-form-urlencoded; charset=utf-8";
    int TIME_OUT                    = 30;
    /***
     * 加入到队列中执行
     * @param req       请求的具体内容
     * @param success   请求成功
     * @param failed    请求失败
     * @param clazz     返回结果的类型
     */
    <T> void enqueue(Request req, IAction1<T> success, IAction1<NetException> failed, Class<T> clazz);
}
