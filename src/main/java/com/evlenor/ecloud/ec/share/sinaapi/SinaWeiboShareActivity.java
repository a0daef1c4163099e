/*
 * Screen that shows the shared text and image and posts them to Weibo through the OpenAPI; it is
 * the screen opened when the Weibo app is not installed. onCreate loads the layout, and initUI
 * reads the ShareModel from the "shareModel" extra, fills the text field and starts the image
 * download. Pressing the button calls share, which posts with the stored access token.
 */
package com.evlenor.ecloud.ec.share.sinaapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.share.ShareModel;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SinaWeiboShareActivity extends Activity {

    private Oauth2AccessToken mAccessToken;

    private StatusesAPI mStatusesAPI;
    
    private ShareModel shareModel;
    
    private Button shareButton;
    
    private EditText shareText;
    
    private ImageView shareImage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_weibo_share);
        initUI();
    }
    
    private void initUI(){
        // A missing extra leaves shareModel null and the next lines throw, so this screen must be
        // started with the model.
        shareModel = (ShareModel)getIntent().getSerializableExtra("shareModel");
        shareButton = (Button)findViewById(R.id.share_button);
        shareText = (EditText)findViewById(R.id.share_text);
        shareImage = (ImageView)findViewById(R.id.share_img);
        shareText.setText(shareModel.getText());
        // imageTask is a single AsyncTask instance, and an AsyncTask can execute only once, so
        // this call must run only once per activity.
        imageTask.execute(shareModel.getImageUrl());
        shareButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            Log.i("SinaWeibo", "分享成功");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
        }
    };
    
    private void share(){
        // The token is read again on each press; without a valid token the press does nothing.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            mStatusesAPI = new StatusesAPI(mAccessToken);
            // Posts the model's text together with its image URL; the outcome is reported to
            // mListener.
            mStatusesAPI.uploadUrlText(shareModel.getText(), shareModel.getImageUrl(), null, null, null, mListener);
        }
    }
    
    /**
     * Downloads the bitmap at the given URL in the background and shows it in shareImage; on any
     * failure the task returns null, and setting null clears the image view.
     */
    private AsyncTask<String, String, Bitmap> imageTask = new AsyncTask<String, String, Bitmap>() {

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bm = null;
            InputStream in = null;
            try {
                URL picUrl = new URL(params[0]);
                in = picUrl.openStream();
                bm = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            shareImage.setImageBitmap(result);
        }
    };

}
