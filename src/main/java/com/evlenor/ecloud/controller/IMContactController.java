/*
 * Controller for the frequent-contacts screen. It reads favourite people and frequent groups from
 * OrganizationDAO into a list owned by the screen, writes favourite additions and removals, and
 * opens ChatActivity. initialize must come first, because the loading and editing calls all use
 * the stored user id. initContactListView must not run after destroy, since it notifies the
 * screen.
 */
package com.evlenor.ecloud.controller;

import android.content.Context;
import android.content.Intent;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.GroupElement;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.ContactScreen;
import com.evlenor.ecloud.utils.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * 常用联系人：读取常用联系人和常用群组，添加、删除常用联系人，发起聊天
 */
public class IMContactController {

	private Context context;
	private ContactScreen screen;
	private OrganizationDAO dao;
	private int mUserid;

	public IMContactController(Context context, ContactScreen screen) {
		this.context = context;
		this.screen = screen;
		dao = OrganizationDAO.getInstance();
	}

	public void initialize(int userid) {
		mUserid = userid;
	}

	/**
	 * 重新读取常用联系人（类型 3）和常用群组（类型 5）
	 */
	public void initContactListView(ArrayList<GroupElement> elementList) {
		// Clearing first makes this a full reload; the sort covers only the contacts, not the
		// entries loadFreqGroup adds afterwards.
		elementList.clear();
		ArrayList<GroupElement> contacts = new ArrayList<GroupElement>();
		dao.getFavoriteContact(mUserid, contacts);
		sortContact(contacts);
		elementList.addAll(contacts);
		dao.loadFreqGroup(mUserid, elementList);
		screen.notifyDataSetChanged();
	}

	/**
	 * 添加常用联系人，data 为选人界面返回的 [{"userid":..,"username":..}]
	 */
	public void addContact(String data) {
		try {
			JSONArray array = new JSONArray(data);
			// The set drops user ids that appear more than once in the selection.
			HashSet<Integer> userids = new HashSet<Integer>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				userids.add(object.getInt("userid"));
			}
			// the batch form notifies the contact URI that ContactActivity observes
			dao.add2Favorite(mUserid, userids);
		} catch (JSONException e) {
			// A parse error anywhere skips the whole batch, because nothing is saved until the
			// loop has finished.
			LogHelper.e("IMContactController", "addContact: " + data);
		}
	}

	public void deleteContact(GroupElement element) {
		// The element id must parse as an integer, or parseInt throws.
		dao.removeFavorite(mUserid, Integer.parseInt(element.getId()));
	}

	/**
	 * 从常用群组中移除
	 */
	public void deleteGroup(GroupElement element) {
		dao.deleteGGroup(element.getId());
	}

	/**
	 * @param id   单聊为用户id，群聊为群id
	 * @param type 0 单聊，1 讨论组，2 固定群
	 */
	public void sendMessage(String id, int type) {
		Intent intent = new Intent(context, ChatActivity.class);
		if (type == 0) {
			// Only single chats look up a subject name; other types pass just the id and the type.
			intent.putExtra("subject", dao.getEmployeeName(Integer.parseInt(id)));
		}
		intent.putExtra("chatid", id);
		intent.putExtra("chattype", type);
		context.startActivity(intent);
	}

	public void destroy() {
		screen = null;
	}

	/**
	 * 联系人按在线状态排序：在线、离开在前，未登录、注销在后；其它项保持原来的顺序
	 */
	public static void sortContact(ArrayList<GroupElement> list) {
		if (list == null) {
			return;
		}
		// Collections.sort is stable, so elements of equal rank keep their order: for [offline A,
		// group G, online B] the ranks 2, 0, 0 give [G, B, A].
		Collections.sort(list, new Comparator<GroupElement>() {
			@Override
			public int compare(GroupElement a, GroupElement b) {
				return rank(a) - rank(b);
			}
		});
	}

	private static int rank(GroupElement element) {
		// Elements that are not contacts rank together with online contacts.
		if (element.getType() != 3) {
			return 0;
		}
		// Online type 1 ranks 0, type 2 ranks 1 and any other value ranks 2, so the subtraction in
		// compare stays within -2 to 2.
		int onlinetype = ECloudApp.i().getUserOnLineType(Integer.parseInt(element.getId()));
		if (onlinetype == 1) {
			return 0;
		} else if (onlinetype == 2) {
			return 1;
		}
		return 2;
	}
}
