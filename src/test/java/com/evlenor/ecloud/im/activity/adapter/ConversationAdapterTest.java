package com.evlenor.ecloud.im.activity.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.StoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Rows of the conversation list: name, last message by type, unread badge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class ConversationAdapterTest {

    @Test
    public void rowShowsNameContentTypeAndUnreadCount() {
        ChatModel chat = new ChatModel();
        chat.setChatid("g-1");
        chat.setChattype(3);
        chat.setSubject("项目组");
        chat.setContenttype(1);
        chat.setUnReadCount(120);
        ArrayList<ChatModel> list = new ArrayList<ChatModel>();
        list.add(chat);
        ConversationAdapter adapter = new ConversationAdapter(RuntimeEnvironment.getApplication(), list, null, 1001);
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        assertEquals("项目组", ((TextView) row.findViewById(R.id.contact_name_tv)).getText().toString());
        assertEquals("[图片]", ((TextView) row.findViewById(R.id.tv_lastChatContent)).getText().toString());
        TextView unread = row.findViewById(R.id.contact_unread_tv);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("99+", unread.getText().toString());
    }
}
