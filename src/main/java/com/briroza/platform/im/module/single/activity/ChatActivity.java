/*
 * One-to-one chat screen for the user id passed in the userId extra. onCreate sets the title to
 * the friend's getEmpCname from the local user store, falling back to the id, and attaches an
 * empty ChatAdapter. If a messageBean extra is present on first creation, that message is stored
 * as a new outgoing message. refresh then loads the whole conversation from the local database
 * into the adapter.
 */
package com.briroza.platform.im.module.single.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.im.R;
import com.briroza.platform.im.base.ChatBaseActivity;
import com.briroza.platform.im.base.ChatClickListener;
import com.briroza.platform.im.db.IMDBFactory;
import com.briroza.platform.im.module.single.adapter.ChatAdapter;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

/**
 * 单聊：与 userId 的聊天记录；带 messageBean 进来时先把这条消息转发给对方
 */
public class ChatActivity extends ChatBaseActivity implements ChatClickListener {

	private ChatAdapter chatAdapter;
	private String userId;
	private String me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_chat);
		userId = getIntent().getStringExtra("userId");
		// Needs a logged-in user. The current user's id is the owner of every record read and
		// written here.
		me = CommConstants.loginConfig.getmUserInfo().getId();
		UserInfo friend = UserDao.getInstance(this).getUserInfoById(userId);
		((TextView) findViewById(R.id.common_top_title)).setText(friend != null ? friend.getEmpCname() : userId);
		findViewById(R.id.common_top_left).setOnClickListener(v -> finish());
		ListView listView = (ListView) findViewById(R.id.lv_chat);
		chatAdapter = new ChatAdapter(this, Collections.<MessageBean>emptyList(), listView, new Handler(), this, 0);
		listView.setAdapter(chatAdapter);
		MessageBean forward = (MessageBean) getIntent().getSerializableExtra("messageBean");
		// Checking savedInstanceState stops a recreated activity, for example after rotation, from
		// forwarding the same message again.
		if (forward != null && savedInstanceState == null) {
			forward(forward);
		}
		// Runs after forward, so the forwarded message already appears in the list.
		refresh();
	}

	/**
	 * 把消息作为自己发出的一条新记录存到与对方的会话里
	 */
	private void forward(MessageBean source) {
		MessageBean m = new MessageBean();
		// The copy gets a fresh random id, so it does not replace the source row through the
		// msg_id key.
		m.setMsgId(UUID.randomUUID().toString());
		m.setCuserId(me);
		m.setFriendId(userId);
		// ctype 0 and rsflag 1 make it a one-to-one message sent by me, which getRecords(me,
		// userId) returns.
		m.setCtype(0);
		m.setRsflag(1);
		m.setMtype(source.getMtype());
		m.setContent(source.getContent());
		// Uses the same fixed-width text format that the timestamp sort in getRecords relies on.
		m.setTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// The write happens synchronously here; no callback is needed because refresh follows.
		IMDBFactory.getInstance(this).getRecordsManager().insertRecords(Collections.singletonList(m), null);
	}

	private void refresh() {
		chatAdapter.refreshChatData(IMDBFactory.getInstance(this).getRecordsManager().getRecords(me, userId));
	}

	@Override
	public void onAvatarClickListener(MessageBean message, int type) {
	}
}
