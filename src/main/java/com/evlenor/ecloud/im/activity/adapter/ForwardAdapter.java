/*
 * Lists chats that a message can be forwarded to; each row shows a name and an avatar. The chat
 * type decides how both are found. Type 0 is a one-to-one chat whose chat id is a user id. Types 1
 * and 2 (2 being the free group) take names and members from the chat store. Type 100 gets a fixed
 * invalid-group icon.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.holder.ForwardItemHolder;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.BitmapUtil;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;
import java.util.List;

public class ForwardAdapter extends ArrayAdapter<ChatModel> {


	private LayoutInflater mInflater;
	private final Context mContext;
	private ECloudApp app;

	public ForwardAdapter(Context context, List<ChatModel> objects) {
		super(context, 0, objects);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = (ECloudApp) context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ForwardItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_forward_item, null);
			holder = new ForwardItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ForwardItemHolder) convertView.getTag();
		}
		ChatModel chat = getItem(position);
		
		// The leave icon is hidden in every row of this list.
		holder.getLeaveIco().setVisibility(View.GONE);
		
		String subject = chat.getSubject();
		// A stored subject wins. The lookup runs only when the subject fails ValidUtils, and for
		// any other type the invalid subject is shown as it is.
		if (!ValidUtils.isValid(chat.getSubject())) {
			if (chat.getChattype() == 0) {
				// The chat id must be numeric here, or Integer.valueOf throws
				// NumberFormatException.
				subject = OrganizationDAO.getInstance().getEmployeeName(Integer.valueOf(chat.getChatid()));
			} else if(chat.getChattype() == 2){
			     // 自由组群
				subject = ChatDAO.getInstance().getFGroupName(chat.getChatid());
            }else if (chat.getChattype() == 1) {
				subject = ChatDAO.getInstance().getChatSubject(chat.getChatid(),
						ECloudApp.i().getLoginInfo().getUserid());
			} 
		}
		holder.getItemName().setText(subject);

         if(chat.getChattype() == 1 || chat.getChattype() == 2){
        	ArrayList<ChatMemberModel> memberlist;
 			// For free groups the store fills an empty list passed in; for groups it returns a
 			// list. Both feed the composite group avatar.
 			if(chat.getChattype()==2){
 				// 自由组群
 				memberlist = new ArrayList<ChatMemberModel>();
 				ChatDAO.getInstance().loadFGroupMemberLimit(chat.getChatid(), memberlist);
 			}else{
 				memberlist = ChatDAO.getInstance().loadChatMemberLimit(chat.getChatid());
 			}
 			AvatarUtil.loadGroup(mContext, chat.getChatid(), memberlist,holder.getItemIcon());

		} else if (chat.getChattype() == 0) {
			// Uses the same numeric-id rule as the subject lookup above.
			int userid = Integer.parseInt(chat.getChatid());
			UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(getContext(),userid);
			// When no user info is found, the sex passed is 0.
			AvatarUtil.loadSingle(getContext(), chat.getSubject(), userid,holder.getItemIcon(),userInfo==null?0:userInfo.getSex());
		} else if (chat.getChattype() == 100) {
			// Decoded, cropped and rounded on every call for this type, with no cache.
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.invalid_group_icon);
			Bitmap cropedBitmap = BitmapUtil.cropBitmap(bitmap);
			Bitmap roundCornerBitmap = BitmapUtil.getRoundedCornerBitmap(cropedBitmap);

			holder.getItemIcon().setImageBitmap(roundCornerBitmap);
		}
		
		return convertView;
	}
}
