/*
 * Shows the signed-in user's profile and lets them edit their backup phone numbers, self remark
 * and avatar. The top-right button switches between view mode and edit mode. In edit mode the
 * avatar row becomes clickable, phone rows become editable, and rows can be added up to fixed
 * limits. Saving collects the rows into comma-joined strings and posts them as JSON; only an "ok"
 * reply updates UserInfo, the "avatar" preference and the local DB, and then returns the screen to
 * view mode. A new avatar goes camera or album, then ClipImageActivity (request 3), then upload,
 * then two handler messages that store the returned name in uname, so it is saved only with the
 * next successful save.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.platform.common.constants.CommConstants;
import com.ixvenor.EOP.base.ViewHelper;
import com.briroza.platform.common.module.organization.entities.OrganizationTree;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.core.okhttp.callback.ListCallback;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.FileUtils;
import com.briroza.platform.framework.utils.PicUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.application.EOPApplication;
import com.briroza.platform.sc.module.zone.activity.ClipImageActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sinping.iosdialog.dialog.listener.OnBtnClickL;
import com.sinping.iosdialog.dialog.listener.OnOperItemClickL;
import com.sinping.iosdialog.dialog.widget.ActionSheetDialog;
import com.sinping.iosdialog.dialog.widget.NormalDialog;
import com.sunac.EOP.R;

import java.io.File;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class MyDetailActivity extends Activity {
    /**
     * The text of tv_common_top_right, "编辑" or "保存", is the only record of whether the screen is
     * in view mode or edit mode.
     */
    private TextView tv_common_top_right,tv_mphone, tv_phone, tv_remarks;
    private ImageView iv_mphone_add, iv_phone_add, iv_edit, iv_avatar_go;
    private ImageView iv_avatar;
    /**
     * Server file name of the avatar: taken from the "avatar" preference, replaced by an upload
     * result, and sent as "avatar" when the profile is saved.
     */
    private String uname = "";
    private View ll_avatar;
    private InputMethodManager mInputMethodManager;
    private LinearLayout ll_mphone, ll_phone;
    private UserInfo userInfo;
    private UserDao userDao;
    /**
     * Rounded gender default image, shown when there is no avatar URL or an image load fails.
     */
    private Bitmap avatarBitmap;


    //头像上传
    private static final int UPLOAD_SUCCESS_CODE = 1;
    /**
     * Content URI for the camera output, built in showDialog before startCamera and reused when
     * the camera permission is granted later.
     */
    private Uri imageUri;
    /**
     * Path of the cropped image returned by ClipImageActivity; the handler deletes this file once
     * the upload succeeds or fails.
     */
    private String takePicturePath;
    /**
     * Timestamp used to name the copied camera photo; a later non-OK result uses it to delete that
     * copy.
     */
    private String currentTime;

    protected DialogUtils progressDialogUtil;

    /**
     * Permission request codes matched in onRequestPermissionsResult; they are separate from the
     * activity request codes 0 to 3 handled in onActivityResult.
     */
    private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 123;
    private final int REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail);
        progressDialogUtil = DialogUtils.getInstants();
        // iniView reads userInfo and userDao without null checks, so both must be assigned before
        // it runs.
        userInfo = CommConstants.loginConfig.getmUserInfo();
        userDao = UserDao.getInstance(this);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iniView();
    }


    private void iniView() {
        // 换肤
        if(!"default".equals(MFSPHelper.getString("skinType"))) {
            RelativeLayout top_layout = (RelativeLayout) findViewById(R.id.common_top_layout);
            if (top_layout != null) {
                String type = MFSPHelper.getString("skinType");
                File skindir = getDir("theme", MODE_PRIVATE);
                File file = new File(skindir, type);
                // Concatenating a File with a string uses File.toString, which gives the path of
                // the skin directory followed by "/top_bg.png".
                Drawable bg = new BitmapDrawable(getResources(), file + "/top_bg.png");
                top_layout.setBackground(bg);
            }
        }
        TextView tv_common_top_title = (TextView) findViewById(R.id.common_top_title);
        tv_common_top_title.setText("个人资料");
        tv_common_top_right = (TextView) findViewById(R.id.tv_common_top_right);
        tv_common_top_right.setText("编辑");
        tv_common_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Evaluates to true while the button reads "编辑", so this click enters edit mode;
                // any other text takes the save branch.
                if ("编辑".endsWith(tv_common_top_right.getText().toString())) {
                    tv_common_top_right.setText("保存");
                    ll_avatar.setClickable(true);
                    iv_avatar_go.setVisibility(View.VISIBLE);
                    setPhoneLayoutStatus(true);
                    iv_edit.setVisibility(View.VISIBLE);
                        // In edit mode the remark gets no right margin; setSaved puts back a 17dp
                        // right margin when the screen leaves edit mode.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(ViewHelper.dip2px(MyDetailActivity.this, 10), ViewHelper.dip2px(MyDetailActivity.this, 20), 0, ViewHelper.dip2px(MyDetailActivity.this, 20));

                    lp.weight = 1;
                    tv_remarks.setLayoutParams(lp);
                } else {
                    // Saving does not leave edit mode here; setSaved is called only from the
                    // success callback in setUserInfo.
                    mInputMethodManager.hideSoftInputFromWindow(ll_avatar.getWindowToken(), 0);
                    setUserInfo();
                }
            }
        });
        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The "avatar" preference wins over the avatar in UserInfo. For example, with "a.png" in
        // UserInfo and "b.png" in the preference, the image loaded is URL_DOWN + "b.png".
        String avatarUrl = "";
        String avatar = userInfo.getAvatar();
        uname = MFSPHelper.getString("avatar");

        // The male image is the default; only a gender equal to R.string.girl selects the female
        // image.
        int picId = R.drawable.avatar_male;
        if (getString(R.string.boy).equals(userInfo.getGender())) {
            picId = R.drawable.avatar_male;
        } else if (getString(R.string.girl).equals(userInfo.getGender())) {
            picId = R.drawable.avatar_female;
        }
        if (StringUtils.notEmpty(avatar)) {
            avatarUrl = avatar;
        }
        if(StringUtils.notEmpty(uname)){
            avatarUrl = uname;
        }
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        // Built before the load starts so that the failure callback has a fallback image ready.
        avatarBitmap = PicUtils.getRoundedCornerBitmap(this, picId, 10f);
        if(StringUtils.notEmpty(avatarUrl)){
            MFImageHelper.setImageView(CommConstants.URL_DOWN + avatarUrl, iv_avatar, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Rounds the downloaded image with the same 10f radius as the default bitmap.
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), loadedImage);
                    circularBitmapDrawable.setCornerRadius(10f);
                    iv_avatar.setImageDrawable(circularBitmapDrawable);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    iv_avatar.setImageBitmap(avatarBitmap);
                }
            });
        }else{
            iv_avatar.setImageBitmap(avatarBitmap);
        }
        iv_avatar_go = (ImageView) findViewById(R.id.iv_avatar_go);
        ll_avatar = findViewById(R.id.ll_avatar);
        ll_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {// 如果开启
                    imm.hideSoftInputFromWindow(iv_avatar.getWindowToken(), 0);
                }
                showDialog();
            }
        });
        // The avatar row stays inert until edit mode is entered.
        ll_avatar.setClickable(false);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(userInfo.getEmpCname());
        TextView tv_empId = (TextView) findViewById(R.id.tv_empId);
        tv_empId.setText(userInfo.getEmpId());
        TextView tv_orgName = (TextView) findViewById(R.id.tv_orgName);
        // Walks up the tree through parentId until a lookup returns null, adding each name at the
        // front. C under B under A gives "A/B/C/", then "示例集团/A/B/C/", and the trailing slash is
        // removed. An unknown org leaves only "示例集团".
        OrganizationTree organizationTree = userDao.getOrganizationByOrgId(userInfo.getOrgId());
        StringBuffer sb = new StringBuffer();
        while (organizationTree != null) {
            sb.insert(0, organizationTree.getObjname() + "/");
            organizationTree = userDao.getOrganizationByOrgId(organizationTree.getParentId());
        }
        sb.insert(0, "示例集团/");
        if (sb.toString().endsWith("/")) {
            tv_orgName.setText(sb.toString().substring(0, sb.length() - 1));
        }
        TextView tv_obj_name = (TextView) findViewById(R.id.tv_obj_name);
        // When byzd1 is empty, the text set in the layout is left unchanged.
        if(StringUtils.notEmpty(userInfo.getByzd1())){
            tv_obj_name.setText(userInfo.getByzd1());
        }
        ll_mphone = (LinearLayout) findViewById(R.id.ll_mphone);
        // Backup mobiles are stored comma-separated, and each entry gets its own read-only row.
        // Empty entries such as the middle one in "a,,b" make blank rows, which
        // setPhoneLayoutStatus removes on the next mode switch.
        if(StringUtils.notEmpty(userInfo.getBackupMobile())){
            String[] mphoneNumbers = userInfo.getBackupMobile().split(",");
            for (int i = 0; i < mphoneNumbers.length; i++) {
                String number = mphoneNumbers[i];
                View phoneLayout = getPhoneLayout("备用手机号", "请输入备用手机号", number, false);
                ll_mphone.addView(phoneLayout);
            }
        }
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        // The backup landline is treated as a single value and is not split on commas.
        if(StringUtils.notEmpty(userInfo.getBackupTel())){
            View phoneLayout = getPhoneLayout("备用座机号", "请输入备用座机号", userInfo.getBackupTel(), false);
            ll_phone.addView(phoneLayout);
        }
        tv_mphone = (TextView) findViewById(R.id.tv_mphone);
        tv_mphone.setText(userInfo.getMphone());
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone.setText(userInfo.getPhone());
        TextView tv_mail = (TextView) findViewById(R.id.tv_mail);
        tv_mail.setText(userInfo.getMail());
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        tv_remarks = (TextView) findViewById(R.id.tv_remarks);
        tv_remarks.setText(userInfo.getSelfRemark());
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the remark editor with request code 0; onActivityResult reads its reply
                // from the "remark" extra.
                Intent intent = new Intent(MyDetailActivity.this, RemarkActivity.class).putExtra("remark", tv_remarks.getText().toString());
                startActivityForResult(intent, 0);
            }
        });

        iv_mphone_add = (ImageView) findViewById(R.id.iv_mphone_add);
        iv_mphone_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At most two backup mobile rows. A new row is editable, but its delete icon is
                // hidden, and it is removed on the next mode switch if it is still empty.
                if (ll_mphone.getChildCount() < 2) {
                    View phoneLayout = getPhoneLayout("备用手机号", "请输入备用手机号", "", true);
                    ll_mphone.addView(phoneLayout);
                } else {
                    ToastUtils.showToast(MyDetailActivity.this, "您最多只能添加两个备用手机号！");
                }
            }
        });

        iv_phone_add = (ImageView) findViewById(R.id.iv_phone_add);
        iv_phone_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At most one backup landline row, with the same new-row behaviour as the mobile
                // rows.
                if (ll_phone.getChildCount() < 1) {
                    View phoneLayout = getPhoneLayout("备用座机号", "请输入备用座机号", "", true);
                    ll_phone.addView(phoneLayout);
                } else {
                    ToastUtils.showToast(MyDetailActivity.this, "您最多只能添加一个备用座机号！");
                }
            }
        });

    }

    private void showDialog(){
        // Position 0 starts the camera and position 1 opens the album, matching the switch below.
        String[]mMenuItems = new String[]{"拍照", "相册"};
        final ActionSheetDialog dialog = new ActionSheetDialog(MyDetailActivity.this,mMenuItems, null);
        dialog.isTitleShow(false).titleTextSize_SP(14.5f).layoutAnimation(null).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id){
                switch (position) {
                    case 0://拍照
                        dialog.dismiss();
                        // Builds the FileProvider URI (authority: package name + ".fileprovider")
                        // for IMAGE_FILE_LOCATION before the storage check, so startCamera and the
                        // permission callback both have it.
                        imageUri = FileProvider.getUriForFile(MyDetailActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(CommConstants.IMAGE_FILE_LOCATION));
                        if(imageUri == null) {
                            return;
                        }
                        // The camera is started only when external storage is mounted; otherwise a
                        // toast is shown and nothing else happens.
                        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                            Toast.makeText(MyDetailActivity.this, getString(R.string.can_not_find_sd), Toast.LENGTH_LONG).show();
                        } else {
                            startCamera();
                        }
                        break;
                    case 1://相册
                        dialog.dismiss();
                        openAlbum();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Returns the screen to view mode, mirroring the edit branch of the top-right click handler;
     * it runs only after the server accepts a save.
     */
    private void setSaved(){
        tv_common_top_right.setText("编辑");
        ll_avatar.setClickable(false);
        iv_avatar_go.setVisibility(View.GONE);
        setPhoneLayoutStatus(false);
        iv_edit.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ViewHelper.dip2px(this, 10), ViewHelper.dip2px(this, 20), ViewHelper.dip2px(this, 17), ViewHelper.dip2px(this, 20));
        lp.weight = 1;
        tv_remarks.setLayoutParams(lp);
    }

    /**
     * Posts avatar, backupMobile, backupTel and selfRemark as JSON, with values read from the rows
     * at the moment of the click.
     */
    private void setUserInfo() {
        JSONObject param = new JSONObject();
        String  backupMobile = "";
        String  backupTel = "";
        try {
            param.put("avatar",uname);
            for (int i = 0; i < ll_mphone.getChildCount(); i++) {
                View childView = ll_mphone.getChildAt(i);
                EditText tv_number = (EditText) childView.findViewById(R.id.tv_number);
                // Empty rows are skipped. Any non-empty mobile that is not exactly 11 characters
                // stops the whole save with a toast before any request is sent. For example, rows
                // "13800000000" and "" give "13800000000".
                if (StringUtils.notEmpty(tv_number.getText().toString()) ) {
                    if(tv_number.getText().toString().length()!= 11){
                        ToastUtils.showToast(this, "请输入正确的手机号码！");
                        return;
                    }
                    backupMobile += tv_number.getText().toString() + ",";
                }
            }
            // Removes the trailing separator, so "a,b," becomes "a,b"; when no row was collected
            // the string stays "".
            if(backupMobile.endsWith(",")){
                backupMobile = backupMobile.substring(0, backupMobile.length() -1);
            }
            param.put("backupMobile", backupMobile);
            for (int i = 0; i < ll_phone.getChildCount(); i++) {
                View childView = ll_phone.getChildAt(i);
                EditText tv_number = (EditText) childView.findViewById(R.id.tv_number);
                // Landline rows have no length check; every non-empty row is joined with commas.
                if (StringUtils.notEmpty(tv_number.getText().toString()) ) {
                    backupTel += tv_number.getText().toString() + ",";
                }
            }
            if(backupTel.endsWith(",")){
                backupTel = backupTel.substring(0, backupTel.length() - 1);
            }
            param.put("backupTel", backupTel);
            param.put("selfRemark", tv_remarks.getText().toString());
        }catch (JSONException e){
            e.printStackTrace();
            ToastUtils.showToast(this, "保存失败！");
        }
        // Copies the joined values into effectively final locals so the anonymous callback can
        // read them.
        String finalBackupMobile = backupMobile;
        String finalBackupTel = backupTel;
        HttpManager.postJsonWithToken(CommConstants.URL_STUDIO + "setUserInfo", param.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(MyDetailActivity.this, "保存失败！");
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject result = new JSONObject(response);
                // Only a true "ok" field updates anything; on any other reply the screen stays in
                // edit mode and no message is shown. updateUser receives the phones and the remark
                // but not the avatar, which is kept in the preference.
                if(result.optBoolean("ok")) {
                    String remark = tv_remarks.getText().toString();
                    userInfo.setBackupMobile(finalBackupMobile);
                    userInfo.setBackupTel(finalBackupTel);
                    userInfo.setSelfRemark(remark);
                    userInfo.setAvatar(uname);
                    MFSPHelper.setString("avatar", uname);
                    setSaved();
                    UserDao.getInstance(MyDetailActivity.this).updateUser(userInfo.getId(), finalBackupMobile, finalBackupTel, remark);
                }
            }
        });
    }

    /**
     * Toggles the main phone fields and their add icons, then every dynamic row. Blank rows are
     * dropped on every switch, whether entering or leaving edit mode.
     */
    private void setPhoneLayoutStatus(boolean isEdit) {
        setLayoutParamByStatus(tv_mphone, iv_mphone_add, isEdit);
        setLayoutParamByStatus(tv_phone, iv_phone_add, isEdit);
        // Iterates from the end so that removeViewAt(i) does not shift rows not yet visited. For
        // [a, "", b]: i=2 handles b, i=1 is removed, i=0 handles a.
        for (int i = ll_mphone.getChildCount()-1; i >= 0; i--) {
            View childView = ll_mphone.getChildAt(i);
            ImageView iv_delete = (ImageView) childView.findViewById(R.id.iv_delete);
            EditText tv_number = (EditText) childView.findViewById(R.id.tv_number);
            if(StringUtils.empty(tv_number.getText().toString())){
                ll_mphone.removeViewAt(i);
                continue;
            }
            setLayoutParamByStatus(tv_number, iv_delete, isEdit);
        }
        for (int i = ll_phone.getChildCount()-1; i >= 0; i--) {
            View childView = ll_phone.getChildAt(i);
            ImageView iv_delete = (ImageView) childView.findViewById(R.id.iv_delete);
            EditText tv_number = (EditText) childView.findViewById(R.id.tv_number);
            if(StringUtils.empty(tv_number.getText().toString())){
                ll_phone.removeViewAt(i);
                continue;
            }
            setLayoutParamByStatus(tv_number, iv_delete, isEdit);
        }
    }

    /**
     * 根据是否编辑状态设置布局
     *
     * @param tv_number
     * @param iv_flag
     * @param isEdit
     */
    private void setLayoutParamByStatus(TextView tv_number, ImageView iv_flag, boolean isEdit) {
        // Fresh params on each call: view mode uses a raw 6px left margin and a 17dp right margin;
        // edit mode uses weight 1 and no right margin so the flag icon fits beside the field.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isEdit) {
            // Focus and gravity change only when the view really is an EditText; margins and icon
            // visibility change for any TextView.
            if (tv_number instanceof EditText) {
                tv_number.setFocusable(false);
                tv_number.setFocusableInTouchMode(false);
                tv_number.setGravity(Gravity.RIGHT);
            }
            layoutParams.setMargins(6, 0, ViewHelper.dip2px(MyDetailActivity.this, 17), 0);
            tv_number.setLayoutParams(layoutParams);
            iv_flag.setVisibility(View.GONE);
        } else {
            if (tv_number instanceof EditText) {
                tv_number.setFocusableInTouchMode(true);
                tv_number.setFocusable(true);
                // Every editable field requests focus in turn, so the last field processed ends up
                // holding it.
                tv_number.requestFocus();
                tv_number.setGravity(Gravity.LEFT);
            }
            layoutParams.setMargins(6, 0, 0, 0);
            layoutParams.weight = 1;
            tv_number.setLayoutParams(layoutParams);

            iv_flag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 动态添加的布局
     * @param lable
     * @param hint
     * @param phone
     * @param isEdit
     */
    private View getPhoneLayout(String lable, String hint, String phone, boolean isEdit) {
        // Inflating with a null parent means the item root's layout_* attributes are not applied;
        // only tv_number's params are set afterwards.
        final View view = LayoutInflater.from(MyDetailActivity.this).inflate(R.layout.layout_user_detail_item, null);
        TextView tv_lable = (TextView) view.findViewById(R.id.tv_lable);
        tv_lable.setText(lable);
        final ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        EditText tv_number = (EditText) view.findViewById(R.id.tv_number);
        tv_number.setText(phone);
        tv_number.setHint(hint);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NormalDialog dialog = new NormalDialog(MyDetailActivity.this);
                dialog.contentGravity(Gravity.CENTER).isTitleShow(false)
                        .btnTextColor(Color.parseColor("#44A2FF"))// 设置所有按钮字体颜色
                        .btnText("确定", "取消")
                        .content("确定删除" + lable + "?")
                        .setOnBtnClickL(new OnBtnClickL() {// 确定删除
                            @Override
                            public void onBtnClick() {
                                // The row's list is chosen from its label: labels containing "手机号"
                                // belong to ll_mphone, all others to ll_phone. The index is looked
                                // up at click time, so earlier deletions are accounted for.
                                if(lable.contains("手机号")){
                                    ll_mphone.removeViewAt(ll_mphone.indexOfChild(view));
                                }else{
                                    ll_phone.removeViewAt(ll_phone.indexOfChild(view));
                                }
                                dialog.dismiss();
                            }
                        }, new OnBtnClickL() {// 取消
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
        // Sets up the row for the requested mode; for new editable rows the delete icon is then
        // hidden again.
        setLayoutParamByStatus(tv_number, iv_delete, isEdit);
        if (isEdit) {
            iv_delete.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 打开相机
     */
    public void startCamera() {
        // On API 23 and above, a missing CAMERA permission triggers a request and returns;
        // onRequestPermissionsResult then launches the capture intent itself with the same
        // imageUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
                return;
            }
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 2 marks a camera result in onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * 打开相册
     */
    public void openAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The album is gated on WRITE_EXTERNAL_STORAGE; once it is granted, the permission
            // callback starts the same pick intent.
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS);
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        /**
         * 与分别调用 setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) 和 setType("image/*") 效果相同；
         * 如需限制图片类型，可改为 "image/jpeg"、"image/png" 等
         */
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 marks an album result in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
                // grantResults can be empty if the request was interrupted, so the length is
                // checked before reading element 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(this, "摄像头权限未开启,请到“权限管理”打开", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(this, "相册权限未开启,请到“权限管理”打开", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 处理裁剪、相册、拍照及备注编辑的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop result (request 3) is handled whenever it carries data, whatever the result code.
        // The returned path is uploaded after the loading dialog is shown, and the handler
        // dismisses that dialog.
        if (requestCode == 3){
            if(data != null) {
                takePicturePath = data.getStringExtra("takePicturePath");
                if (StringUtils.notEmpty(takePicturePath)) {
                    progressDialogUtil.showLoadingDialog(this, getString(R.string.uploading), false);
                    toUploadFile(takePicturePath);
                }
            }
        }else if(resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // Turns the picked content URI into a file path and sends it to the crop screen.
                String picPath = FileUtils.getPath(this, data.getData());
                startActivityForResult(new Intent(this, ClipImageActivity.class).putExtra("takePicturePath", picPath), 3);
            } else if (requestCode == 2) {
                // The captured photo is expected at SD_CARD/temp.jpg. It is copied to
                // SD_CARD_IMPICTURES/<yyyyMMddHHmmss>.jpg, the temp file is deleted whether or not
                // the copy worked, and only a successful copy goes on to crop and media scan.
                currentTime = DateUtils.date2Str(new Date(), "yyyyMMddHHmmss");
                if(StringUtils.empty(currentTime)){
                    return;
                }
                boolean copy = FileUtils.copyFile(CommConstants.SD_CARD + "/temp.jpg", CommConstants.SD_CARD_IMPICTURES + currentTime + ".jpg");
                new File(CommConstants.SD_CARD + "/temp.jpg").delete();
                if(copy) {
                    final String tempPicturePath = CommConstants.SD_CARD_IMPICTURES + currentTime + ".jpg";
                    startActivityForResult(new Intent(this, ClipImageActivity.class).putExtra("takePicturePath", tempPicturePath), 3);
                    PicUtils.scanImages(this, tempPicturePath);
                }
            }
        }else{
            // Any other non-OK result deletes the photo copy named by the last currentTime, if
            // such a file still exists.
            if(StringUtils.notEmpty(currentTime)){
                String path = CommConstants.SD_CARD_IMPICTURES + currentTime +  ".jpg";
                File file = new File(path);
                if(file.exists()){
                    file.delete();
                }
            }
        }
        // resultCode 0 equals Activity.RESULT_CANCELED, so any result with code 0 and a non-null
        // intent is read as the remark editor's reply, and its "remark" extra is copied into
        // tv_remarks.
        if (resultCode == 0) {
            if (data != null) {
                String remark = data.getStringExtra("remark");
                tv_remarks.setText(remark);
            }
        }
    }

    /**
     * 上传文件
     * @param filePath
     */
    private void toUploadFile(String filePath){
        // Uploads the file as the multipart field "file", and the callbacks pass the outcome to
        // mHandler. An error sends message 0. A non-empty reply sends message 1 with the first
        // element's "uName". Any other reply sends no message, so the loading dialog stays open.
        File file = new File(filePath);
        HttpManager.uploadFile(CommConstants.URL_UPLOAD, null, file, "file", new ListCallback() {

            @Override
            public void onError(Call call, Exception e) {
                e.getMessage();
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(JSONArray response) throws JSONException {
                if (StringUtils.notEmpty(response)) {
                    Message message = Message.obtain();
                    message.what = UPLOAD_SUCCESS_CODE;
                    message.obj = response.getJSONObject(0).getString("uName");
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    // 1：上传完成；4：显示新头像；5：头像名称错误；其他：上传失败
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 marks a finished upload, 4 shows the new avatar, 5 reports a bad avatar
            // name, and any other code, including 0 from onError, is an upload failure.
            switch (msg.what) {
                case UPLOAD_SUCCESS_CODE:
                    String avatarName = (String) msg.obj;
                    try {
                        // Message 1 is re-posted as message 4 so the image is shown on a later
                        // pass of the looper. The finally block deletes the cropped file even if
                        // posting throws.
                        mHandler.obtainMessage(4, avatarName).sendToTarget();
                    }catch (Exception e){
                        e.printStackTrace();
                        progressDialogUtil.dismiss();
                        EOPApplication.showToast(MyDetailActivity.this, getString(R.string.upload_avatar_error));
                    }finally {
                        File tempfile = new File(takePicturePath);
                        if(tempfile.exists()){
                            tempfile.delete();
                        }
                    }
                    break;
                case 4:
                    progressDialogUtil.dismiss();
                    // The new name is only held in memory here; it reaches the server and the
                    // preference on the next successful save.
                    uname = (String) msg.obj;
                    MFImageHelper.setImageView(CommConstants.URL_DOWN + uname, iv_avatar, new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            iv_avatar.setImageBitmap(avatarBitmap);
                        }
                    });
                    break;
                // Shows the upload-failure toast and removes the cropped file so that a failed
                // upload leaves no temporary image behind.
                default:
                    progressDialogUtil.dismiss();
                    EOPApplication.showToast(MyDetailActivity.this, getString(R.string.upload_avatar_error));
                    File tempfile = new File(takePicturePath);
                    if(tempfile.exists()){
                        tempfile.delete();
                    }
                    break;
                // Dismisses the loading dialog and shows the avatar-name error; this case leaves
                // the cropped file in place.
                case 5:
                    progressDialogUtil.dismiss();
                    EOPApplication.showToast(MyDetailActivity.this, getString(R.string.avatar_name_error));
                    break;
            }
        }
    };
}
