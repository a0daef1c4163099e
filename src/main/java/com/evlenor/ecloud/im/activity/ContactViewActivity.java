/*
 * Displays an employee's contact details through the EmployeeScreen callbacks. Its setters fill
 * the views bound in initView, and its click handler forwards actions to IMEmployeeViewController.
 * onCreate itself only resolves the contact id, from the launch extras or from saved state, asks
 * the user proxy to show that user's details and finishes at once. Whether the phone number is
 * shown depends on the contact's rank, and that same decision controls whether the contact may be
 * added to the address book. Robot accounts get a trimmed layout through checkForRobot.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.IMEmployeeViewController;
import com.evlenor.ecloud.ec.activity.WaterMarkerUtil;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.model.RobotUser;
import com.evlenor.ecloud.ui.EmployeeScreen;
import com.evlenor.ecloud.utils.LogHelper;

/**
 * @description: 查看联系人信息
 */
public class ContactViewActivity extends BaseActivity implements EmployeeScreen, View.OnClickListener {

	/**
	 * Returned by getTAG so the base activity can identify this screen.
	 */
	public static final String TAG = "ContactViewActivity";

	private TextView tv_contact_name, tv_contact_phone, tv_contact_code,
			tv_contact_dept, tv_contact_position, tv_contact_tel,
			tv_contact_email,tv_contact_fax, tv_deptlabel, tv_job_duties ,tvAddress,tvUsercode;
	private ImageView iv_contact_logo,iv_contact_sex, call_button, iv_add_contact,calltel_button;
	private EditText nameEdit, phoneEdit;
	/**
	 * Mirrors the favorite state last applied by setFavorite. A click on the favorite icon passes
	 * it to controller.changeFavorite.
	 */
	private boolean isFavorite = false;
	/**
	 * Id of the contact on display. It comes from the "userid" extra, or from the "contactid" key
	 * after recreation, and stays 0 when neither key is present.
	 */
	private int contactid = 0;
	private RelativeLayout phoneRl , mail_rl , add_rl ,mobileRl, rl_circle_contact ,
			rl_position ,job_duties_layout;
	private ImageView sms_button;  //发短信
	private LinearLayout bottomLayout;
	private View l_layout_send_msg;
	private View l_layout_add_to_contacts;
	private IMEmployeeViewController controller;
	private TextView tvHomeTel,tvEmeTel;
	/**
	 * Set true by showPhone and false when setPhone masks the number. It decides whether the
	 * add-to-contacts row calls addToBook or shows the no-permission toast.
	 */
	private boolean isShowContactAdd = false;	// 联系人是否可以添加进通讯录
	 
	/**
	 * Passed to showPhoneCall. onClick uses IPHONE for the mobile row, its text and the call and
	 * sms buttons, and TEL_IPHONE for the tel row and its call button.
	 */
	public static final int IPHONE = 1;
	public static final int TEL_IPHONE = 2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.im_contact_view);
		
		/** 添加图片水印 */ 
    	WaterMarkerUtil.init(this);
    	
		if (savedInstanceState == null) {
			// getExtras() returns null when the intent carries no extras, so launchers must attach
			// extras; Bundle.getInt gives 0 when "userid" is absent.
			contactid = getIntent().getExtras().getInt("userid");

		} else
			contactid = savedInstanceState.getInt("contactid"); 
		
		LogHelper.test(contactid);
		// Calling finish() inside onCreate makes Android skip onStart and onResume and go straight
		// to onDestroy. On this path the details are shown only by the user proxy.
		LinkManager.getUserProxy().toUserDetail(this,contactid);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Saved so that onCreate can read the id back under "contactid" when the activity is
		// recreated.
		outState.putInt("contactid", contactid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// controller may be null here, so it is destroyed only when present.
		if (controller != null) {
			controller.destroy();
		}
	}

	/**
	 * Binds every view field and registers this activity as their click listener. It must run
	 * before any EmployeeScreen setter, because the setters dereference these fields.
	 */
	private void initView() {
		initHeader();
		setTopTitle(R.string.dept_lable_view_contact);
		setBackButtonText(getResources().getString(R.string.back));
		back_button.setTextColor(getResources().getColor(R.color.blue_bg_1));
		hiddenFunctionButton();
		iv_contact_logo = (ImageView) findViewById(R.id.iv_contact_logo);
		iv_contact_logo.setOnClickListener(this);
		
		iv_add_contact = (ImageView) findViewById(R.id.iv_contact_add);
		iv_add_contact.setOnClickListener(this);
		
		l_layout_add_to_contacts = findViewById(R.id.l_layout_add_to_contacts);
		l_layout_add_to_contacts.setOnClickListener(this);
		
		tvUsercode = (TextView)findViewById(R.id.tv_user_code);
		bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
		call_button = (ImageView) findViewById(R.id.call_button);
		sms_button = (ImageView) findViewById(R.id.sms_button);
		tv_contact_name = (TextView) findViewById(R.id.tv_contact_name);
		tv_deptlabel = (TextView) findViewById(R.id.tv_deptlabel);
		iv_contact_sex = (ImageView) findViewById(R.id.iv_contact_sex);
		tv_contact_position = (TextView) findViewById(R.id.tv_contact_position);
		tvAddress = (TextView)findViewById(R.id.tv_contact_address);
		tv_contact_dept = (TextView) findViewById(R.id.tv_contact_dept);
		
		tv_contact_phone = (TextView) findViewById(R.id.tv_contact_phone);
		tv_contact_code = (TextView) findViewById(R.id.tv_contact_code);
		tv_contact_tel = (TextView) findViewById(R.id.tv_contact_tel);
		tv_contact_email = (TextView) findViewById(R.id.tv_contact_email);
		tv_contact_fax = (TextView) findViewById(R.id.tv_contact_fax);
		tv_job_duties = (TextView) findViewById(R.id.tv_contact_job_duties);
		
		l_layout_send_msg = findViewById(R.id.l_layout_send_msg);
		
		tvHomeTel = (TextView)findViewById(R.id.tv_home_tel);
		tvEmeTel = (TextView)findViewById(R.id.tv_emeg_tel);
		calltel_button = (ImageView)findViewById(R.id.calltel_button);
		phoneRl = (RelativeLayout)findViewById(R.id.contact_phone_rl);
		mail_rl = (RelativeLayout) findViewById(R.id.contact_mail_rl);
		add_rl = (RelativeLayout)findViewById(R.id.rl_address);
		mobileRl = (RelativeLayout) findViewById(R.id.contact_mobile_rl);
		rl_position = (RelativeLayout) findViewById(R.id.rl_position);
		job_duties_layout = (RelativeLayout) findViewById(R.id.job_duties_layout);
		rl_circle_contact = (RelativeLayout) findViewById(R.id.contact_circle_rl);
		rl_circle_contact.setOnClickListener(this);

		calltel_button.setOnClickListener(this);
		call_button.setOnClickListener(this);
		sms_button.setOnClickListener(this);

		l_layout_send_msg.setOnClickListener(this);
	}

	@Override
	public Object getUiScreen() {

		return this;
	}

	@Override
	public void setUserName(String username) {
		tv_contact_name.setText(username);
	}

	@Override
	public void setSex(int sex) {
		// The argument is used directly as a drawable resource id for the background, not as a sex
		// code.
		iv_contact_sex.setBackgroundResource(sex);
	}

	@Override
	public void setDept(String deptname) {
		// A null or empty name clears the field instead of leaving an earlier value.
		if (TextUtils.isEmpty(deptname)) {
			tv_contact_dept.setText("");
		} else {
			tv_contact_dept.setText(deptname);
		}
	}

	@Override
	public void setPosition(String position) {
		if (TextUtils.isEmpty(position)){
			tv_contact_position.setText("");
		}else{
			tv_contact_position.setText(position);
		}

	}

	@Override
	public void setPhone(String phone) {
		// The rank decides visibility. If app.rankScope is set, the number is shown only when it
		// contains this rank; if it is null, any rank below 12 is shown. Example with rankScope
		// null: rank 8 shows the number, rank 12 masks it as "********", hides both buttons and
		// blocks adding to contacts.
		int phoneRankId = controller.getUserRankId(contactid);
		controller.getUserRankId(userid);
		if (app.rankScope != null) {
			if (app.rankScope.contains(phoneRankId)) {
				showPhone(phone);
				return;
			}
		} else {
			if (phoneRankId < 12) {
				showPhone(phone);
				return;
			}
		}
		sms_button.setVisibility(View.GONE);
		call_button.setVisibility(View.GONE);
		tv_contact_phone.setText("********");
		isShowContactAdd = false;
	}
	/**
	 * The sms button is always hidden, and the call button appears only for a non-empty number.
	 * Showing the number also allows adding the contact to the address book.
	 */
	public void showPhone(String phone){
		sms_button.setVisibility(View.GONE);
		call_button.setVisibility(!TextUtils.isEmpty(phone)? View.VISIBLE : View.GONE);
		tv_contact_phone.setText(phone);
		isShowContactAdd = true;
	}
	@Override
	public void setEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			tv_contact_email.setText("");
		} else {
			tv_contact_email.setText(email);
		}

	}

	@Override
	public void setUserCode(String code) {
		if (TextUtils.isEmpty(code)) {
			tv_contact_code.setText("");
		} else {
			tv_contact_code.setText(code);
		}

	}

	@Override
	public void setTel(String tel) {
		// The call-tel button appears only when there is a number to dial.
		if (TextUtils.isEmpty(tel)) {
			calltel_button.setVisibility(View.GONE);
			tv_contact_tel.setText("");
		} else {
			calltel_button.setVisibility(View.VISIBLE);
			tv_contact_tel.setText(tel);
		}

	}

	@Override
	public void hiddenUserInfo(int type) {
	}

	/**
	 * @description: 隐藏按钮
	 */
	@Override
	public void hiddenButton() {
		bottomLayout.setVisibility(View.GONE);
		l_layout_send_msg.setVisibility(View.GONE);
		iv_add_contact.setVisibility(View.GONE);
	}

	@Override
	public void setSign(String sign) {
		TextUtils.isEmpty(sign);
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the view id. Ids with no branch, such as rl_position, do nothing.
		int id = view.getId();
		if (id == R.id.iv_contact_logo) {
			controller.viewAlbum();
			
		} else if (id == R.id.iv_contact_add) {
			controller.changeFavorite(isFavorite);
			
		} else if (id == R.id.tv_contact_tel || id == R.id.calltel_button) {
			controller.showPhoneCall(TEL_IPHONE);
			
		}else if (id == R.id.tv_contact_phone || id == R.id.sms_button || id == R.id.call_button) {

			controller.showPhoneCall(IPHONE);
			
		} else if (id == R.id.contact_phone_rl) { // 点击电话框弹出出列表
			
			// TextView text is never null after toString(), so this returns early only when no tel
			// number is displayed.
			if( tv_contact_tel.getText().toString() == null || "".equals(tv_contact_tel.getText().toString())) return;
			controller.showPhoneCall(TEL_IPHONE);
			
		} else if (id == R.id.contact_mobile_rl) { // 点击电话框弹出出列表
			
			if( tv_contact_phone.getText().toString() == null || "".equals(tv_contact_phone.getText().toString())) return;
			controller.showPhoneCall(IPHONE);
			
		} else if (id == R.id.l_layout_send_msg) {
			controller.sendMessage();
			
		} else if (id == R.id.l_layout_add_to_contacts) {
			// Adding to the address book requires the phone to be visible, as set by setPhone or
			// showPhone.
			if(isShowContactAdd){
				//添加到通讯录;
				controller.addToBook(this);
			}else{
				displayToastShort(getResources().getString(R.string.no_permissions));
				
			}
		}else if(id == R.id.contact_mail_rl){//点击邮件跳转
			controller.showMail();
			
		}else if(id == R.id.rl_address){//点击地址栏弹出
			controller.showAdd();
			
		}else if (id == R.id.contact_circle_rl) {
			// The circle row only shows a wait toast while the app is still logging in; otherwise
			// the click has no effect.
			if (ECloudApp.i().isLoginAndWait) {
				Toast.makeText(this, this.getResources().getString(R.string.wait_moment), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void setAlbum(Bitmap bitmap) {
		iv_contact_logo.setImageBitmap(bitmap);

	}

	@Override
	public void setAlbumRes(int res) {
		iv_contact_logo.setImageResource(res);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	// 隐藏键盘
	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void SetAddress(String s) {
		tvAddress.setText(s);
		
	}

	@Override
	public void setFavorite(boolean b) {
		// Swaps the icon to match the new state, then passes the inverse to
		// app.SetIsFreqConChanged: false when the contact becomes a favorite, true when it is
		// removed.
		if(b){
			iv_add_contact.setBackgroundResource(R.drawable.contact_favoite_cancel);
			isFavorite = true;
			
		}else{
			iv_add_contact.setBackgroundResource(R.drawable.contact_add_favertor);
			isFavorite = false;
		}
		app.SetIsFreqConChanged(!isFavorite);
	}

	@Override
	public void changeFavorite(boolean b) {
		
		//点击之后的操作
		if (b) {
			setFavorite(b);
			displayToastShort(getResources().getString(R.string.add_common_contacts_tip));
		} else {
			setFavorite(b);
			displayToastShort(getResources().getString(R.string.cancel_common_contacts_tip));
		}
		
	}

	@Override
	public void setJodDuties(String options) {
		
		if (TextUtils.isEmpty(options)){
			tv_job_duties.setText("");
		}	
		else {
			tv_job_duties.setText(options);
		}
	}

	@Override
	public void setFax(String options) {
		if (TextUtils.isEmpty(options)){
			tv_contact_fax.setText("");
		}
		else {
			tv_contact_fax.setText(options);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the avatar through the controller each time the screen returns to the
		// foreground.
		controller.setAlbum();
	}

	@Override
	public void checkForRobot() {
		// For the first robot whose id matches, this hides the rl_dept and rl_address rows,
		// relabels tv_postlabel as an introduction, and copies the address text into
		// tv_contact_position. Non-robot contacts are left unchanged.
		for (RobotUser user : ECloudApp.i().robotList) {
			if (contactid == user.getUserId()) {
				RelativeLayout deptRl = (RelativeLayout)findViewById(R.id.rl_dept);
				deptRl.setVisibility(View.GONE);
				RelativeLayout positionRl = (RelativeLayout)findViewById(R.id.rl_address);
				positionRl.setVisibility(View.GONE);
				TextView jobIntroView = (TextView)findViewById(R.id.tv_postlabel);
				jobIntroView.setText(getResources().getString(R.string.user_introduce_lable));
				TextView introduceView = (TextView)findViewById(R.id.tv_contact_address);
				TextView deptContentView = (TextView)findViewById(R.id.tv_contact_position);
				deptContentView.setText(introduceView.getText());
				break;
			}
		}
	}

}
