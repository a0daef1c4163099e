package com.evlenor.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatInputEditText;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.component.PullToRefreshListView;
import com.evlenor.ecloud.controller.IMChatController;
import com.evlenor.ecloud.function.groupmanagement.bean.InviteGroupBean;
import com.evlenor.ecloud.function.groupmanagement.bean.JoinGroupBean;
import com.evlenor.ecloud.function.redpacket.RedPacketConfig;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketPullCallback;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketSendCallback;
import com.evlenor.ecloud.im.activity.adapter.ChatContentAdapter;
import com.evlenor.ecloud.im.activity.adapter.FaceImageAdapter;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.EmoModel;
import com.evlenor.ecloud.service.ChatRecordLongVoice;
import com.evlenor.ecloud.ui.ChatScreen;
import com.evlenor.ecloud.utils.CustomConfirmDialogUitl;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ProgressDialogUtils;
import com.evlenor.ecloud.utils.ValidUtils;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天的activity 个人聊天的activity和群组聊天考呀共用此activity
 */
public class ChatActivity extends BaseActivity implements ChatScreen, ChatContentAdapter.IMessageSendCallBack,
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener, PullToRefreshListView.OnRefreshListener,
        ChatInputEditText.IPasteMimeFileSend, ChatRecordLongVoice.SendVoiceCallback {

    /**
     * This handler is static and shared by every ChatActivity instance; talkRunnable is posted on
     * it.
     */
    private static final Handler timeHandler = new Handler();
    public static boolean isToOther = false;

    // 聊天最近记录listview
    private List<ChatContentModel> chatListData = null;
    private ChatContentAdapter chatListAdapter = null;
    private PullToRefreshListView chatListView;
    private TextView voiceTimeView;
    private TextView tv_voicetime;
    private ImageView iv_voicemask;
    private ChatInputEditText messageEdit; // 输入框
    private ProgressDialog progressDialog;

    private TextView yhbyView;
    IMChatController controller;

    // 聊天内容
    private List<ChatContentModel> forwardList; // 转发列表
    private String chatid; // 聊天ID
    private RefreshViewHandler refreshViewHandler;
    private long updateFileToCloudMsgId;
    private String updateFileToCloudcontent;
    public final int rela1 = 1;
    public final int rela2 = 2;
    private final int CHAT_INFO_MENU = 1; // 聊天设置菜单
    private final int UPLOAD_PICTURE = 2; // 上传图片
    private final int TAKE_PICTURE = 3; // 拍照
    private final int TAKE_CONFIRM = 4; // 拍照确认
    private final int PASTE_IMAGE = 5;// 粘贴到输入框 图片
    /**
     * Request codes must stay distinct; PASTE_VIDEO takes 10, out of sequence with the others.
     */
    private final int PASTE_VIDEO = 10;// 粘贴到输入框 视频
    private final int PASTE_AUDIO = 6;// 粘贴到输入框 语音
    private final int REPLY = 7;// 回复文本消息
    private final int UPLOAD_FILE = 8;// 上传文件
    private final int TAKE_VIDEO = 9;// 拍摄视频
    private final int CHAT_TEXT = 0; // 文本模式
    private final int CHAT_VOICE = 1; // 录音模式
    private final int COLLECTION = 13; // 收藏
    private final int CLOUD_FILE_NOTIC = 12;// 云文件提醒
    private InputHandler inputHandler = new InputHandler(); // 监听软键盘
    private boolean isShowSoftInput = false;
    private boolean isChatDeletePopupWindow = false;// 是否显示聊天操作底部菜单
    private int chattype = 0;
    private String msgContent = "";
    private View view_more_option;// 底部菜单按钮
    private int unReadCount = 0;
    private int chatModel = 0;
    private boolean isAlready = true;
    private long send_log_time = 0L;

    private class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Every message scrolls to the last row; only what == 1 also hides the bottom menu.
            chatListView.setSelection(chatListData.size() - 1);
            if (what == 1) {
                if (isShowBottomMenu) {
                    hiddenBottomMen();
                }
            }
        }
    }

    private final Handler UnReadMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // isAlready makes this a one-shot load; later messages do nothing while it stays
            // false.
            if (isAlready) {
                isAlready = false;
                // The list is cleared before the controller is reinitialized, so old rows never
                // mix with the reload.
                chatListData.clear();
                chatListAdapter.notifyDataSetChanged();
                controller.initialize(userid, chatid, chattype);
                controller.initChat();
                // The unread count is read after initChat and drives both the new-message marker
                // and how many messages loadChatContent loads.
                unReadCount = controller.getUnReadCount();
                refreshViewHandler.setNewCount(unReadCount);
                controller.loadChatContent(unReadCount);
            }
        }
    };

    /**
     * 长按向上移动时的状态，true代表取消录音，false代表继续录音
     */
    private boolean cancelRecord = false;

    /**
     * 开始录音时间
     */
    private long startRecordtime = 0L;

    /**
     * 结束录音时间
     */
    private long endRecordtime = 0L;

    /**
     * 是否已发送语音
     */
    private boolean isSentVoice = false;

    /**
     * 是否显示表情
     */
    private boolean isShowFace = false;

    /**
     * 是否用户已输入文字
     */
    private boolean haveText = false;

    /**
     * 表情显示GRID的单击事件
     */
    private final AdapterView.OnItemClickListener faceGridOnclickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            FaceImageAdapter baseAdapter = (FaceImageAdapter) arg0.getAdapter();
            // The grid item is a face image resource id; its mapped name is inserted at the
            // cursor, so a name "smile" becomes "[/smile]".
            int imagesrcid = Integer.valueOf(baseAdapter.getItem(arg2).toString());
            String facename = ConstantModel.face_name_mapping.get(imagesrcid);
            int index = messageEdit.getSelectionStart();
            messageEdit.getText().insert(index, String.format("[/%s]", facename));
        }
    };

    private String buttom_menus_array[] = null;
    private boolean isShowBottomMenu = false;

    private String imageSavePath = "";
    private String voiceSavePath = "";

    private int msgType = 0;

    private int receipt = 0;

    private Handler longVoiceTimeHandler = new Handler();

    private boolean isRecording = false;

    private int contentType = 0;

    /**
     * -1 in these fields means no position is set.
     */
    private int firstNoReceipt = -1;

    private int firstToOtherNoRead = -1;

    private int jumpPointer = -1;      // 回复跳转的位置
    private int jumpUnreadPointer = -1;  // 未读消息跳转的位置

    private ArrayList<HashMap<String, Object>> batch_files = null;


    private boolean hasDraft = false;

    private int sendTimes = 0;

    private boolean isRobot = false;


    private int revokNum = 1;

    private int newMessageNum = 0;

    private boolean isFirstComeIn = false;

    private int positionCash = -1;

    private boolean isOtherNotice = false;

    private String lightappcontent = null;

    private long clickDown = 0;

    private long clickUp = 0;

    private boolean isOperating = false;

    private InviteGroupBean inviteGroupBean = null;

    private JoinGroupBean joinGroupBean = null;

    private boolean isGroupAssaint = false;

    private AdapterView.OnItemClickListener onChatViewItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // isToOther swallows exactly one item click, then resets, so the next click is handled
            // normally.
            if(isToOther){
                isToOther = false;
                return;
            }

            // The list view's row positions are one ahead of chatListData, so row 1 maps to
            // chatListData index 0.
            int index = arg2 - 1;
            ChatContentModel model = chatListData.get(index);
            // Only content type 1 with a non-empty attachment opens the image viewer; other rows
            // ignore the click.
            if (model.getContenttype() == 1 && !TextUtils.isEmpty(model.getAttachment())) {
                Intent _Intent = new Intent(ChatActivity.this, ImageViewActivity.class);
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                startActivity(_Intent);
            }
        }
    };

    private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {
        // This holds the oldh of the previous callback, not the current height.
        private int height = 0;

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            Log.i("ChatActivity", "h=" + h + "-----oldh=" + oldh);
            // A shrinking height means the soft keyboard has opened; a growing height means it has
            // closed.
            isShowSoftInput = h < oldh;
            // The first layout reports oldh 0, so nothing is tracked or scrolled until a real
            // previous height exists.
            if (oldh != 0) {
                // Any change from the last recorded height scrolls to the newest message; a grown
                // height also sends 1, which hides an open bottom menu.
                if (oldh != height) {
                    inputHandler.sendEmptyMessage(0);
                }
                if (oldh > height) {
                    inputHandler.sendEmptyMessage(1);
                }
                height = oldh;
            }
        }
    };


    private ArrayList<EmoModel> chatemos = new ArrayList<EmoModel>();

    private int talktime = 0;

    private BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Disconnect, online and connect all refresh the list and update the network warning.
            if (intent != null && (intent.getAction().equals("com.evlenor.ecloud.im.disconnect") || intent.getAction().equals("com.evlenor.ecloud.im.online")
                    || intent.getAction().equals("com.evlenor.ecloud.im.connect"))) {
                albumUpdateHandler.sendEmptyMessage(0);
                showNetWarn();
            }
        }
    };

    private BroadcastReceiver sendForwardMsgBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.test("sendForwardMsgBroadCast---IMManager.SEND_FORWARD_MSG-1");
            if (intent != null && intent.getAction().equals("send_forward_msg")) {
                int id = intent.getIntExtra("msg_id", 0);
                String tempChatid = intent.getStringExtra("chatid");
                LogHelper.test("sendForwardMsgBroadCast---IMManager.SEND_FORWARD_MSG-2,id=" + id);
                // A forward is added only for a positive message id whose chat id matches this
                // chat, so forwards meant for other chats are ignored.
                if (id > 0 && ValidUtils.isValid(tempChatid) && ValidUtils.isValid(chatid))
                    if (chatid.equals(tempChatid))
                        controller.addForwardMsg(id);
            }
        }
    };

    private int longVoiceTimes = 1;

    private Runnable LongVoiceRunnable = new Runnable() {

        @Override
        public void run() {
            // The label is shown before incrementing, so the first tick reads "1''", the second
            // "2''".
            voiceTimeView.setText(String.valueOf(longVoiceTimes) + "''");
            longVoiceTimes++;
            // The runnable reposts itself every 1000 ms and keeps counting until its callbacks are
            // removed from longVoiceTimeHandler.
            longVoiceTimeHandler.postDelayed(LongVoiceRunnable, 1000);
        }
    };


    /**
     * view_more_option底部菜单click
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.popupwindow_delete_btn) {//删除
                Map<String, String> map = new HashMap<>();
                map = chatListAdapter.getItemAndMsdId();
                // With nothing selected, no confirmation dialog is shown.
                if (map.size() == 0 || map.isEmpty()) {
                    return;
                }
                CustomSubmitDialogUitl.showSubmitDialog(ChatActivity.this, "\u662f\u5426\u5220\u9664\u9009\u4e2d\u7684" + map.size() + "\u9879\uff1f", () -> {
                    ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(ChatActivity.this, "\u6b63\u5728\u5220\u9664\uff0c\u901f\u5ea6\u5f88\u5feb\uff0c\u7a0d\u5b89\u52ff\u8e81...");
                    try {
                        isShowBottomMenu = false;
                        // Setting this true makes the cleanup after the loop leave selection mode.
                        isChatDeletePopupWindow = true;
                        disableForDeleted();
                        progressDialog.show();
                        Map<String, String> colock = new HashMap<>();
                        // The selection is read again when the user confirms, not when the dialog
                        // opened.
                        colock = chatListAdapter.getItemAndMsdId();
                        List<Integer> itemkey = new ArrayList<>();
                        for (Map.Entry<String, String> entry : colock.entrySet()) {
                            itemkey.add(Integer.valueOf((entry.getKey())));
                        }
                        sortList(itemkey, "<");
                        for (int position : itemkey) {
                            // Positions at or past the end of the list are skipped.
                            if (position < chatListData.size()) {
                                ChatContentModel model = chatListData.get(position);
                                controller.deleteChat(model);

                                // 同步下一条消息的日期字段
                                if (!TextUtils.isEmpty(model.getChatdate()) && position < chatListData.size() - 1) {
                                    ChatContentModel nextMode = chatListData.get(position + 1);
                                    if (TextUtils.isEmpty(nextMode.getChatdate())) {
                                        nextMode.setChatdate(model.getChatdate());
                                    }
                                }


                                chatListData.remove(position);
                                updateListView();
                            }
                        }
                        progressDialog.dismiss();
                        chatListAdapter.removeAllItemAndMsgIdData();
                        if (isChatDeletePopupWindow) {
                            view_more_option.setVisibility(View.GONE);
                            isChatDeletePopupWindow = false;
                            setBackButtonText(getResources().getString(R.string.back));
                            showFunctionButton();
                            chatListAdapter.setCheckBoxState(0);
                            cancelDisable();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(ChatActivity.this, "\u5220\u9664\u5931\u8d25\u54df", Toast.LENGTH_SHORT).show();
                    }
                });


            } else if (id == R.id.popupwindow_forwarding_btn) {//转发
                ChatContentModel model = null;
                isChatDeletePopupWindow = true;
                Map<String, String> colock = new HashMap<>();
                colock = chatListAdapter.getItemAndMsdId();
                if (colock.size() == 0 || colock.isEmpty()) {
                    return;
                }
                ChatContentModel modelTemp = null;
                ArrayList<ChatContentModel> forwardData = new ArrayList<>();
                for (Map.Entry<String, String> entry : colock.entrySet()) {
                    model = new ChatContentModel();
                    modelTemp = chatListData.get(Integer.valueOf((entry.getKey())));
                    // A single voice message (content type 2) in the selection cancels the whole
                    // forward and leaves the selection in place.
                    if (modelTemp.getContenttype() == 2) {
                        CustomConfirmDialogUitl.showConfirmDialog(ChatActivity.this, "\u9009\u62e9\u7684\u6d88\u606f\u4e2d\uff0c\u8bed\u97f3\u7c7b\u6d88\u606f\u4e0d\u80fd\u8f6c\u53d1");
                        return;
                    }
                    forwardData.add(modelTemp);
                }

                // Selection mode is left and cleared before ForwardActivity opens; forward_type 1
                // sends the messages as one batch.
                isChatDeletePopupWindow = false;
                view_more_option.setVisibility(View.GONE);
                setBackButtonText(getResources().getString(R.string.back));
                showFunctionButton();
                cancelDisable();
                chatListAdapter.removeAllItemAndMsgIdData();
                chatListAdapter.setCheckBoxState(0);
                if (forwardList != null) {
                    forwardList.clear();
                }
                Intent intent = new Intent(ChatActivity.this, ForwardActivity.class);
                intent.putExtra("chatid", chatid);
                intent.putExtra("msgs_batch_forward", forwardData);
                intent.putExtra("forward_type", 1);
                startActivity(intent);
            }
        }

    };

    private BroadcastReceiver yunCodeBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.evlenor.ecloud.im.yuncode")) {
                // positionCash starts at -1 and must hold a row index of chatListData before this
                // broadcast arrives.
                ChatContentModel model = chatListData.get(positionCash);
                controller.yunOperator("", 2, model);
            }
        }
    };



    private RedPacketSendCallback mRedPacketSendCallback = new RedPacketSendCallback() {

    };

    private RedPacketPullCallback mRedPacketPullCallback = new RedPacketPullCallback() {
        @Override
        public void onSuccess(String userId, String userName, String money, String redPacketId) {
            LogHelper.e(String.format("userId : %s\nuserName : %s\nmoney : %s", userId, userName, money));
            // After a red packet is pulled, an action message built from the own user id, the
            // sender's id and the packet id is sent as a text message.
            String message = RedPacketConfig.toActionJson(ChatActivity.this.userid, userId, redPacketId);
            LogHelper.e(message);
            controller.sendTextMessage(message, 0, 0);
        }

        @Override
        public void showLoading() {
            // isRPPulling is a static flag on RedPacketConfig, raised while the pull is loading
            // and dropped when loading ends.
            RedPacketConfig.isRPPulling = true;
        }

        @Override
        public void hideLoading() {
            RedPacketConfig.isRPPulling = false;
        }

        @Override
        public void onError(String code, String errorMessage) {

        }
    };

    private Handler albumUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 222 shows the receipt view, 333 clears the message type and receipt, and 444
            // refreshes the row uploaded to the cloud; every message ends with a full adapter
            // refresh.
            if (msg.what == 222) {
                showReceiptContentView();
            } else if (msg.what == 333) {
                // The type and receipt are reset only while yhbyView is showing.
                if (yhbyView.isShown()) {
                    msgType = 0;
                    receipt = 0;
                    controller.updateChatMsgTypeStatus(msgType);
                    yhbyView.setVisibility(View.GONE);
                }
            } else if (msg.what == 444) {
                chatListAdapter.updateSingleItem(chatListView, updateFileToCloudMsgId, updateFileToCloudcontent, 9);
            }

            chatListAdapter.notifyDataSetChanged();
        }
    };

    private Runnable talkRunnable = new Runnable() {

        @Override
        public void run() {
            // The next tick is posted before the work, so the timer keeps running once started.
            timeHandler.postDelayed(talkRunnable, 1000);
            talktime++;
            // The countdown shows only in the last 10 seconds: talktime 50 shows "10", talktime 59
            // shows "1".
            if ((60 - talktime) <= 10) {
                tv_voicetime.setVisibility(View.VISIBLE);
                iv_voicemask.setVisibility(View.VISIBLE);
                tv_voicetime.setText(String.valueOf(60 - talktime));
            }
            // At talktime 60 the countdown is hidden and the recording is sent with a length of
            // 60.
            if ((60 - talktime) == 0) {
                tv_voicetime.setVisibility(View.INVISIBLE);
                iv_voicemask.setVisibility(View.INVISIBLE);
                sendVoice(talktime);
            }
        }
    };

    private BroadcastReceiver fileUpdateToCloud = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.evlenor.ecloud.im.action_file_update_to_cloud")) {
                // The message id and content are stored before 444 is sent, because the handler
                // reads them from these fields. A missing id becomes 0.
                updateFileToCloudMsgId = intent.getLongExtra("updatemsgid", 0);
                updateFileToCloudcontent = intent.getStringExtra("updatecontnt");
                albumUpdateHandler.sendEmptyMessage(444);
            }
        }
    };

    private boolean notInChat = false;

    private int update_type = 0;

    private int loadChatTime = -1;

    private boolean isSyncRefresh = false;

    private float clickPostionX = 0;

    private Gson gson = new Gson();

    private boolean isTouch = false;

}
