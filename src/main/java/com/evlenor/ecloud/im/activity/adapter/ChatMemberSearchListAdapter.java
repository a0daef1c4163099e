/*
 * Binds each ChatMemberModel to a search-result row that shows a name and an avatar, and colours
 * some names with the creator colour. Which names get that colour depends on fromTag: with 0 it is
 * the group creator, looked up once in the constructor, and with 1 it is the logged-in user; a
 * nonzero creatorId adds one more match. Names come from the model, then from the organization
 * directory, then fall back to the unknown-user string. Avatars are loaded through AvatarUtil. A
 * queue-driven download thread and a refresh handler are declared alongside.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.AlbumDownLoad;
import com.evlenor.ecloud.utils.ValidUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 搜索聊天成员列表
 */
public class ChatMemberSearchListAdapter extends ArrayAdapter<ChatMemberModel> {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Holds soft references to bitmaps by integer key, so they can be collected under memory
	 * pressure; onDestory recycles whatever is still held.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	
	private boolean isDeleteStatus = false;
	
	private int fromTag;//0 为查看群成员，1 时高亮当前登录用户
	private String groupid; // 查看群成员时需要群id

	private int groupCreatedId; // 查看群成员时需要群创建人的Id
	/**
	 * Left at 0, the creatorId check in getView is skipped; any nonzero value colours the row with
	 * that user id.
	 */
	private int creatorId = 0;
	
	private String confId = "";
	
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
	
	public ChatMemberSearchListAdapter(Context context,
			List<ChatMemberModel> objects, int fromTag,
			String groupid) {
		super(context, 0, objects);
		this.context = context;
		this.fromTag = fromTag;
		this.groupid = groupid;
		
		// The creator is looked up only for fromTag 0, and groupCreatedId is compared only when
		// fromTag is 0, so its default of 0 is never used.
		if (fromTag == 0) {
			groupCreatedId = ChatDAO.getInstance().getGroupCreated(groupid);
		} 
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * There is a single view type, so any recycled convertView carries a ChatMemberSearchHolder
	 * and the cast in getView holds.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMemberModel memberModel = getItem(position);
		ChatMemberSearchHolder holder = null;
		// A new row is inflated only when no recycled view is offered, and its holder is kept in
		// the view tag for reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_members_search_item,
					null);
			holder = new ChatMemberSearchHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChatMemberSearchHolder) convertView.getTag();
		}
		
		holder.icon.setVisibility(View.VISIBLE);
		
		// showNameText first resets the colour to black. A recycled row that was highlighted
		// before loses the creator colour unless one of the checks below sets it again.
		showNameText(memberModel, holder);
		showUserAlbum(memberModel, holder);
		
		// Example: with fromTag 0 and a group created by user 17, only the row whose userid is 17
		// turns to the creator colour.
		if (fromTag == 0 && memberModel.getUserid() == groupCreatedId) {
			holder.title.setTextColor(context.getResources().getColor(R.color.creatorname));
		}
		if (fromTag == 1 && memberModel.getUserid() == ECloudApp.i().getLoginInfo().getUserid()) {
			holder.title.setTextColor(context.getResources().getColor(R.color.creatorname));
		}

		if (creatorId != 0 && memberModel.getUserid() == creatorId) {
			holder.title.setTextColor(
					context.getResources().getColor(R.color.creatorname));
		}
		
		return convertView;

	}

	


	private void showNameText(ChatMemberModel model,
			ChatMemberSearchHolder holder) {
		holder.title.setTextColor(context.getResources().getColor(R.color.file_text_black));
		
		// The model's own name is used only when ValidUtils accepts it and it is not literally the
		// unknown-user string; otherwise the directory name is tried, and if that is rejected too
		// the unknown-user string is shown.
		if (ValidUtils.isValid(model.getUsername())
				&& !context.getResources().getString(R.string.unkown_user)
						.equals(model.getUsername())) {
			holder.title.setText(model.getUsername());
		} else {
			String username = OrganizationDAO.getInstance().getEmployeeName(
					model.getUserid());
			if (ValidUtils.isValid(username))
				holder.title.setText(username);
			else
				holder.title.setText(R.string.unkown_user);
		}

	}

	/**
	 * 显示用户头像
	 */
	private void showUserAlbum(ChatMemberModel model, ChatMemberSearchHolder holder) {
		AvatarUtil.loadSingle(context, model.getUsername(), model.getUserid(), holder.icon, model.getSex());
	}

	/**
	 * Each still-referenced, not-yet-recycled bitmap is recycled. Entries whose soft reference was
	 * already cleared return null and are skipped. The map is emptied afterwards.
	 */
	public void onDestory() {
		Iterator<SoftReference<Bitmap>> iterator = imageCache.values()
				.iterator();
		while (iterator.hasNext()) {
			SoftReference<Bitmap> bit = iterator.next();
			Bitmap bitmap = bit.get();
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		System.gc();
		imageCache.clear();
	}

	/**
	 * Worker loop: under the queue lock it takes the head item, and it leaves the loop once the
	 * queue is empty rather than waiting. It downloads that user's avatar and, on success, stores
	 * the album value parsed as an int as the update time; parseInt throws on non-numeric text.
	 */
	private class DownLoadUserAlbum extends Thread {
		private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();
		private boolean isRunning;
		private AlbumDownLoad albumDownLoad = new AlbumDownLoad(context);
		/**
		 * User ids are added here and never removed, so each user is queued at most once for the
		 * life of this thread.
		 */
		private HashSet<Integer> downloading = new HashSet<Integer>();
		private OrganizationDAO dao = OrganizationDAO.getInstance();

		public DownLoadUserAlbum() {

		}

		@Override
		public void run() {
			Log.v("ChatMemberListAdapter", "下载用户头像");
			isRunning = true;
			while (isRunning) {
				ChatMemberModel mode = null;
				synchronized (queue) {
					if (queue.isEmpty())
						break;
					mode = queue.remove(0);
				}
				boolean isDone = albumDownLoad.download(
						ECloudApp.i().getLoginInfo().getUserid(),
						mode.getUserid(), 1);
				if (isDone) {
					dao.saveAlbumUpdateTime(mode.getUserid(), Integer
							.parseInt(mode.getAlbum()));
				}
			}
			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}

		/**
		 * Queues a user only if its id has not been seen before, all under the queue lock, so the
		 * check and the add cannot interleave with the worker's removal.
		 */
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
		 * Clears the flag under the queue lock; the worker sees it when it next tests the loop
		 * condition.
		 */
		public void stopRun() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	/**
	 * Every message, whatever its content, makes the adapter redraw its rows on the thread of the
	 * Looper this handler was bound to.
	 */
	static class UpdateAlbumHandler extends Handler {
		private ChatMemberSearchListAdapter adapter;

		public UpdateAlbumHandler(ChatMemberSearchListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}

}
