/*
 * Shows the stored message history of one chat, page by page. IMChatContentRecordController loads
 * content and reports each page to loadComplete through the ChatContentScreen interface.
 * loadComplete hands the page to RefreshViewHandler, which appends it to listData, the list also
 * given to HistoryMessageAdapter, refreshes the view and updates the footer's page counter.
 * Tapping an image message opens it in ImageViewActivity. showUserAlbum and setAlbum draw the
 * contact's avatar from local storage and download a newer one in the background.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.BottomRefreshListView;
import com.evlenor.ecloud.controller.IMChatContentRecordController;
import com.evlenor.ecloud.im.activity.adapter.HistoryMessageAdapter;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.ChatContentScreen;
import com.evlenor.ecloud.utils.AlbumDownLoad;
import com.evlenor.ecloud.utils.BitmapUtil;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryMessageActivity extends BaseActivity implements
		BottomRefreshListView.OnRefreshListener, View.OnClickListener, ChatContentScreen {

	public static final String TAG = HistoryMessageActivity.class
			.getSimpleName();

	private BottomRefreshListView mChatListView;

	private ImageView mDetailImgPublic;
	private TextView mDetailNamePublic;
	private TextView mDetailEngNamePublic;
	private Bitmap albumBitmap;

	/**
	 * Shared by reference with both the adapter and RefreshViewHandler; pages are appended to it,
	 * never replaced.
	 */
	private List<ChatContentModel> listData = new ArrayList<ChatContentModel>();
	private HistoryMessageAdapter listAdapter;
	private IMChatContentRecordController controller;
	private RefreshViewHandler refreshViewHandler;

	private String chatid;
	private String subject;

	private OrganizationDAO dao;
	private Employee employee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_history_message);
		Intent intent = getIntent();
		chatid = intent.getStringExtra("chatid");
		subject = intent.getStringExtra("subject");
		initHeaderView();
		initChatListView();
		mDetailImgPublic = (ImageView) findViewById(R.id.iv_contact_logo);
		mDetailNamePublic = (TextView) findViewById(R.id.tv_contact_name);
		mDetailEngNamePublic = (TextView) findViewById(R.id.tv_contact_code);
		controller = new IMChatContentRecordController(this, this, chatid);
		controller.initialize(userid, usercode, 0);
		// The handler is created and wired to listData, the adapter and the list view before
		// loadChatContent, so a page reported back through loadComplete has a handler to receive
		// it.
		refreshViewHandler = new RefreshViewHandler();
		refreshViewHandler.setListData(listData);
		refreshViewHandler.setAdapter(listAdapter);
		refreshViewHandler.setListView(mChatListView);
		controller.loadChatContent("", 0);
		dao = OrganizationDAO.getInstance();
		// chatid must parse as an int here, or Integer.parseInt throws NumberFormatException.
		employee = dao.getEmployee(Integer.parseInt(chatid));
	}

	private void initHeaderView() {
		initHeader();
		setTopTitle(subject);
		hiddenFunctionButton();
	}

	private void initChatListView() {
		mChatListView = (BottomRefreshListView) findViewById(R.id.lvChatContent);
		listAdapter = new HistoryMessageAdapter(this, listData);
		mChatListView.setListViewAdapter(listAdapter);
		mChatListView.setonRefreshListener(this);
		/* 为ListView添加上下文菜单 */
		registerForContextMenu(mChatListView);
		mChatListView.setOnItemClickListener(this.onChatViewItemClick);
	}

	/**
	 * Draws a generated default avatar first, then lets setAlbum replace it; this relies on
	 * employee having been loaded in onCreate.
	 */
	private void showUserAlbum(int userid) {
		Bitmap b = BitmapFactory.decodeResource(ECloudApp.getInstance().getResources(), ImageUtil
				.getRandomResid(employee.getUserid())); // 默认头像
		Bitmap defaultbitmap = ImageUtil.getDefaultAlbum(ECloudApp
				.getInstance(), b, employee.getUsername(), 12,
				R.color.paint_white, false);
		mDetailImgPublic.setImageBitmap(defaultbitmap);

		setAlbum(userid);
	}

	/**
	 * Works only when the SD card is mounted. It shows the stored album cropped and rounded, then,
	 * when needed, downloads a newer one on a new thread and reloads it. For example, a server
	 * time of 5 with a local time of 3 triggers a download, while a server time of 0 never does.
	 */
	public void setAlbum(final int contactid) {
		if (FileHelper.isSDCardMounted()) {
			final int sertime = dao.getSerAlbumUpdateTime(contactid);
			int time = dao.getAlbumUpdateTime(contactid);
			albumBitmap = FileHelper.readUserAlbum(contactid, 120, 120, 1);
			if (albumBitmap != null) {
				Bitmap croppedBitmap = BitmapUtil.cropBitmap(albumBitmap);

				Bitmap roundedBitmap = BitmapUtil.getRoundedCornerBitmap(croppedBitmap);
				mDetailImgPublic.setImageBitmap(roundedBitmap);
			}

			// download the album when the server has a newer one or none is stored locally
			if (sertime > 0 && (time < sertime || albumBitmap == null)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						AlbumDownLoad down = new AlbumDownLoad(
								getBaseContext());
						// userid here is the inherited field passed to controller.initialize, not
						// the contactid being downloaded.
						boolean isDown = down.download(userid, contactid, 1);
						if (isDown) {

							dao.saveAlbumUpdateTime(contactid, sertime);
							albumBitmap = FileHelper.readUserAlbum(contactid,
									90, 120, 1);
							if (albumBitmap != null) {
								albumBitmap = BitmapUtil
										.cropBitmap(albumBitmap);
								albumBitmap = BitmapUtil
										.getRoundedCornerBitmap(albumBitmap);

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mDetailImgPublic
												.setImageBitmap(albumBitmap);
									}
								});
							}
						}
					}
				}).start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.destroy();
	}

	/**
	 * The clicked position indexes listData directly; only content type 1 with a non-empty
	 * attachment opens the image viewer.
	 */
	private AdapterView.OnItemClickListener onChatViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			int index = position;
			ChatContentModel chatmodel = listData.get(index);
			// 1: image message
			if (chatmodel.getContenttype() == 1
					&& !TextUtils.isEmpty(chatmodel.getAttachment())) {
				Intent intent = new Intent(HistoryMessageActivity.this,
						ImageViewActivity.class);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
						ImageViewActivity.IMAGE_SOURCE_FILE);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
						chatmodel.getAttachment());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,
						chatmodel.getId());
				startActivity(intent);
			}
		}
	};

	/**
	 * Created with the no-argument constructor in onCreate, so handleMessage runs on the main
	 * looper. All three setters must be called before the first message arrives.
	 */
	static class RefreshViewHandler extends Handler {

		private List<ChatContentModel> listdata;
		private HistoryMessageAdapter viewAdapter;
		private BottomRefreshListView listView;

		public void setListData(List<ChatContentModel> list) {
			this.listdata = list;
		}

		public void setListView(BottomRefreshListView listview) {
			this.listView = listview;
		}

		public void setAdapter(HistoryMessageAdapter viewAdapter) {
			this.viewAdapter = viewAdapter;
		}

		@Override
		public void handleMessage(Message msg) {
			// The Bundle keys must match the ones written in loadComplete; a missing key reads as
			// 0.
			int totalpage = msg.getData().getInt("totalpage");
			int currentPage = msg.getData().getInt("currentpage");
			List<ChatContentModel> result = (List<ChatContentModel>) msg.obj;
			listdata.addAll(result);

			listView.setVisibility(View.GONE);
			viewAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);

			listView.onRefreshComplete();
			listView.setFootUpdatedText(String.format(ECloudApp
					.getInstance().getResources().getString(R.string.di)
					+ "%d" + ECloudApp.getInstance().getResources()
					.getString(R.string.page) + "/%d" + ECloudApp.getInstance()
					.getResources().getString(R.string.pages), currentPage,
					totalpage));
			// When the last page has been shown the footer is removed. For example, page 3 of 3
			// removes it, while page 2 of 5 keeps it with the "2/5" text.
			if (currentPage == totalpage) {
				listView.removeFootView();
			} else {
				listView.showFootView();
			}

		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void loadComplete(int totalPage, int currentPage,
			ArrayList<ChatContentModel> resultList) {
		Message message = refreshViewHandler.obtainMessage();
		message.getData().putInt("totalpage", totalPage);
		message.getData().putInt("currentpage", currentPage);
		message.obj = resultList;
		refreshViewHandler.sendMessage(message);
	}

}
