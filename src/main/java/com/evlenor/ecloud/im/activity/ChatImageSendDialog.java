/*
 * Previews an image before it is sent and reports the user's choice. The path comes from the
 * "image" extra, and the picture is decoded scaled to bounds taken from dimension resources. Send
 * returns RESULT_OK with no data. Cancel, or any touch that no view handles, closes the screen
 * with no result set. The decoded bitmap is recycled in onDestroy.
 */
package com.evlenor.ecloud.im.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.utils.FileHelper;

import java.io.File;

/*
 * 选择发图片
 */
public class ChatImageSendDialog extends Activity {

    private String imagePath;
    private Bitmap bitmap = null;

    private ImageView imagePreview;

    /**
     * Static, so every instance shares these bounds; each onCreate rewrites them from resources
     * before decoding.
     */
    private static int mDstWidth = 0;
    private static int mDstHeight = 0;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.im_chat_sendimg_dialog);

        this.imagePreview = (ImageView) this.findViewById(R.id.imagePreview);

        mDstWidth = this.getResources().getDimensionPixelSize(R.dimen.destination_width1);
        mDstHeight = this.getResources().getDimensionPixelSize(R.dimen.destination_height1);

        imagePath = this.getIntent().getStringExtra("image");
        this.showImage();
    }

    private void showImage() {
        // With no path the preview stays empty; a failed decode also leaves it unchanged.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        File iconFile = new File(imagePath);
        bitmap = FileHelper.readImageFile(iconFile, mDstWidth, mDstHeight);
        if (bitmap != null) {
            imagePreview.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.finish();
        return true;
    }

    public void cancel_click(View v) {
        this.finish();
    }

    public void send_click(View v) {
        // No intent is attached, so the caller must already know which image was previewed.
        setResult(RESULT_OK);
        this.finish();
    }
}
