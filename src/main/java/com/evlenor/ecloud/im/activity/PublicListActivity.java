/*
 * Lists public-account conversations passed in as a serialized ChatModel list under the extra
 * chatModel. Tapping a row opens ChatActivity with that row's subject, chatid and chattype. The
 * chat screen is started for a result. When it returns RESULT_OK with hideStatus true, every row
 * whose chatid matches the returned one is removed and the list is redrawn.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.ConversationAdapter;
import com.evlenor.ecloud.model.ChatModel;

import java.util.ArrayList;

/**
 * 公众号会话列表（会话列表中的 110100 行）：点一行进入该公众号的聊天；
 * 聊天页返回时带回 hideStatus，隐藏的公众号从列表中去掉
 */
public class PublicListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = "PublicListActivity";
	private static final int OPEN_CHAT = 1;

	/**
	 * The adapter holds this list, so rows are removed in place rather than the list being
	 * replaced.
	 */
	private final ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
	private ConversationAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_public_list);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getResources().getString(R.string.public_list_title));
		// The annotation covers this unchecked cast; a missing extra leaves the list empty.
		ArrayList<ChatModel> data = (ArrayList<ChatModel>) getIntent().getSerializableExtra("chatModel");
		if (data != null) {
			listData.addAll(data);
		}
		ListView listView = (ListView) findViewById(R.id.public_list);
		// userid comes from BaseActivity; the null argument is passed as given.
		adapter = new ConversationAdapter(this, listData, null, userid);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatModel chatModel = listData.get(position);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("subject", chatModel.getSubject());
		intent.putExtra("chatid", chatModel.getChatid());
		intent.putExtra("chattype", chatModel.getChattype());
		startActivityForResult(intent, OPEN_CHAT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests, cancelled returns and returns without data are ignored.
		if (requestCode != OPEN_CHAT || resultCode != RESULT_OK || data == null) {
			return;
		}
		if (data.getBooleanExtra("hideStatus", false)) {
			String chatid = data.getStringExtra("chatid");
			// Iterates backwards so that removing index i does not shift the rows still to be
			// checked; every row with that chatid is removed.
			for (int i = listData.size() - 1; i >= 0; i--) {
				if (listData.get(i).getChatid().equals(chatid)) {
					listData.remove(i);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
