/*
 * Shares a ShareModel to Sina Weibo by one of two routes, chosen in initShare. When the Weibo app
 * is installed, share builds a WeiboMessage on a background thread and hands it to the SDK share
 * API. Otherwise share either runs OAuth through SsoHandler, saving the token with
 * AccessTokenKeeper, or, once a valid token exists, opens SinaWeiboShareActivity with the model.
 * initShare must run before share, because it creates the auth and API objects and sets the
 * installed flag that share branches on.
 */
package com.evlenor.ecloud.ec.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.share.sinaapi.AccessTokenKeeper;
import com.evlenor.ecloud.ec.share.sinaapi.SinaWeiboShareActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.InputStream;
import java.net.URL;

public class SinaWeiboShareTool extends ShareTool{

    private WeiboAuth mWeiboAuth;

    private Oauth2AccessToken mAccessToken;

    private SsoHandler mSsoHandler;

    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * Set only by initShare; left at its default false, share would take the OAuth route.
     */
    boolean isInstalledWeibo;

    public static final String TAG = "SinaWeibo";

    /** 微博授权时，需要查看的信息授权，应用程序可以使用已获得的信息查看api进行查看*/
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    public SinaWeiboShareTool(Context context){
        super(context);
    }
	@Override
	public void share(int messageType) {
		// No Weibo app, so this route needs the OAuth token that initShare read.
		if(!isInstalledWeibo){
			if(mAccessToken == null || !mAccessToken.isSessionValid()){
	            // SsoHandler needs an Activity, so on this path the Context given to the
	            // constructor must be one. The listener only saves the token, so the share itself
	            // waits for a later share call.
	            mSsoHandler = new SsoHandler((Activity)context, mWeiboAuth);
	            mSsoHandler.authorize(new AuthListener());
			}else{
			    // The model travels as an Intent extra under the key the activity reads back with
			    // getSerializableExtra, so ShareModel has to be Serializable.
			    Intent intent = new Intent(context,SinaWeiboShareActivity.class);
			    intent.putExtra("shareModel", shareModel);
			    context.startActivity(intent);
			}
		}else{
			// Runs off the main thread because the image and webpage builders open URL streams,
			// and Android does not allow network access on the main thread.
			new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // 初始化微博的分享消息
                    WeiboMessage weiboMessage = new WeiboMessage();
                    // These type checks are separate ifs; when none of them matches, mediaObject
                    // stays null.
                    if(Text.equals(shareModel.getMessageType())){
                        weiboMessage.mediaObject = getTextObj();
                    }
                    if(Image.equals(shareModel.getMessageType())){
                        weiboMessage.mediaObject = getImageObj();
                    }
                    if(News.equals(shareModel.getMessageType())){
                        weiboMessage.mediaObject = getWebpageObj();
                    }
                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.message = weiboMessage;
                    mWeiboShareAPI.sendRequest(request);
                }
            }).start();
		}
	}

	@Override
	protected void initShare(ShareModel model) {
		super.initShare(model);
		// The auth object and the share API are both keyed by the app key from string resources;
		// the auth also carries the redirect URL and SCOPE.
		mWeiboAuth = new WeiboAuth(context, context.getResources().getString(R.string.sina_weibo_appkey), context.getResources().getString(R.string.sina_weibo_redirect_url), SCOPE);
		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, context.getResources().getString(R.string.sina_weibo_appkey));
		// This result decides the route that share takes on this instance until initShare runs
		// again.
		isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		
		if(!isInstalledWeibo){
		    mAccessToken = AccessTokenKeeper.readAccessToken(context);
		}else{
			// The app is registered here so the installed Weibo app is set up before share calls
			// sendRequest.
			mWeiboShareAPI.registerApp();
		}
	}
	
    /**
     * Callback for the SsoHandler login that share starts.
     */
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // A token with an invalid session is not saved, so the next share call starts
            // authorization again.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(context, mAccessToken);
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, 
                    "授权取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(context, 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    private TextObject getTextObj(){
        // 初始化一个 TextObject
        TextObject textObject = new TextObject();
        textObject.text = shareModel.getText();
        return textObject;
    }
    
    /**
     * Downloads the image at the model's image URL, decodes it, and wraps the bitmap in an
     * ImageObject whose action URL is that same address; any exception, such as a bad URL or a
     * network error, is printed and the method returns null.
     */
    private ImageObject getImageObj(){
        try {
            ImageView iv = new ImageView(context);
            URL picUrl = new URL(shareModel.getImageUrl());
            InputStream in = picUrl.openStream();
            Bitmap pngBM;
            try {
                // The stream is closed in finally, so it is released even if decoding throws.
                pngBM = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            iv.setImageBitmap(pngBM);
            ImageObject imageObject = new ImageObject();
            BitmapDrawable bmpDraw = (BitmapDrawable) iv.getDrawable();
            Bitmap bmp = bmpDraw.getBitmap();
            imageObject.setImageObject(bmp);
            imageObject.actionUrl = shareModel.getImageUrl();
            return imageObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Builds a link card with a fresh GUID, the model's title and text, a thumbnail made from the
     * model's image, and the model's page URL as the action target; any exception is printed and
     * the method returns null.
     */
    private WebpageObject getWebpageObj() {
        try {
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = shareModel.getTitle();
            mediaObject.description = shareModel.getText();
            
            // 设置缩略图，压缩后的缩略图大小不超过 32kb
            InputStream in = new URL(shareModel.getImageUrl()).openStream();
            Bitmap sourceBmp;
            try {
                sourceBmp = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            // The source is scaled to 150 by 150 pixels before compression, whatever its aspect
            // ratio.
            Bitmap thumb = Bitmap.createScaledBitmap(sourceBmp, 150, 150, true);
            Bitmap bitmap = ShareUtil.compress(thumb, 32);
            // Both intermediate bitmaps are recycled only after compress has read the thumbnail,
            // and only the compressed result is set on the object.
            thumb.recycle();
            sourceBmp.recycle();
            mediaObject.setThumbImage(bitmap);
            mediaObject.actionUrl = shareModel.getUrl();
            mediaObject.defaultText = "Webpage 默认文案";
            return mediaObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
