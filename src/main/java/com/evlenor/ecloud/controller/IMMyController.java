/*
 * Loads the current user's Employee record and fills the profile screen with name, department,
 * position, signature and avatar, ending with one refresh call.
 */
package com.evlenor.ecloud.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.MyScreen;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

/**
 * 我的资料：姓名、部门、职位、签名和头像
 */
public class IMMyController {

	private Context context;
	private MyScreen screen;

	public IMMyController(Context context, MyScreen screen) {
		this.context = context;
		this.screen = screen;
	}

	public void initUserDate(int userid) {
		Employee employee = OrganizationDAO.getInstance().getEmployee(userid);
		if (employee == null) {
			// With no employee record the screen gets no values and no refresh.
			return;
		}
		// The English name is used only when the language setting is non-zero and the English name
		// is non-empty.
		if (ECloudApp.i().GetCurrnetLang() != 0 && employee.getUsernameEn() != null
				&& employee.getUsernameEn().length() > 0) {
			screen.setUserName(employee.getUsernameEn());
		} else {
			screen.setUserName(employee.getUsername());
		}
		screen.setDeptName(employee.getDeptname());
		screen.setPoisition(employee.getPosition());
		screen.setUserSign(employee.getSign());
		// The status icon is set first so it remains when no local avatar can be read.
		screen.setAlbumRes(ImageUtil.getUserStatusRes(userid, employee.getSex()));
		if (FileHelper.isSDCardMounted()) {
			Bitmap album = FileHelper.readUserAlbum(userid, 120, 120, 1);
			if (album != null) {
				// Unlike the contact profile, the bitmap is passed on as read, with no cropping or
				// rounding.
				screen.setAlbum(album);
			}
		}
		screen.notifyChangeData();
	}
}
