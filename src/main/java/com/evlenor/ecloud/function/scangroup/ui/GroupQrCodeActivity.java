/*
 * Shows a group's QR code screen: a QR bitmap encoding the Gson JSON of the GroupQrCodeInfo passed
 * to launch, next to the group avatar, the group name and an expiry date computed from a day
 * count. onCreate looks up the views first, then initData fills them from the intent extras and
 * sets up a QrCodeController. The overridden call() snapshots the QR panel to a PNG in
 * DCIM/Camera, keeps its path in filePath, and opens a bottom sheet whose three items forward,
 * decode or save that file. Every sheet action reads filePath, so each one depends on call()
 * having run screenShot() first.
 */
package com.evlenor.ecloud.function.scangroup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.QrCodeController;
import com.evlenor.ecloud.function.scangroup.bean.GroupQrCodeInfo;
import com.evlenor.ecloud.function.scangroup.model.ScanEntryGroupModel;
import com.evlenor.ecloud.im.activity.ForwardActivity;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.DialogUtils;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.QRCodeUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 群二维码
 */
public class GroupQrCodeActivity extends BaseActivity {
    private static final String TAG = GroupQrCodeActivity.class.getSimpleName();
    /**
     * Intent extra keys: launch writes them and initData reads them, so both sides must use the
     * same values.
     */
    public static String EXPIRE_DAY = "expire_day";
    public static String GROUP_ID = "group_id";
    public static String CONTENT = "content";
    private ImageView avatarIv;
    private TextView groupName;
    private ImageView groupQrIv;
    private Bitmap bitmap;
    /**
     * Day count as a decimal string; setExpireText parses it with Integer.valueOf, so it must hold
     * an integer whenever info is non-null.
     */
    private String expireDay = "";
    private String groupId;
    private ScanEntryGroupModel mViewModel;
    private GroupQrCodeInfo info;
    private TextView expiretimeTv;
    private LinearLayout groupQrcodeLl;
    /**
     * Path of the last snapshot from screenShot(). It stays empty until call() runs, which makes
     * scanQrImage and saveScreenShot return early.
     */
    private String filePath = "";
    private QrCodeController controller;


    /**
     * Starting an Activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK. The
     * GroupQrCodeInfo travels as a Serializable extra, matching getSerializableExtra in initData.
     */
    public static void launch(Context context, String expireDay, String groupId, GroupQrCodeInfo content) {
        Intent intent = new Intent(context, GroupQrCodeActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(EXPIRE_DAY, expireDay);
        intent.putExtra(CONTENT, content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qrcode);
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initData() {
        mViewModel = new ScanEntryGroupModel();
        controller = new QrCodeController(this);
        controller.initialize();
        Intent intent = getIntent();
        expireDay = intent.getStringExtra(EXPIRE_DAY);
        groupId = intent.getStringExtra(GROUP_ID);
        info = (GroupQrCodeInfo) intent.getSerializableExtra(CONTENT);
        // Without info the screen keeps its bare layout: no QR, name, avatar or expiry text is
        // set, though the controller is already initialized.
        if (info == null) {
            return;
        }
        groupName.setText(info.getGroupName());
        // The QR payload is the whole info object as JSON, so a scanner receives every field the
        // bean serializes.
        bitmap = QRCodeUtil.createQRCodeBitmap(new Gson().toJson(info));
        groupQrIv.setImageBitmap(bitmap);
        // The group avatar is composed from the locally stored member list, read with
        // loadChatMemberLimit.
        List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMemberLimit(groupId);
        AvatarUtil.loadGroup(this, groupId, memberlist, avatarIv);
        setExpireText();
    }

    private void setExpireText() {
        // Display pattern for the date; the expire_tips string resource receives the day count as
        // an int and this formatted date.
        SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
        try {
            // Formatting then parsing with "yyyyMMdd" drops the time of day. Example: today 03月30日
            // with expireDay "7" shows 04月06日.
            SimpleDateFormat dayDf = new SimpleDateFormat("yyyyMMdd");
            Date d = dayDf.parse(dayDf.format(new Date()));
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Calendar.add carries over into the next month, so adding 28 days to 01月20日 gives
            // 02月17日.
            cal.add(Calendar.DATE, Integer.valueOf(expireDay));
            String beforeTime = df.format(cal.getTime());
            expiretimeTv.setText(String.format(getResources().getString(R.string.expire_tips), Integer.valueOf(expireDay), beforeTime));
        } catch (ParseException pe) {

        }
    }

    private void onHeadFailure(Throwable throwable) {

    }

    private void onHeadReady(Bitmap bitmap) {
        if (bitmap != null) {
            avatarIv.setImageBitmap(bitmap);
        }
    }

    private void initView() {
        initHeader();
        setTopTitle(getResources().getString(R.string.qr_group));
        setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_normal);
        showFunctionButton();
        avatarIv = findViewById(R.id.userinfo_avatar_iv);
        groupName = findViewById(R.id.group_name_tv);
        groupQrIv = findViewById(R.id.group_qrcode_iv);
        expiretimeTv = findViewById(R.id.expiretime_tv);
        groupQrcodeLl = findViewById(R.id.group_qrcode_ll);
        initListener();
    }

    private void initListener() {

    }

    @Override
    protected void call() {
        // The snapshot is taken before the sheet opens, so all three actions work on the same
        // file, captured as the panel looked when call() ran.
        filePath = screenShot();
        showBottomSheet();
    }

    private void showBottomSheet() {
        // Sheet callbacks map in order: the first forwards, the second decodes and the third saves
        // the snapshot.
        DialogUtils.iosBottomSheetDialog(this, true, true, false, true, new DialogUtils.OnItemClickListener() {
            @Override
            public void onSheet1Click() {
                forwardPicture();
            }

            @Override
            public void onSheet2Clcik() {
                scanQrImage();
            }

            @Override
            public void onSheet3Click() {
                saveScreenShot();
            }
        });
    }

    /**
     * 识别图片
     */
    private void scanQrImage() {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        // isQrCodeImage reads the saved PNG and returns its decoded text, which the controller
        // then handles; reading needs the file, hence the checks above.
        String qrCodeImage = QRCodeUtil.isQrCodeImage(this, filePath, null);
        controller.getQrResult(qrCodeImage);
    }

    /**
     * 转发图片
     */
    private void forwardPicture() {
        // A missing snapshot is logged to both LogHelper and DBLog, and then the forward is
        // abandoned.
        File file = new File(filePath);
        if (!file.exists()) {
            LogHelper.test("forwardPicture is not exists!");
            DBLog.writeLoseMesage(TAG + "forwardPicture is not exists!");
            return;
        }
        // The length is narrowed to int for the extra. ForwardActivity receives contentType 1 with
        // the path, size and file name, and an empty url.
        int filesize = (int) file.length();
        Intent intent = new Intent(this, ForwardActivity.class);
        intent.putExtra("contentType", 1);
        intent.putExtra("value", filePath);
        intent.putExtra("filesize", filesize);
        intent.putExtra("name", file.getName());
        intent.putExtra("url", "");
        startActivity(intent);
    }

    /**
     * 保存群二维码
     */
    private void saveScreenShot() {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        try {
            // Copies the PNG into the MediaStore image collection; a FileNotFoundException is only
            // printed, and the scan broadcast and toast below still run.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The media-scanner broadcast asks the system to index the original file in
            // DCIM/Camera as well.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
            Toast.makeText(this, "图片已保存", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            DBLog.writeLoseMesage(e.getMessage());
        }
    }

    /**
     * 截取二维码控件并保存为图片
     */
    private String screenShot() {
        String filePath = "";
        // The drawing cache must be enabled and built before getDrawingCache returns a bitmap of
        // the panel. If it returns null, the empty path is returned.
        groupQrcodeLl.setDrawingCacheEnabled(true);
        // 构建控件的绘制缓存
        groupQrcodeLl.buildDrawingCache();
        //接着，你获得这个图片的可读的点阵图。
        Bitmap bmp = groupQrcodeLl.getDrawingCache();
        if (bmp != null) {
            try {
                String SAVE_REAL_PATH = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath();
                String subForder = SAVE_REAL_PATH + "/Camera";
                // The millisecond timestamp in the name makes each call write a new file instead
                // of overwriting the previous snapshot.
                filePath = subForder + File.separator + System.currentTimeMillis() + "qr.png";
                File file = new File(filePath);
                try (FileOutputStream os = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value of 100 has no effect;
                    // try-with-resources closes the stream even if compress throws.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                }
                return filePath;
            } catch (Exception e) {
                e.printStackTrace();
                DBLog.writeLoseMesage(e.getMessage());
            }
        }
        return filePath;
    }

    @Override
    protected void onDestroy() {
        // Releases the view model and controller created in initData; the null checks cover a
        // destroy that happens before initData assigned them.
        super.onDestroy();
        if (null != mViewModel) {
            mViewModel.onDestroy();
            mViewModel = null;
        }
        if (controller != null) {
            controller.destroy();
        }
    }
}
