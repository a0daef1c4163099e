/*
 * Previews a photo picked as the chat background and, on confirmation, stores a copy in the app
 * album and returns that copy's path. The source path comes from the "photo_path" extra. The image
 * is decoded downsized, rotated by the degree read from the file, and shown. A default icon stands
 * in when the path is empty or decoding yields no bitmap. The use button runs call(), which
 * recompresses the held bitmap, copies the result into FileHelper.ecloud_album and sends the new
 * path back under "path". The activity owns the decoded bitmap and recycles it in onDestroy.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ChatSettingActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.SuperImageView;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

import java.io.File;

@SuppressWarnings("all")
public class ChatBgPictureActivity extends BaseActivity {

    public static final String TAG = "PictureActivity";
    private SuperImageView pictureview;

    private Button useBtn;

    private String photopath;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.im_picture_screen);
        this.initView();
    }

    private void initView() {
        this.initHeader();
        this.setTopTitle(R.string.main_label_imageview);
        this.hiddenFunctionButton();

        photopath = getIntent().getStringExtra("photo_path");
        pictureview = (SuperImageView) this.findViewById(R.id.pictureview);
        pictureview.setImageResource(R.drawable.default_image_icon);
        if (!TextUtils.isEmpty(photopath)) {

            mBitmap = ImageUtil.getSmallBitmap(photopath);
            int degree = ImageUtil.readPictureDegree(photopath);
            // Rotation runs only for a positive degree; a reading of 0 leaves the decoded bitmap
            // as it is.
            if (degree > 0) {
                mBitmap = ImageUtil.adjustPhotoRotation(mBitmap, degree);
            }

            // Decoding or rotation can leave mBitmap null, so the default icon is set again in
            // that case.
            if (mBitmap != null) {
                pictureview.setImageBitmap(mBitmap);
            } else {
                pictureview.setImageResource(R.drawable.default_image_icon);
            }
        } else {
            pictureview.setImageResource(R.drawable.default_image_icon);
        }

        useBtn = (Button) this.findViewById(R.id.use_btn);

        useBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                call();
            }
        });

    }

    @Override
    protected void call() {
        super.call();

        File file = new File(photopath);
        String folder = file.getParent();

        // A millisecond timestamp names the file, so the same name is used for both the temporary
        // file beside the source photo and the album copy, e.g. 12345.jpg in both folders.
        String fileName = System.currentTimeMillis() + ".jpg";

        // The bitmap shown on screen is what gets saved, already downsized and rotated, not the
        // original file.
        String tempfilepath = ImageUtil.compressImage(mBitmap, folder, fileName);

        String newpath = FileHelper.ecloud_album + fileName;

        // The album folder is created first so that the copy below has a target directory.
        File savefile = new File(FileHelper.ecloud_album);
        if (!savefile.exists()) {
            savefile.mkdirs();
        }

        FileHelper.copyFile(tempfilepath, newpath);

        // The intent only carries the result path back to whoever started this screen; it is not
        // started as an activity.
        Intent i = new Intent(this, ChatSettingActivity.class);
        i.putExtra("path", newpath);
        this.setResult(RESULT_OK, i);

        // The intermediate file written next to the original photo is deleted once the album copy
        // exists, so only the album path is returned.
        file = new File(tempfilepath);
        file.delete();

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
