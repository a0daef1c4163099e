/*
 * Lays out the members of a chat, with the item type choosing the row. The types cover ordinary
 * members, add and delete buttons, a hidden filler cell, and separate top and bottom layouts. A
 * member's name comes from the model, then the local organization store, then a network request.
 * The avatar is loaded by AvatarUtil. Names turn orange for members flagged by ChatDAO.isSelfGroup
 * or by user type 1. setDeleteStatus turns on a removal badge for every member but the logged-in
 * user. It only sets a flag, so the list must be redrawn before the badge appears.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.AlbumDownLoad;
import com.evlenor.ecloud.utils.ValidUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ChatMemberListAdapter extends ArrayAdapter<ChatMemberModel> {

	private Context context;
	private LayoutInflater mInflater;
	private boolean isDeleteStatus = false;
	private int fromTag;
	/**
	 * Filled only when the second constructor gets fromTag 0; otherwise it keeps its default of 0.
	 */
	private int groupCreatedId;  //群组创始人的id
	private String groupid;

	public ChatMemberListAdapter(Context context, List<ChatMemberModel> objects) {
		super(context, 0, objects);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ChatMemberListAdapter(Context context, List<ChatMemberModel> objects, int fromTag, String groupid) {
		super(context, 0, objects);
		this.context = context;
		this.fromTag = fromTag;
		this.groupid = groupid;
		if(fromTag == 0){
			groupCreatedId = ChatDAO.getInstance().getGroupCreated(groupid);
		}

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setDeleteStatus(boolean isDeleteStatus) {
		this.isDeleteStatus = isDeleteStatus;
	}
	public void onDestory() {
	}

	/**
	 * 根据不同的item 返回不同的布局
	 */
	@Override
	public int getItemViewType(int position) {
		// Item types 4 and 5 map to view type 1, and every other type maps to view type 0. This
		// way a recycled view of one kind never reaches the other branch of getView.
		ChatMemberModel memberModel = getItem(position);
		if (memberModel.getItemtype() == 4 || memberModel.getItemtype() == 5) {
			return 1;
		} else {
			return 0;
		}
	}

	/*
	 * 返回布局类型，取值不能大于2
	 */
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, which are 0 and 1.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMemberModel memberModel = getItem(position);
		if (getItemViewType(position) == 0) { // 如果是普通的item
			ChatMemberHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.im_chat_members_item, null);
				holder = new ChatMemberHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChatMemberHolder) convertView.getTag();
			}
			// The model on the title tag lets the late name lookup in showNameText check that the
			// row still belongs to this member.
			holder.title.setTag(memberModel);
			if (memberModel.getItemtype() == 1) { // 普通的添加按钮
				holder.leaveico.setVisibility(View.GONE);
				holder.ivDeleteIco.setVisibility(View.GONE);
				holder.icon.setImageResource(R.drawable.member_add_btn_normal);
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setText("");
			} else if (memberModel.getItemtype() == 2) { // 普通的删除按钮
				holder.leaveico.setVisibility(View.GONE);
				holder.ivDeleteIco.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.member_del_btn_normal);
				holder.title.setText("");
			} else if (memberModel.getItemtype() == 3) { // 删除的时候显示的按钮
				holder.leaveico.setVisibility(View.GONE);
				holder.ivDeleteIco.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setText("");
				holder.icon.setImageResource(R.drawable.member_del_btn_normal);
			} else if (memberModel.getItemtype() == 6) { // 隐藏按钮
				holder.leaveico.setVisibility(View.GONE);
				holder.ivDeleteIco.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
				holder.title.setText("");
			} else {

				// In delete mode the removal badge shows for every member except the logged-in
				// user, compared by user id.
				if(this.isDeleteStatus && ECloudApp.i().getLoginInfo().getUserid() != memberModel.getUserid()) {
					holder.ivDeleteIco.setVisibility(View.VISIBLE);
				} else {
					holder.ivDeleteIco.setVisibility(View.GONE);
				}
				
				holder.icon.setVisibility(View.VISIBLE);
				showNameText(memberModel,holder);
				showUserAlbum(memberModel,holder);//显示用户头像

			}
			//改变用户名称颜色
			if (memberModel.getUsername() == null) {

				// This colour overrides the one showNameText set. A null username or an empty chat
				// id gives grey. Otherwise isSelfGroup for this chat and user, or user type 1,
				// gives orange, and anything else gives grey.
				holder.title.setTextColor(Color.parseColor("#4A4B5B"));

			} else {
				if (memberModel.getChatid()==null || memberModel.getChatid().length()<=0) {

					holder.title.setTextColor(Color.parseColor("#4A4B5B"));

				} else {

					if(ChatDAO.getInstance().isSelfGroup(memberModel.getChatid(),memberModel.getUserid())){

						holder.title.setTextColor(Color.parseColor("#FF8C00"));
					}else{
						if(memberModel.getUsertype()==1){

							holder.title.setTextColor(Color.parseColor("#FF8C00"));
						}
						else{

							holder.title.setTextColor(Color.parseColor("#4A4B5B"));
						}
					}
				}
			}
			return convertView;
		} else {// 假的顶部和底部。
			// Types 4 and 5 inflate a fresh view each time instead of reusing convertView.
			if (memberModel.getItemtype() == 4) {
				convertView = mInflater.inflate(R.layout.im_chat_members_item_down, null);
			} else if (memberModel.getItemtype() == 5) {
				convertView = mInflater.inflate(R.layout.im_chat_members_item_up, null);
			}
			return convertView;
		}
	}

	private void showNameText(ChatMemberModel model, ChatMemberHolder holder) {
		// Sets search_gray first, but getView sets the final colour after this returns.
		holder.title.setTextColor(context.getResources().getColor(R.color.search_gray));
		// A stored username is used unless it is invalid or equals the unknown-user string.
		// Failing that, the organization store supplies the name, and only when that is also
		// invalid does a network request run.
		if(ValidUtils.isValid(model.getUsername()) && !context.getResources().getString(R.string.unkown_user).equals(model.getUsername())) {
			holder.title.setText(model.getUsername());
		} else {
			String username = OrganizationDAO.getInstance().getEmployeeName(model.getUserid());
			if(ValidUtils.isValid(username)) {
				holder.title.setText(""+username);
			} else {
				// The result is written to the holder captured now only if the row still shows
				// this member when it arrives.
				Observable.create(subscribe -> UserInfoRequest.getUserInfo(String.valueOf(model.getUserid()), new Callback<String>() {
					@Override
					public void callback(String username) {
						// Hands the fetched name to the stream. The stream moves delivery to the
						// main thread before the view is touched.
						subscribe.onNext(username);
					}
				})).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tempUsername -> {
					if (holder.title.getTag() == model) {
						holder.title.setText(""+tempUsername);
					}
				});
			}
		}
	}

	private void showUserAlbum(ChatMemberModel model, ChatMemberHolder holder) {
		int userid = model.getUserid();
		// Loads the picture into the icon from name, id and sex. The leave marker is then hidden
		// with INVISIBLE, which keeps its space.
		AvatarUtil.loadSingle(context, model.getUsername(), userid, holder.icon, model.getSex());
		holder.leaveico.setVisibility(View.INVISIBLE);
	}

	/** 下载头像线程 */
	private class DownLoadUserAlbum extends Thread {
		/**
		 * Users waiting for an avatar download; the vector is also the lock for downloading and
		 * the notify calls.
		 */
		private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();
		private boolean isRunning;
		private AlbumDownLoad albumDownLoad = new AlbumDownLoad(getContext());
		/**
		 * Ids ever queued. Ids are never removed, so a user is queued at most once even after the
		 * download finishes.
		 */
		private HashSet<Integer> downloading = new HashSet<Integer>();
		private OrganizationDAO dao = OrganizationDAO.getInstance();

		public DownLoadUserAlbum() {

		}

		@Override
		public void run() {
			Log.v("ChatMemberListAdapter", "下载用户头像");
			isRunning = true;
			// The loop exits as soon as isRunning is false or the queue is empty; it does not wait
			// for new entries.
			for (;;) {
				if (!isRunning) {
					break;
				}
				ChatMemberModel mode;
				synchronized (queue) {
					if (queue.isEmpty()) {
						break;
					}
					mode = queue.remove(0);

				}
				// The download runs outside the lock, so notifyRun can keep adding users
				// meanwhile.
				boolean isDone = albumDownLoad.download(ECloudApp.i().getLoginInfo().getUserid(), mode.getUserid(),
						1);
				if (isDone) {
					// 更新维护最新头像时间
					dao.saveAlbumUpdateTime(mode.getUserid(), Integer.parseInt(mode.getAlbum()));

				}

			}
			Log.v("ChatMemberListAdapter", "结束下载用户头像");

		}

		public void notifyRun(ChatMemberModel user) {
			synchronized (queue) {
				if (!downloading.contains(user.getUserid())) {
					downloading.add(user.getUserid());
					queue.add(user);
					queue.notify();
				}
			}
		}

		public boolean isRunning() {
			return isRunning;
		}

		/**
		 * Clears isRunning under the queue lock; the loop sees it at its next pass.
		 */
		public void stopRun() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	/**
	 * Refreshes the whole list on any message, whatever its what code.
	 */
	static class UpdateAlbumHandler extends Handler {

		private ChatMemberListAdapter adapter;

		public UpdateAlbumHandler(ChatMemberListAdapter adapter) { 
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}

}
