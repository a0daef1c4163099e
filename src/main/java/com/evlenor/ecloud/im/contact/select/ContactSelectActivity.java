/*
 * Hosts the contact picker and hands its outcome back to the calling screen through setResult. A
 * caller launches it with an actionStartForResult overload, which puts chat type, origin and a
 * value string in the Intent and resets the shared ContactSelectManager to single or multi mode.
 * onCreate reads those extras, builds the Presenter, lets it seed the fixed contacts, and then
 * gets the selection proxy from the manager. The proxy's submit reaches the Presenter, which ends
 * by calling startChat or submitResult here; both set RESULT_OK and finish.
 */
package com.evlenor.ecloud.im.contact.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.ui.ChatContactSelectScreen;

import java.util.ArrayList;

/**
 * 一个可重用的联系人选择界面
 * 入口：
 *  1、创建日程-参与人选择
 *  2、聊天创建群聊、添加联系人
 *  3、收藏-联系人详情
 *  4、公共号:广播信息-接收范围
 *
 * 可配置：
 *  1、是否是单选模式
 */
public class ContactSelectActivity extends BaseActivity
        implements ContactSelectProxy.OnSubmitListener, ChatContactSelectScreen {

    private static final String TAG = ContactSelectActivity.class.getSimpleName();

    /** 联系人列表：多选模式 */
    public static final int MULTI = 0;
    /** 联系人列表：单选模式 */
    public static final int SINGLE = 1;
    /**
     * Intent extra key for the selection mode; actionStartForResult compares it with SINGLE, so
     * only 1 gives single choice and any other value gives multi.
     */
    public static final String IS_ONE = "isOne";
    /** origin: 从日程创建界面跳转 */
    public static final int ORIGIN_SCHEDULE = 1;
    /** origin: 从聊天界面 */
    public static final int ORIGIN_CHAT = 2;
    /** origin: 从收藏界面 */
    public static final int ORIGIN_FAVORITE = 3;
    /** origin: 从广播消息界面 */
    public static final int ORIGIN_BROADCAST = 4;

    private static final String CHAT_TYPE = "chattype";
    private static final String ORIGIN = "origin";
    private static final String VALUE = "value";
    //控制器
    private ContactSelectContract.Presenter mPresenter;
    //联系人选择代理类
    private ContactSelectProxy mSelectProxy;
    //传入的聊天类型
    private int chatType;
    private int origin;
    private String value;
    //聊天ID
    private String chatid;

    /**
     * Shortest form: chatType is MULTI (value 0), value is an empty string and isOne is 0, so the
     * picker runs in multi mode.
     */
    public static void actionStartForResult(Activity activity, int origin, int requestCode) {
        actionStartForResult(activity, MULTI, origin, "", requestCode);
    }

    /**
     * Passes isOne = 0, which is not SINGLE, so the manager is put in multi mode.
     */
    public static void actionStartForResult(Activity activity, int chatType, int origin, String value, int requestCode) {
        actionStartForResult(activity, chatType, origin, value, 0, requestCode);
    }

    /**
     *
     * @param activity 所调用的Activity
     * @param chatType 聊天类型
     * @param origin 联系人选择入口区分
     * @param value 已选联系人或聊天ID
     * @param isOne 是否是单选操作
     * @param requestCode 请求码
     */
    public static void actionStartForResult(Activity activity, int chatType, int origin, String value, int isOne, int requestCode) {
        Intent intent = new Intent(activity, ContactSelectActivity.class);
        intent.putExtra(CHAT_TYPE, chatType);
        intent.putExtra(ORIGIN, origin);
        intent.putExtra(VALUE, value);
        intent.putExtra(IS_ONE, isOne);
        activity.startActivityForResult(intent, requestCode);
        // The manager is a shared singleton, so its earlier selection is cleared and its mode set
        // here; the new activity is only created after this method returns, so it starts from this
        // state.
        ContactSelectManager.inst.clear();
        if (isOne == SINGLE) {
            ContactSelectManager.inst.single();
        } else {
            ContactSelectManager.inst.multi();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);
        chatType = getIntent().getIntExtra(CHAT_TYPE, MULTI);
        // A missing origin falls back to 2, the value of ORIGIN_CHAT.
        origin = getIntent().getIntExtra(ORIGIN, 2);
        value = getIntent().getStringExtra(VALUE);
        getIntent().getIntExtra(IS_ONE, 0);
        // The Presenter must exist before initFixedList, which delegates to it; the fixed contacts
        // are in the manager before initViews obtains the proxy.
        mPresenter = new ContactSelectContract.Presenter(this, this, chatType, origin, value);
        initFixedList();
        initViews();
        initListeners();
    }

    private void initViews() {
        // The proxy is kept so onDestroy can release it.
        mSelectProxy = ContactSelectManager.inst.init(this, this);
    }

    private void initListeners() {

    }

    private void initFixedList() {
        // 初始化已有的数据
        mPresenter.initFixedList();
    }

    @Override
    public void onSubmit() {
        // Reached when the proxy reports a submit; the Presenter checks the counts and then
        // returns data or starts a chat, for new groups only after a background wait.
        mPresenter.submitSelected();
    }

    @Override
    public void onSingleChanged(DeptElement element) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSelectProxy != null) {
            mSelectProxy.onDestroy();
        }
        // For the chat origin this unregisters the callback and unbinds the communication service
        // bound in initFixedList.
        mPresenter.onDestroy();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    public void onQueryResult(ArrayList<DeptElement> result) {

    }

    @Override
    public void onSearchResult(ArrayList<DeptElement> result) {

    }

    @Override
    public void startChat(int chatType, String chatid, String subject) {
        // The result carries subject, chattype and chatid; the Presenter sends chattype 0 with a
        // user id as chatid, and 1 or 2 with a group id.
        Intent intent = new Intent();
        intent.putExtra("subject", subject);
        intent.putExtra("chattype", chatType);
        intent.putExtra("chatid", chatid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void setContactSelected(DeptElement deptElement, boolean isSeleced) {

    }

    @Override
    public void setSearchContactSelected(DeptElement deptElement, boolean isSeleced) {

    }

    @Override
    public void submitResult(String data) {
        // data holds a JSON array of objects with userid and username, built by the Presenter for
        // the schedule and favorite origins.
        Intent intent = new Intent();
        intent.putExtra("data", data);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void setCheckAllButton(boolean isLoading, boolean isAllCheck) {

    }

    @Override
    public void setContactSelected(ArrayList<DeptElement> list, boolean isSeleced) {

    }



}
