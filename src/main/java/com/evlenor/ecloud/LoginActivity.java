/*
 * Shows the login screen, passes username, password and the save-password choice to a
 * LoginController through the LoginScreen getters and setters, and starts sign-in when the button
 * is clicked. When started with an upgrade-version extra, it compares that version with its own on
 * a timer thread and fetches release notes. If the user confirms, it downloads a package file in a
 * background task behind a progress dialog, then opens it. A launch flagged for language setting
 * is forwarded to another launch activity instead. While alive, it registers itself in ECloudApp
 * as the login activity.
 */
package com.evlenor.ecloud;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.evlenor.ecloud.controller.LoginController;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.ui.LoginScreen;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.OpenFiles;
import com.evlenor.ecloud.utils.ValidUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements LoginScreen, View.OnClickListener {

    private EditText password_edit;
    private EditText username_edit;
    private LoginController controller;
    private Button signin_button;
    /**
     * Request code passed to requestPermissions when sign-in is clicked without phone-state
     * permission.
     */
    private final static int MY_PERMISSIONS_REQUEST = 1;
    private ProgressDialog progressDialog;
    private SharedPreferences settings;
    /**
     * Filled on the timer thread by getUpgradeInfo before the confirm dialog is shown, so the
     * dialog's message can read it on the UI thread.
     */
    private String upgradeInfo;
    /**
     * Ids for the managed dialogs built in onCreateDialog and shown with showDialog.
     */
    private static final int UPDATE_VER_CONFIRM = 3;
    private static final int DOWNLOAD_FILE = 4;
    private boolean ignoreUpgrade = false;
    /**
     * Both come from the launching intent; upgradeVer triggers the version check, and upgradeUrl
     * is where the download task fetches the file.
     */
    private String upgradeVer;
    private String upgradeUrl;
    private CheckBox savepwd;
    /**
     * Username text as it was just before each edit, captured by beforeTextChanged and compared in
     * onTextChanged.
     */
    private String loginNamestr="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches request fullscreen; older platforms replace the window flags, newer ones
        // add the flag to the existing set.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        boolean isSetLanguage = getIntent().getBooleanExtra("isSetLanguage", false);
        // Forwarding returns before setContentView, so no views or controller exist on this path;
        // onDestroy guards for that.
        if (isSetLanguage) {
            Intent launchIntent = new Intent(this, IMManager.getInstance().getOALaunchActivity());
            launchIntent.putExtra("isSetLanguage", true);
            startActivity(launchIntent);
            finish();
            return;
        }
        setContentView(R.layout.login_top);
        initView();
        Intent intent = getIntent();
        upgradeVer = intent.getStringExtra("upgradever");
        upgradeUrl = intent.getStringExtra("upgradeurl");
        // The upgrade check runs only when the launcher supplied a version string.
        if (ValidUtils.isValid(upgradeVer)) {
            chechUpgrade();
        }
        // Created after initView, so the views behind the LoginScreen getters and setters already
        // exist when the controller is handed this screen.
        controller = new LoginController(this,this);
        controller.initialize();
        ECloudApp.i().SetIsLoginActivity(true);
        ECloudApp.i().loginActivity = this;
        // Clears the password whenever the username actually changes, e.g. "bob" becoming "bobb"
        // differs and empties it, while setting identical text does not.
        username_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchStr = s.toString();
                if (!searchStr.equals(loginNamestr)){
                    password_edit.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
              loginNamestr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void initNewsData() {

    }


    @Override
    protected String getTAG() {
        return "";
    }

    private void initView() {
        signin_button = (Button) findViewById(R.id.login_button);
        signin_button.setOnClickListener(this);
        username_edit = (EditText) findViewById(R.id.login_username_edit);
        password_edit = (EditText) findViewById(R.id.login_password_edit);
        // Caps typed or pasted passwords at 50 characters.
        password_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        savepwd = (CheckBox) findViewById(R.id.savepwd);
    }

    private void changeUI(int num) {

    }

    /**
     * Runs the version comparison and the network fetch off the main thread after a 100 ms delay,
     * then posts the dialog back to the UI thread; cancelling inside the task lets the timer
     * thread end after this single run.
     */
    private void chechUpgrade() {
        final Timer localTimer = new Timer();
        localTimer.schedule(new TimerTask() {
            public void run() {
                localTimer.cancel();
                if (upgrade()) {
                    upgradeInfo = getUpgradeInfo();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LoginActivity.this.showDialog(UPDATE_VER_CONFIRM);
                        }
                    });
                }
            }
        }, 100);
    }

    /**
     * Compares three version parts from fixed string positions, most significant first, and
     * records the result as "newVersion" in preferences named by the packagename resource.
     * Example: local "1.02.03" against server "1.03.00" gives 1 == 1, then 2 < 3, so it stores
     * true and returns true.
     */
    private boolean upgrade() {
        String localVersion = getResources().getString(R.string.version_code);
        // Assumes a layout of one digit, a separator, two digits, a separator and two digits, such
        // as "1.02.03"; other shapes throw from substring or valueOf.
        int localVersion1 = Integer.valueOf(localVersion.substring(0, 1));
        int localVersion2 = Integer.valueOf(localVersion.substring(2, 4));
        int localVersion3 = Integer.valueOf(localVersion.substring(5, 7));

        String serverVersion = upgradeVer;
        int serverVersion1 = Integer.valueOf(serverVersion.substring(0, 1));
        int serverVersion2 = Integer.valueOf(serverVersion.substring(2, 4));
        int serverVersion3 = Integer.valueOf(serverVersion.substring(5, 7));
        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (localVersion1 < serverVersion1) {
            editor.putBoolean("newVersion", true).commit();
            return true;
        } else if (localVersion1 == serverVersion1) {
            if (localVersion2 < serverVersion2) {
                editor.putBoolean("newVersion", true).commit();
                return true;
            } else if (localVersion2 == serverVersion2) {
                // A newer third part alone, e.g. "1.02.03" against "1.02.05", stores true and sets
                // the app-wide upgrade flag but returns false, so no confirm dialog appears.
                if (localVersion3 < serverVersion3) {
                    editor.putBoolean("newVersion", true).commit();
                    ECloudApp.i().setHasUpgrade(true);
                    return false;
                } else {
                    editor.putBoolean("newVersion", false).commit();
                    return false;
                }
            }
        }
        editor.putBoolean("newVersion", false).commit();
        return false;
    }

    /**
     * The confirm dialog cannot be cancelled by back; the upgrade button starts the download, and
     * the cancel button closes this activity.
     */
    @Override protected Dialog onCreateDialog(int id) {
        switch (id) {
            case UPDATE_VER_CONFIRM:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.feixin) + upgradeVer)
                        .setMessage(getResources().getString(R.string.upgrade_hint) + upgradeInfo)
                        .setPositiveButton(getResources().getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The progress dialog is shown before the task starts, so
                                // progressDialog is set before onProgressUpdate or onPostExecute
                                // use it.
                                showDialog(DOWNLOAD_FILE);
                                DownloadFileAsycTask downloadFile = new DownloadFileAsycTask();
                                downloadFile.execute();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        });
                return builder.create();

            case DOWNLOAD_FILE:
                ProgressDialog localProgressDialog = new ProgressDialog(this);
                localProgressDialog.setTitle("Ver:" + upgradeVer);
                localProgressDialog.setMessage(getResources().getString(R.string.downing_new_version));
                localProgressDialog.setIndeterminate(false);
                localProgressDialog.setCancelable(false);
                localProgressDialog.setMax(100);
                localProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Kept in a field so the download task can update and dismiss this dialog.
                progressDialog = localProgressDialog;
                return progressDialog;
        }
        return null;
    }

    public Object getUiScreen() {
        return this;
    }

    public String getUsername() {
        return username_edit.getText().toString();
    }

    public void setUsername(String username) {
        username_edit.setText(username);
        // Places the caret after the filled-in name.
        username_edit.setSelection(username.length());
    }

    public String getPassword() {
        return password_edit.getText().toString();
    }

    public void setPassword(String password) {
        password_edit.setText(password);
    }

    public void setUserNameEditFocus() {
        username_edit.requestFocus();
    }

    public void setPasswordEditFocus() {
        password_edit.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is null when onCreate forwarded a language-setting launch and returned
        // early.
        if (controller != null)
            controller.onDestroy();
        ECloudApp.i().SetIsLoginActivity(false);
    }

    @Override
    public boolean isSavePassword() {
        return savepwd.isChecked();
    }

    @Override
    public void setSavePassword(boolean isSave) {
        savepwd.setChecked(isSave);
    }

    @Override
    public void onClick(View v) {
        // On API 23 and later, only phone-state permission is checked; if it is missing, five
        // permissions are requested and the click ends without signing in, so sign-in happens on a
        // later click.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST);
                return;
            }

        }

        InputMethodManager immgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        immgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //隐藏输入键盘
        // Hands the sign-in to the controller, which reads the fields through the LoginScreen
        // getters.
        controller.signup();

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends a STOP action to the communication service, closes the screen, and returns
        // true so the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(LoginActivity.this, CommunicationService.class);
            i.setAction("com.evlenor.ecloud.communication.STOP");
            startService(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the fetched text with every line prefixed by a CRLF and the whole led by the
     * update_content string, or an empty string on a non-200 response or any exception, including
     * 3 s connect and 2 s read timeouts.
     */
    private String getUpgradeInfo() {
        String info = "";
        try {
            URL url = new URL("http://files.example/android.txt");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(2000);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String line = null;
                while ((line = br.readLine()) != null) {
                    info += "\r\n" + line;
                }
                br.close();
                in.close();

                info = getResources().getString(R.string.update_content) + info;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return info;
    }
    /**
     * Downloads upgradeUrl to ecloud.apk under FileHelper.ecloud_root, overwriting any earlier
     * file, and reports 0 on success or 1 on any exception.
     */
    private final class DownloadFileAsycTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... args) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(upgradeUrl);
                URLConnection connction = url.openConnection();
                connction.connect();
                // This is -1 when the server sends no length, which suppresses progress updates
                // below.
                int lenghtOfFile = connction.getContentLength();

                input = new BufferedInputStream(connction.getInputStream());

                File fileDir = new File(FileHelper.ecloud_root);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }

                output = new FileOutputStream(new File(FileHelper.ecloud_root + "ecloud.apk"));

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // progress is only known when the server sends a content length
                    if (lenghtOfFile > 0) {
                        // The total is a long, so total * 100 cannot overflow, e.g. 512000 of
                        // 1024000 bytes gives 50.
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                // The finally block closes both streams again, and its empty catches swallow any
                // error from closing an already closed stream.
                output.close();
                input.close();
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { if (output != null) output.close(); } catch (Exception e) { }
                try { if (input != null) input.close(); } catch (Exception e) { }
            }

            return 1;
        }

        protected void onProgressUpdate(Integer... progress) {

            progressDialog.setProgress(progress[0]);
        }

        /**
         * removeDialog discards the managed progress dialog, so a later showDialog builds a fresh
         * one.
         */
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            removeDialog(DOWNLOAD_FILE);

            if (result == 1) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
            } else {
                File apkFile = new File(FileHelper.ecloud_root + "ecloud.apk");
                // On success, the downloaded file is opened through the intent from OpenFiles and
                // this screen closes.
                Intent intent = OpenFiles.getApkFileIntent(apkFile);

                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }
    /**
     * 实现ViewPager.OnPageChangeListener的监听类
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Only logs the selected page index.
         */
        @Override
        public void onPageSelected(int position) {
            Log.i("", "position=======>>"+position);
        }
    }
}
