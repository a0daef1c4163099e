/*
 * Shows the app name and bundled version, and lets the user check a server for a newer build. On
 * create it reads the version stored in the preferences file named by the packagename string and
 * the application's upgrade state; if an upgrade is already known, tapping the update row opens
 * UpgradeActivity directly. Otherwise a tap shows a progress bar, creates UpgradeHandler on the UI
 * thread and starts a worker thread that fetches the server version through
 * ECloudMessengerFactory, stores it with the upgrade URL, compares it with the local one and posts
 * 0 (current) or 1 (newer) to the handler. The handler records the result under "newVersion" and
 * either shows a toast or opens UpgradeActivity.
 */
package com.evlenor.ecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.communication.impl.ECloudMessengerFactory;
import com.evlenor.ecloud.utils.DBLog;

public class AboutActivity
  extends BaseActivity
  implements View.OnClickListener
{
  public static final String TAG = "AboutActivity";
  private TextView mTvVersionCode;
  private TextView tvUpdateName;
  private TextView tvUpgraderIcon;
  private TextView tvUpgradeVersion;
  private TextView mCoryRightLink;
  private ProgressBar checkingbar;
  private RelativeLayout updateLayout;
  private ECloudMessengerFactory messengerFactory;
  private SharedPreferences sp;
  private SharedPreferences.Editor editor;
  private boolean hasUpgradeVersion;
  private SharedPreferences settings;
  private UpgradeHandler upgradeHandler;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);
    this.sp = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
    this.editor = this.sp.edit();
    
    initHeader();
    hiddenFunctionButton();
    setTopTitle(R.string.login_label_about);
    
    initView();
  }
  
  private void initView()
  {
    this.tvUpgradeVersion = ((TextView)findViewById(R.id.tvUpgradeVersion));
    this.mTvVersionCode = ((TextView)findViewById(R.id.txt_version));
    this.tvUpgraderIcon = ((TextView)findViewById(R.id.tvUpgraderIcon));
    this.tvUpdateName = ((TextView)findViewById(R.id.update_name));
    this.mCoryRightLink = ((TextView)findViewById(R.id.copyright_text2));
    this.checkingbar = ((ProgressBar)findViewById(R.id.checkingbar));
    
    this.updateLayout = ((RelativeLayout)findViewById(R.id.update_layout));
    this.updateLayout.setOnClickListener(this);
    String localVersion = getResources().getString(R.string.version_code);
    this.settings = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
    // Falls back to the local version when no check has yet stored a "version" entry.
    String upgradeVersion = this.settings.getString("version", localVersion);
    
    this.mTvVersionCode.setText(getResources().getString(R.string.im_sdk_app_name) + " " + localVersion);
    

    SharedPreferences sp = getSharedPreferences(
        getResources()
        .getString(R.string.packagename), MODE_PRIVATE);
    // A known upgrade fills in the server version and hint and arms hasUpgradeVersion, so a tap
    // skips the network check.
    if (this.app.isHasUpgrade())
    {
      this.tvUpgradeVersion.setText(upgradeVersion);
      this.tvUpgraderIcon.setVisibility(View.VISIBLE);
      this.tvUpdateName.setText(R.string.version_hint);
      
      this.hasUpgradeVersion = true;
    }
    else if (sp.getBoolean("newVersion", false))
    {
      this.tvUpgraderIcon.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
public void onClick(View v)
  {
    Intent i;
    if (this.hasUpgradeVersion)
    {
      i = new Intent(this, UpgradeActivity.class);
      startActivity(i);
    }
    else
    {
      this.checkingbar.setVisibility(View.VISIBLE);
      // Built here, on the UI thread, so its messages run on the main looper; it must exist before
      // upgrade() starts, because the worker posts to it.
      this.upgradeHandler = new UpgradeHandler();
      
      upgrade();
    }
  }
  
  private void upgrade()
  {
    new Thread(new Runnable()
    {
      @Override
	public void run()
      {
        AboutActivity.this.messengerFactory = ECloudMessengerFactory.getInstance();
        
        String localVersion = AboutActivity.this.getResources().getString(R.string.version_code);
        // Parts are read by fixed position, so the string is expected as one digit, separator, two
        // digits, separator, two digits, e.g. "2.10.05" gives 2, 10 and 5.
        int localVersion1 = Integer.valueOf(localVersion.substring(0, 1)).intValue();
        int localVersion2 = Integer.valueOf(localVersion.substring(2, 4)).intValue();
        int localVersion3 = Integer.valueOf(localVersion.substring(5, 7)).intValue();
        
        String serverVersion = AboutActivity.this.messengerFactory.getUpgradeVer();
        // A null or empty reply hides the bar and shows a toast on the UI thread; the handler gets
        // no message.
        if (TextUtils.isEmpty(serverVersion))
        {
          DBLog.writeLoseMesage(AboutActivity.TAG + "版本获取失败 serverVersion :" + serverVersion);
          AboutActivity.this.runOnUiThread(new Runnable()
          {
            @Override
			public void run()
            {
              AboutActivity.this.checkingbar.setVisibility(View.GONE);
              Toast.makeText(AboutActivity.this, "版本获取失败", Toast.LENGTH_SHORT).show();
            }
          });
        }
        else
        {
          try
          {
            // A server string that does not fit the same layout is caught below, logged and
            // reported to the user.
            int serverVersion1 = Integer.valueOf(serverVersion.substring(0, 1)).intValue();
            int serverVersion2 = Integer.valueOf(serverVersion.substring(2, 4)).intValue();
            int serverVersion3 = Integer.valueOf(serverVersion.substring(5, 7)).intValue();
            

            // Saved before the comparison, so the stored version and URL are refreshed even when
            // no upgrade is found.
            SharedPreferences.Editor editor = AboutActivity.this.settings.edit();
            editor.putString("version", AboutActivity.this.messengerFactory.getUpgradeVer());
            editor.putString("upgradeurl", AboutActivity.this.messengerFactory.getUpgradeUrl());
            editor.commit();
            
            // Compare major, minor and patch parts; 1 means a newer version is available
            if (localVersion1 < serverVersion1) {
              AboutActivity.this.upgradeHandler.sendEmptyMessage(1);
            } else if ((localVersion1 == serverVersion1) && (localVersion2 < serverVersion2)) {
              AboutActivity.this.upgradeHandler.sendEmptyMessage(1);
            } else if ((localVersion1 == serverVersion1) && (localVersion2 == serverVersion2) && (localVersion3 < serverVersion3)) {
              AboutActivity.this.upgradeHandler.sendEmptyMessage(1);
            } else {
              AboutActivity.this.upgradeHandler.sendEmptyMessage(0);
            }
          }
          catch (Exception e)
          {
            DBLog.writeLoseMesage(AboutActivity.TAG + "版本获取失败");
            AboutActivity.this.runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                AboutActivity.this.checkingbar.setVisibility(View.GONE);
                Toast.makeText(AboutActivity.this, "版本获取失败", Toast.LENGTH_SHORT).show();
              }
            });
          }
        }
      }
    }).start();
  }
  
  private class UpgradeHandler
    extends Handler
  {
    private UpgradeHandler() {}
    
    @Override
	public void handleMessage(Message msg)
    {
      // The bar is hidden for both outcomes; a `what` other than 0 or 1 does nothing else.
      AboutActivity.this.checkingbar.setVisibility(View.GONE);
      switch (msg.what)
      {
      case 0: 
        AboutActivity.this.editor.putBoolean("newVersion", false).commit();
        Toast.makeText(AboutActivity.this, R.string.new_version, Toast.LENGTH_SHORT).show();
        break;
      case 1: 
        // Stores the flag that initView later reads, then fills in the views and sets
        // hasUpgradeVersion, so a later tap goes straight to UpgradeActivity.
        AboutActivity.this.editor.putBoolean("newVersion", true).commit();
        Intent i = new Intent(AboutActivity.this, UpgradeActivity.class);
        AboutActivity.this.startActivity(i);
        
        AboutActivity.this.tvUpgradeVersion.setText(ECloudMessengerFactory.getInstance().getUpgradeVer());
        AboutActivity.this.tvUpgraderIcon.setVisibility(View.VISIBLE);
        AboutActivity.this.tvUpdateName.setText(R.string.version_hint);
        AboutActivity.this.hasUpgradeVersion = true;
      }
    }
  }
  
  /**
   * Supplies this class's tag to the BaseActivity method it overrides.
   */
  @Override
protected String getTAG()
  {
    return TAG;
  }
}
