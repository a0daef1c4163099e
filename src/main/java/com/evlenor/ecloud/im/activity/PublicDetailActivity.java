/*
 * Shows a detail screen for one chat, where the user can pin the chat to the top, switch its hide
 * setting and view its avatar. onCreate reads the chat id and subject from the intent, loads the
 * stored hide and top states through ChatDAO, and hands the id to IMEmployeeViewController, which
 * reports back through EmployeeScreen methods. Of those methods, only setAlbum(Bitmap) and
 * getUiScreen do anything here. Toggle clicks are written to storage at once, and the starting
 * values are kept so that back() can tell the caller which of the two settings changed.
 */
package com.evlenor.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evlenor.ecloud.AlbumViewActivity;
import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.IMEmployeeViewController;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.EmployeeScreen;
import com.evlenor.ecloud.utils.AlbumDownLoad;
import com.evlenor.ecloud.utils.BitmapUtil;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

public class PublicDetailActivity extends BaseActivity implements EmployeeScreen,View.OnClickListener{

	private static final String TAG = "PublicDetailActivity";
	
	protected String getTAG(){
		return TAG;
	}

	private ToggleButton mPlatformToTop,mDeatilsettinginCall;
	private String chatid;
	private Bitmap albumBitmap;
	private ImageView mDetailImgPublic;
	private TextView mDetailNamePublic;
	private TextView mDetailEngnamePublic;
	private TextView tvIntroduced;
	private View mRLHistoryMessage;
	private Employee employee;
	private OrganizationDAO dao;
	private String titleSubject;
	private IMEmployeeViewController controller;
	private ChatDAO chatDAO;
	private ProgressDialog dialog;
	private int hideStatus=0;
	/**
	 * Values read at creation; back() compares them with the current fields to report whether each
	 * setting changed.
	 */
	private int originalHideStatus;
	private int originalTopStatus;
	private int topStatus=0;
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_detail);
        dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在加载数据……");
		dialog.setCancelable(false);
		dialog.show();
        Intent intent = getIntent();
		chatid = intent.getStringExtra("chatid");
		titleSubject = intent.getStringExtra("subject");
        // Must run before the DAO calls below, because initView is where dao and chatDAO are
        // assigned.
        initView();
        // A hide status of 1 means the chat is hidden.
        originalHideStatus = hideStatus= chatDAO.getHideStatus(chatid, userid);
        setHideStatusView(hideStatus, false);
        ChatModel model =chatDAO.getChat(chatid, userid);
		if(model!=null)
			topStatus = originalTopStatus = model.getIsTop();
		setTopStatusView(topStatus,false);
		// The chat id must be a decimal integer; otherwise parseInt throws NumberFormatException
		// here and again in initDefaultView.
		employee = dao.getEmployee(Integer.parseInt(chatid));
		initDefaultView();
    }
    
    private void initDefaultView() {
		controller = new IMEmployeeViewController(PublicDetailActivity.this);
		controller.initialize(userid, Integer.parseInt(chatid));
		controller.initData();
	}
    
    private void initView() {
		initHeader();
		setTopTitle(getString(R.string.ec_name_title));
		mPlatformToTop = (ToggleButton) findViewById(R.id.platform_to_top_tb);
		mDetailImgPublic = (ImageView) findViewById(R.id.iv_contact_logo);
		mDetailImgPublic.setOnClickListener(this);
		mDetailNamePublic = (TextView) findViewById(R.id.tv_contact_name);
		mDetailEngnamePublic = (TextView) findViewById(R.id.tv_contact_code);
		tvIntroduced = (TextView) findViewById(R.id.tv_introduced);
		mRLHistoryMessage = findViewById(R.id.rl_history_message);
		mRLHistoryMessage.setOnClickListener(this);
		mPlatformToTop.setOnClickListener(this);
		
		mDeatilsettinginCall = (ToggleButton) findViewById(R.id.tb_setting_audio_incall);
		mDeatilsettinginCall.setOnClickListener(this);
		mDetailNamePublic.setText(titleSubject);
		dao = OrganizationDAO.getInstance();
		chatDAO = ChatDAO.getInstance();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.platform_to_top_tb:
			// Flips the pin state, for example 1 to 0 with removeTop or 0 to 1 with setTop, and
			// then syncs the toggle.
			if(topStatus==1){
				topStatus=0;
				chatDAO.removeTop(chatid);
			} else{
				topStatus=1;
				chatDAO.setTop(chatid);
			}
			setTopStatusView(topStatus, true);
			break;
		case R.id.tb_setting_audio_incall:
			// Unhiding changes the local state and the app-wide map only when removePreferences
			// reports success. Hiding sets the state without checking the result of
			// savePreferences.
			if(hideStatus==1){
				if(chatDAO.removePreferences(chatid, userid)){
					hideStatus=0;
					ECloudApp.i().getHideStatus().remove(chatid);
				}
			} else{
				chatDAO.savePreferences(chatid, userid);
				hideStatus=1;
				ECloudApp.i().getHideStatus().put(chatid, hideStatus);
			}
			setHideStatusView(hideStatus, true);
			break;
		case R.id.iv_contact_logo:
			Intent intent = new Intent(this,AlbumViewActivity.class);
			// Uses the employee looked up in onCreate, so a null result from getEmployee would
			// fail here.
			intent.putExtra("contactid", employee.getUserid());
			intent.putExtra("contactname", employee.getUsername());
			intent.putExtra("albumname", employee.getLocalalbum());
			intent.putExtra("album", employee.getAlbum());
			startActivity(intent);
			break;
		case R.id.rl_history_message:
			finish();
			break;
		}
	}
	
	/**
	 * The toggle is inverted: it shows checked when the chat is not hidden (status 0) and
	 * unchecked when it is hidden (status 1).
	 */
	public void setHideStatusView(int hideStatus,boolean isSet){
		if (hideStatus==1) {
			mDeatilsettinginCall.setChecked(false);

		} else {
			mDeatilsettinginCall.setChecked(true);
		}
    }
	
	public void setTopStatusView(int hideStatus,boolean isSet){
		mPlatformToTop.setChecked(hideStatus==1);
	}
	
	/**
	 * Shows the locally stored album cropped and rounded, then refreshes it from the server on a
	 * worker thread when needed.
	 */
	public void setAlbum(final int contactid) {
		if (FileHelper.isSDCardMounted()) {
			final int sertime = dao.getSerAlbumUpdateTime(contactid);
			final int time = dao.getAlbumUpdateTime(contactid);
			albumBitmap = FileHelper.readUserAlbum(contactid, 120,
					120, 1);

			if (albumBitmap != null) {
				Bitmap croppedBitmap = BitmapUtil.cropBitmap(albumBitmap);
				Bitmap roundedBitmap = BitmapUtil.getRoundedCornerBitmap(croppedBitmap);
				mDetailImgPublic.setImageBitmap(roundedBitmap);
			}

			// download the album when the server copy is newer or none is stored locally
			if (sertime > 0 && (time < sertime || albumBitmap == null)) {

				new Thread(new Runnable() {
					public void run() {

						// download the album
						AlbumDownLoad down = new AlbumDownLoad(getBaseContext());
						boolean success = down.download(userid, contactid, 1);

						// load the user contact bitmap
						if (success) {

							// The server time is saved only after a successful download, so a
							// failed download is retried on the next call.
							dao.saveAlbumUpdateTime(contactid, sertime);

							// This reread uses 90 by 120, while the first read uses 120 by 120.
							albumBitmap = FileHelper.readUserAlbum(
									contactid, 90, 120, 1);

							if (albumBitmap != null) {

								albumBitmap = BitmapUtil
										.cropBitmap(albumBitmap);
								albumBitmap = BitmapUtil
										.getRoundedCornerBitmap(albumBitmap);

								// Views must be touched on the UI thread, so the finished bitmap
								// is posted back rather than set from the worker.
								runOnUiThread(new Runnable() {
									public void run() {
										mDetailImgPublic.setImageBitmap(albumBitmap);
									}
								});

							}
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Draws a generated placeholder from a resource picked by the employee id and labelled with
	 * the username, then tries the real album over it. The parameter shadows the userid field.
	 */
	private void showUserAlbum(int userid) {
		Bitmap src = BitmapFactory.decodeResource(ECloudApp.i()
				.getResources(), ImageUtil.getRandomResid(employee.getUserid()));
		Bitmap logo = ImageUtil.getDefaultAlbum(ECloudApp.i(), src,
				employee.getUsername(), 12, R.color.paint_white, false);
		mDetailImgPublic.setImageBitmap(logo);
		setAlbum(userid);
	}

	@Override
	protected void back() {
		Intent backIntent = getIntent();
		backIntent.putExtra("hideStatus", originalHideStatus!=hideStatus);
		backIntent.putExtra("topStatus", originalTopStatus!=topStatus);
        setResult(RESULT_OK, backIntent);
		finish();
	}
	/**
	 * Returns true for every key, so all key events are consumed here, and only the back key
	 * triggers back().
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			back();
		}

		return true;

	}

	@Override
	public void setJodDuties(String jobDuties) {
		
	}

	@Override
	public void setUserName(String username) {
		
	}

	@Override
	public void setUserCode(String code) {
		
	}

	@Override
	public void setAlbum(Bitmap bitmap) {
		// Sets the bitmap on the avatar view exactly as given, with no cropping or rounding.
		mDetailImgPublic.setImageBitmap(bitmap);
	}

	@Override
	public void setAlbumRes(int res) {
		
	}

	@Override
	public void setSex(int sex) {
		
	}

	@Override
	public void setDept(String dept) {
		
	}

	@Override
	public void setPosition(String position) {
		
	}

	@Override
	public void setPhone(String phone) {
		
	}

	@Override
	public void setTel(String tel) {
		
	}

	@Override
	public void setEmail(String email) {
		
	}

	@Override
	public void setSign(String sign) {
		
	}

	@Override
	public void setFax(String fax) {
		
	}

	@Override
	public void SetAddress(String address) {
		
	}

	@Override
	public void setFavorite(boolean collected) {
		
	}

	@Override
	public void changeFavorite(boolean collected) {
		
	}

	@Override
	public void hiddenButton() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the controller built in initDefaultView, which assumes onCreate ran to the end.
		controller.destroy();
	}

	@Override
	public Object getUiScreen() {
		// Gives the activity itself as the screen object for callers of the EmployeeScreen
		// interface.
		return this;
	}

	@Override
	public void hiddenUserInfo(int resid) { }

	@Override
	public void checkForRobot() {
		
	}
}
