/*
 * Controller for a contact's profile screen. initData loads the Employee from OrganizationDAO,
 * pushes each field to the screen and then tries the locally stored avatar. The loaded employee is
 * kept for the dialling, mail, address, avatar and address-book actions, which return silently
 * while it is null, so they act only after initialize and initData. destroy recycles the avatar
 * bitmap that was read.
 */
package com.evlenor.ecloud.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evlenor.ecloud.AlbumViewActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.EmployeeScreen;
import com.evlenor.ecloud.utils.BitmapUtil;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

/**
 * 联系人资料：读取人员信息并显示，打电话、发消息、看头像、加入常用联系人
 */
public class IMEmployeeViewController {

	private EmployeeScreen screen;
	private Context context;
	private OrganizationDAO dao;
	private int mUserid;
	private int contactid;
	private Employee employee;
	private Bitmap albumBitmap;

	public IMEmployeeViewController(EmployeeScreen screen) {
		this.screen = screen;
		// The screen's UI object must be a Context, since it is cast here and later used to start
		// activities and dialogs.
		this.context = (Context) screen.getUiScreen();
		dao = OrganizationDAO.getInstance();
	}

	/**
	 * @param userid    当前登录用户
	 * @param contactid 查看的联系人
	 */
	public void initialize(int userid, int contactid) {
		this.mUserid = userid;
		this.contactid = contactid;
	}

	/**
	 * 读取联系人信息并交给界面显示
	 */
	public void initData() {
		// A missing employee leaves the screen untouched and keeps employee null for the action
		// methods.
		employee = dao.getEmployee(contactid);
		if (employee == null) {
			return;
		}
		// The English name is used only when the language setting is non-zero and an English name
		// exists.
		if (ECloudApp.i().GetCurrnetLang() != 0 && !TextUtils.isEmpty(employee.getUsernameEn())) {
			screen.setUserName(employee.getUsernameEn());
		} else {
			screen.setUserName(employee.getUsername());
		}
		// Sex 0 selects the female icon; any other value selects the male icon.
		screen.setSex(employee.getSex() == 0 ? R.drawable.contact_sex_female : R.drawable.contact_sex_male);
		screen.setDept(employee.getDeptname());
		screen.setPosition(employee.getPosition());
		screen.setPhone(employee.getPhone());
		screen.setTel(employee.getTel());
		screen.setEmail(employee.getEmail());
		screen.setFax(employee.getFax());
		screen.setUserCode(employee.getUsercode());
		screen.setSign(employee.getSign());
		screen.SetAddress(employee.getAddress());
		screen.setFavorite(dao.isFavorite(mUserid, contactid));
		// 自己的资料不能给自己发消息或加为常用联系人
		if (mUserid == contactid) {
			screen.hiddenButton();
		}
		screen.checkForRobot();
		// The status placeholder is set first; setAlbum replaces it only if a local avatar file
		// can be read.
		screen.setAlbumRes(ImageUtil.getUserStatusRes(contactid, employee.getSex()));
		setAlbum();
	}

	/**
	 * 读取本地保存的头像
	 */
	public void setAlbum() {
		// Without mounted external storage no avatar is read and the placeholder stays.
		if (FileHelper.isSDCardMounted()) {
			// The bitmap as read is kept in albumBitmap so destroy can recycle it; the screen gets
			// the result of cropping and rounding it.
			albumBitmap = FileHelper.readUserAlbum(contactid, 120, 120, 1);
			if (albumBitmap != null) {
				screen.setAlbum(BitmapUtil.getRoundedCornerBitmap(BitmapUtil.cropBitmap(albumBitmap)));
			}
		}
	}

	/**
	 * 联系人职级，用于判断能否查看手机号
	 */
	public int getUserRankId(int userid) {
		// Returns the rank for whatever user id is passed in, not only for the viewed contact.
		return dao.getRankId(userid);
	}

	/**
	 * 查看大头像
	 */
	public void viewAlbum() {
		if (employee == null) {
			return;
		}
		Intent intent = new Intent(context, AlbumViewActivity.class);
		intent.putExtra("contactid", contactid);
		intent.putExtra("contactname", employee.getUsername());
		intent.putExtra("albumname", employee.getLocalalbum());
		intent.putExtra("album", employee.getAlbum());
		context.startActivity(intent);
	}

	/**
	 * 加入或取消常用联系人
	 *
	 * @param isFavorite 当前是否为常用联系人
	 */
	public void changeFavorite(boolean isFavorite) {
		if (isFavorite) {
			dao.removeFavorite(mUserid, contactid);
		} else {
			dao.add2Favorite(mUserid, contactid);
		}
		// The screen is told the new state, which is the opposite of the one passed in.
		screen.changeFavorite(!isFavorite);
	}

	/**
	 * 拨打手机（IPHONE）或座机（TEL_IPHONE）
	 */
	public void showPhoneCall(int type) {
		if (employee == null) {
			return;
		}
		// Only TEL_IPHONE dials the landline; any other type dials the mobile number.
		String number = type == ContactViewActivity.TEL_IPHONE ? employee.getTel() : employee.getPhone();
		if (TextUtils.isEmpty(number)) {
			return;
		}
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	/**
	 * 与联系人单聊
	 */
	public void sendMessage() {
		Intent intent = new Intent(context, ChatActivity.class);
		// This works even before initData and sends an empty subject when no employee was loaded.
		intent.putExtra("subject", employee == null ? "" : employee.getUsername());
		intent.putExtra("chatid", String.valueOf(contactid));
		intent.putExtra("chattype", 0);
		context.startActivity(intent);
	}

	/**
	 * 添加到手机通讯录
	 */
	public void addToBook(Context context) {
		if (employee == null) {
			return;
		}
		// Opens the system screen for inserting a contact with name, phone, email and job title
		// filled in; the user confirms the save there.
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, employee.getUsername());
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, employee.getPhone());
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, employee.getEmail());
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, employee.getPosition());
		context.startActivity(intent);
	}

	/**
	 * 发送邮件
	 */
	public void showMail() {
		if (employee == null || TextUtils.isEmpty(employee.getEmail())) {
			return;
		}
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + employee.getEmail())));
	}

	/**
	 * 显示完整地址
	 */
	public void showAdd() {
		if (employee == null || TextUtils.isEmpty(employee.getAddress())) {
			return;
		}
		new AlertDialog.Builder(context).setMessage(employee.getAddress())
				.setPositiveButton(R.string.ok, null).show();
	}

	public void destroy() {
		// The isRecycled check avoids recycling twice, and clearing the field makes a second
		// destroy do nothing.
		if (albumBitmap != null && !albumBitmap.isRecycled()) {
			albumBitmap.recycle();
		}
		albumBitmap = null;
	}
}
