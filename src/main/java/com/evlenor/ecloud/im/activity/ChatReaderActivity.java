/*
 * Shows who has and has not read a receipt message. onCreate reads chatid, msgid and _id from the
 * intent and binds two list views to adapters over lists this screen owns. It then starts a
 * ChatReaderController, which reports back through the ChatReaderScreen methods. notifyDataChanged
 * refills both lists, setReadCount fills the two counters and setMessageText the message text.
 * onDestroy releases the controller. initController is the hook subclasses override to pass extra
 * arguments.
 */
package com.evlenor.ecloud.im.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.ChatReaderController;
import com.evlenor.ecloud.im.activity.adapter.ChatReaderListAdapter;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.ui.ChatReaderScreen;

import java.util.ArrayList;

/**
 * 回执消息的阅读情况：已读与未读成员两组列表及人数
 */
public class ChatReaderActivity extends BaseActivity implements ChatReaderScreen {
	public static final String TAG = "ChatReaderActivity";

	protected ChatReaderController controller;
	protected String chatid;
	protected String msgid;
	protected int _id;
	private TextView messageText;
	private TextView readCountView;
	private TextView unreadCountView;
	/**
	 * The adapters keep references to these exact lists, so the lists are cleared and refilled
	 * rather than replaced; final enforces that.
	 */
	private final ArrayList<ChatMemberModel> readMembers = new ArrayList<ChatMemberModel>();
	private final ArrayList<ChatMemberModel> unreadMembers = new ArrayList<ChatMemberModel>();
	private ChatReaderListAdapter readAdapter;
	private ChatReaderListAdapter unreadAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_reader);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.chat_reader_title);

		chatid = getIntent().getStringExtra("chatid");
		msgid = getIntent().getStringExtra("msgid");
		// Defaults to 0 when the extra is absent.
		_id = getIntent().getIntExtra("_id", 0);

		messageText = (TextView) findViewById(R.id.chat_reader_message);
		readCountView = (TextView) findViewById(R.id.chat_reader_read_count);
		unreadCountView = (TextView) findViewById(R.id.chat_reader_unread_count);
		readAdapter = new ChatReaderListAdapter(this, readMembers);
		unreadAdapter = new ChatReaderListAdapter(this, unreadMembers);
		((ListView) findViewById(R.id.chat_reader_read_list)).setAdapter(readAdapter);
		((ListView) findViewById(R.id.chat_reader_unread_list)).setAdapter(unreadAdapter);

		// Built only after the views and adapters exist, since its callbacks write into them.
		controller = new ChatReaderController(this, this);
		initController();
	}

	/**
	 * 打开列表时全部显示，不折叠超过 12 人的部分
	 */
	protected void initController() {
		controller.setIsAll(true);
		controller.setIsAllNoRead(true);
		// userid comes from BaseActivity; the two flags are set before initialize so the full
		// lists are loaded.
		controller.initialize(userid, chatid, msgid, _id);
	}

	@Override
	public void setMessageText(ChatContentModel model) {
		// A null model leaves the previous text in place.
		if (model != null) {
			messageText.setText(model.getContent());
		}
	}

	@Override
	public void notifyDataChanged(ArrayList<ChatMemberModel> readMembers, ArrayList<ChatMemberModel> unReaderMenbers) {
		// Copies into the adapters' own lists so the adapters stay bound; both adapters refresh
		// only after both lists are refilled.
		this.readMembers.clear();
		this.readMembers.addAll(readMembers);
		this.unreadMembers.clear();
		this.unreadMembers.addAll(unReaderMenbers);
		readAdapter.notifyDataSetChanged();
		unreadAdapter.notifyDataSetChanged();
	}

	@Override
	public void setReadCount(int readers, int unreaders) {
		// The counts are formatted into string resources and are passed in separately, not taken
		// from the list sizes.
		readCountView.setText(getString(R.string.chat_reader_read_count, readers));
		unreadCountView.setText(getString(R.string.chat_reader_unread_count, unreaders));
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only if onCreate stopped before the controller was created.
		if (controller != null) {
			controller.destroy();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
