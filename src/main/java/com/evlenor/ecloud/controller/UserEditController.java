/*
 * Shows the signed-in employee's profile and sends single-field edits to CommunicationService.
 * initData loads the employee from OrganizationDAO into the screen. Each setter follows the same
 * steps: show a progress dialog, start a TimeoutThread, create a SettingHandler, then call
 * editUserInfo with a type code. mCallback saves a confirmed edit locally and passes 0 or 1 to the
 * thread. The thread forwards that code to the handler, which dismisses the dialog and either
 * reloads the profile or shows a toast. An album change first uploads the file and only then sends
 * the edit.
 */
package com.evlenor.ecloud.controller;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.evlenor.ecloud.AlbumViewActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IEditUserCallback;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.UserEditScreen;
import com.evlenor.ecloud.utils.AlbumUpLoad;
import com.evlenor.ecloud.utils.BitmapUtil;
import com.evlenor.ecloud.utils.CRC8;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

import java.io.File;
import java.util.Vector;

public class UserEditController {

	private UserEditScreen screen;
	private Context context;
	/**
	 * Set by initData and reused by refreshUser, the album upload and saveUserInfo.
	 */
	private int mUserid;

	private OrganizationDAO dao;

	private Employee employee;

	private ProgressDialog progressDialog;

	/**
	 * Type codes for editUserInfo; the service echoes the code back in the callback's type, and
	 * saveUserInfo uses it to pick the field to update.
	 */
	private static final int EDIT_SEX = 0;
	private static final int EDIT_PHONE = 5;
	private static final int EDIT_TEL = 4;
	private static final int EDIT_ADDRESS = 3;
	private static final int EDIT_SIGN = 8;
	private static final int EDIT_EMETEL = 11;
	private static final int EDIT_EMAIL = 14;
	private static final int EDIT_ALBUM = 15;

	/**
	 * The decoded stored album; viewAlbum acts only when it is non-null, and destroy recycles it.
	 */
	private Bitmap albumBitmap;

	private ICommunicationService iCommunicationService;

	private SettingHandler settingHandler;
	private String mlocalAlbum;

	/**
	 * Becomes true after a successful sign, sex or album edit and never goes back to false.
	 */
	private boolean isEdit = false;

	/**
	 * Replaced on every edit, so callbacks always notify the most recently started thread.
	 */
	private TimeoutThread timeoutThread;

	public UserEditController(Context context, UserEditScreen screen) {
		this.screen = screen;
		this.context = context;
		dao = OrganizationDAO.getInstance();
	}

	/**
	 * The edit methods call iCommunicationService directly, so they need this binding to have
	 * connected first.
	 */
	public void initialize() {
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void destroy() {
		if (albumBitmap != null)
			albumBitmap.recycle();
		try {
			if (iCommunicationService != null)
				iCommunicationService.unregisterUserSetting(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
	}

	/**
	 * 初始化UI
	 * 
	 * @param userid
	 */
	public void initData(int userid) {
		mUserid = userid;
		employee = new Employee();
		// The employee comes from the DAO, which replaces the instance created just above.
		employee = dao.getEmployee(mUserid);
		screen.setSex(employee.getSex());
		// Language 0 shows the username; otherwise the English name is shown when it is non-empty,
		// else the username.
		if (ECloudApp.i().GetCurrnetLang() == 0) {
			screen.setUserName(employee.getUsername());
		} else {
			if (employee.getUsernameEn() != null
					&& employee.getUsernameEn().length() > 0) {
				screen.setUserName(employee.getUsernameEn());
			} else {
				screen.setUserName(employee.getUsername());
			}
		}

		screen.setDept(employee.getDeptname());
		screen.setPosition(employee.getPosition());
		screen.setPhone(employee.getPhone());
		screen.setEmail(employee.getEmail());
		screen.setUserCode(employee.getUsercode());
		screen.setTel(employee.getTel());
		screen.setSign(employee.getSign());
		// The address field holds the home phone, matching setHomeTel, which sends EDIT_ADDRESS,
		// and saveUserInfo, which stores it with setAddress.
		screen.setHomeTel(employee.getAddress());
		screen.setEmeTel(employee.getEmergencytel());

		// A default album drawn from a resource chosen by the logged-in user's id is shown first,
		// so the screen always has an image; setAlbum replaces it when a stored album can be read.
		Bitmap ProportionBitmap = BitmapFactory.decodeResource(
				context.getResources(),
				ImageUtil.getRandomResid(ECloudApp.i().getLoginInfo()
						.getUserid()));
		Bitmap defaultlBitmap = ImageUtil.getDefaultAlbum(context,
				ProportionBitmap, employee.getUsername(), 12,
				R.color.paint_white, false);
		screen.setAlbum(defaultlBitmap);
		setAlbum(mUserid);
	}

	public void refreshUser() {
		initData(mUserid);
	}

	/**
	 * 获取头像
	 * 
	 * @param contactid
	 */
	public void setAlbum(int contactid) {
		// Reads the stored album at 120x120 only when the SD card is mounted, then crops it and
		// rounds the corners.
		if (FileHelper.isSDCardMounted()) {
			albumBitmap = FileHelper.readUserAlbum(contactid, 120, 120, 1);
			if (albumBitmap != null) {
				Bitmap cropBitmap = BitmapUtil.cropBitmap(albumBitmap);
				Bitmap roundBitmap = BitmapUtil.getRoundedCornerBitmap(cropBitmap);
				screen.setAlbum(roundBitmap);
			}
		}
	}

	/**
	 * 设置头像
	 */
	public void updateAlbum(final String localAlbum) {
		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.setting_album), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		// Handler's no-argument constructor binds to the calling thread's Looper, so these setters
		// are meant to run on the UI thread for the handler to touch the dialog.
		settingHandler = new SettingHandler(progressDialog, context, this);

		// An empty name means delete; the empty param echoed back makes saveUserInfo skip the
		// update-time save.
		if ("".equals(localAlbum)) {
			// 删除头像
			try {
				iCommunicationService.editUserInfo(EDIT_ALBUM, "");
			} catch (RemoteException e) {
				timeoutThread.notifySetting(1);
			}
		} else {
			String localAlbumFile = FileHelper.ecloud_album + localAlbum;
			AlbumUpLoad fileupload = new AlbumUpLoad(
					new AlbumUpLoad.UploadListener() {

						@Override
						public void onTransferred(int amount) {
						}

						@Override
						public void onSuccess(String result) {
							Log.i("AlbumUpload", result);
							mlocalAlbum = localAlbum;
							try {

								// The edit param is the current time in seconds; the callback
								// echoes it back and saveUserInfo parses it as an int album update
								// time.
								long stime = System.currentTimeMillis() / 1000;
								iCommunicationService.editUserInfo(EDIT_ALBUM,
										"" + stime);
							} catch (RemoteException e) {
								timeoutThread.notifySetting(1);
							}
						}

						@Override
						public void onError() {
							Log.i("AlbumUpload", "失败");
							timeoutThread.notifySetting(1);
						}

						@Override
						public void onCancel() {
						}
					}, context);
			// The CRC input is the user id followed by the timestamp; for example, user 42 at time
			// 100 gives "42100".
			String time = "" + System.currentTimeMillis() / 1000;
			String crc = "" + mUserid + time;
			fileupload.upload("" + mUserid, time, CRC8.getCrc8(crc), localAlbumFile);
		}

	}

	/**
	 * If the remote call throws, failure code 1 is queued at once, so the dialog closes without
	 * waiting 30 s.
	 */
	public void setPhone(String phone) {
		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.setting_phone), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_PHONE, phone);
		} catch (RemoteException e) {
			e.printStackTrace();
			timeoutThread.notifySetting(1);
		}
	}

	public void setSign(String sign) {
		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.setting_sign), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_SIGN, sign);
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	public void setSex(int sex) {
		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.setting_sex), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_SEX, String.valueOf(sex));
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	/**
	 * Sends the office phone under EDIT_TEL.
	 */
	public void setText(String tel) {
		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.setting_office_phone),
				false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_TEL, tel);
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	public void setHomeTel(String homeTel) {
		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.setting_home_phone), false,
				false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_ADDRESS, homeTel);
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	public void setEmeTel(String emetel) {
		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.setting_sos_phone), false,
				false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_EMETEL, emetel);
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	public void setEmail(String email) {
		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.setting_email), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_EMAIL, email);
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * 查看大头像
	 */

	public void viewAlbum() {
		// Opens the large view only when a stored album was actually loaded.
		if (albumBitmap != null) {
			Intent intent = new Intent(context, AlbumViewActivity.class);
			intent.putExtra("contactid", employee.getUserid());
			intent.putExtra("contactname",
					employee.getUsername());
			intent.putExtra("albumname",
					employee.getLocalalbum());
			intent.putExtra("album",
					employee.getAlbum());
			context.startActivity(intent);
		}
	}

	private IEditUserCallback.Stub mCallback = new IEditUserCallback.Stub() {

		@Override
		public void onSuccess(int result, int type, String param)
				throws RemoteException {
			// Only on result 0 is the change saved locally and success signalled; the handler's
			// refresh then reads the saved data.
			if (result == 0) {
				saveUserInfo(type, param);
				if (type == EDIT_SIGN || type == EDIT_SEX
						|| type == EDIT_ALBUM) {
					isEdit = true;
				}
				timeoutThread.notifySetting(0);
			} else {
				timeoutThread.notifySetting(1);
			}
		}

	};

	/**
	 * Waits for one result code and forwards it to settingHandler, which handles it on the UI
	 * thread.
	 */
	private class TimeoutThread extends Thread {

		private Vector<Integer> notifier = new Vector<Integer>();

		@Override
		public void run() {
			synchronized (notifier) {
				try {
					// This waits up to 30 s. A result queued before the wait starts stays in the
					// vector and is read without waiting.
					if (notifier.isEmpty())
						notifier.wait(1000 * 30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (notifier.isEmpty()) {
					// No result within 30 s is treated as failure code 1.
					settingHandler.sendEmptyMessage(1);
				} else {
					int result = notifier.remove(0);
					settingHandler.sendEmptyMessage(result);
				}
			}
		}

		/**
		 * Called from the binder callback or the upload listener, not the waiting thread.
		 */
		public void notifySetting(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	/**
	 * 设置
	 * 
	 * @param edit_type
	 * @param editContent
	 */
	private void saveUserInfo(int edit_type, String editContent) {


		// For an album edit, the echoed timestamp is saved unless it is empty (a delete). Any temp
		// file for the user is then renamed to the user's album file, and the small copy is
		// removed.
		if (edit_type == UserEditController.EDIT_ALBUM) {
			if (!"".equals(editContent)) {
				employee.setAlbumUpdateTime(Integer.parseInt(editContent));

				dao.saveAlbumUpdateTime(mUserid, Integer.parseInt(editContent));
			}

			File temp = new File(FileHelper.ecloud_album + "temp" + mUserid);
			if (temp.exists()) {
				File album = new File(FileHelper.ecloud_album + mUserid);
				temp.renameTo(album);
			}
			FileHelper.deleteUserAlbum("small" + mUserid);
		} else if (edit_type == UserEditController.EDIT_PHONE) {
			employee.setPhone(editContent);
		} else if (edit_type == UserEditController.EDIT_SEX) {
			employee.setSex(Integer.valueOf(editContent));
		} else if (edit_type == UserEditController.EDIT_SIGN) {
			employee.setSign(editContent);
		} else if (edit_type == UserEditController.EDIT_ADDRESS) {
			employee.setAddress(editContent);
		} else if (edit_type == UserEditController.EDIT_TEL) {
			employee.setTel(editContent);
		} else if (edit_type == UserEditController.EDIT_EMETEL) {
			employee.setEmergencytel(editContent);
		} else if (edit_type == UserEditController.EDIT_EMAIL) {
			employee.setEmail(editContent);
		}
		// Saves the whole employee after every edit type, including album edits.
		dao.saveLoginInfo(employee);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Static so it holds the controller, dialog and context only through these explicit fields.
	 */
	static class SettingHandler extends Handler {

		private UserEditController controller;
		private ProgressDialog progressDialog;
		private Context context;

		public SettingHandler(ProgressDialog progressDialog, Context context,
				UserEditController controller) {
			this.progressDialog = progressDialog;
			this.context = context;
			this.controller = controller;
		}

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before either branch. Code 0 reloads the profile through
			// refreshUser, and any other code shows a failure toast.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				controller.refreshUser();
				break;
			default:
				Toast.makeText(context, "个人信息设置失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
