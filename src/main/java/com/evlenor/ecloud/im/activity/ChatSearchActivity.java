/*
 * Offers ways to search one chat's history: files, pictures, videos, or the text record. Each
 * entry opens another activity for the chat id taken from the launching intent. The text record is
 * opened only if the stored chat can be found for the current user.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.multimage.GalleryPictureSelectorActivity;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.ChatDAO;

public class ChatSearchActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ChatContentRecordActivity";

    private String chatid;

    private String subject;

    private int  chattype;

    private LinearLayout ll_search_file;

    private LinearLayout ll_search_pic;

    private LinearLayout ll_search_video;

    private LinearLayout search_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_search);
        Intent intent = getIntent();
        chatid = intent.getStringExtra("chatid");
        subject = intent.getStringExtra("subject");
        chattype = intent.getIntExtra("chattype", 0);

        initHeaderView();
        initChatListView();

    }

    private void initHeaderView() {
        initHeader();
        setTopTitle("查找聊天记录");
        hiddenFunctionButton();
    }

    private void initChatListView() {
        ll_search_file = (LinearLayout) findViewById(R.id.ll_search_file);
        ll_search_pic = (LinearLayout) findViewById(R.id.ll_search_pic);
        ll_search_video = (LinearLayout) findViewById(R.id.ll_search_video);
        search_layout = (LinearLayout) findViewById(R.id.search_layout);
        ll_search_file.setOnClickListener(this);
        ll_search_pic.setOnClickListener(this);
        ll_search_video.setOnClickListener(this);
        search_layout.setOnClickListener(this);
    }

    @Override
    protected String getTAG()
    {
        return TAG;
    }

    @Override
    protected void back() {
        super.back();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_search_file) {
            Intent intent = new Intent(this, LocalFilesActivity.class);
            intent.putExtra("chatid", chatid);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_search_pic){
            // Picture and video entries open the same selector with the chat id, passing 1 for
            // pictures and 3 for videos.
            GalleryPictureSelectorActivity.startActivity(this, chatid, 1);
        } else if (v.getId() == R.id.ll_search_video){
            GalleryPictureSelectorActivity.startActivity(this, chatid, 3);
        } else if (v.getId() == R.id.search_layout){
            checkRecord();
        }
    }

    /**
     * Looks up the chat by id and current user. If there is no stored chat, it shows a toast and
     * stays here. Otherwise it opens the record screen with the subject and type from the stored
     * model.
     */
    public void checkRecord() {
        ChatModel model = ChatDAO.getInstance().getChat(chatid, userid);
        if( null == model ) {
            Toast.makeText(this, R.string.chat_no_history, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this,ChatContentRecordActivity.class);
        intent.putExtra("chatid", chatid);
        intent.putExtra("subject", model.getSubject());
        intent.putExtra("chattype", model.getChattype());
        startActivity(intent);
    }
}
