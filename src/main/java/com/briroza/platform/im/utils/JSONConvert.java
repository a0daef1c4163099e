/*
 * Turns a JSON array of server chat records into MessageBean objects owned by the logged-in user.
 * It returns them in a map under the key messageBean.
 */
package com.briroza.platform.im.utils;

import android.content.Context;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.common.module.user.db.UserDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务端聊天记录转成 MessageBean
 */
public class JSONConvert {

	/**
	 * @param json 聊天记录数组，每条含 msgId, sender, receiver, roomName（群聊）, mtype, content, timestamp
	 * @return "messageBean" 下是转好的 ArrayList&lt;MessageBean&gt;，以当前用户为 cuserId
	 */
	public static Map<String, Object> json2MessageBean(String json, Context context) throws JSONException {
		String me = CommConstants.loginConfig.getmUserInfo().getId();
		UserDao dao = UserDao.getInstance(context);
		JSONArray array = new JSONArray(json);
		ArrayList<MessageBean> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			MessageBean m = new MessageBean();
			String sender = o.optString("sender");
			// The direction comes from comparing the sender with the current user id.
			boolean sent = me.equals(sender);
			String roomName = o.optString("roomName");
			m.setMsgId(o.optString("msgId"));
			m.setCuserId(me);
			m.setRoomId(roomName);
			// A non-empty roomName makes a group record (ctype 1). A missing field gives an empty
			// string from optString, which makes the record one-to-one.
			m.setCtype(roomName.length() > 0 ? 1 : 0);
			m.setRsflag(sent ? 1 : 0);
			m.setFriendId(m.getCtype() == 1 ? sender : (sent ? o.optString("receiver") : sender));
			// mtype defaults to text when absent.
			m.setMtype(o.optString("mtype", "text"));
			m.setContent(o.optString("content"));
			m.setTimestamp(o.optString("timestamp"));
			// The sender's UserInfo, which ChatAdapter uses for the displayed name.
			m.setUserInfo(dao.getUserInfoById(sender));
			list.add(m);
		}
		Map<String, Object> map = new HashMap<>();
		map.put("messageBean", list);
		return map;
	}
}
