/*
 * Same reader screen as its parent, but initController also passes the chat type from the intent,
 * 0 when absent, to the controller.
 */
package com.evlenor.ecloud.im.activity;

/**
 * 聊天中回执消息的已读/未读成员（按聊天类型区分单聊与群聊）
 */
public class ChatReceiverListActivity extends ChatReaderActivity {
	public static final String TAG = "ChatReceiverListActivity";

	@Override
	protected void initController() {
		controller.setIsAll(true);
		controller.setIsAllNoRead(true);
		controller.initialize(userid, chatid, msgid, _id, getIntent().getIntExtra("chattype", 0));
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
