/*
 * Shows the current user's own page: a header with name, signature and avatar, and rows that open
 * user info, the file helper, a browser page, share-download, notification settings and an exit
 * prompt. onCreate registers the activity in the app-wide activity list and builds the views. Only
 * when the app is not waiting on login does it create an IMMyController for this screen, load the
 * user data and bind to CommunicationService. The bound service is used by the exit dialog to end
 * the client before every listed activity is finished. onDestroy unbinds only when the controller
 * exists, matching that conditional bind.
 */
package com.evlenor.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.SettingMessageNotifyActivity;
import com.evlenor.ecloud.UserInfoActivity;
import com.evlenor.ecloud.controller.IMMyController;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.ui.MyScreen;
import com.evlenor.ecloud.utils.BitmapUtil;
import com.evlenor.ecloud.utils.StringUtil;

/**
 * 我的主页
 */
public class MyActivity extends BaseActivity implements MyScreen {

    /**
     * Request code shared by the user-info and file-helper launches; onActivityResult reloads user
     * data when either returns RESULT_OK.
     */
    private static final int USER = 0;
    private RelativeLayout exitView;
    private RelativeLayout userView;
    private RelativeLayout fileHelpView;
    private RelativeLayout setView;
    private IMMyController controller;
    private TextView userSignTextView;
    private TextView user_name_tv;
    private StringUtil stringUtil = new StringUtil();
    private WxChatListener wxChatListener;
    private RelativeLayout rl_modify_pwd;
    private ImageView userImageView;
    private ICommunicationService iCommunicationService;
    private RelativeLayout rl_download;
    private TextView my_main_header_newversion;

    private SharedPreferences settings;
    private String appurl;
    private String appid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //记录栈的活动,用于退出的时候,finish所有activity
        ECloudApp.activityList.addFirst(this);
        setContentView(R.layout.im_my_main);

        initHeader();
        setTopTitle(R.string.me);
        hiddenBackButton();
        hiddenFunctionButton();

        initUserView();

        // While the app is waiting on login, setup stops once the views are built: no controller
        // is created and no service is bound, so controller stays null, which onActivityResult and
        // onDestroy both check for.
        if (app.isLoginAndWait) {
            return;
        }

        controller = new IMMyController(this, this);
        // Loads the data for userid; the MyScreen setters below are what write it into the header
        // views.
        controller.initUserDate(userid);
        app = ECloudApp.i();

        Intent i = new Intent(this, CommunicationService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later,
        // asynchronously, through mServiceConnection.
        bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected String getTAG() {
        return null;
    }

    /**
     * Stores the AIDL proxy once binding completes; until onServiceConnected runs,
     * iCommunicationService is null.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {

        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            iCommunicationService = ICommunicationService.Stub
                    .asInterface(service);
        }
    };

    /**
     * Must run after setContentView, since every view is looked up in the inflated layout; the
     * new-version label is searched inside the user row only.
     */
    private void initUserView() {
        userView = (RelativeLayout) findViewById(R.id.user_view);
        my_main_header_newversion = (TextView) userView.findViewById(R.id.my_main_header_newversion);
        userImageView = (ImageView) findViewById(R.id.user_icon);
        userSignTextView = (TextView) findViewById(R.id.header_text_sign);
        user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        fileHelpView = (RelativeLayout) findViewById(R.id.rl_file_help);
        rl_modify_pwd = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        setView = (RelativeLayout) findViewById(R.id.rl_setting);
        exitView = (RelativeLayout) findViewById(R.id.rl_exit);
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyActivity.this, UserInfoActivity.class);
                // Started for a result so that coming back with RESULT_OK refreshes the header.
                MyActivity.this.startActivityForResult(intent, USER);
            }
        });
        fileHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MyActivity.this,
                        FileHelperActivity.class);
                // Reuses the USER request code, so an OK result from the file helper also reloads
                // the user data.
                MyActivity.this.startActivityForResult(intent, USER);
            }
        });
        rl_modify_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StringBuilder sb = new StringBuilder();

                Intent intent = new Intent(MyActivity.this, BrowserActivity.class);

                intent.putExtra("titlename", "");
                intent.putExtra("", false);
                intent.putExtra("baidumap", false);
                System.out.println("second modify pwd url========>>>" + sb.toString());
                intent.putExtra("url", sb.toString());
                MyActivity.this.startActivity(intent);
            }
        });
        //分享下载
        rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDownloadActivity.actionStart(MyActivity.this);
            }
        });
        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(MyActivity.this,
                        SettingMessageNotifyActivity.class);
                MyActivity.this.startActivity(intent);
            }
        });
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_app(v);
            }
        });

    }


    public void exit_app(View v) {
        // Dialog id 1 is the exit confirmation built in onCreateDialog; as a managed dialog it is
        // created on first use and then reused.
        showDialog(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks are needed: a cancelled screen, a different request code, or a
        // controller never created during the login wait each skip the reload.
        if (resultCode == RESULT_OK && requestCode == USER && controller != null) {
            controller.initUserDate(userid);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate, which runs only when the controller is created.
        if (controller != null) {
            unbindService(mServiceConnection);
        }
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    public void setUserName(String userName) {
        user_name_tv.setText(userName);
    }

    @Override
    public void notifyChangeData() {

    }

    @Override
    public void setPoisition(String poisition) {

    }

    @Override
    public void setDeptName(String deptName) {
    }

    @Override
    public void setAlbum(final Bitmap album) {
        // Cropping, corner rounding and setting the image all run inside runOnUiThread, so
        // setAlbum can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap croped = BitmapUtil.cropBitmap(album);
                Bitmap rounder = BitmapUtil.getRoundedCornerBitmap(croped);
                userImageView.setImageBitmap(rounder);
			}
		});
	}

	@Override
	public void setAlbumRes(int resid) {
        userImageView.setImageResource(resid);
    }

    @Override
    public void setUserSign(String sign) {
        // A null or empty signature hides the line with GONE, so it takes no space, instead of
        // showing a blank row.
        if (!TextUtils.isEmpty(sign)) {
            userSignTextView.setVisibility(View.VISIBLE);
            userSignTextView.setText(sign);
        } else {
            userSignTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Only id 1 gets a title, message and buttons; any other id returns a bare dialog from the
        // builder.
        if (id == 1) {
            builder.setTitle(getResources().getString(R.string.exit));
            builder.setMessage(getResources().getString(R.string.exit_hint));
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // Tells the service the client is exiting, then finishes every activity in
                        // ECloudApp.activityList, this one included, since onCreate added it.
                        iCommunicationService.clientExit();
                        for (int i = 0; i < ECloudApp.activityList.size(); i++) {
                            ECloudApp.activityList.get(i).finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An exception from the service call or the loop is only printed, so the
                    // logout flag and finish still run and the exit completes.
                    ECloudApp.i().setLogout(true);
                    finish();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                // The cancel button only dismisses the dialog.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        }
        return builder.create();
    }

    /**
     * 微信消息提示
     */
    private final class WxChatListener extends ContentObserver {

        private Handler handler;

        public WxChatListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            handler.sendEmptyMessage(1);
        }
    }

}
