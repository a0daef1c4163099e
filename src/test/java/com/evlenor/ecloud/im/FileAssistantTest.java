/*
 * Logs the IM in through ImSession before each test and stops it after, then opens the file helper
 * and, from it, the chat with the robot. The test sends one text and waits until the server has
 * counted one message and the new local row has send flag 0, then checks the stored row's flag and
 * chat id.
 */
package com.evlenor.ecloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evlenor.ecloud.im.ImSession.await;
import static com.ixvenor.EOP.StartDriver.assertShown;
import static com.ixvenor.EOP.StartDriver.waitFor;

import android.widget.EditText;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.FileHelperActivity;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.ixvenor.EOP.application.EOPApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.im.ImServer;

/**
 * The file assistant's "send to computer" chat with robot 3, which the IM stand-in announces after login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class FileAssistantTest {

	private final ImSession im = new ImSession();
	private ImServer server;

	@Before
	public void setUp() throws Exception {
		im.start();
		// Kept so the send can be confirmed against the server's message count.
		server = im.server;
	}

	@After
	public void tearDown() {
		im.stop();
	}

	@Test
	public void textSentToTheComputerIsAcknowledgedAsSent() throws Exception {
		IMManager.getInstance().launchFileHelper();
		// next waits for the started activity, checks its class and builds it from that intent.
		FileHelperActivity helper = im.next(FileHelperActivity.class);
		// The function button is expected to be hidden on the file helper screen.
		assertFalse(helper.findViewById(R.id.function_button).isShown());
		helper.findViewById(R.id.upload_file_to_computer).performClick();
		ChatActivity chat = im.next(ChatActivity.class);
		// The chat's private row list is read once; it is the same list the sent message is
		// appended to, so the wait below sees it grow to two rows.
		List<ChatContentModel> rows = ReflectionHelpers.getField(chat, "chatListData");
		// the robot's greeting from the login's announcement opens the chat
		assertEquals("文件助手", rows.get(0).getUsername());
		assertTrue(rows.get(0).getContent().startsWith("我是文件助手"));
		TextView title = chat.findViewById(R.id.top_title_tv);
		// The title may be set after the screen opens, so it is polled for up to 60000 ms.
		assertTrue(waitFor(() -> "文件助手".equals(title.getText().toString()), 60000));
		assertShown(title);

		((EditText) chat.findViewById(R.id.et_message)).setText("会议纪要在共享盘");
		chat.findViewById(R.id.send_button).performClick();
		// Send flag 0 on the second row, together with one message on the server, marks the send
		// as acknowledged.
		await(() -> server.messageCount() == 1 && rows.size() == 2 && rows.get(1).getSendflag() == 0);
		assertEquals(0, ChatDAO.getInstance().getChatContentModel(rows.get(1).getMsgid()).getSendflag());
		// The stored row must be addressed to chat id 3.
		assertEquals("3", ChatDAO.getInstance().getChatContentModel(rows.get(1).getMsgid()).getChatid());
	}
}
