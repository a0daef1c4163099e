/*
 * Decodes one page of the robot list pushed after login, reading each robot's id, attribute, type
 * and a 300-byte greeting. decode itself adds each robot to the application's robot list and marks
 * it online in the user status table. messageReceived then requests details for this page's robots
 * through Out0045, unless the stored RobotInfoDone flag is already set.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0045;
import com.evlenor.ecloud.model.RobotUser;
import com.evlenor.ecloud.model.UserStatus;

/**
 * 登录成功后推送的机器人列表及问候语
 */
public class In0191 extends IncomingMessage {
	
	/**
	 * Fixed width of each greeting field in bytes, so each robot record is 9 bytes plus this many.
	 */
	public static int MAX_ROBOTGREETINGS_NUM = 300;
	
	private int totalPage;
	private int currentPage;
	private int currentNum;
	/**
	 * Robots of this page only, which messageReceived uses to choose its requests; the
	 * application-wide list receives them too.
	 */
	private List<RobotUser> pageRobots = new ArrayList<RobotUser>();
	

	@Override
	public void messageReceived(ECloudSession session) {
		// This runs at most once per stored preferences: after the last page, the
		// RobotInfoDone flag makes later ones return here. Each page sends an Out0045 request
		// for the robots it carried.
		SharedPreferences mPrefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), Activity.MODE_PRIVATE);
		boolean hadGot = mPrefs.getBoolean("RobotInfoDone", false);
		if(hadGot){
			return;
		}
		for (RobotUser robots : pageRobots) {
			ECloudMessenger messenger = session.getMessenger();
			Out0045 out0045 = new Out0045(robots.getUserId(), 1);
			messenger.send(out0045);
		}
		// With totalPage 3, the flag is set when page 3 or a higher number arrives, and earlier
		// pages leave it unset.
		if (currentPage >= totalPage) {
			mPrefs.edit().putBoolean("RobotInfoDone", true).commit();
		}
	}

	@Override
	public void decode(byte[] b) {
		super.decode(b);
		byte[] data = new byte[4];
		// Fourteen bytes (4+4+1+1+4) are skipped before the paging fields start.
		int index = 0;
		index += data.length;
		index += data.length;

		index += 1;
		index += 1;

		index+=data.length;

		// 分页信息
		System.arraycopy(body, index, data, 0, 2);
		totalPage = bytes2ToInt(data);
		index += 2;

		System.arraycopy(body, index, data, 0, 2);
		currentPage = bytes2ToInt(data);
		index += 2;

		System.arraycopy(body, index, data, 0, 2);
		currentNum = bytes2ToInt(data);
		index += 2;

		// Each record is 309 bytes, and the loop stops when a whole record no longer fits. Records
		// start at offset 20, so a 638-byte body holds exactly 2 records (20+309+309).
		for (int i = 0; i < currentNum && index + 9 + MAX_ROBOTGREETINGS_NUM <= body.length; i++) {
			RobotUser user = new RobotUser();
			System.arraycopy(body, index, data, 0, data.length);
			user.setUserId(bytes4ToInt(data));
			index+=data.length;
			
			System.arraycopy(body, index, data, 0, data.length);
			user.setAttribute(bytes4ToInt(data));
			index+=data.length;
			
			user.setUserType(body[index]);
			index+=1;

			byte[] greeting = new byte[MAX_ROBOTGREETINGS_NUM];
			System.arraycopy(body, index, greeting, 0, greeting.length);
			user.setGreetingStr((new String(greeting)).trim());
			index += greeting.length;



			// Robots are stored and given login and online type 1 during decode, before
			// messageReceived checks RobotInfoDone, so this happens even when the flag is already
			// set.
			ECloudApp.i().robotList.add(user);
			pageRobots.add(user);
			UserStatus anotheruserstatus = new UserStatus();
			anotheruserstatus.setLogintype(1);
			anotheruserstatus.setOnLinetype(1);
			ECloudApp.i().setUserStatus(user.getUserId(), anotheruserstatus);

		}
	}
}
