/*
 * Builds single conversation-list rows through ConversationAdapter.getView and reads the name,
 * last-content and unread views. One row is built from a ChatModel filled by hand. The other is
 * built from a conversation that ChatDAO derives from a saved message.
 */
package com.evlenor.ecloud.im.activity.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.StoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Rows of the conversation list: name, last message by type, unread badge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class ConversationAdapterTest {

    @Test
    public void rowShowsNameContentTypeAndUnreadCount() {
        // With chattype 3 and contenttype 1, the row is expected to show the subject as its name
        // and "[图片]" as its last content.
        ChatModel chat = new ChatModel();
        chat.setChatid("g-1");
        chat.setChattype(3);
        chat.setSubject("项目组");
        chat.setContenttype(1);
        // An unread count of 120 is expected to show as "99+", so counts above 99 are capped in
        // the badge.
        chat.setUnReadCount(120);
        ArrayList<ChatModel> list = new ArrayList<ChatModel>();
        list.add(chat);
        // The last argument, 1001, is the same user id as the selfid of the message saved in the
        // second test.
        ConversationAdapter adapter = new ConversationAdapter(RuntimeEnvironment.getApplication(), list, null, 1001);
        // A null convertView makes the adapter create a new row; the FrameLayout only serves as
        // the parent for inflation.
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        assertEquals("项目组", ((TextView) row.findViewById(R.id.contact_name_tv)).getText().toString());
        assertEquals("[图片]", ((TextView) row.findViewById(R.id.tv_lastChatContent)).getText().toString());
        TextView unread = row.findViewById(R.id.contact_unread_tv);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("99+", unread.getText().toString());
    }

    @Test
    public void aReceivedFileRowReadsAsAFile() {
        // the stores of this application, not those an earlier test's application opened
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        // A contenttype 4 message with an attachment name and fromToFlag 1 is saved, and the row
        // built from it must read "[文件]".
        ChatContentModel file = new ChatContentModel();
        file.setMsgid(9601L);
        file.setChatid("1002");
        file.setUserid(1002);
        file.setSelfid(1001);
        file.setContenttype(4);
        file.setAttachmentName("周报.txt");
        file.setChattime(1765850000);
        file.setFromToFlag(1);
        // The conversation row is read back through getChat for chat "1002" and self 1001, the ids
        // set on the message.
        ChatDAO.getInstance().saveChatContent(0, file, false);
        ArrayList<ChatModel> list = new ArrayList<ChatModel>();
        list.add(ChatDAO.getInstance().getChat("1002", 1001));
        View row = new ConversationAdapter(RuntimeEnvironment.getApplication(), list, null, 1001)
                .getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("[文件]", ((TextView) row.findViewById(R.id.tv_lastChatContent)).getText().toString());
    }
}
