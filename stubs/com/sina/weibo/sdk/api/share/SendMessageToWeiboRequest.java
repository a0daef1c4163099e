// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the members the share tool calls.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {
    public String transaction;
    public WeiboMessage message;
}
