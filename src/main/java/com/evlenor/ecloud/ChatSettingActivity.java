/*
 * Lets the user pick a chat background and saves the choice per user. The choice is either a
 * built-in background chosen on another screen or a gallery picture passed through a second
 * screen. The saved value goes to shared preferences under the user's key, to the app's config
 * info and to a static field that getChatBackground turns into a drawable. Picking a picture takes
 * two results: the gallery returns a content Uri, which is resolved to a file path and handed on,
 * and that screen's result carries the final path.
 */
package com.evlenor.ecloud;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.evlenor.ecloud.im.activity.ChatBgPictureActivity;

import java.io.File;

/**
 * 聊天背景设置：选择预置背景（ChatBgSelectActivity）或从相册选一张图片（ChatBgPictureActivity），
 * 选择结果按用户保存为 "&lt;userid&gt;chat_bg"，所有聊天界面通过 getChatBackground 读取
 */
public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ChatSettingActivity";
    /**
     * Request codes that tell the three results apart in onActivityResult.
     */
    private static final int SELECT_DEFAULT_BG = 1;
    private static final int PICK_PICTURE = 2;
    private static final int USE_PICTURE = 3;

    /**
     * 当前背景：预置背景的名字（chat_bg_default、chat_bg_default1、chat_bg_default2）或图片文件路径，空串表示默认
     */
    private static String chatBackground = "";

    public static void setChatBackground(String background) {
        // Null is stored as the empty string, which getChatBackground treats as no background.
        chatBackground = background == null ? "" : background;
    }

    /**
     * 当前聊天背景；没有设置或图片已不存在时返回 null，由调用者使用默认背景
     */
    public static Drawable getChatBackground() {
        if (TextUtils.isEmpty(chatBackground)) {
            return null;
        }
        ECloudApp app = ECloudApp.i();
        // Names that start with chat_bg_default are resolved as drawable resources by name; a name
        // with no such resource gives 0 and so returns null.
        if (chatBackground.startsWith("chat_bg_default")) {
            int resId = app.getResources().getIdentifier(chatBackground, "drawable", app.getPackageName());
            return resId == 0 ? null : app.getResources().getDrawable(resId);
        }
        // A picture file deleted after it was chosen gives null and is never decoded.
        if (!new File(chatBackground).exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(chatBackground);
        return bitmap == null ? null : new BitmapDrawable(app.getResources(), bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_setting);
        initHeader();
        hiddenFunctionButton();
        setTopTitle(getResources().getString(R.string.wanxin_setting_chat_bg));
        findViewById(R.id.chat_bg_select_layout).setOnClickListener(this);
        findViewById(R.id.chat_bg_picture_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_bg_select_layout) {
            startActivityForResult(new Intent(this, ChatBgSelectActivity.class), SELECT_DEFAULT_BG);
        } else if (id == R.id.chat_bg_picture_layout) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PICK_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result, including one from the gallery, leaves the current
        // background unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SELECT_DEFAULT_BG) {
            // The built-in choice is read from the app's config info, not from the result intent.
            saveChatBackground(app.getConfigInfo().getBackground());
        } else if (requestCode == PICK_PICTURE && data != null && data.getData() != null) {
            // The gallery reply holds a content Uri; only a non-empty file path moves on to the
            // second step.
            String path = getPicturePath(data.getData());
            if (!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(this, ChatBgPictureActivity.class);
                intent.putExtra("photo_path", path);
                startActivityForResult(intent, USE_PICTURE);
            }
        } else if (requestCode == USE_PICTURE && data != null) {
            saveChatBackground(data.getStringExtra("path"));
        }
    }

    private String getPicturePath(Uri uri) {
        // A file Uri already carries the path; any other Uri is looked up in the media store's
        // data column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result cursor gives null, and the cursor is closed on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void saveChatBackground(String background) {
        if (background == null) {
            background = "";
        }
        SharedPreferences sp = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Activity.MODE_PRIVATE);
        // The value is stored per user, so user id 1001 saves under 1001chat_bg; commit writes
        // synchronously.
        sp.edit().putString(app.getLoginInfo().getUserid() + "chat_bg", background).commit();
        app.getConfigInfo().setBackground(background);
        setChatBackground(background);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
