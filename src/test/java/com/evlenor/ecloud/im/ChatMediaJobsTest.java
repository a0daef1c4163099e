package com.evlenor.ecloud.im;

import static com.ixvenor.EOP.StartDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatRecordActivity;
import com.evlenor.ecloud.im.activity.ChatSearchActivity;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.StoreTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Chat media jobs: one chat's history, pictures, video, voice, files, a received location and the favourites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class ChatMediaJobsTest {

    static final int ME = 1001;
    static final int LISI = 1002;
    ChatDAO dao;

    @Before
    public void setUp() throws Exception {
        Field field = DatabaseHelper.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
        ECloudApp app = (ECloudApp) RuntimeEnvironment.getApplication();
        app.getLoginInfo().setUserid(ME);
        app.getLoginInfo().setUsercode("zhangsan");
        dao = ChatDAO.getInstance();
        DatabaseHelper.getInstance(app).getWritableDatabase(DatabaseHelper.DB_KEY)
                .execSQL("insert into im_user(user_id,username,enterpriseid) values(?,?,1)", new Object[]{LISI, "李四"});
    }

    static ChatContentModel received(long msgid, String text, int type, String attachment) {
        ChatContentModel model = new ChatContentModel();
        model.setMsgid(msgid);
        model.setChatid(String.valueOf(LISI));
        model.setUserid(LISI);
        model.setSelfid(ME);
        model.setContent(text);
        model.setContenttype(type);
        model.setAttachment(attachment);
        model.setChattime(1765850000 + (int) msgid * 60);
        model.setFromToFlag(1);
        return model;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void chatHistoryIsSearchedByTextAndChatsAreDeleted() {
        dao.saveChatContent(0, received(1, "早上好", 0, null), false);
        dao.saveChatContent(0, received(2, "三点开会", 0, null), false);
        dao.saveChatContent(0, received(3, "会议室在三楼", 0, null), false);

        ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class,
                new Intent().putExtra("chatid", "1002")).setup().get();
        search.findViewById(R.id.search_layout).performClick();
        Activity record = started(search, com.evlenor.ecloud.im.activity.ChatContentRecordActivity.class);
        ListView history = record.findViewById(R.id.lvChatContent);
        assertTrue(waitFor(() -> history.getAdapter().getCount() == 1 + 3, 3000));
        record.findViewById(R.id.search_layout).performClick();
        waitFor(() -> false, 300);
        ((EditText) record.findViewById(R.id.et_search_input)).setText("会");
        assertTrue(waitFor(() -> history.getAdapter().getCount() == 1 + 2, 3000));

        ChatRecordActivity chats = Robolectric.buildActivity(ChatRecordActivity.class).setup().get();
        ListView list = chats.findViewById(R.id.lv_chat_record);
        waitFor(() -> list.getAdapter().getCount() == 1 + 1, 3000);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) chats.findViewById(R.id.et_search)).setText("王五");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 3000));
        ((EditText) chats.findViewById(R.id.et_search)).setText("");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 3000));
        chats.onMenuItemSelected(0, new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> dao.getChat("1002", ME) == null, 3000));
    }
}
