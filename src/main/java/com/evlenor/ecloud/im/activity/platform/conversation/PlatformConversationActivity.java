/*
 * Shows the user's platform account conversations and reloads them through
 * PlatformConversationModel on every resume and on either bus event. loadChats swaps the contents
 * of listData, which ConversationAdapter reads for its count, items and rows, and which
 * onItemClick uses to map a tapped position back to its chat. The bus subscriptions made in
 * onCreate are dropped in onDestroy by unregistering this activity.
 */
package com.evlenor.ecloud.im.activity.platform.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.store.expand.bean.PlatformChat;
import com.evlenor.ecloud.utils.DateFormatUtil;
import com.evlenor.ecloud.utils.bus.Bus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The list of platform accounts that have written to the user (the "公众号" row of the
 * conversations, chattype 6). A row opens the account's chat (plattype 6); new and read
 * platform messages refresh the list.
 */
public class PlatformConversationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "PlatformConversationActivity";

    /**
     * The one list shared by the adapter and the click handler. It is final so both always see the
     * same instance, and a reload replaces only its contents.
     */
    private final List<PlatformChat> listData = new ArrayList<>();
    private PlatformConversationModel mViewModel;
    private ConversationAdapter adapter;

    /**
     * Works from any Context. Outside an activity there is no task to start the screen in, so
     * Android requires FLAG_ACTIVITY_NEW_TASK.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PlatformConversationActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platform_conversation);
        initHeader();
        setTopTitle(R.string.org_header_name);
        hiddenFunctionButton();
        ListView listView = (ListView) findViewById(R.id.platform_conversation_listview);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        mViewModel = new PlatformConversationModel();
        // Both events lead to a full reload. The handlers are moved to the main thread because
        // loadChats ends by touching the adapter.
        Bus.register(this, "new_platform_msg", Object.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> loadChats());
        Bus.register(this, "platform_read", Object.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> loadChats());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets changes made while another screen was on top, such as
        // unread counts, show when this list returns.
        loadChats();
    }

    /**
     * queryChats reads on the io scheduler and delivers on the main thread. The list is cleared,
     * refilled and the adapter notified in that one callback, so the adapter never sees a
     * half-filled list. The userid passed is the field inherited from BaseActivity.
     */
    private void loadChats() {
        mViewModel.queryChats(userid).subscribe(chats -> {
            listData.clear();
            listData.addAll(chats);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so the clicked position indexes listData directly.
        PlatformChat chat = listData.get(position);
        Intent intent = new Intent(this, ChatActivity.class);
        // The platform id is an int here but goes out as a String chatid.
        intent.putExtra("chatid", String.valueOf(chat.getPlatformID()));
        intent.putExtra("chattype", 6);
        intent.putExtra("plattype", 6);
        intent.putExtra("subject", chat.getSubject());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * Reads the outer activity's listData directly. getItemId is simply the position.
     */
    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public PlatformChat getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only a missing one is inflated. Every field below is
            // therefore set on each call, so no row keeps the previous chat's values.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.service_chat_list_item, parent, false);
            }
            // The title falls back to the platform id when the subject is empty. For example,
            // subject "" with platform id 42 shows "42".
            PlatformChat chat = getItem(position);
            ((TextView) convertView.findViewById(R.id.tvServiceName)).setText(
                    TextUtils.isEmpty(chat.getSubject()) ? String.valueOf(chat.getPlatformID()) : chat.getSubject());
            ((TextView) convertView.findViewById(R.id.tvLastContent)).setText(chat.getContent());
            ((TextView) convertView.findViewById(R.id.tvChatTime)).setText(DateFormatUtil.formatFullTime(chat.getTime()));
            TextView unread = (TextView) convertView.findViewById(R.id.tvMsgUnread);
            // The badge is hidden for a count of zero or below. Its text is still written, so a
            // recycled row never shows a stale number.
            unread.setVisibility(chat.getUnread() > 0 ? View.VISIBLE : View.GONE);
            unread.setText(String.valueOf(chat.getUnread()));
            ImageView logo = (ImageView) convertView.findViewById(R.id.ivServiceLogo);
            // Both branches set an image, so a row without a picture gets the default icon instead
            // of keeping the logo of the account that last used the view.
            if (!TextUtils.isEmpty(chat.getPicture())) {
                AvatarUtil.loadSingle(PlatformConversationActivity.this, chat.getPicture(), logo);
            } else {
                logo.setImageResource(R.drawable.service_default_ico);
            }
            return convertView;
        }
    }
}
