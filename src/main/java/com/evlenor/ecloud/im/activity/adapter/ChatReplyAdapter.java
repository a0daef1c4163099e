/*
 * Shows the members of a chat as rows with a name and an avatar. getView reuses rows through a
 * GroupUserHolder tag, then fills in the name with showNameText and the avatar with showUserAlbum.
 * showNameText tries the model, then OrganizationDAO, then an asynchronous UserInfoRequest whose
 * result is written only if the row still shows that member. DownLoadUserAlbum works through a
 * queue of members on its own thread and posts to UpdateAlbumHandler to refresh the list.
 * onDestory recycles cached bitmaps and stops that thread.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.GroupUserHolder;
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

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ChatReplyAdapter extends ArrayAdapter<ChatMemberModel> {
	private UpdateAlbumHandler updateAlbumHandler;
	private Context context;
	private LayoutInflater mInflater;
	private DownLoadUserAlbum downLoadUserAlbum;
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<>();
	/**
	 * A value of 2 makes showUserAlbum load members with loadFGroupMemberLimit instead of
	 * loadChatMemberLimit.
	 */
	private int chattype;


	public ChatReplyAdapter(final Context context, int chattype, final List<ChatMemberModel> objects) {
		super(context, 0, objects);
		this.chattype = chattype;
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The Handler's no-argument constructor binds to the calling thread's Looper, so the
		// adapter must be built on a thread that has one, such as the main thread.
		updateAlbumHandler = new UpdateAlbumHandler(this);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		GroupUserHolder holder;
		final ChatMemberModel memberModel = getItem(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.im_chat_reply_item, null);
			holder = new GroupUserHolder(view);
			view.setTag(holder);
		} else {
			holder = (GroupUserHolder) view.getTag();
		}
		// Hidden on every bind because rows are recycled.
		holder.getMobileIcon().setVisibility(View.GONE);
		showNameText(memberModel, holder);
		showUserAlbum(memberModel, holder.getUserIcon(), holder.getMobileIcon());
		return view;
	}

	private void showNameText(ChatMemberModel model,GroupUserHolder holder) {
		model.getState().intValue();
		// The member is stored as the tag so the asynchronous name callback can check by reference
		// that the row was not reused for another member.
		holder.getUserName().setTag(model);
		if (ValidUtils.isValid(model.getUsername())) {
			holder.getUserName().setText("" + model.getUsername());
		}
		else {
			final String username = OrganizationDAO.getInstance().getEmployeeName(model.getUserid());
			if (ValidUtils.isValid(username)) {
				holder.getUserName().setText("" + username);
			} else {
				// The request runs on the io scheduler, and the view is written on the main
				// thread. The text goes to the holder only if it still shows this member.
				Observable.create(subscribe -> UserInfoRequest.getUserInfo(String.valueOf(model.getUserid()), new Callback<String>() {
					@Override
					public void callback(String tempUsername) {
						subscribe.onNext(tempUsername);
					}
				}))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(tempUsername -> {
							if (holder.getUserName().getTag() == model) {
								holder.getUserName().setText("" + tempUsername);
							}
						});
			}
		}
	}

	public void showUserAlbum(ChatMemberModel model, ImageView userIcon, ImageView mobileIcon) {
		// The entry whose username equals the all_member string gets a group avatar built from a
		// limited member list; loadSingle is still called afterwards for every row.
		if (ValidUtils.isValid(model.getUsername()) && model.getUsername().equals(context.getResources().getString(R.string.all_member))) {
			ArrayList<ChatMemberModel> memberlist;
			if (chattype == 2) {
				memberlist = new ArrayList<>();
				ChatDAO.getInstance().loadFGroupMemberLimit(model.getChatid(), memberlist);
			} else {
				memberlist = ChatDAO.getInstance().loadChatMemberLimit(model.getChatid());
			}
			AvatarUtil.loadGroup(getContext(), model.getChatid(), memberlist, userIcon);

		}
		AvatarUtil.loadSingle(context, model.getUsername(), model.getUserid(), userIcon, model.getSex());
		model.getState().intValue();
		ECloudApp.i().getUserOnLineType(model.getUserid());
	}

	/**
	 * Recycles every cached bitmap still alive, clears the cache and stops the download thread;
	 * bitmaps from the cache must not be drawn after this.
	 */
	public void onDestory() {
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if ((bitmap != null) && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
		if (downLoadUserAlbum != null) {
			downLoadUserAlbum.stopRun();
		}
		downLoadUserAlbum = null;
	}

	/**
	 * Opens the contact page only when OrganizationDAO has short info for the member, passing the
	 * user id and the "from_chat" origin.
	 */
	private class AlbumClick implements View.OnClickListener {
		private ChatMemberModel memberModel;

		public AlbumClick(ChatMemberModel memberModel) {
			this.memberModel = memberModel;
		}

		@Override
		public void onClick(final View v) {
			if (OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid()) == null) {
				return;
			}
			Intent intent = new Intent(context, ContactViewActivity.class);
			intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
			intent.putExtra("from_tag", "from_chat");
			context.startActivity(intent);
		}
	}

	/**
	 * Takes members from the front of queue one at a time until it is empty or stopRun clears
	 * isRunning, then posts message 0 so the handler refreshes the list.
	 */
	private class DownLoadUserAlbum extends Thread {

		private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();

		private boolean isRunning;

		private AlbumDownLoad albumDownLoad = new AlbumDownLoad(getContext());

		/**
		 * Ids are added and never removed, so each user is queued at most once for the life of one
		 * thread object.
		 */
		private HashSet<Integer> downloading = new HashSet<Integer>();

		private OrganizationDAO dao = OrganizationDAO.getInstance();

		public DownLoadUserAlbum() {
		}

		@Override
		public void run() {
			Log.v("ChatMemberListAdapter", "下载用户头像");
			isRunning = true;
			while (isRunning == true) {
				ChatMemberModel mode = null;
				synchronized (queue) {
					if (queue.isEmpty()) {
						break;
					}
					mode = queue.remove(0);
				}
				boolean isDone = albumDownLoad.download(ECloudApp.i().getLoginInfo().getUserid(), mode.getUserid(), 1);
				if (isDone) {
					// The album value is parsed as the update time, so a non-numeric album throws
					// and ends the thread before the refresh message is sent.
					dao.saveAlbumUpdateTime(mode.getUserid(), Integer.parseInt(mode.getAlbum()));
				}
			}
			updateAlbumHandler.sendEmptyMessage(0);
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
		 * The flag is checked between downloads, so a download already running finishes before the
		 * loop exits.
		 */
		public void stopRun() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	/**
	 * Static class holding the adapter explicitly; handleMessage runs on the handler's Looper
	 * thread, where notifyDataSetChanged must be called.
	 */
	static class UpdateAlbumHandler extends Handler {

		private ChatReplyAdapter adapter;

		public UpdateAlbumHandler(ChatReplyAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}
}
