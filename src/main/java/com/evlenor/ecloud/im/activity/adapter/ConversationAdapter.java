/*
 * Binds each conversation record to a recycled row. The title falls back to the chat id, the last
 * message becomes type text or converted content, and the timestamp becomes a clock or date label.
 * The unread badge caps at 99+. Avatars come from member lists read from the chat store for chat
 * types 1 and 2, from the numeric chat id for type 0, or a default image otherwise. Checkbox
 * changes reach the registered select listener with the row position, and onDestroy drops that
 * listener and the controller.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.ConversationController;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.ValidUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 会话列表：头像、名称、最后一条消息、时间、未读数；置顶的会话用另一种底色
 */
public class ConversationAdapter extends ArrayAdapter<ChatModel> {
	private final LayoutInflater mInflater;
	private final Context mContext;
	private ConversationController controller;
	private final int userid;
	private chatItemSelectListener itemSelectListener;
	/**
	 * These formatters are shared by every row bound here, and SimpleDateFormat is not
	 * thread-safe, so they belong to the thread that binds rows.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

	/**
	 * Receives the new checked state and the row position whenever a row's checkbox changes while
	 * its listener is attached.
	 */
	public interface chatItemSelectListener {
		void onItemSelect(boolean isSelected, int position);
	}

	public ConversationAdapter(Context context, List<ChatModel> objects, ConversationController controller, int userid) {
		super(context, 0, objects);
		this.mContext = context;
		this.controller = controller;
		this.userid = userid;
		mInflater = LayoutInflater.from(context);
	}

	public void setItemSelectListener(chatItemSelectListener listener) {
		this.itemSelectListener = listener;
	}

	/**
	 * After this, checkbox changes no longer reach the old listener.
	 */
	public void onDestroy() {
		itemSelectListener = null;
		controller = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConversationHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_recent_chat_item, null);
			holder = new ConversationHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ConversationHolder) convertView.getTag();
		}
		ChatModel chat = getItem(position);

		String subject = chat.getSubject();
		if (!ValidUtils.isValid(subject)) {
			subject = chat.getChatid();
		}
		holder.getContactName().setText(subject);
		holder.getContent().setText(getContentText(chat));
		holder.getTime().setText(formatTime(chat.getChattime()));

		int unread = chat.getUnReadCount();
		if (unread > 0) {
			holder.getUnReadCount().setVisibility(View.VISIBLE);
			// For example, 150 unread shows 99+ and 7 shows 7.
			holder.getUnReadCount().setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			holder.getUnReadCount().setVisibility(View.GONE);
		}
		holder.getLeaveIco().setVisibility(View.GONE);
		holder.getSendFlag().setVisibility(View.GONE);
		// The background is set on every bind, because a recycled row may have shown a pinned
		// conversation before.
		holder.getBaseView().setBackgroundResource(chat.getIsTop() == 1 ? R.color.conversation_top_bg : R.color.white);

		if (chat.getChattype() == 1 || chat.getChattype() == 2) {
			ArrayList<ChatMemberModel> memberlist;
			if (chat.getChattype() == 2) {
				memberlist = new ArrayList<ChatMemberModel>();
				// Type 2 fills a fresh list in place, while type 1 gets its list back from the
				// store.
				ChatDAO.getInstance().loadFGroupMemberLimit(chat.getChatid(), memberlist);
			} else {
				memberlist = ChatDAO.getInstance().loadChatMemberLimit(chat.getChatid());
			}
			AvatarUtil.loadGroup(mContext, chat.getChatid(), memberlist, holder.getContactLogo());
		} else if (chat.getChattype() == 0 && isNumber(chat.getChatid())) {
			AvatarUtil.loadSingle(mContext, chat.getSubject(), Integer.parseInt(chat.getChatid()), holder.getContactLogo(), chat.getSex());
		} else {
			holder.getContactLogo().setImageResource(R.drawable.default_image_icon);
		}

		// The old listener is removed first, so that setChecked on a recycled row does not report
		// the previous row's position to the select listener.
		holder.getCheckBox().setOnCheckedChangeListener(null);
		holder.getCheckBox().setChecked(chat.isChecked());
		// Each bind installs a new listener holding this row's position, so events report the row
		// currently shown.
		holder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (itemSelectListener != null) {
					itemSelectListener.onItemSelect(isChecked, position);
				}
			}
		});
		return convertView;
	}

	private static boolean isNumber(String s) {
		// Matches 1 to 9 ASCII digits. The largest, 999999999, is below Integer.MAX_VALUE, so
		// parsing cannot overflow.
		return s != null && s.matches("\\d{1,9}");
	}

	/**
	 * 最后一条消息：非文本消息显示类型文字，卡片（位置、链接、公众号、通知、入群）显示其摘要
	 */
	private String getContentText(ChatModel chat) {
		switch (chat.getContenttype()) {
			case 1:
				return mContext.getString(R.string.conversation_content_image);
			case 2:
				return mContext.getString(R.string.conversation_content_voice);
			case 3:
				return mContext.getString(R.string.conversation_content_video);
			case 4:
				return mContext.getString(R.string.conversation_content_file);
			default:
				// Every other type, including plain text, shows the stored content passed through
				// FunctionConfig.toContent; null content shows an empty line.
				return chat.getContent() == null ? "" : FunctionConfig.toContent(chat.getContent());
		}
	}

	/**
	 * 今天的消息显示时分，更早的显示月日；chattime 为秒
	 */
	private String formatTime(int chattime) {
		// Zero or a negative time gives no time label.
		if (chattime <= 0) {
			return "";
		}
		// The multiply is done in long because chattime * 1000 in int would overflow beyond
		// 2147483 seconds.
		Date date = new Date(chattime * 1000L);
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// Both the year and the day of the year must match. Day of the year alone would treat the
		// same day one year earlier as today.
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return timeFormat.format(date);
		}
		return dateFormat.format(date);
	}
}
