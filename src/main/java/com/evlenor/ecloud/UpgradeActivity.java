/*
 * Shows the upgrade screen: it fetches release-note text over HTTP and lets the user start the app
 * download through CommunicationService. onCreate binds to the service, stores false under
 * "started" in the package-named preferences, and builds the views, which start a background fetch
 * of the notes. When an upgrade is required, the skip button is hidden and onDestroy clears the
 * stored optional version and URL. Both the connect and disconnect callbacks call clientExit on
 * the service interface.
 */
package com.evlenor.ecloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.utils.DBLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeActivity extends BaseActivity implements OnClickListener {
	private SharedPreferences mPrefs;
	public static final String TAG = "UpgradeActivity";
	private TextView versionText;
	private ProgressBar loadingBar;
	private TextView upgradeMsgText;
	private Button upgradeBtn;
	private Button noupgradebtn;
	private String upgradeVer = "";
	public static final int RESULT_CODE = 100;
	private ICommunicationService iCommunicationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_view);
		mPrefs = getSharedPreferences(
		        getResources().getString(R.string.packagename), MODE_PRIVATE);
		upgradeVer = mPrefs.getString("version", "");
		
		Intent intent = new Intent(this, CommunicationService.class);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		
		// commit writes synchronously before the views are built.
		mPrefs.edit().putBoolean("started", false).commit();
		initView();
	}

	private void initView() {
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getResources().getString(R.string.version_title));
		versionText = (TextView) findViewById(R.id.version_text);
		versionText.setText(getResources().getString(R.string.exist_new_version));
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		upgradeMsgText = (TextView) findViewById(R.id.upgrade_msg_text);
		upgradeBtn = (Button) findViewById(R.id.upgrade_btn);
		noupgradebtn = (Button) findViewById(R.id.no_upgrade_btn);
		upgradeBtn.setOnClickListener(this);
		
		// A required upgrade offers no skip button; otherwise the button simply finishes.
		if (ECloudApp.i().isNeedUpgrade())
		{
			noupgradebtn.setVisibility(View.GONE);
		}
		else
		{
			noupgradebtn.setVisibility(View.VISIBLE);
		}
		noupgradebtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Network access runs in doInBackground, off the main thread.
		GetInfo getInfo = new GetInfo();
		getInfo.execute();

	}

	public void onClick(View v) {
		// While a download is already running, only a toast is shown; otherwise the service is
		// started with the download action.
		if(!app.isDownloadapk()){
			Intent service = new Intent(this,CommunicationService.class);
			service.setAction("com.evlenor.ecloud.im.downloadapp");
			startService(service);
		}else{
			Toast.makeText(this, getResources().getString(R.string.downloading_feixin), Toast.LENGTH_SHORT).show();
		}
	}

	private class GetInfo extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return getUpgradeInfo();
		}
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread; a failed or non-200 fetch yields "" and
			// leaves the message empty.
			loadingBar.setVisibility(View.GONE);
			super.onPostExecute(result);
			upgradeMsgText.setText(result);
		}
	}

	/**
	 * 获得更新消息
	 */
	private String getUpgradeInfo() {
		// Each line is prefixed with "\r\n", so lines "a" and "b" give "\r\na\r\nb", with a
		// leading break. Connect timeout is 30 s and read timeout 20 s; any exception returns
		// whatever was read so far.
		HttpURLConnection conn = null;
		String info = "";
		try {
			URL url = new URL(ECloudApp.i().getOptVersionDesc());
			String line = "";
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(20000);
			
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "close");
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				while ((line = br.readLine()) != null) {
					info = info + "\r\n" + line;
				}
				br.close();
				in.close();
			}
			conn.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			// The finally block also disconnects after an exception, when the earlier disconnect
			// was skipped.
			if (conn!=null) {
				conn.disconnect();
			}
		}
		return info;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the optional version and URL applies only when the upgrade is mandatory.
		if(ECloudApp.i().isNeedUpgrade()){
			ECloudApp.i().setOptVersion("");
			ECloudApp.i().setOptVersionURL("");
		}
		
		try {
			// unbindService is wrapped in try because it throws if the connection is not bound.
			unbindService(mServiceConnection);
			mServiceConnection = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	@Override
	protected String getTAG() {
		return TAG;
	}

	private ServiceConnection mServiceConnection = new ServiceConnection()
	{

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			try
			{
				iCommunicationService.clientExit();
				DBLog.writeTaiheMesage("clientExit0");
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The proxy is stored first, then clientExit is called right away and logged through
			// DBLog.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try
			{
				iCommunicationService.clientExit();
				DBLog.writeTaiheMesage("clientExit1");
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}

	};
}
