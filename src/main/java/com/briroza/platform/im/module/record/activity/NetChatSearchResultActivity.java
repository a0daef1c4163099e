/*
 * Shows chat records fetched from the server around one searched message, for a one-to-one chat or
 * a group, and lets the user page outward from it. onCreate copies the intent into fields and
 * builds a ChatAdapter over message_pool, then getData loads the records near the message's
 * timestamp and scrolls to it. Pulling down runs onRefresh and refresh, which prepend endTime
 * pages; pulling up runs onLoadMore and load, which append startTime pages; every page is also
 * written to the local records database. The message field is shared: it first anchors the search,
 * and shareFile later overwrites it with the message to forward from onActivityResult.
 */
package com.briroza.platform.im.module.record.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.widget.xlistview.XListView;
import com.briroza.platform.im.R;
import com.briroza.platform.im.base.ChatBaseActivity;
import com.briroza.platform.im.base.ChatClickListener;
import com.briroza.platform.im.db.IMDBFactory;
import com.briroza.platform.im.module.single.activity.ChatActivity;
import com.briroza.platform.im.module.single.adapter.ChatAdapter;
import com.briroza.platform.im.utils.JSONConvert;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's pull listener and as the adapter's ChatClickListener for avatar taps; the
 * adapter receives this activity as both its Context and its click listener.
 */
public class NetChatSearchResultActivity extends FragmentActivity implements XListView.IXListViewListener, ChatClickListener {
    /**
     * Registered in onCreate and unregistered in onDestroy, so download-complete broadcasts reach
     * it for the whole life of the activity.
     */
    private CompleteReceiver completeReceiver;
    /**
     * Request code passed to the contact picker in shareFile and matched again in
     * onActivityResult.
     */
    private final int REQUEST_CODE_SHARE_FILE = 1001;

    /**
     * Decides which URLs the three builders produce: 1 gives the single-chat endpoints, 2 the
     * group endpoints, and any other value an empty URL.
     */
    private int type = 1;//2为监听组; 1为监听单人;默认是单人;
    /**
     * Used only when type is not 1; initData defaults it to 3, and initViews handles only 3 and 4.
     */
    private int groupType;
    /**
     * Read only by the group refresh and load URLs; the first search URL takes the room from the
     * message's own roomId instead.
     */
    private String roomName;//群组的房间号
    private String title;
    private XListView mMsgListView;
    protected ChatAdapter chatAdapter;//设置视图显示的adapter;
    /**
     * Starts as the searched message from the intent, whose ids and timestamp build the first URL
     * and whose msgId picks the row to scroll to; shareFile later replaces it with the row being
     * forwarded.
     */
    private MessageBean message;
    /**
     * Backing list handed to the adapter; refresh inserts its endTime pages at index 0 and load
     * appends its startTime pages, so onRefresh scans it from the front and onLoadMore from the
     * back.
     */
    protected List<MessageBean> message_pool = new ArrayList<MessageBean>();

    private AudioManager mAudioManager;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private SensorEventListener mEventListener;
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_net_chat_search_result);
        completeReceiver=new CompleteReceiver();
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // initData must come first: initViews reads type, groupType and title, and getData builds
        // its URL from message. initViews also creates the sensor objects that onResume registers.
        initData();
        initViews();
        getData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // mSensorManager and mSensor are set by initAudioAndSensor through initViews in onCreate,
        // which runs before onResume. The listener is live only between onResume and onPause.
        mSensorManager.registerListener(mEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here stops proximity readings from changing audio routing while the
        // activity is not in front.
        mSensorManager.unregisterListener(mEventListener);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(completeReceiver);
    }
    /**
     * Copies the intent extras into fields; type falls back to 1 and groupType to 3 when the
     * extras are absent, and message stays null if its extra is missing.
     */
    private void initData(){
        type = getIntent().getIntExtra("type", 1);
        groupType = getIntent().getIntExtra("groupType", 3);
        title = getIntent().getStringExtra("title");
        roomName = getIntent().getStringExtra("roomName");
        message = (MessageBean) getIntent().getSerializableExtra("message");
    }
    private void initViews(){
        TextView titleTv = (TextView) findViewById(R.id.common_top_title);
        titleTv.setText(title);
        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //实现下拉加载更多功能
        mMsgListView = (XListView) findViewById(R.id.msg_listView);
        // Type 1 builds the adapter with kind 0; otherwise groupType 3 or 4 is passed straight
        // through as the kind.
        if(type == 1){//单独的聊天
            chatAdapter = new ChatAdapter(this, message_pool, mMsgListView, new Handler(), this, 0);
        }else{//群组聊天
            switch (groupType) {//群聊
                case 3:
                    chatAdapter = new ChatAdapter(this, message_pool, mMsgListView, new Handler(), this, 3);
                    break;
                case 4:
                    chatAdapter = new ChatAdapter(this, message_pool, mMsgListView, new Handler(), this, 4);
                    break;
            }
        }
        // A share tap stores that row in message and opens the contact picker through the
        // application's UI controller with the "forward" action; the choice returns to
        // onActivityResult under REQUEST_CODE_SHARE_FILE.
        chatAdapter.setShareFileListener(new ChatAdapter.ShareFileListener() {
            @Override
            public void shareFile(MessageBean messageBean) {
                message = messageBean;
                Intent intent=new Intent();
                intent.putExtra("TITLE", getString(R.string.select_contacts));
                intent.putExtra("ACTION", "forward");
                ((BaseApplication)getApplication()).getUIController().onIMOrgClickListener(NetChatSearchResultActivity.this, intent, REQUEST_CODE_SHARE_FILE);
            }
        });

        mMsgListView.setAdapter(chatAdapter);
        mMsgListView.setXListViewListener(this);
        // Runs last in initViews so the sensor fields exist before onResume registers the
        // listener.
        initAudioAndSensor();
    }
    private void initAudioAndSensor() {
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mEventListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent event) {
                float mProximiny = event.values[0];
                // A reading equal to the sensor's maximum range means nothing is near, so audio
                // goes back to the speaker; any smaller reading, such as a face against the
                // screen, routes it to the earpiece.
                if (mProximiny == mSensor.getMaximumRange()) {
                    setModeNormal();
                } else {
                    setInCallBySdk();
                }
            }
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }
    //走到这里来的话,一定是聊天记录的搜索功能,单个列入获取聊天记录的搜索;
    private void getData() {
        // Loads the records around message's timestamp from the URL chosen by type; on failure it
        // only closes the pull-down header and stamps the current time.
        HttpManager.getJsonWithToken(getUrl(message), new StringCallback() {
            @Override
            public void onError( Call call, Exception e) {
                mMsgListView.stopRefresh();
                mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));

            }

            @Override
            public void onResponse(String response) throws JSONException {
                Log.i("msg", response);
                // The objValue check parses the body before the try, so a body that is not JSON
                // throws JSONException out of onResponse instead of reaching the catch below.
                // JSONConvert turns objValue into a map whose "messageBean" entry holds the
                // records.
                if (StringUtils.notEmpty(response) && StringUtils.notEmpty(new JSONObject(response).get("objValue"))) {
                    try {
                        Map<String, Object> responseMap = JSONConvert.json2MessageBean(new JSONObject(response).getString("objValue"), NetChatSearchResultActivity.this);
                        // The whole page is stored in the local records database before it is
                        // shown.
                        IMDBFactory.getInstance(NetChatSearchResultActivity.this).getRecordsManager().insertRecords((List<MessageBean>) responseMap.get("messageBean"), null);
                        ArrayList<MessageBean> searchList = (ArrayList<MessageBean>) responseMap.get("messageBean");
                        if (searchList != null && !searchList.isEmpty()) {
                            for (int i = 0; i < searchList.size(); i++) {
                                Log.i("msg", searchList.get(i).toString());
                            }
                            // This first page replaces whatever the pool held, whereas refresh and
                            // load merge into it.
                            message_pool.clear();
                            message_pool.addAll(searchList);
                            // The list ignores input while the adapter rebinds and is re-enabled
                            // by the task posted 500 ms later.
                            mMsgListView.setEnabled(false);
                            chatAdapter.refreshChatData(message_pool);
                            mMsgListView.stopRefresh();
                            mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
                            // Pull-up loading is switched on only once a first page has arrived.
                            mMsgListView.setPullLoadEnable(true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mMsgListView.setEnabled(true);
                                    // Looks for the row whose msgId matches the searched message;
                                    // if none matches, position stays 0 and the list shows its
                                    // top. Example: a match at index 7 of 15 rows gives
                                    // setSelection(7).
                                    int position = 0;
                                    for (int i = 0; i < message_pool.size(); i++) {
                                        if (message.getMsgId().equals(message_pool.get(i).getMsgId())) {
                                            position = i;
                                            break;
                                        }
                                    }
                                    mMsgListView.setSelection(position);
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mMsgListView.stopRefresh();
                        mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
                    }
                }
            }
        });
    }
    /****************************************下拉加载更多****************************************/
    @Override
    public void onRefresh() {
        // Takes the first pooled message with a timestamp as the endTime anchor for an older page.
        // i is incremented before the read, so i - 1 is the current index and i == size marks the
        // last element; with three untimestamped messages the header is closed when i reaches 3
        // and msg stays null.
        MessageBean msg = null;
        for (int i = 0; i < message_pool.size(); ) {
            i++;
            MessageBean messageBean = message_pool.get(i - 1);
            String timestamp = messageBean.getTimestamp();
            if (StringUtils.notEmpty(timestamp)) {
                msg = messageBean;
                break;
            } else if (i == message_pool.size()) {
                mMsgListView.stopRefresh();
                mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
            }
        }
        if (msg != null) {
            refresh(msg);
        } else if (message_pool.isEmpty()) {
            mMsgListView.stopRefresh();
            mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
        }
    }
    @Override
    public void onLoadMore() {
        MessageBean msg = null;
        // The loop walks back from the newest message to find the startTime anchor for newer
        // records. Index 0 is examined last.
        for (int i = message_pool.size() - 1; i >= 0; ) {
            MessageBean messageBean = message_pool.get(i);
            i--;
            String timestamp = messageBean.getTimestamp();
            if (StringUtils.notEmpty(timestamp)) {
                msg = messageBean;
                break;
            } else if (i < 0) {
                mMsgListView.stopLoadMore();
                mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
            }
        }
        if (msg != null) {
            load(msg);
        }
    }

    /**
     * For a single chat the friend is sent as sender and the current user as receiver, with
     * timeNow from the message; for a group the room comes from getRoomId(). Any type other than 1
     * or 2 yields an empty string.
     */
    private String getUrl(MessageBean mMessageBean) {
        return type == 1 ? CommConstants.URL_CHAT_NEAR_SEARCH+"?sender="+mMessageBean.getFriendId()+"&receiver="+mMessageBean.getCuserId()+"&timeNow="+mMessageBean.getTimestamp():
                type == 2 ? CommConstants.URL_GROUP_CHAT_NEAR_SEARCH+"?roomName="+mMessageBean.getRoomId()+"&timeNow="+mMessageBean.getTimestamp():"";
    }
    /**
     * Builds the older-page URL: records up to the anchor's endTime, size=20 per page. The group
     * form also sends the logged-in user's getEmpAdname() value as from.
     */
    private String getRefreshUrl(MessageBean mMessageBean) {
        return type == 1 ? CommConstants.URL_EOP_IM + "im/chatLog/getHistoryChatLogs?receiver=" + mMessageBean.getCuserId() + "&sender="
                + mMessageBean.getFriendId() + "&endTime=" + mMessageBean.getTimestamp()+ "&size=20":
                type == 2 ? CommConstants.URL_EOP_IM + "im/groupChatLog/getHistoryGroupChatLogs?roomName=" + roomName + "&endTime=" + mMessageBean.getTimestamp() + "&size=20&from=" + CommConstants.loginConfig.getmUserInfo().getEmpAdname():"";
    }
    /**
     * Same parameters as getRefreshUrl but with startTime, so records come from the anchor onward;
     * the group form sends no from parameter.
     */
    private String getLoadUrl(MessageBean mMessageBean) {

        return type == 1 ? CommConstants.URL_EOP_IM + "im/chatLog/getChatLogs?receiver=" + mMessageBean.getCuserId() + "&sender="
                + mMessageBean.getFriendId() + "&startTime=" + mMessageBean.getTimestamp() + "&size=20":
                type == 2 ? CommConstants.URL_EOP_IM + "im/groupChatLog/getGroupChatLogs?roomName=" + roomName + "&startTime="
                + mMessageBean.getTimestamp() + "&size=20" : "";
    }
    //下方的refresh()和load()方法,也是为了加载更多功能的;
    private void refresh(MessageBean mMessageBean) {
        // Fetches an older page for the anchor, prepends it and keeps the previously top row in
        // view.
        String url = getRefreshUrl(mMessageBean);
        // 获取聊天信息
        HttpManager.getJsonWithToken(url, new StringCallback() {

            @Override
            public void onError( Call call, Exception e) {
                mMsgListView.stopRefresh();
                mMsgListView.stopLoadMore();
                mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
            }

            @Override
            public void onResponse(String response) throws JSONException {
                Log.i("msg", response);

                // Unlike load, an empty objValue here leaves both header and footer as they were.
                if (StringUtils.notEmpty(response) && StringUtils.notEmpty(new JSONObject(response).get("objValue"))) {
                    try {
                        Map<String, Object> responseMap = JSONConvert.json2MessageBean(new JSONObject(response).getString("objValue"), NetChatSearchResultActivity.this);
                        //向数据库插入数据
                        IMDBFactory.getInstance(NetChatSearchResultActivity.this).getRecordsManager().insertRecords((List<MessageBean>) responseMap.get("messageBean"), null);
                        ArrayList<MessageBean> pullList = (ArrayList<MessageBean>) responseMap.get("messageBean");
                        if (pullList != null && !pullList.isEmpty()) {
                            message_pool.addAll(0, pullList);
                            mMsgListView.setEnabled(false);
                            chatAdapter.refreshChatData(message_pool);
                            // Prepending shifts every old row down by the page size, so selecting
                            // index pullList.size() keeps the old top row in place. Example: 20
                            // rows prepended to 15 puts the old first row at index 20 of 35.
                            mMsgListView.setSelection(pullList.size());
                            mMsgListView.stopRefresh();
                            mMsgListView.stopLoadMore();
                            mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mMsgListView.setEnabled(true);
                                }
                            }, 500);
                        } else {
                            // An empty page shows the "no more" toast and closes only the header.
                            ToastUtils.showToast(NetChatSearchResultActivity.this, getResources().getString(R.string.pull_to_refresh_footer_nomore));
                            mMsgListView.stopRefresh();
                            mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mMsgListView.stopLoadMore();
                        mMsgListView.stopRefresh();
                        mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
                    }
                }
            }
        });
    }

    private void load(MessageBean mMessageBean) {
        String url = getLoadUrl(mMessageBean);
        // 获取聊天信息
        HttpManager.getJsonWithToken(url, new StringCallback() {

            @Override
            public void onError( Call call, Exception e) {
                mMsgListView.stopRefresh();
                mMsgListView.stopLoadMore();
                mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
            }

            @Override
            public void onResponse(String response) throws JSONException {
                Log.i("msg", response);

                // load reads objValue with getString, which throws JSONException when the key is
                // absent; that happens before the try, so it leaves onResponse.
                if (StringUtils.notEmpty(response)) {
                    // An empty objValue ends loading and leaves the list enabled.
                    if (TextUtils.isEmpty(new JSONObject(response).getString("objValue"))) {
                        mMsgListView.setEnabled(true);
                        mMsgListView.stopLoadMore();
                        mMsgListView.stopRefresh();
                        mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
                    } else {
                        try {
                            Map<String, Object> responseMap = JSONConvert.json2MessageBean(new JSONObject(response).getString("objValue"), NetChatSearchResultActivity.this);
                            //向数据库插入数据
                            IMDBFactory.getInstance(NetChatSearchResultActivity.this).getRecordsManager().insertRecords((List<MessageBean>) responseMap.get("messageBean"), null);
                            ArrayList<MessageBean> pullList = (ArrayList<MessageBean>) responseMap.get("messageBean");
                            if (pullList != null && !pullList.isEmpty()) {
                                // Newer rows go to the end of the pool and no selection is set, so
                                // the current scroll position is kept.
                                message_pool.addAll(pullList);
                                mMsgListView.setEnabled(false);
                                chatAdapter.refreshChatData(message_pool);
                                mMsgListView.stopRefresh();
                                mMsgListView.stopLoadMore();
                                mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMsgListView.setEnabled(true);
                                    }
                                }, 500);
                            } else {
                                // An empty page just closes footer and header, with no toast
                                // unlike refresh.
                                mMsgListView.stopLoadMore();
                                mMsgListView.stopRefresh();
                                mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mMsgListView.stopLoadMore();
                            mMsgListView.stopRefresh();
                            mMsgListView.setRefreshTime(DateUtils.date2Str(new Date()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears a finished download from ChatBaseActivity's static maps: downloadMap maps a download
     * id to a msgId, and msgIdMap is keyed by that msgId. -1 is used when the broadcast carries no
     * id.
     */
    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long completeDownloadId= intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String msgId=ChatBaseActivity.downloadMap.get(completeDownloadId);
            if(ChatBaseActivity.msgIdMap.containsKey(msgId)){
                ChatBaseActivity.msgIdMap.remove(msgId);
            }
            ChatBaseActivity.downloadMap.remove(completeDownloadId);
            // Rebinds the rows after the static maps change.
            chatAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onAvatarClickListener(MessageBean message, int type) {
        // Rows from "group-admin" or with isFromWechatUser true open nothing. Type 0 is the left
        // avatar and opens the sender's profile; any other value opens the current user's profile.
        if("group-admin".equalsIgnoreCase(message.getFriendId()) || message.isFromWechatUser()){
            return;
        }
        if (type == 0) {//点击左边头像
            Intent intent = new Intent();
            intent.putExtra("userId", message.getUserInfo().getId());
            ((BaseApplication)getApplication()).getUIController().onOwnHeadClickListener(NetChatSearchResultActivity.this, intent,0);

        } else {//点击右边头像
            // The current user is looked up in UserDao by the userId saved in MFSPHelper, and that
            // record's id is sent on.
            String userid = MFSPHelper.getString("userId");
            UserDao dao = UserDao.getInstance(this);
            UserInfo me = dao.getUserInfoById(userid);
            Intent intent = new Intent();
            intent.putExtra("userId", me.getId());
            ((BaseApplication)getApplication()).getUIController().onOwnHeadClickListener(NetChatSearchResultActivity.this, intent, 0);
        }
    }
    /**
     * 将通话模式切到听筒。
     */
    private void setInCallBySdk() {
        if (null != mAudioManager) {
            // 5.0或更高使用MODE_IN_COMMUNICATION并通过AudioSystem强制路由,5.0以下则使用MODE_IN_CALL
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
                try {
                    // The reflective call runs only on Lollipop and above; any failure is printed
                    // and ignored, leaving the mode already set above.
                    Class<?> clazz = Class.forName("android.media.AudioSystem");
                    Method m = clazz.getMethod("setForceUse", int.class, int.class);
                    m.invoke(null, 1, 1);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                if (mAudioManager.getMode() != AudioManager.MODE_IN_CALL) {
                    mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            }

            // The speaker is switched off only if it was on, and only then is the voice-call
            // stream raised to its maximum; otherwise volume is left alone.
            if (mAudioManager.isSpeakerphoneOn()) {
                mAudioManager.setSpeakerphoneOn(false);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager
                        .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
    }
    /**
     * 恢复原来模式
     */
    private void setModeNormal() {
        if (null != mAudioManager) {
            // Speaker is turned on before the mode change and again after MODE_NORMAL if the
            // device reports it off, with the voice-call stream set to its maximum in that case.
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            if (!mAudioManager.isSpeakerphoneOn()) {
                mAudioManager.setSpeakerphoneOn(true);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager
                        .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is acted on; any other code, including a cancelled picker, does
        // nothing.
        if(resultCode==1){
            switch (requestCode) {
                case REQUEST_CODE_SHARE_FILE:
                    if(data!=null){
                        // The picker returns one UserInfo under "atUserInfos"; that user's chat
                        // opens with the stored message attached for forwarding.
                        UserInfo userInfo= (UserInfo) data.getSerializableExtra("atUserInfos");
                        if(userInfo!=null){
                            Intent intent=new Intent(NetChatSearchResultActivity.this, ChatActivity.class);
                            intent.putExtra("userId", userInfo.getId());
                            intent.putExtra("messageBean", message);
                            startActivity(intent);
                        }

                    }
                    break;
                // Request code 10003 forwards ChatBaseActivity's static message rather than this
                // activity's message field.
                case 10003:
                    if(data!=null){
                        UserInfo userInfo= (UserInfo) data.getSerializableExtra("atUserInfos");
                        if(userInfo!=null){
                            Intent intent=new Intent(NetChatSearchResultActivity.this, ChatActivity.class);
                            intent.putExtra("userId", userInfo.getId());
                            intent.putExtra("messageBean", ChatBaseActivity.message);
                            startActivity(intent);
                        }

                    }
                    break;
            }

        }
    }

}
