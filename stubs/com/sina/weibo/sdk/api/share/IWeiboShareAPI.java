// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the members the share tool calls.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean registerApp();

    boolean sendRequest(SendMessageToWeiboRequest request);
}
