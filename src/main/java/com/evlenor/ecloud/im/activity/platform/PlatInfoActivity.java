/*
 * Displays one platform account, chosen by the chatid extra, from the locally stored PlatformChat,
 * and lets the user pin it, toggle its new-notice hide status, or open its message history in
 * BrowserActivity. onCreate wires the views, fills them from the store and posts
 * platform_query_info; a platform_refresh_info event for the same chatid re-runs initData. Pinning
 * goes through PlatformConversationModel and hide status through IMChatInfoController; most
 * ChatInfoScreen callbacks are empty.
 */
package com.evlenor.ecloud.im.activity.platform;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.IMChatInfoController;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.http.request.PlatformHttpRequest;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.im.activity.platform.conversation.PlatformConversationModel;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.evlenor.ecloud.store.expand.bean.PlatformChat;
import com.evlenor.ecloud.ui.ChatInfoScreen;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class PlatInfoActivity extends BaseActivity implements ChatInfoScreen, View.OnClickListener {
    public static final String TAG = "PlatInfoActivity";
    private ImageView contactLogoIv;
    private TextView contactNameTv;
    private TextView contactUsercodeTv;
    private String chatid;
    private String subject;
    private IMChatInfoController controller;
    private ToggleButton topButton;
    private RelativeLayout historyRecordView;
    private ToggleButton newNoticeButton;

    /**
     * Mirrors whether the stored chat has a sort greater than zero; initData and the top button's
     * listener both recompute it from the store.
     */
    private boolean isTop = false;

    private PlatformConversationModel mViewModel;

    private TextView platDesTv;

    private TextView enterPlatTv;
    /**
     * Last chat read by initData; the history click acts only while it passes ValidUtils.isValid.
     */
    private PlatformChat platformChat;

    private int chattype;
    // loadMember fills this list; the account screen shows no members
    private final List<ChatMemberModel> memberList = new java.util.ArrayList<ChatMemberModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plat_view);
        Intent intent = getIntent();
        // chatid must hold a decimal integer: initData and the top listener parse it with
        // Integer.valueOf, which throws on null or non-numeric text.
        chatid = intent.getStringExtra("chatid");
        subject = intent.getStringExtra("subject");

        chattype = intent.getIntExtra("plattype", 0);
        controller = new IMChatInfoController(this, this);
        controller.initialize(userid, usercode, chatid, chattype);
        mViewModel = new PlatformConversationModel();
        // initView must come before initData, which writes to topButton and the text views that
        // initView looks up; initView also registers the refresh listener before the query post
        // below.
        initView();
        initData();
        LogHelper.test(TAG + "-chatid=" + chatid + ",subject=" + subject);
        controller.loadMember();
        // Fetches platform credentials when either is missing; the history link built in onClick
        // embeds both values.
        if (!ValidUtils.isValid(RequestFactory.platform_secret) || !ValidUtils.isValid(RequestFactory.platform_token))
            PlatformHttpRequest.platformAuth();
        Bus.post("platform_query_info", chatid);
    }

    private void initView() {
        initHeader();
        this.setTopTitle(subject);
        contactLogoIv = (ImageView) findViewById(R.id.iv_contact_logo);
        contactNameTv = (TextView) findViewById(R.id.tv_contact_name);
        contactUsercodeTv = (TextView) findViewById(R.id.tv_contact_usercode);
        platDesTv = (TextView) findViewById(R.id.tv_contact_1code);
        enterPlatTv = (TextView) findViewById(R.id.enter_plat_tv);
        enterPlatTv.setOnClickListener(this);
        topButton = (ToggleButton) findViewById(R.id.platform_set_top_view);
        newNoticeButton = (ToggleButton) findViewById(R.id.new_message_view);

        historyRecordView = (RelativeLayout) findViewById(R.id.chat_options_lable_history_record_view);
        historyRecordView.setOnClickListener(this);

        // Hands the hide-status change for this chat to the controller; this listener does not set
        // the button's checked state itself.
        newNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.setLocalPLHideStatus(chatid);
            }
        });
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the stored chat on every click instead of trusting isTop, so a sort
                // changed since initData is honoured; e.g. stored sort 3 means pinned, so the
                // click unpins via resetChatTop, while sort 0 leads to makeChatTop.
                PlatformChat mplatformChat = TDPlatformChat.queryChat(Integer.valueOf(chatid), userid);
                LogHelper.ej(mplatformChat);
                if (ValidUtils.isValid(mplatformChat) && mplatformChat.getSort() > 0) {
                    isTop = true;
                } else {
                    isTop = false;
                }
                if (ValidUtils.isValid(mplatformChat)) {
                    if (isTop) {
                        resetChatTop(mplatformChat.getPlatformID());
                    } else {
                        makeChatTop(mplatformChat.getPlatformID());
                    }
                }
            }
        });
        // Events are observed on the main thread, so initData can touch views; ids for other
        // accounts fail the equals check and are ignored.
        Bus.register(this, "platform_refresh_info", String.class).observeOn(AndroidSchedulers.mainThread()).subscribe(platformid -> {
            LogHelper.test("查询公众号信息---Bus--- EventConstant.PLATFORM_REFRESH_INFO----platformid=" + platformid);
            DBLog.writeLoseMesage("查询公众号信息--Bus--- EventConstant.PLATFORM_REFRESH_INFO---platformid=" + platformid);
            if (ValidUtils.isValid(platformid) && platformid.equals(chatid)) {
                initData();
            }
        });
    }

    private void initData() {
        // Sets the pin toggle from the stored sort first, so it is reset to unchecked even when
        // the stored chat fails the validity check and the method returns early.
        platformChat = TDPlatformChat.queryChat(Integer.valueOf(chatid), userid);
        if (ValidUtils.isValid(platformChat) && platformChat.getSort() > 0) {
            topButton.setChecked(true);
            isTop = true;
        } else {
            topButton.setChecked(false);
            isTop = false;
        }
        // nothing stored locally yet; the refresh event fills the view later
        if (!ValidUtils.isValid(platformChat))
            return;

        // Each text is written only when non-empty, so a blank stored field leaves whatever the
        // view already shows.
        String name = platformChat.getSubject();
        if (!TextUtils.isEmpty(name))
            contactNameTv.setText(name);

        String description = platformChat.getContent();
        if (!TextUtils.isEmpty(description))
            platDesTv.setText(description);

        String usercode = platformChat.getCode();
        if (!TextUtils.isEmpty(usercode))
            contactUsercodeTv.setText(usercode);

        // Prefers the stored picture; without one, falls back to the avatar URL derived from the
        // platform user id.
        String pictureUrl;
        if (ValidUtils.isValid(platformChat.getPicture())) {
            pictureUrl = platformChat.getPicture();
        } else {
            pictureUrl = AvatarUtil.getHeaderUrl(platformChat.getPlatformUserid());
        }
        if (!TextUtils.isEmpty(pictureUrl))
            AvatarUtil.loadSingle(this, pictureUrl, contactLogoIv);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public List<ChatMemberModel> getListData() {
        return memberList;
    }

    @Override
    public void updateGridView() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void showMoreView() {

    }

    @Override
    public void hideMoreView() {

    }

    /**
     * Only isHide equal to 1 checks the button; 0 or any other value unchecks it, and isAdmin is
     * not used here.
     */
    @Override
    public void setHideStatusView(int isHide, boolean isAdmin) {
        if (isHide == 1) {
            newNoticeButton.setChecked(true);
        } else {
            newNoticeButton.setChecked(false);
        }
    }

    @Override
    public void setTop(boolean istop) {

    }

    @Override
    public void setAddContact(boolean isAddContact, boolean isTemp) {

    }

    @Override
    public void removeMember() {

    }

    @Override
    public void setTitle(String groupName) {

    }

    @Override
    public void setMemberSize(int size) {

    }

    @Override
    public void quitGroup() {

    }

    // 设置置顶
    void setTop(PlatformChat chat) {
        // Decides from the given chat's own sort without re-reading the store: sort 2 unpins
        // through resetChatTop, sort 0 pins through makeChatTop.
        LogHelper.test("settop chat.getSort()=======>>>" + chat.getSort());
        if (chat.getSort() > 0) {
            resetChatTop(chat.getPlatformID());
        } else {
            makeChatTop(chat.getPlatformID());
        }
    }

    void makeChatTop(int platformID) {
        // Checks topButton only for a returned sort above zero; any other value leaves the button
        // as it is.
        mViewModel.makeChatTop(platformID, userid).subscribe(sort -> {
            if (sort > 0) {
                topButton.setChecked(true);
            }
        });
    }

    void resetChatTop(int platformID) {
        // Unchecks topButton only when the model reports success.
        mViewModel.resetChatTop(platformID, userid).subscribe(success -> {
            if (success) {
                topButton.setChecked(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.enter_plat_tv) {
            // The enter view simply closes this screen, returning to whatever started it.
            finish();
        } else if (view.getId() == R.id.chat_options_lable_history_record_view) {
            if (ValidUtils.isValid(platformChat)) {
                int accountid = platformChat.getPlatformID();
                String account_name = platformChat.getSubject();
                // This local userid shadows the inherited field and is taken from the current
                // login info.
                int userid = ECloudApp.i().getLoginInfo().getUserid();
                String token = RequestFactory.platform_token;
                String sercet = RequestFactory.platform_secret;
                // Argument order must match the placeholders in Api.PLATFORM_CHECK_HISTORY_MSG:
                // account id, account name, user id, token, secret, then user code.
                String url = String.format(Api.PLATFORM_CHECK_HISTORY_MSG, accountid, account_name, userid, token, sercet, ECloudApp.i().getLoginInfo().getUsercode());
                LogHelper.test("history_record---accountid-------------" + accountid);
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the refresh subscription registered in initView so events stop reaching a
        // destroyed activity.
        Bus.unregister(this, "platform_refresh_info");
    }

    @Override
    public Object getUiScreen() {

        return null;
    }

}
