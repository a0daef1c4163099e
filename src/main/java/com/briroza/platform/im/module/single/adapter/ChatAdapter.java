/*
 * Adapter for one chat conversation. It keeps its own copy of the messages, which refreshChatData
 * replaces as a whole. getView fills one row layout for both directions: rsflag 1 marks a sent
 * message, shown on the right as me. Anything else is a received message, shown on the left with
 * the sender's name. Avatar taps go to the ChatClickListener, and long presses on the text go to
 * the optional ShareFileListener. getText pulls the text to display out of JSON or plain content.
 */
package com.briroza.platform.im.module.single.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.im.R;
import com.briroza.platform.im.base.ChatClickListener;
import com.briroza.platform.im.constants.IMConstants;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录列表：收到的在左、发出的在右；点头像看人，长按转发
 */
public class ChatAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter owns this list, so later changes to the caller's list do not show until
	 * refreshChatData.
	 */
	private List<MessageBean> messages = new ArrayList<>();
	private ListView listView;
	private Handler handler;
	private ChatClickListener chatClickListener;
	/** 0 单聊，3、4 群聊的类型 */
	private int groupType;
	private ShareFileListener shareFileListener;

	/**
	 * 转发一条消息
	 */
	public interface ShareFileListener {
		void shareFile(MessageBean messageBean);
	}

	public ChatAdapter(Context context, List<MessageBean> messages, ListView listView, Handler handler,
					   ChatClickListener chatClickListener, int groupType) {
		this.context = context;
		// The list is copied rather than kept, so an immutable list such as Collections.emptyList
		// can be passed.
		this.messages.addAll(messages);
		this.listView = listView;
		this.handler = handler;
		this.chatClickListener = chatClickListener;
		this.groupType = groupType;
	}

	public void setShareFileListener(ShareFileListener shareFileListener) {
		this.shareFileListener = shareFileListener;
	}

	/**
	 * 换成新的记录并刷新
	 */
	public void refreshChatData(List<MessageBean> list) {
		messages.clear();
		messages.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable across refreshes.
		return position;
	}

	/**
	 * 消息的文字：content 为 {"content":{"text":…}} 时取 text，否则原样
	 */
	public static String getText(MessageBean message) {
		String content = message.getContent();
		try {
			JSONObject json = new JSONObject(content);
			JSONObject inner = json.optJSONObject("content");
			// Example: {"content":{"text":"hi"}} gives hi, and {"text":"hi"} also gives hi.
			// {"a":1} gives the whole raw string. Text that is not JSON falls into the catch and
			// comes back unchanged. An inner content object without text gives an empty string
			// from optString.
			return inner != null ? inner.optString("text") : json.optString("text", content);
		} catch (Exception e) {
			return content;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when given. Every view below is reset for each position, so
		// nothing carries over from the previous message.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.im_item_chat, parent, false);
		}
		final MessageBean message = messages.get(position);
		final boolean sent = message.getRsflag() == 1;
		ImageView left = (ImageView) convertView.findViewById(R.id.iv_left_avatar);
		ImageView right = (ImageView) convertView.findViewById(R.id.iv_right_avatar);
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		// INVISIBLE keeps the hidden avatar's space in the layout, unlike GONE.
		left.setVisibility(sent ? View.INVISIBLE : View.VISIBLE);
		right.setVisibility(sent ? View.VISIBLE : View.INVISIBLE);
		UserInfo userInfo = message.getUserInfo();
		// Falls back to the friend id when the message has no UserInfo. Records read back by
		// getRecords have none.
		String sender = userInfo != null ? userInfo.getEmpCname() : message.getFriendId();
		// In a type-4 group, the name of a received message is looked up under "roomId,friendId",
		// for example "r1,u7", and used when found.
		if (groupType == 4 && !sent) {
			String member = IMConstants.ansGroupMembers.get(message.getRoomId() + "," + message.getFriendId());
			if (member != null) {
				sender = member;
			}
		}
		name.setText(sent ? context.getString(R.string.me) : sender);
		name.setGravity(sent ? android.view.Gravity.END : android.view.Gravity.START);
		content.setGravity(sent ? android.view.Gravity.END : android.view.Gravity.START);
		content.setText(getText(message));
		time.setText(message.getTimestamp());
		// One listener serves both avatars. It captures this row's message and passes 1 for sent
		// and 0 for received.
		View.OnClickListener avatarClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatClickListener != null) {
					chatClickListener.onAvatarClickListener(message, sent ? 1 : 0);
				}
			}
		};
		left.setOnClickListener(avatarClick);
		right.setOnClickListener(avatarClick);
		content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (shareFileListener != null) {
					shareFileListener.shareFile(message);
				}
				// Returning true consumes the long press even with no listener set.
				return true;
			}
		});
		return convertView;
	}
}
