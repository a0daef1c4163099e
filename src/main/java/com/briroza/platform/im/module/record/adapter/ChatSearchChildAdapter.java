/*
 * Renders chat search results as list rows, each with an avatar, a name, a date and a text
 * snippet. The caller supplies the search key and the message list once, in the constructor. For
 * each row, getView reloads the sender from UserDao and picks the name and avatar by conversation
 * type (ctype), using IMConstants.groupsMap for group rooms. It then parses the message's JSON
 * content for the date and body. Taps are passed to OnItemClickListener together with the tapped
 * MessageBean.
 */
package com.briroza.platform.im.module.record.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.framework.utils.PicUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.im.R;
import com.briroza.platform.im.constants.IMConstants;
import com.briroza.platform.im.module.group.entities.Group;
import com.briroza.platform.im.utils.SearchStringUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSearchChildAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's own list, so rows always reflect what that
	 * list holds when they are drawn; getCount and getItem tolerate null.
	 */
	private List<MessageBean> mData = new ArrayList<MessageBean>();
	private Context context;
	/**
	 * Substring used to highlight text messages; it is set only in the constructor, since no
	 * setter is declared.
	 */
	private String searchKey;
	private OnItemClickListener onItemClickListener;
	
	public void setOnItemClickListener(OnItemClickListener l) {
		onItemClickListener = l;
	}
	
	public ChatSearchChildAdapter(Context context, String searchKey, List<MessageBean> mData) {
		this.context = context;
		this.searchKey = searchKey;
		this.mData = mData;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new row is inflated only when no old view is offered, and its child
		// views are cached in a ViewHolder tag so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.im_item_chat_search_child, null);
			holder.item = convertView.findViewById(R.id.item_view);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
        // The click listener is reattached on every bind; otherwise a recycled row would keep
        // reporting the message it showed before.
        final MessageBean itemObject = mData.get(position);
        holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(itemObject);
				}
			}
		});
        // The sender is looked up again by id in UserDao, so name, gender and avatar come from the
        // stored user rather than the copy inside the message. With no user on the message,
        // userInfo stays null and a 1v1 row shows an empty name and the male default picture.
        UserInfo userInfo = itemObject.getUserInfo();
		if(userInfo!=null) {
			UserDao userInfoDao =UserDao.getInstance(context);
            userInfo = userInfoDao.getUserInfoById(userInfo.getId());
		}
		int picId = R.drawable.avatar_male;
        // ctype 1 is a group room, and its avatar is chosen by the group's type, e.g. type 2 shows
        // group_task. In cases 0 to 4 group is non-null, because groupIcon leaves -1 only when the
        // room was found.
        if(itemObject.getCtype()==1){
			String room = itemObject.getRoomId();
			// Stays -1 when the room is missing from groupsMap, so no case matches and the avatar
			// is cleared.
			int groupIcon = -1;
			Group group = IMConstants.groupsMap.get(room);
            if(group!=null){
                groupIcon = group.getType();
            }
			switch (groupIcon){
				case 0:
					holder.avatar.setImageResource(R.drawable.group_admin);
					break;
				case 1:
					holder.avatar.setImageResource(R.drawable.group_org);
					break;
				case 2:
					holder.avatar.setImageResource(R.drawable.group_task);
					break;
				case 3:
					// Type 3 groups use a picture stored under SD_DATA_PIC, named by the group id
					// plus _temp.jpg and decoded while the row binds. Without that file, the
					// group_personal icon is shown.
					File file = new File(CommConstants.SD_DATA_PIC + group.getId() + "_temp.jpg");
					if (file.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						holder.avatar.setImageBitmap(bitmap);
					}else{
						holder.avatar.setImageResource(R.drawable.group_personal);
					}
					break;
				case 4:
					holder.avatar.setImageResource(R.drawable.group_ans);
					break;
				default:
					holder.avatar.setImageDrawable(null);
					break;
			}
		}else if (itemObject.getCtype()==0){ //1v1
			// Gender is compared with the localized R.string.boy and R.string.girl values; any
			// other or missing gender keeps the male default.
			if (userInfo != null && context.getString(R.string.boy).equals(userInfo.getGender())) {
				picId = R.drawable.avatar_male;
			} else if (userInfo != null && context.getString(R.string.girl).equals(userInfo.getGender())) {
				picId = R.drawable.avatar_female;
			}

			String avatarUrl = userInfo == null ? null : userInfo.getAvatar();
			final Bitmap bitmap = PicUtils.getRoundedCornerBitmap(context, picId, 10f);

			// With an avatar path, the image is requested from URL_DOWN plus that path, and the
			// rounded default is used only if loading fails. Without a path, the default is shown
			// at once.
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


		}else if(itemObject.getCtype()==3){
			// ctype 3 rows, named with the notification string below, always show the group_task
			// icon.
			holder.avatar.setImageResource(R.drawable.group_task);
		}
		if(itemObject.getCtype()==0){
			holder.name.setText(userInfo == null ? "" : userInfo.getEmpCname());
		}else if(itemObject.getCtype()==1){
            Group group = IMConstants.groupsMap.get(itemObject.getRoomId());
			holder.name.setText(group == null ? "" : group.getDisplayName());
		}else if(itemObject.getCtype()==3){
			holder.name.setText(context.getString(R.string.notification));
		}

		JSONObject obj;
		try {
			// The body is JSON with a nested content object. Malformed JSON or a missing content
			// object throws, and the catch then blanks both date and snippet.
			obj = new JSONObject(itemObject.getContent());
			JSONObject content = obj.getJSONObject("content");
			String time;
			// The JSON timestamp wins when present and non-null; otherwise the bean's own
			// timestamp is used. Either must match yyyy-MM-dd HH:mm:ss.SSS, and only the day part
			// is displayed.
			if(obj.has("timestamp")&&!obj.isNull("timestamp")){
				time = obj.getString("timestamp");
			} else {
				time = itemObject.getTimestamp();
			}
			holder.time.setText(DateUtils.date2Str(DateUtils.str2Date(time, "yyyy-MM-dd HH:mm:ss.SSS"), "yyyy-MM-dd"));
			// Only type T and F1/F2 set the content text; other types clear it.
			if (itemObject.getMtype().equals("T")) {
				// Text messages pass their text and the search key to
				// SearchStringUtil.convertContent to build the snippet.
				holder.content.setText(SearchStringUtil.convertContent(context, searchKey, content.getString("text")));
			}else if (itemObject.getMtype().equals("F1") || itemObject.getMtype().equals("F2")) {
				holder.content.setText("[文件]");
			} else {
				holder.content.setText("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			holder.time.setText("");
			holder.content.setText("");
		}
		return convertView;
	}

	/**
	 * Picks an avatar from the message alone: a friendId equal to group-admin gets group_admin, a
	 * WeChat sender gets wechat_icon, and anyone else gets a rounded gender default, replaced by
	 * the remote avatar when one is set and loads. getUserInfo is dereferenced only in that last
	 * case, so those senders must carry a user.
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
	 * Colors each match of searchKey title_blue. When the first match starts after index 8, the
	 * text restarts 4 characters before it behind "...". For "abcdefghijKEY" with key KEY, the
	 * match at 10 gives "...ghijKEY", where the match is then at 7. With no match, the whole text
	 * is returned uncolored.
	 */
	private SpannableString convertContent(String content) {
		int firstIndex = content.indexOf(searchKey);
		if (firstIndex > 8) {
			content = "..." + content.substring(firstIndex - 4);
		}
		List<Integer> pos = new ArrayList<Integer>();
		int index = 0;
		// The search resumes after each whole match, so matches never overlap: key "aa" in "aaa"
		// colors only positions 0 and 1.
		while ((index = content.indexOf(searchKey, index)) != -1) {
			pos.add(index);
			index += searchKey.length();
		}
		SpannableString ss = new SpannableString(content);
		for (int i=0; i<pos.size(); i++) {
			// SPAN_INCLUSIVE_EXCLUSIVE gives text inserted at a match's start the color, but not
			// text inserted at its end.
			ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.title_blue)),
					pos.get(i), pos.get(i)+searchKey.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * Child views of one row, stored as the row's tag so they are looked up only once.
	 */
	public final class ViewHolder {
		View item;						// 整个条目
		ImageView avatar;                // 头像
		TextView name;					// 用户名
		TextView time;					// 消息时间
		TextView content;				// 消息内容
	}
	
	/**
	 * Receives the MessageBean of the tapped row; taps are ignored while no listener is set.
	 */
	public interface OnItemClickListener {
		public void onItemClick(MessageBean message);
	}
}
