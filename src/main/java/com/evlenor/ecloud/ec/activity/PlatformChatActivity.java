/*
 * Wires the chat screen to a PlatformChatController. onCreate builds the list and its adapter over
 * listData, hands the controller the platform id and userid, and appends the stored history.
 * Sending goes from onClick to the controller, which reports new messages back through
 * notifyDataChanged; the activity appends them and scrolls to the end. The controller is
 * initialised before the history is loaded and is destroyed in onDestroy.
 */
package com.evlenor.ecloud.ec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.PlatformChatController;
import com.evlenor.ecloud.ec.activity.adapter.PlatformChatAdapter;
import com.evlenor.ecloud.ec.model.PlatformChat;
import com.evlenor.ecloud.ui.PlatformChatScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with one service platform (the "pid" extra): its text and news messages, and a text box
 * whose messages PlatformChatController saves and sends. The title button opens the platform's
 * info page with the same extras.
 */
public class PlatformChatActivity extends BaseActivity implements PlatformChatScreen, View.OnClickListener {
	public static final String TAG = "PlatformChatActivity";

	private PlatformChatController controller;
	private PlatformChatAdapter adapter;
	/**
	 * Final, so the list given to the adapter is never replaced; history and new messages are only
	 * appended to it, followed by notifyDataSetChanged.
	 */
	private final List<PlatformChat> listData = new ArrayList<PlatformChat>();
	private ListView chatListView;
	private EditText inputText;
	private int pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_chat);
		initHeader();
		// Kept for the controller; 0 when the extra is missing.
		pid = getIntent().getIntExtra("pid", 0);
		setTopTitle(getIntent().getStringExtra("subject"));
		setTitleRightButtonSrc(R.drawable.title_btn_contact);

		chatListView = (ListView) findViewById(R.id.service_chat_listview);
		inputText = (EditText) findViewById(R.id.service_chat_input);
		Button sendButton = (Button) findViewById(R.id.service_chat_send);
		sendButton.setOnClickListener(this);

		adapter = new PlatformChatAdapter(this, listData, chatListView);
		chatListView.setAdapter(adapter);

		controller = new PlatformChatController(this, this);
		// The controller gets the platform and user here, before the history is read on the next
		// line.
		controller.init(pid, userid);
		listData.addAll(controller.loadChatDate());
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message; with an empty history the position passed is -1.
		chatListView.setSelection(listData.size() - 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.service_chat_send) {
			// Whitespace-only input trims to empty and is not sent; the box is cleared only after
			// a send.
			String value = inputText.getText().toString().trim();
			if (!TextUtils.isEmpty(value)) {
				controller.sendTextMessage(value);
				inputText.setText("");
			}
		}
	}

	@Override
	protected void call() {
		// Copies every extra of this intent, including pid and subject, so ServiceCodeInfo opens
		// on the same platform.
		Intent intent = new Intent(this, ServiceCodeInfo.class);
		intent.putExtras(getIntent());
		startActivity(intent);
	}

	/**
	 * Called from the sender thread and the service callback, so the list is changed on the UI
	 * thread.
	 */
	@Override
	public void notifyDataChanged(final PlatformChat newChat) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null chat adds nothing but still refreshes and scrolls the list.
				if (newChat != null) {
					listData.add(newChat);
				}
				adapter.notifyDataSetChanged();
				chatListView.setSelection(listData.size() - 1);
			}
		});
	}

	@Override
	public void setTitle(String title) {
		// An empty or null title keeps the one taken from the "subject" extra.
		if (!TextUtils.isEmpty(title)) {
			setTopTitle(title);
		}
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected void onDestroy() {
		// The controller is released before the base class tears the activity down.
		controller.destroy();
		super.onDestroy();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
