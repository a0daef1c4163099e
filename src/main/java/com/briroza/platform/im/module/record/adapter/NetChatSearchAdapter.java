/*
 * Shows chat search results as list rows, each with a sender name, a full timestamp, a highlighted
 * text snippet and an avatar. setItems sets the search key, copies new results into the list held
 * since construction and refreshes the view. For each row, getView parses the message JSON for
 * time and text. It picks name and avatar by rsflag, conversation type and the adapter's
 * groupType. Rows with rsflag 0 describe the message's sender; other rows take their picture from
 * values stored in MFSPHelper.
 */
package com.briroza.platform.im.module.record.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.framework.utils.PicUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.im.R;
import com.briroza.platform.im.constants.IMConstants;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetChatSearchAdapter extends BaseAdapter {

	/**
	 * The constructor swaps in the caller's list; setItems then clears and refills that same list
	 * object, so the caller's list changes too.
	 */
	private List<MessageBean> mData = new ArrayList<MessageBean>();

	private Context context;

	/**
	 * Decides naming for ordinary group members: 3 uses the sender's name up to its first period,
	 * 4 a name from IMConstants.ansGroupMembers. Any other value sets neither name nor avatar for
	 * them.
	 */
	private int groupType;

	/**
	 * Set only by setItems, which must therefore run before any text row is drawn, because
	 * convertContent searches for this key.
	 */
	private String searchKey;

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener l) {
		onItemClickListener = l;
	}

	public NetChatSearchAdapter(Context context, List<MessageBean> mData, int groupType) {
		this.context = context;
		this.mData = mData;
		this.groupType = groupType;
	}

	public void setItems(String searchKey, List<MessageBean> mData) {
		this.searchKey = searchKey;
		this.mData.clear();
		// A null or empty result simply leaves the list empty before the refresh.
		if (mData != null && mData.size() > 0) {
			this.mData.addAll(mData);
		}
		NetChatSearchAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.im_item_net_chat_search, null);
			holder.item = convertView.findViewById(R.id.item);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both fields are blanked first, so a recycled row shows nothing rather than the previous
		// message when the JSON below fails to parse.
		holder.time.setText("");
		holder.content.setText("");
		JSONObject obj;
		try {
			obj = new JSONObject(mData.get(position).getContent());
			JSONObject content = obj.getJSONObject("content");
			// Here the JSON must contain timestamp, since getString throws when it is absent; the
			// value is parsed with milliseconds and shown to the second.
			String time = obj.getString("timestamp");
			holder.time.setText(DateUtils.date2Str(DateUtils.str2Date(time, "yyyy-MM-dd HH:mm:ss.SSS"), "yyyy-MM-dd HH:mm:ss"));
			holder.content.setText(convertContent(content.getString("text")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final MessageBean message = mData.get(position);
		// rsflag 0 rows show the sender's name and avatar. Any other value keeps the same naming
		// but draws the avatar from the stored avatar and gender.
		int type = message.getRsflag();
		if (type == 0) {

			if(message.getCtype() ==1){
				// The group-admin friendId is matched ignoring case and, like WeChat senders, is
				// displayed as the friendId itself.
				if ("group-admin".equalsIgnoreCase(message.getFriendId())) {
					holder.name.setText(message.getFriendId());
					setAvatar(message, holder.avatar);
				} else if (message.isFromWechatUser()) {
					holder.name.setText(message.getFriendId());
					setAvatar(message, holder.avatar);
				} else {
					switch (groupType) {
						case 3:
							if (message.getUserInfo() != null) {
								// Keeps the part before the first period, e.g. "abc.def" shows
								// "abc"; a name without a period is shown whole.
								holder.name.setText(message.getUserInfo().getEmpCname().split("\\.")[0]);
							}
							setAvatar(message, holder.avatar);
							break;
						case 4:
							// Looks up the display name under "roomId,userId", e.g. room r1 and
							// user 7 give key "r1,7". Every such member gets the fixed avatar_ans
							// picture.
							holder.name.setText(IMConstants.ansGroupMembers.get(message.getRoomId()+","+message.getUserInfo().getId()));
							Bitmap bitmap = PicUtils.getRoundedCornerBitmap (context,
									R.drawable.avatar_ans, 10f);
							holder.avatar.setImageBitmap(bitmap);
							break;
					}
				}
			}else{
				// Non-group rows need a user on the message, because getEmpCname is called without
				// a null check.
				holder.name.setText(message.getUserInfo().getEmpCname());
				setAvatar(message, holder.avatar);
			}


		} else {

			if(message.getCtype() ==1) {
				if ("group-admin".equalsIgnoreCase(message.getFriendId())) {
					holder.name.setText(message.getFriendId());
				} else if (message.isFromWechatUser()) {
					holder.name.setText(message.getFriendId());
				} else {
					switch (groupType) {
						case 3:
							if (message.getUserInfo() != null) {
								holder.name.setText(message.getUserInfo().getEmpCname().split("\\.")[0]);
							}
							break;
						case 4:
							holder.name.setText(IMConstants.ansGroupMembers.get(message.getRoomId() + "," + message.getUserInfo().getId()));
							break;
					}
				}
			}else {
				holder.name.setText(message.getUserInfo().getEmpCname());
			}

			// For these rows the picture comes from the avatar and gender held in MFSPHelper, not
			// from the message. An empty stored avatar shows the rounded gender default.
			String myAvatar = MFSPHelper.getString("avatar");
			String gender = MFSPHelper.getString("gender");
			int picId = R.drawable.avatar_male;
			if (context.getString(R.string.boy).equals(gender)) {
				picId = R.drawable.avatar_male;
			} else if (context.getString(R.string.girl).equals(gender)) {
				picId = R.drawable.avatar_female;
			}

			String avatarUrl = "";
			if (StringUtils.notEmpty(myAvatar)) {
				avatarUrl = myAvatar;
			}
			final Bitmap bitmap = PicUtils.getRoundedCornerBitmap(context, picId, 10f);
			if(StringUtils.notEmpty(avatarUrl)){
				final ViewHolder finalHolder = holder;
				MFImageHelper.setImageView(CommConstants.URL_DOWN + avatarUrl,
						holder.avatar, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri, View view,
														FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
								finalHolder.avatar.setImageBitmap(bitmap);
							}
						});

			}else{
				holder.avatar.setImageBitmap(bitmap);
			}
		}

		// The listener reads mData with the captured position at tap time, so it reports whatever
		// the list holds at that position when tapped.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(mData.get(position));
				}
			}
		});

		return convertView;
	}

	/**
	 * Returns fixed icons for a group-admin friendId or a WeChat sender. Otherwise it shows a
	 * rounded default chosen by the user's gender, and requests the remote avatar when a path is
	 * set. The default stays if loading fails.
	 */
	private void setAvatar(final MessageBean message,
						   final ImageView iv_avatar) {
		int picId = R.drawable.avatar_male;
		if (!"group-admin".equals(message.getFriendId()) && !message.isFromWechatUser()) {
			if (context.getString(R.string.boy).equals(
					message.getUserInfo().getGender())) {
				picId = R.drawable.avatar_male;
			} else if (context.getString(R.string.girl).equals(
					message.getUserInfo().getGender())) {
				picId = R.drawable.avatar_female;
			}
		}
		if ("group-admin".equals(message.getFriendId())) {
			iv_avatar.setImageResource(R.drawable.group_admin);
		} else if (message.isFromWechatUser()) {
			iv_avatar.setImageResource(R.drawable.wechat_icon);
		} else {
			String avatar = message.getUserInfo().getAvatar();
			final Bitmap bitmap = PicUtils.getRoundedCornerBitmap(context,
					picId, 10f);
			if (StringUtils.notEmpty(avatar)) {
				MFImageHelper.setImageView(CommConstants.URL_DOWN + avatar,
						iv_avatar, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri, View view,
														FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
								iv_avatar.setImageBitmap(bitmap);
							}
						});
			} else {
				iv_avatar.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Colors each non-overlapping match of searchKey title_blue. If the first match lies past
	 * index 8, the text restarts 4 characters before it with a "..." prefix. For "0123456789xy"
	 * and key "xy", the match at 10 becomes "...6789xy", with the match at 7.
	 */
	private SpannableString convertContent(String content) {
		int firstIndex = content.indexOf(searchKey);
		if (firstIndex > 8) {
			content = "..." + content.substring(firstIndex - 4);
		}
		List<Integer> pos = new ArrayList<Integer>();
		int index = 0;
		while ((index = content.indexOf(searchKey, index)) != -1) {
			pos.add(index);
			index += searchKey.length();
		}
		SpannableString ss = new SpannableString(content);
		for (int i=0; i<pos.size(); i++) {
			ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.title_blue)),
					pos.get(i), pos.get(i)+searchKey.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * Views of one row, kept as its tag so recycled rows skip the lookups.
	 */
	public final class ViewHolder {
		View item;						// 整个条目
		public ImageView avatar;                // 头像
		public TextView name;					// 用户名
		public TextView time;					// 消息时间
		public TextView content;				// 消息内容
	}

	/**
	 * Called with the message at the tapped position; nothing happens while no listener is set.
	 */
	public interface OnItemClickListener {
		public void onItemClick(MessageBean message);
	}
}
