/*
 * Shows and edits the logged-in user's profile. A UserEditController loads the data from init and
 * pushes it back through the UserEditScreen setters, which fill the text views. Taps go through
 * onClick, which copies the shown value into a reusable EditText and calls showDialog;
 * onCreateDialog builds that id's dialog, and its OK handler writes a changed value both to the
 * view and to the controller. Avatar changes run as a chain of activity results: a gallery pick
 * (request 1) or camera capture (request 2) goes to imageCrop, and the crop result (request 3) is
 * decoded, saved locally and handed to the controller. The result code tells the caller whether
 * anything was edited.
 */
package com.evlenor.ecloud;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.controller.UserEditController;
import com.evlenor.ecloud.ec.activity.WaterMarkerUtil;
import com.evlenor.ecloud.ui.UserEditScreen;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.SystemBarTintManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 个人资料Activity
 */
public class UserInfoActivity extends BaseActivity implements UserEditScreen, View.OnClickListener {

    public static final String TAG = "UserInfoActivity";

    /**
     * Dialog ids passed to showDialog. The activity builds one dialog per id and reuses it, so two
     * names with the same value share one dialog.
     */
    private static final int EDIT_PHONE = 1;

    private static final int EDIT_SEX = 2;

    private static final int EDIT_SIGN = 3;

    private static final int EDIT_TEL = 4;

    // 家庭电话
    private static final int EDIT_HOMETEL = 5;

    // 紧急电话
    private static final int EDIT_EMETEL = 6;

    /**
     * Same value as EDIT_EMAIL, so showing this id opens the email dialog built under that case.
     */
    private static final int EDIT_POST_ZZ = 14;

    private static final int EDIT_EMAIL = 14;

    /**
     * Id of the AlertDialog avatar chooser built in onCreateDialog. The avatar row's click uses
     * the custom list dialog from onDialogCreate instead.
     */
    private static final int EDIT_ALBUM = 0;

    /**
     * 控制器
     */
    private UserEditController controller;

    /**
     * 性别选择图层
     */
    private RelativeLayout sex_select;

    /**
     * 电话信息图层
     */
    private RelativeLayout phone_edit;


    private RelativeLayout tel_edit;
    // 用户备注
    private LinearLayout user_edit_sign_lable_layout;

    // 用户家庭电话编辑
    private RelativeLayout hometel_edit;

    // 用户紧急电话编辑
    private RelativeLayout emegtel_edit;

    /**
     * 选择头像所在的layout
     */
    private LinearLayout logo_edit;

    /**
     * 性别储存值
     */
    private int sex = 0;

    /**
     * 性别选择数组
     */
    private String[] sexSelect;

    /**
     * 头像选择
     */
    private String[] album_select;

    /**
     * 显示头像的图片控件
     */
    private ImageView iv_user_logo;

    /**
     * 显示用户昵称的文本框
     */
    private TextView tv_nick;

    /**
     * 显示用户性别的文本框
     */
    private TextView tv_user_sex;

    /**
     * 显示用户手机的文本框
     */
    private TextView tv_user_phone;

    private TextView tv_user_email;

    private TextView tv_user_pos;

    private TextView tv_user_dept;

    private TextView tv_user_code;

    private TextView tv_user_tel;

    private TextView tv_sign;

    /**
     * 显示家庭电话
     */
    private TextView tv_hometel;

    /**
     * 显示紧急电话
     */
    private TextView tv_emegtel;

    // 签名临时保存
    private String sign = "";

    // 固定电话临时保存
    private String tel = "";

    /**
     * 用户签名输入框
     */
    private EditText signEdit;

    /**
     * 家庭电话输入框
     */
    private EditText hometelEdit;

    /**
     * 紧急电话输入框
     */
    private EditText emetelEdit;

    /**
     * 用户手机输入框
     */
    private EditText phoneEdit;

    /**
     * 用户邮箱输入框
     */
    private EditText emailEdit;


    /**
     * Office-phone input hosted by the EDIT_TEL dialog. Created in init with a 20-character cap
     * and reused on every opening.
     */
    private EditText telEdit;


    /**
     * 选择的头像
     */
    private Bitmap photo;

    private Button back_btn;

    private TextView title_tv;

    /**
     * Whose profile is shown. It comes from the login info on a fresh start and from saved state
     * after recreation. It also names the local avatar file written in onActivityResult.
     */
    private int userid = 0;

    /**
     * Order matters here. The status bar is styled before setContentView. The controller is
     * created and initialised before init, because init ends with controller.initData, which fills
     * the views through this screen's setters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initStatusBarStyle();
        setContentView(R.layout.userinfo);
        WaterMarkerUtil.init(this);
        ECloudApp.activityList.addFirst(this);
        // After recreation the saved id is used instead of the login info, so the same user's
        // profile is reloaded.
        if (null != savedInstanceState) {
            userid = savedInstanceState.getInt("userid");
        } else {
            userid = app.getLoginInfo().getUserid();
        }
        controller = new UserEditController(this, this);
        controller.initialize();
        init();
    }


    /**
     * Keeps userid across recreation under the key that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("userid", userid);
    }

    /**
     * 初始化方法
     */
    private void init() {
        // Finds the views and builds the standalone inputs the edit dialogs will host. Data is
        // loaded last so that every view it fills already exists.
        initHeader();
        setTopTitle("");
        hiddenFunctionButton();
        initHeadView();
        sexSelect = getResources().getStringArray(R.array.arrays_userinfo_sex);
        album_select = getResources().getStringArray(R.array.arrays_userinfo_album);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_user_email = (TextView) findViewById(R.id.tv_user_email);
        tv_user_pos = (TextView) findViewById(R.id.tv_user_pos);
        tv_user_dept = (TextView) findViewById(R.id.tv_user_dept);
        tv_user_code = (TextView) findViewById(R.id.tv_usercode);
        tv_user_tel = (TextView) findViewById(R.id.tv_user_tel);
        tv_hometel = (TextView) findViewById(R.id.tv_home_tel);
        tv_emegtel = (TextView) findViewById(R.id.tv_emeg_tel);
        user_edit_sign_lable_layout = (LinearLayout) findViewById(R.id.user_edit_sign_lable_layout);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        tv_sign.setOnClickListener(this);
        // Dialog inputs are created in code rather than in a layout, and the same instances are
        // reused on every opening. Each LengthFilter caps the number of characters typed, for
        // example 11 for the mobile number.
        phoneEdit = new EditText(this);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setSingleLine(true);
        phoneEdit.setFilters(new InputFilter[]{new LengthFilter(11)});
        signEdit = new EditText(this);
        // The sign is capped at 50 characters here and is also checked against 45 bytes from the
        // default charset. With UTF-8, 15 Chinese characters make 45 bytes and pass, while 16 make
        // 48 and trigger the warning.
        signEdit.setFilters(new InputFilter[]{new LengthFilter(50)});
        //增加备注长度检测
        signEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tmpSig = s.toString();
                // While typing this only warns. The OK handler is what refuses an over-long sign.
                if (tmpSig.getBytes().length > 45) {
                    Toast.makeText(getApplicationContext(),
                            getApplicationContext().getResources().getString(R.string.sign_length_warning), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Home phone allows 40 characters and sets no phone input type, so any text can be
        // entered.
        hometelEdit = new EditText(this);
        hometelEdit.setSingleLine(true);
        hometelEdit.setFilters(new InputFilter[]{new LengthFilter(40)});
        emetelEdit = new EditText(this);
        emetelEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        emetelEdit.setSingleLine(true);
        emetelEdit.setFilters(new InputFilter[]{new LengthFilter(11)});
        telEdit = new EditText(this);
        telEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        telEdit.setSingleLine(true);
        telEdit.setFilters(new InputFilter[]{new LengthFilter(20)});
        emailEdit = new EditText(this);
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        emailEdit.setSingleLine(true);
        emailEdit.setFilters(new InputFilter[]{new LengthFilter(32)});
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
        iv_user_logo = (ImageView) findViewById(R.id.iv_user_logo);
        sex_select = (RelativeLayout) findViewById(R.id.user_sex_select_layout);
        sex_select.setOnClickListener(this);
        phone_edit = (RelativeLayout) findViewById(R.id.user_phone_edit_layout);
        logo_edit = (LinearLayout) findViewById(R.id.user_logo_edit_div);
        logo_edit.setOnClickListener(this);
        user_edit_sign_lable_layout = (LinearLayout) findViewById(R.id.user_edit_sign_lable_layout);
        emegtel_edit = (RelativeLayout) findViewById(R.id.emegtel_layout);
        emegtel_edit.setOnClickListener(this);
        hometel_edit = (RelativeLayout) findViewById(R.id.hometel_layout);
        tel_edit = (RelativeLayout) findViewById(R.id.tel_layout);
        // 初始化界面显示数据
        controller.initData(userid);
    }


    /**
     * Wires the header back button to onClick, whose btn_back1 branch ends the activity, and sets
     * the page title.
     */
    private void initHeadView() {
        back_btn = (Button) findViewById(R.id.btn_back1);
        back_btn.setOnClickListener(this);
        title_tv = (TextView) findViewById(R.id.top_title_tv1);
        title_tv.setText(getResources().getString(R.string.main_label_userinfo));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Avatar source chooser shown from the avatar row, offering gallery, camera and cancel. The
     * tapped label is compared with the same string resources, so the cancel item matches neither
     * branch and only closes the dialog.
     */
    @SuppressWarnings("deprecation")
    private void onDialogCreate() {
        final View viewDialog = View.inflate(this, R.layout.im_dialog_list, null);
        final Dialog dialog = new Dialog(UserInfoActivity.this, R.style.white_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();
        TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
        title.setText(getResources().getString(R.string.set_logo));
        ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
        adapter.add(getResources().getString(R.string.diglog_select_photos));
        adapter.add(getResources().getString(R.string.diglog_take_photo));
        adapter.add(getResources().getString(R.string.diglog_cancle));
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                String order = adapter.getItem(orderid);
                if (getResources().getString(R.string.diglog_select_photos).equals(order)) {
                    // Both sources first require mounted external storage with FileHelper's
                    // free-size figure of at least 2. The later crop step writes small.jpg to that
                    // storage.
                    if (!FileHelper.isSDCardMounted()) {
                        displayToastLong("SD卡未准备");
                    } else if (FileHelper.getSDFreeSize() < 2L) {
                        displayToastLong("SD卡空间不足");
                    } else {
                        // The picked image comes back to onActivityResult as request 1, whose data
                        // Uri is passed to the cropper.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setType("image/*");
                        startActivityForResult(intent, 1);
                    }
                } else if (getResources().getString(R.string.diglog_take_photo).equals(order)) {
                    if (!FileHelper.isSDCardMounted()) {
                        displayToastLong("SD卡未准备");
                    } else if (FileHelper.getSDFreeSize() < 2L) {
                        displayToastLong("SD卡空间不足");
                    } else {
                        // The camera writes to a fixed file, and request 2 in onActivityResult
                        // rebuilds the same path to read it. Both paths must stay identical.
                        String imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mypicture.jpg";
                        File imageFile = new File(imageFilePath);
                        Uri imageFileUri = Uri.fromFile(imageFile);
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                        startActivityForResult(i, 2);
                    }
                }
                // Runs after every choice, including the storage-error toasts and cancel.
                dialog.dismiss();
            }
        });
    }

    /**
     * The activity calls this only the first time an id is shown; later showDialog calls reuse the
     * dialog. That is why callers refill the shared EditText before showing, and why the handlers
     * read its text at click time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Builder builder;
        switch (id) {
            case EDIT_ALBUM:
                builder = new Builder(UserInfoActivity.this);
                builder.setTitle(getResources().getString(R.string.set_logo));
                builder.setItems(album_select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Position 0 is the gallery through ACTION_GET_CONTENT and 1 is the
                        // camera. Positions follow the order of arrays_userinfo_album.
                        if (which == 0) {
                            if (!FileHelper.isSDCardMounted()) {
                                displayToastLong("SD卡未准备");
                            } else if (FileHelper.getSDFreeSize() < 2L) {
                                displayToastLong("SD卡空间不足");
                            } else {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intent, 1);
                            }
                        } else if (which == 1) {
                            if (!FileHelper.isSDCardMounted()) {
                                displayToastLong("SD卡未准备");
                            } else if (FileHelper.getSDFreeSize() < 2L) {
                                displayToastLong("SD卡空间不足");
                            } else {
                                String imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mypicture.jpg";
                                File imageFile = new File(imageFilePath);
                                Uri imageFileUri = Uri.fromFile(imageFile);
                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                                startActivityForResult(i, 2);
                            }
                        }
                        dialogInterface.dismiss();
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.cancel), null);
                dialog = builder.create();
                break;
            case EDIT_EMAIL:
                builder = new Builder(UserInfoActivity.this);
                builder.setTitle(getResources().getString(R.string.set_email));
                // 把emial输入框包装进对话框
                builder.setView(emailEdit);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        hideSoftInput(emailEdit);
                        // Compares the raw text with what is shown but sends the trimmed value. A
                        // change only in surrounding spaces therefore still counts as an edit.
                        String newEmail = emailEdit.getText().toString();
                        String oldEmail = tv_user_email.getText().toString();
                        if (!newEmail.equals(oldEmail)) {
                            tv_user_email.setText(newEmail);
                            controller.setEmail(newEmail.trim());
                        }
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        hideSoftInput(emailEdit);
                    }
                });
                dialog = builder.create();
                break;
            case EDIT_PHONE:
                builder = new Builder(UserInfoActivity.this);
                builder.setTitle(getResources().getString(R.string.set_phone));
                builder.setView(phoneEdit);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        hideSoftInput(phoneEdit);
                        String newPhone = phoneEdit.getText().toString();
                        String oldPhone = tv_user_phone.getText().toString();
                        // Phone text is compared and sent untrimmed. The 11-character filter on
                        // phoneEdit bounds its length.
                        if (!newPhone.equals(oldPhone)) {
                            tv_user_phone.setText(phoneEdit.getText().toString());
                            controller.setPhone(newPhone);
                        }
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        hideSoftInput(phoneEdit);
                    }
                });
                dialog = builder.create();
                break;
            case EDIT_SEX:
                builder = new Builder(UserInfoActivity.this);
                builder.setTitle(getResources().getString(R.string.set_sex));
                // Index 0 is only the initial check. onPrepareDialog re-checks the stored sex
                // every time the dialog opens.
                builder.setSingleChoiceItems(sexSelect, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        String selectSex = sexSelect[which];
                        String sex = tv_user_sex.getText().toString();
                        // Picking the value already shown just closes the dialog. Otherwise the
                        // list position itself becomes the sex code sent to the controller.
                        if (!selectSex.equals(sex)) {
                            tv_user_sex.setText(selectSex);
                            controller.setSex(which);
                        }
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.cancel), null);
                dialog = builder.create();
                break;
            case EDIT_SIGN:
                builder = new Builder(UserInfoActivity.this);
                builder.setTitle(getResources().getString(R.string.set_sign));
                builder.setView(signEdit);

                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        //判断输入字符长度。不能超过45字节
                        String sign = signEdit.getText().toString();
                        // When over the limit the edit is not applied. The toast shows and the
                        // handler returns before touching the view or the controller.
                        if (sign.getBytes().length > 45) {
                            Toast.makeText(getApplicationContext(),
                                    getApplicationContext().getResources().getString(R.string.sign_length_warning), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dialogInterface.dismiss();
                        hideSoftInput(signEdit);
                        String newsign = signEdit.getText().toString();
                        String oldsigne = tv_sign.getText().toString();
                        if (!oldsigne.equals(newsign)) {
                            tv_sign.setText(signEdit.getText().toString());
                            controller.setSign(newsign);
                            // Tells the caller the sign changed, even if the user later leaves by
                            // the header button with no other edits.
                            setResult(RESULT_OK);
                        }
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        hideSoftInput(signEdit);
                    }
                });
                dialog = builder.create();
                break;
            case EDIT_TEL:
                builder = new Builder(UserInfoActivity.this);
                builder.setTitle(getResources().getString(R.string.set_office_phone));
                builder.setView(telEdit);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        hideSoftInput(telEdit);
                        String newtel = telEdit.getText().toString().trim();
                        // tel was set in onClick to the trimmed office number shown before
                        // opening, so an unchanged number does nothing. The office phone goes
                        // through controller.setText.
                        if (!tel.equals(newtel)) {
                            tv_user_tel.setText(newtel);
                            controller.setText(newtel);
                        }
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        hideSoftInput(telEdit);
                    }
                });
                dialog = builder.create();
                break;


            case EDIT_HOMETEL:
                builder = new Builder(UserInfoActivity.this);
                builder.setTitle(getResources().getString(R.string.set_home_phone));
                builder.setView(hometelEdit);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        hideSoftInput(hometelEdit);
                        String newtel = hometelEdit.getText().toString().trim();
                        // Here tel holds the home phone, because onClick reloads it from
                        // tv_hometel just before showing this dialog.
                        if (!tel.equals(newtel)) {
                            tv_hometel.setText(newtel);
                            controller.setHomeTel(newtel);
                        }
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        hideSoftInput(hometelEdit);
                    }
                });
                dialog = builder.create();
                break;


            case EDIT_EMETEL:
                builder = new Builder(UserInfoActivity.this);
                builder.setTitle(getResources().getString(R.string.set_sos_phone));
                builder.setView(emetelEdit);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        hideSoftInput(emetelEdit);
                        String newtel = emetelEdit.getText().toString().trim();
                        // Here tel holds the emergency phone, because onClick reloads it from
                        // tv_emegtel just before showing this dialog.
                        if (!tel.equals(newtel)) {
                            tv_emegtel.setText(newtel);
                            controller.setEmeTel(newtel);
                        }
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        hideSoftInput(emetelEdit);
                    }
                });
                dialog = builder.create();
                break;
        }
        // Ids with no case return null.
        return dialog;
    }

    /**
     * Runs before every showing. The sex list therefore reflects the latest value from setSex or
     * from a previous pick. Other ids get default handling.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case EDIT_SEX:
                AlertDialog ad = (AlertDialog) dialog;
                ad.getListView().setItemChecked(sex, true);
                break;

            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    /**
     * Results other than RESULT_OK are ignored at every step. Backing out of the gallery, camera
     * or crop screen leaves the avatar unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri uri = intent.getData();
                    imageCrop(uri);
                    break;
                case 2:
                    // The camera result's intent data is not read, because the image is at the
                    // path given as EXTRA_OUTPUT.
                    Uri photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mypicture.jpg"));
                    imageCrop(photoUri);
                    break;
                case 3:
                    // The crop result is read back from the small.jpg path that imageCrop passed
                    // as EXTRA_OUTPUT.
                    Uri uriCutImg = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
                    try {
                        InputStream in = getContentResolver().openInputStream(uriCutImg);
                        try {
                            photo = BitmapFactory.decodeStream(in);
                        } finally {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // The decoded bitmap stays in photo until onDestroy recycles it. The local
                        // path, built from userid, is what the controller receives.
                        String localAlbum = FileHelper.writeUserAlbum(userid + "", photo);
                        Log.i("ln", "头像上传本地路径：" + localAlbum);
                        controller.updateAlbum(localAlbum);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Sets RESULT_OK only when the controller reports edits, so the caller can tell an edit from a
     * plain visit.
     */
    @Override
    protected void back() {
        if (controller.isEdit()) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    /**
     * Hides the keyboard using the given input's window token. Both the OK and cancel handlers
     * call it so the keyboard does not stay open after the dialog closes.
     */
    private void hideSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sends the image to the system crop action for a square 4:4, 320 by 320 cut, written to
     * small.jpg and answered as request 3. A device with no handler throws
     * ActivityNotFoundException; it is caught, and the avatar flow stops there.
     */
    private void imageCrop(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 4);
            cropIntent.putExtra("aspectY", 4);
            cropIntent.putExtra("outputX", 320);
            cropIntent.putExtra("outputY", 320);
            Uri uriCutImg = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriCutImg);
            startActivityForResult(cropIntent, 3);
        } catch (ActivityNotFoundException anfe) {
            System.out.println("不支持裁剪");
        }
    }

    /**
     * Every key press, not only back, sets RESULT_OK before the default handling. Leaving with the
     * back key therefore reports RESULT_OK whether or not anything was edited.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        setResult(RESULT_OK);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts to the UI thread, so the controller may call this from any thread.
     */
    @Override
    public void setAlbum(final Bitmap drawable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_user_logo.setImageBitmap(drawable);
            }
        });

    }

    @Override
    public void setUserName(String username) {
        tv_nick.setText(username);
    }

    /**
     * Stores the code for onPrepareDialog, then shows its label. An index past the array's end
     * throws inside the try and is swallowed, so the old label stays.
     */
    @Override
    public void setSex(int sex) {
        this.sex = sex;
        try {
            String[] sexSelect = getResources().getStringArray(R.array.arrays_userinfo_sex);
            tv_user_sex.setText(sexSelect[sex]);
        } catch (Exception e) {
        }
    }

    @Override
    public void setPhone(String phone) {
        tv_user_phone.setText(phone);
    }

    @Override
    public void setEmail(String email) {
        tv_user_email.setText(email);
    }

    @Override
    public void setDept(String deptname) {
        tv_user_dept.setText(deptname);
    }

    @Override
    public void setPosition(String position) {
        tv_user_pos.setText(position);

    }

    @Override
    public void setUserCode(String usercode) {
        tv_user_code.setText(usercode);
    }

    @Override
    public void setTel(String tel) {
        tv_user_tel.setText(tel);
    }

    /**
     * Null or blank signs are ignored, keeping the previous text and cached sign. The cache holds
     * the untrimmed string, which onClick trims before seeding the input.
     */
    @Override
    public void setSign(String sign) {
        if (sign == null || "".equals(sign.trim())) {
            return;
        }
        tv_sign.setText(sign.trim());
        this.sign = sign;
    }

    @Override
    public void setHomeTel(String hometel) {
        tv_hometel.setText(hometel);
    }

    @Override
    public void setEmeTel(String emetel) {
        tv_emegtel.setText(emetel);
    }

    /**
     * Recycles the cropped bitmap, if one was decoded, and destroys the controller before dropping
     * the reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != photo) {
            photo.recycle();
        }
        controller.destroy();
        controller = null;
    }

    /**
     * Dispatches by view id. Each edit branch copies the displayed value into that dialog's
     * EditText and moves the cursor to its end before showDialog, since both the dialog and the
     * input are reused.
     */
    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (R.id.iv_user_logo == viewid) {
            controller.viewAlbum();
        } else if (R.id.user_sex_select_layout == v.getId()) {
            showDialog(EDIT_SEX);
        } else if (R.id.user_phone_edit_layout == viewid) {
            phoneEdit.setText(tv_user_phone.getText());
            phoneEdit.setSelection(tv_user_phone.length());
            showDialog(EDIT_PHONE);
        } else if (R.id.user_logo_edit_div == viewid) {
            onDialogCreate();
        } else if (R.id.user_edit_sign_lable_layout == viewid || R.id.tv_sign == viewid) {
            signEdit.setText(sign.trim());
            signEdit.setSelection(sign.trim().length());
            showDialog(EDIT_SIGN);
        } else if (R.id.tel_layout == viewid) {/** tel*/
            // tel is shared by the three phone dialogs and holds the value shown at opening. Each
            // OK handler compares the new input against it.
            tel = tv_user_tel.getText().toString().trim();
            telEdit.setText(tel);
            telEdit.setSelection(tel.trim().length());
            showDialog(EDIT_TEL);
        } else if (R.id.hometel_layout == viewid) {/** hometel*/
            tel = tv_hometel.getText().toString().trim();
            hometelEdit.setText(tel);
            hometelEdit.setSelection(tel.trim().length());
            showDialog(EDIT_HOMETEL);
        } else if (R.id.emegtel_layout == viewid) {/** emetel*/
            tel = tv_emegtel.getText().toString().trim();
            emetelEdit.setText(tel);
            emetelEdit.setSelection(tel.trim().length());
            showDialog(EDIT_EMETEL);
        } else if (R.id.btn_back1 == viewid) {
            // Same exit rule as back(): RESULT_OK only when the controller reports edits.
            if (controller.isEdit()) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /***
     * 邮箱
     */
    public void email_edit(View view) {
        // Public with a single View parameter, the form Android requires for handlers named in a
        // layout's onClick attribute.
        emailEdit.setText(tv_user_email.getText().toString());
        emailEdit.setSelection(emailEdit.length());
        showDialog(EDIT_EMAIL);
    }

    public void post_zz_edit(View view) {
        // Seeds the email input and shows EDIT_POST_ZZ. Because that id equals EDIT_EMAIL, the
        // email dialog appears.
        emailEdit.setText(tv_user_email.getText().toString());
        emailEdit.setSelection(emailEdit.length());
        showDialog(EDIT_POST_ZZ);
    }

    /**
     * Shows a drawable resource as the avatar. Unlike setAlbum, it runs on the caller's thread.
     */
    @Override
    public void setAlbumRes(int resid) {
        iv_user_logo.setImageResource(resid);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * 设置statusbar颜色
     */
    protected void initStatusBarStyle() {
        // Translucent status needs API 19 (KitKat). Older versions skip it but still run the tint
        // manager setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(getResources().getColor(R.color.user_info_bar));
        tintManager.setStatusBarDarkMode(true, this);
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags as
     * they are. For example, on=false removes just that bit.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The edited attributes take effect only after they are passed back to the window.
        win.setAttributes(winParams);
    }

}
