// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the members the share tool calls.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The share API hands a message to the installed Weibo app (package com.sina.weibo); without the
 * app nothing is installed to take it.
 */
public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private boolean registered;

            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp() {
                registered = isWeiboAppInstalled();
                return registered;
            }

            @Override
            public boolean sendRequest(SendMessageToWeiboRequest request) {
                if (!registered || request == null || request.message == null || request.message.mediaObject == null) {
                    return false;
                }
                Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
                intent.setPackage(WEIBO_PACKAGE);
                intent.setData(Uri.parse("sinaweibo://share?appkey=" + appKey + "&transaction=" + request.transaction));
                // Only the title and action URL reach the Weibo app here; text, image and
                // thumbnail data are dropped, whereas the SDK passes the whole message.
                intent.putExtra("_weibo_title", request.message.mediaObject.title);
                intent.putExtra("_weibo_action_url", request.message.mediaObject.actionUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
