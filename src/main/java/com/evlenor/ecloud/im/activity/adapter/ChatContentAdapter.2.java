package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.component.RecyclerViewDivider;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.expand.ExpandConfig;
import com.evlenor.ecloud.expand.platform.PlatformModel;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksConfig;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksModel;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.groupmanagement.InviteGroupConfig;
import com.evlenor.ecloud.function.groupmanagement.JoinGroupConfig;
import com.evlenor.ecloud.function.groupmanagement.bean.InviteGroupBean;
import com.evlenor.ecloud.function.groupmanagement.bean.JoinGroupBean;
import com.evlenor.ecloud.function.links.LinksConfig;
import com.evlenor.ecloud.function.links.LinksModel;
import com.evlenor.ecloud.function.location.LocationConfig;
import com.evlenor.ecloud.function.location.LocationModel;
import com.evlenor.ecloud.function.location.result.LocationResultActivity;
import com.evlenor.ecloud.function.notice.NoticeConfig;
import com.evlenor.ecloud.function.notice.NoticeOtherModel;
import com.evlenor.ecloud.function.platform.PlatformConfig;
import com.evlenor.ecloud.function.platform.PlatformContentModel;
import com.evlenor.ecloud.function.redpacket.RedPacketConfig;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketPullCallback;
import com.evlenor.ecloud.function.redpacket.model.RedPacketModel;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.im.activity.ChatReceiverListActivity;
import com.evlenor.ecloud.im.activity.ChatUpdataActivity;
import com.evlenor.ecloud.im.activity.OtherTextContentActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemConferenceModifyHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemGroupAssistantHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemLinkHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemLocationHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemMailHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemOtherImageHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemOtherNoticeHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemOtherTextHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemOtherTextImageHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemPlatformMultHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemPlatformSingleHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemRedPacketHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemTodoHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.ChatCloudFile2Json;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.TimeUtil;
import com.evlenor.ecloud.utils.Utils;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.VoicePlayer;
import com.bumptech.glide.Glide;
import com.rennorex.ecloud.utils.glide.GlideRoundTransform;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener,VoicePlayer.VoiceCallback {

    private static List<String> fileDownLoadCache = new ArrayList<>();
    private Context mContext;
    private int chatType;
    private ChatDAO chatDao;
    private LayoutInflater mInflater;
    private ECloudApp app;

    private IMessageSendCallBack messageSend;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat mNoticeSdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    private RedPacketPullCallback mRedPacketPullCallback;
    private int checkBoxState = 0;
    // the change-name entry is made visible only once
    private boolean temp = true;
    private ChatItemAttachHolder attachHolder = null;
    private ChatRelativeLayout messageEdit;
    private ImageButton function_button;

    private class GroupOperationClick implements View.OnClickListener {
        private FunctionModel groupAssistantBean;
        private String operatorAction;
        private String msgId;
        private ChatContentModel model;

        public GroupOperationClick(FunctionModel groupAssistantBean, String operatorAction, String msgId,
                ChatContentModel model) {
            this.groupAssistantBean = groupAssistantBean;
            this.operatorAction = operatorAction;
            this.msgId = msgId;
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (NetworkUtil.isNetworkAvailable().equals("none")) {
                Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                return;
            }
            messageSend.onGroupAuditOperator(groupAssistantBean, operatorAction, msgId, model);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItemHolder chatItemHolder = null;
        ChatItemNoticeHolder chatItemNoticeHolder = null;

        int msgtype = getItemViewType(position);
        if (msgtype == 0) {
            return mInflater.inflate(R.layout.im_chat_empty_row, null);
        }
        if (convertView == null) {
            if (msgtype == 1) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_text, null);
            } else if (msgtype == 3) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_image, null);
            } else if (msgtype == 5) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
            } else if (msgtype == 7 || msgtype == 28) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
            } else if (msgtype == 9) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
            } else if (msgtype == 11 || msgtype == 12) {
                convertView = mInflater.inflate(R.layout.im_chat_item_notice, null);
            } else if (msgtype == 13) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_video, null);
            } else if (msgtype == 2) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
            } else if (msgtype == 4) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_image, null);
            } else if (msgtype == 6) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
            } else if (msgtype == 8 || msgtype == 29) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
            } else if (msgtype == 10) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
            } else if (msgtype == 14) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_video, null);
            } else if (msgtype == 15) {
                convertView = mInflater.inflate(R.layout.mail_detail_item, null);
            } else if (msgtype == 16) {
                convertView = mInflater.inflate(R.layout.dbsp_detail_item, null);
            } else if (msgtype == 17) {
                convertView = mInflater.inflate(R.layout.mail_detail_item, null);
            } else if (msgtype == 26) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_conference, null);
            } else if (msgtype == 27
                    || msgtype == 32
                    || msgtype == 30
                    || msgtype == 31) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
            } else if (msgtype == 21) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_red_packet, parent, false);
            } else if (msgtype == 20) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_red_packet, parent, false);
            } else if (msgtype == 22) {
                convertView = mInflater.inflate(R.layout.im_chat_item_notice, parent, false);
            } else if (msgtype == 24) { //地图位置
                convertView = mInflater.inflate(R.layout.im_chat_item_right_location, parent, false);
            } else if (msgtype == 25) {//地图位置
                convertView = mInflater.inflate(R.layout.im_chat_item_left_location, parent, false);
            } else if (msgtype == 33) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_notice, parent, false);
            } else if (msgtype == 34){
                convertView = mInflater.inflate(R.layout.im_chat_item_left_platform_single, parent, false);
            } else if (msgtype == 35) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_platform_mult, parent, false);
            } else if (msgtype == 37 || msgtype == 45) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_link, parent, false);
            } else if (msgtype == 36 || msgtype == 44) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_link, parent, false);
            } else if (msgtype == 38) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_other_text, parent, false);
            } else if (msgtype == 39) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_other_image, parent, false);
            } else if (msgtype == 40) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_other_textimage, parent, false);
            } else if (msgtype == 41 || msgtype == 23) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_group_assistant, parent, false);
            } else if (msgtype == 42) {
                convertView = mInflater.inflate(R.layout.holder_platform_chat_text, null);
            } else if (msgtype == 43) {
                convertView = mInflater.inflate(R.layout.holder_platform_chat_pic_text, null);
            }

            if (msgtype == 1
                    || msgtype == 2
                    || msgtype == 9
                    || msgtype == 10) {//文本类型
                chatItemHolder = new ChatItemTextHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 3 || msgtype == 4) { //图片类型
                chatItemHolder = new ChatItemImageHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 5 || msgtype == 6) { //语音类型
                chatItemHolder = new ChatItemVoiceHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 13 || msgtype == 14) { //视频类型
                chatItemHolder = new ChatItemVideoHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 7 || msgtype == 8) {//文件类型
                chatItemHolder = new ChatItemAttachHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 26
                    || msgtype == 27
                    || msgtype == 30
                    || msgtype == 31
                    || msgtype == 32) {
                chatItemHolder = new ChatItemConferenceModifyHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 15) {
                messageEdit.setVisibility(View.GONE);
                function_button.setVisibility(View.GONE);
                chatItemHolder = new ChatItemMailHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 16) {
                messageEdit.setVisibility(View.GONE);
                function_button.setVisibility(View.GONE);
                chatItemHolder = new ChatItemTodoHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 17) {
                messageEdit.setVisibility(View.GONE);
                function_button.setVisibility(View.GONE);
                chatItemHolder = new ChatItemMailHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 34) {
                chatItemHolder = new ChatItemPlatformSingleHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 35) {
                chatItemHolder = new ChatItemPlatformMultHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 36
                    || msgtype == 37
                    || msgtype == 44
                    || msgtype == 45) {
                chatItemHolder = new ChatItemLinkHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 20 || msgtype == 21) {
                chatItemHolder = new ChatItemRedPacketHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 24 || msgtype == 25) {
                chatItemHolder = new ChatItemLocationHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 28 || msgtype == 29) {
                chatItemHolder = new ChatItemAttachHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 38) {
                chatItemHolder = new ChatItemOtherTextHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 39) {
                chatItemHolder = new ChatItemOtherImageHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 40) {
                chatItemHolder = new ChatItemOtherTextImageHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 41 || msgtype == 23) {
                chatItemHolder = new ChatItemGroupAssistantHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 33) {
                chatItemHolder = new ChatItemOtherNoticeHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 42 || msgtype == 43) {
                chatItemHolder = new ChatItemPlatformSingleHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else {
                chatItemNoticeHolder = new ChatItemNoticeHolder(convertView);
                convertView.setTag(chatItemNoticeHolder);
            }

        } else {
            if (msgtype == 11 || msgtype == 22 || msgtype == 12) {
                chatItemNoticeHolder = (ChatItemNoticeHolder) convertView.getTag();
            } else {
                chatItemHolder = (ChatItemHolder) convertView.getTag();
            }
        }
        ChatContentModel contentModel = getItem(position);

        if (msgtype == 22) {
            String resultContent = RedPacketConfig.translateAction(ECloudApp.i().getLoginInfo().getUserid(), contentModel.getContent());
            if (TextUtils.isEmpty(resultContent)) {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.GONE);
            } else {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
                resultContent = resultContent.replaceAll("红包", "<font color=#EC524B>红包</font>");
                chatItemNoticeHolder.getTvChatNotice().setText(Html.fromHtml(resultContent));
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.red_packet_action_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                chatItemNoticeHolder.getTvChatNotice().setCompoundDrawables(drawable, null, null, null);
            }
            chatItemNoticeHolder.getTvChatDate().setVisibility(View.GONE);
            return convertView;
        } else if (msgtype == 12) {
            String resultContent = contentModel.getContent();
            if (TextUtils.isEmpty(resultContent)) {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.GONE);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(resultContent);
                    if (jsonObject.has("check"))  {
                        int groupCheckState = jsonObject.getInt("check");
                        chatItemNoticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
                        if(1 == groupCheckState) {
                            chatItemNoticeHolder.getTvChatNotice().setText(R.string.group_check_enable_tips);
                        } else {
                            chatItemNoticeHolder.getTvChatNotice().setText(R.string.group_check_disable_tips);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            chatItemNoticeHolder.getTvChatDate().setVisibility(View.GONE);
            return convertView;
        }

        if (msgtype != 22 && chatItemNoticeHolder != null && chatItemNoticeHolder.getTvChatNotice() != null) {
            chatItemNoticeHolder.getTvChatNotice().setCompoundDrawables(null, null, null, null);
        }
        if (msgtype != 11
                && msgtype != 15
                && msgtype != 16
                && msgtype != 17
                && msgtype != 38
                && msgtype != 39
                && msgtype != 40
                && msgtype != 33) {
            showUserAlbum(contentModel, chatItemHolder, msgtype);
            if (checkBoxState == 0) {
                chatItemHolder.getIvUserAlbum().setOnClickListener(v -> {
                    if (contentModel.getFromToFlag() == 2) {
                        LinkManager.getUserProxy().toUserDetail(getContext(), app.getLoginInfo().getUserid());
                    } else {
                        LinkManager.getUserProxy().toUserDetail(getContext(), contentModel.getUserid());
                    }
                });
                chatItemHolder.getIvUserAlbum().setOnLongClickListener(new AlbumOnLongClick(contentModel.getUserid()));
            } else if (checkBoxState == 1) {
                chatItemHolder.getIvUserAlbum().setOnClickListener(new moreClickListener(contentModel, position));
                if (msgtype == 28 || msgtype == 29) {
                    ChatCloudFileModel chatCloudFileModel = ChatCloudFile2Json.getCloudFileModel(contentModel.getContent());
                    if (chatCloudFileModel != null && (chatCloudFileModel.getMount_id() == 0 || chatCloudFileModel.getMount_id() == -1)) {
                        chatItemHolder.getIvUserAlbum().setOnClickListener(null);
                    }
                }
                chatItemHolder.getIvUserAlbum().setOnLongClickListener(null);
            }
            if (!ValidUtils.isValid(contentModel.getUsername()) || mContext.getResources().getString(R.string.unkown_user).equals(contentModel.getUsername())) {
                String  employeeNmae = OrganizationDAO.getInstance().getEmployeeName( contentModel.getUserid());
                if(ValidUtils.isValid(employeeNmae))
                {
                    chatItemHolder.getTvUserName().setText("" + employeeNmae);
                } else {
                    final ChatItemHolder finalChatItemHolder = chatItemHolder;
                    Observable.<String>create(emitter -> UserInfoRequest.getUserInfo(String.valueOf(contentModel.getUserid()),
                            new UserInfoRequest.UserInforequestCallback() {
                                @Override
                                public void onUserInfoSuccess(String username) {
                                    emitter.onNext(username);
                                }
                            }))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(username -> {
                                if (ValidUtils.isValid(finalChatItemHolder)) {
                                    finalChatItemHolder.getTvUserName().setText("" + username);
                                }
                            });
                }
            } else {
                chatItemHolder.getTvUserName().setText(contentModel.getUsername());
            }
            if (!((chatType == 2 || chatType == 1) && contentModel.getFromToFlag() == 2)) {
                if (chatType == 0) {
                    chatItemHolder.getTvUserName().setVisibility(View.GONE);
                }
            } else {
                chatItemHolder.getTvUserName().setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(contentModel.getChatdate())) {
                chatItemHolder.getTvChatDate().setVisibility(View.GONE);
            } else {
                chatItemHolder.getTvChatDate().setVisibility(View.VISIBLE);
                Date ddate = new Date(contentModel.getChattime() * 1000L);
                chatItemHolder.getTvChatDate().setText(" " + TimeUtil.getTimeStringFromBmob(ddate) + " ");
            }
        } else if (msgtype == 11) {
            if (TextUtils.isEmpty(contentModel.getChatdate())) {
                chatItemNoticeHolder.getTvChatDate().setVisibility(View.GONE);
            } else {
                chatItemNoticeHolder.getTvChatDate().setVisibility(View.VISIBLE);
                Date date = new Date(contentModel.getChattime() * 1000L);
                chatItemNoticeHolder.getTvChatDate().setText(" " + TimeUtil.getTimeStringFromBmob(date) + " ");
            }
        }
        if (msgtype == 1
                || msgtype == 3
                || msgtype == 5
                || msgtype == 7
                || msgtype == 9
                || msgtype == 13
                || msgtype == 21
                || msgtype == 24
                || msgtype == 28
                || msgtype == 36
                || msgtype == 44) {
            // 发送状态
            chatItemHolder.getSendProgress().setVisibility(View.GONE);
            chatItemHolder.getIvSendStatus().setVisibility(View.GONE);
            if (contentModel.getSendflag() == 1 || contentModel.getSendflag() == 4) {
                if (msgtype == 1) {
                    LogHelper.test("msgtype == 1&& contentModel.getSendflag() == ConstantModel.SendFlag.UPLOADING");
                    chatItemHolder.getSendProgress().setVisibility(View.GONE);
                } else {
                    LogHelper.test("chatItemHolder.getSendProgress().setVisibility(View.VISIBLE)");
                    chatItemHolder.getSendProgress().setVisibility(View.VISIBLE);
                }
            } else if (contentModel.getSendflag() == 2) {

                chatItemHolder.getIvSendStatus().setVisibility(View.VISIBLE);
                chatItemHolder.getIvSendStatus().setOnClickListener(new ResendMsgListener(contentModel));

            }
        }

        if (msgtype == 38) {
            ChatItemOtherTextHolder chatItemOtherTextHolder = (ChatItemOtherTextHolder) chatItemHolder;
            final NoticeOtherModel model = NoticeConfig.fromJson(contentModel.getContent());
            if (model.getContent().length()>30){
                chatItemOtherTextHolder.getContent().setText(model.getContent().substring(0,30));
                chatItemOtherTextHolder.getGetMoreData().setVisibility(View.VISIBLE);
                chatItemOtherTextHolder.getFlayoutChatContentCell().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(ECloudApp.i(), OtherTextContentActivity.class);
                        intent.putExtra("content",model.getContent());
                        mContext.startActivity(intent);
                    }
                });
            }else {
                chatItemOtherTextHolder.getGetMoreData().setVisibility(View.GONE);
                chatItemOtherTextHolder.getContent().setText(model.getContent());
            }
            Date date = new Date(contentModel.getChattime() * 1000L);
            chatItemOtherTextHolder.getTvChatDate().setText(" " + TimeUtil.getTimeStringFromBmob(date) + " ");


        } else if (msgtype == 39) {
            ChatItemOtherImageHolder chatItemOtherImageHolder = (ChatItemOtherImageHolder) chatItemHolder;
            final NoticeOtherModel model = NoticeConfig.fromJson(contentModel.getContent());
            Glide.with(mContext)
                    .load(model.getThumbnailUrl())
                    .bitmapTransform(new GlideRoundTransform(mContext, 3))
                    .placeholder(new ColorDrawable(0xffe9e9e9))
                    .into(chatItemOtherImageHolder.getmThumbnailurl());
            Date date = new Date(contentModel.getChattime() * 1000L);
            chatItemOtherImageHolder.getTvChatDate().setText(" " + TimeUtil.getTimeStringFromBmob(date) + " ");
        } else if (msgtype == 40) {
            ChatItemOtherTextImageHolder chatItemOtherTextImageHolder = (ChatItemOtherTextImageHolder) chatItemHolder;
            final NoticeOtherModel model = NoticeConfig.fromJson(contentModel.getContent());
            chatItemOtherTextImageHolder.getSummary().setText(model.getSummary());
            chatItemOtherTextImageHolder.getTitle().setText(model.getTitle());
            Glide.with(mContext)
                    .load(model.getThumbnailUrl())
                    .bitmapTransform(new GlideRoundTransform(mContext, 3))
                    .placeholder(new ColorDrawable(0xffe9e9e9))
                    .into(chatItemOtherTextImageHolder.getmThumbnailurl());
            Date date = new Date(contentModel.getChattime() * 1000L);
            chatItemOtherTextImageHolder.getTvChatDate().setText(" " + TimeUtil.getTimeStringFromBmob(date) + " ");
            chatItemOtherTextImageHolder.getLlayoutChatContentCell().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(ECloudApp.i(), BrowserActivity.class);
                    intent.putExtra("url", model.getAppurl());
                    intent.putExtra("db_token_name", "not empty");
                    intent.putExtra("db_token", "not empty");
                    intent.putExtra("db_domain", "not empty");
                    mContext.startActivity(intent);
                }
            });
        }

        if (msgtype == 26
                || msgtype == 27
                || msgtype == 32
                || msgtype == 31) {
            // nothing to bind for these types
        } else if (msgtype == 1 || msgtype == 2) {//文本类型
            ChatItemTextHolder chatItemTextHolder = (ChatItemTextHolder) chatItemHolder;
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(chatItemTextHolder.getmCheckBox(), position);
            } else if (chatItemTextHolder.getmCheckBox() != null) {
                chatItemTextHolder.getmCheckBox().setVisibility(View.GONE);
            }
            boolean isAutoSendHttp = false;
            if (msgtype == 2) {
                chatItemTextHolder.getIvReceipt().setVisibility(View.GONE);
            }
            if (contentModel.getMsgType() != 50) {
                if (chatItemTextHolder.getChatitemly() != null) {
                    chatItemTextHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (chatItemTextHolder.getChatitemrl() != null) {
                    chatItemTextHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                chatItemTextHolder.getTvChatRevoke().setVisibility(View.GONE);
                showTextMessage(contentModel, chatItemTextHolder.getTvChatContent(), isAutoSendHttp);
                checkSelectItem(chatItemTextHolder, contentModel, position);
                if (checkBoxState == 0) {
                    chatItemTextHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
                    chatItemTextHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    chatItemTextHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    chatItemTextHolder.getTvChatContent().setOnTouchListener(new ChatCellOnTouchListener(contentModel,position));
                } else if (checkBoxState == 1) {
                    chatItemTextHolder.getChatContentCell().setOnLongClickListener(null);
                    chatItemTextHolder.getTvChatContent().setOnLongClickListener(null);
                    chatItemTextHolder.getmCheckBox().setOnClickListener(new moreClickListener(contentModel,position));
                    chatItemTextHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel,position));
                    chatItemTextHolder.getTvChatContent().setOnClickListener(new moreClickListener(contentModel,position));
                }
            } else {
                if (chatItemTextHolder.getmCheckBox() != null) {
                    chatItemTextHolder.getmCheckBox().setVisibility(View.GONE);
                }
                if (contentModel.getFromToFlag() == 1) {
                    chatItemTextHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemTextHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemTextHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemTextHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 9 || msgtype == 10) {//长文本类型
            ChatItemTextHolder chatItemTextHolder = (ChatItemTextHolder) chatItemHolder;
            chatItemTextHolder.getIvloadingBar().setVisibility(View.GONE);
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(chatItemTextHolder.getmCheckBox(), position);
            } else if (chatItemTextHolder.getmCheckBox() != null) {
                chatItemTextHolder.getmCheckBox().setVisibility(View.GONE);
            }
            boolean isAutoSendHttp = false;
            if (msgtype == 9) {
                // 发送状态
                if (contentModel.getSendflag() == 1) {
                    if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        contentModel.setSendflag(4);
                        Uploader uploader = new Uploader(contentModel, 2);
                        uploader.upload();
                    } else {
                        if (contentModel.getMsgType() == 50) {
                            contentModel.setMsgType(0);
                        }
                        messageSend.fileMessageSend(contentModel);
                    }
                }
            } else if (msgtype == 10) {
                chatItemTextHolder.getIvReceipt().setVisibility(View.GONE);
                chatItemTextHolder.getIvDownloadStatus().setVisibility(View.GONE);
                if (contentModel.getSendflag() == 100) {
                    chatItemTextHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                    chatItemTextHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                }
            }
            chatItemTextHolder.getTvChatContent().setText("");
            if (TextUtils.isEmpty(contentModel.getAttachment())
                    && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {// 长消息文件需要下载
                if (ChatContentDownLoad.isFileValidInServer(contentModel.getAttachmentUrl())) {
                    showLongTextMessage(contentModel, chatItemTextHolder.getTvChatContent(), isAutoSendHttp);
                }else{
                    chatItemTextHolder.getTvChatContent().setText("长消息文件已过期!");
                }
                if (contentModel.getSendflag() != 100) {
                    chatItemTextHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                    downloadChatContent(contentModel);
                }
            } else {
                showLongTextMessage(contentModel, chatItemTextHolder.getTvChatContent(), isAutoSendHttp);
            }

            if (contentModel.getMsgType() == 50) {
                if (contentModel.getFromToFlag() == 1) {

                    chatItemTextHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemTextHolder.getTvChatRevoke().setText(contentModel.getContent());
                    LogHelper.test("contentModel.getContent()");
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemTextHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemTextHolder.getIvSendStatus().setVisibility(View.GONE);
                    chatItemTextHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            } else {
                if (contentModel.getFromToFlag() == 1) {
                    chatItemTextHolder.getChatitemly().setVisibility(View.VISIBLE);
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.GONE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemTextHolder.getChatitemrl().setVisibility(View.VISIBLE);
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            }
            checkSelectItem(chatItemTextHolder, contentModel, position);
            if (checkBoxState == 0) {
                chatItemTextHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
                chatItemTextHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                chatItemTextHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                chatItemTextHolder.getTvChatContent().setOnTouchListener(new ChatCellOnTouchListener(contentModel,position));
            }else  if (checkBoxState == 1){
                chatItemTextHolder.getmCheckBox().setOnClickListener(new moreClickListener(contentModel,position));
                chatItemTextHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel,position));
                chatItemTextHolder.getTvChatContent().setOnClickListener(new moreClickListener(contentModel,position));
            }

        } else if (msgtype == 3 || msgtype == 4) {//图片类型
            ChatItemImageHolder chatItemImageHolder = (ChatItemImageHolder) chatItemHolder;
            chatItemImageHolder.getIvloadingBar().setVisibility(View.GONE);
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(chatItemImageHolder.getCheckBoxImage(), position);
            } else if (chatItemImageHolder.getCheckBoxImage() != null) {
                chatItemImageHolder.getCheckBoxImage().setVisibility(View.GONE);
            }
            if (contentModel.getMsgType() != 50) {
                if (msgtype == 3) {
                    chatItemImageHolder.getIvImageTrans().setVisibility(View.GONE);
                    chatItemImageHolder.getTvImageProgress().setVisibility(View.GONE);
                    if (contentModel.getSendflag() == 1) {
                        if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                            contentModel.setSendflag(4);
                            Uploader uploader = new Uploader(contentModel, 0);
                            uploader.upload();
                        } else {
                            messageSend.fileMessageSend(contentModel);
                        }
                    }

                } else if (msgtype == 4) {
                    chatItemImageHolder.getIvDownloadStatus().setVisibility(View.GONE);
                    if (contentModel.getSendflag() == 100) {
                        chatItemImageHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                        chatItemImageHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                    }
                }

                if (TextUtils.isEmpty(contentModel.getAttachment())
                        && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {

                    chatItemImageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
                    contentModel.setIsthumbnail(1);
                    if (contentModel.getSendflag() != 100) {
                        chatItemImageHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                        downloadChatContent(contentModel);
                    }
                } else {// 正常显示图片
                    showImageMessage(contentModel, chatItemImageHolder);
                }
                checkSelectItem(chatItemImageHolder, contentModel, position);
                if (checkBoxState == 0) {
                    chatItemImageHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
                    chatItemImageHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                } else if (checkBoxState == 1) {
                    chatItemImageHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                    chatItemImageHolder.getCheckBoxImage().setOnClickListener(new moreClickListener(contentModel, position));
                }
                if (chatItemImageHolder.getChatitemly() != null) {
                    chatItemImageHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (chatItemImageHolder.getChatitemrl() != null) {
                    chatItemImageHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                if (chatItemImageHolder.getTvChatRevoke() != null) {
                    chatItemImageHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            } else {
                if (contentModel.getFromToFlag() == 1) {
                    chatItemImageHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemImageHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemImageHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemImageHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemImageHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemImageHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 13 || msgtype == 14) { //视频类型
            ChatItemVideoHolder chatItemVideoHolder = (ChatItemVideoHolder) chatItemHolder;
            chatItemVideoHolder.getIvloadingBar().setVisibility(View.GONE);
            LogHelper.test("contentModel.getMsgType()==========>>>" + contentModel.getMsgType());
            LogHelper.test("contentModel.getMsgType()　msgtype ==========>>>" + msgtype);
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(chatItemVideoHolder.getCheckBoxVideo(), position);
            } else if (chatItemVideoHolder.getCheckBoxVideo() != null) {
                chatItemVideoHolder.getCheckBoxVideo().setVisibility(View.GONE);
            }
            if (contentModel.getMsgType() != 50) {
                if (msgtype == 13) {
                    chatItemVideoHolder.getIvImageTrans().setVisibility(View.GONE);
                    chatItemVideoHolder.getTvImageProgress().setVisibility(View.GONE);

                    if (contentModel.getSendflag() == 1) {
                        if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                            contentModel.setSendflag(4);
                            Uploader uploader = new Uploader(contentModel, 2);
                            uploader.upload();
                        } else {
                            messageSend.fileMessageSend(contentModel);
                        }
                    }
                } else if (msgtype == 14) {
                    chatItemVideoHolder.getIvDownloadStatus().setVisibility(View.GONE);
                    if (contentModel.getSendflag() == 100) {
                        chatItemVideoHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                        chatItemVideoHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                    }
                }
                if (TextUtils.isEmpty(contentModel.getAttachment())
                        && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                    LogHelper.test("shipin------------" + contentModel.getAttachment());
                    LogHelper.test("shipin------------" + contentModel.getAttachmentUrl());
                    if (contentModel.getSendflag() != 100) {
                        chatItemVideoHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                        downloadChatContent(contentModel);
                    }
                } else {// 正常显示图片

                    LogHelper.test("shipin------------" + contentModel.getAttachment());

                    showVideoImage(contentModel, chatItemVideoHolder);
                }
                checkSelectItem(chatItemVideoHolder, contentModel, position);
                if (checkBoxState == 0) {
                    chatItemVideoHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel, chatItemVideoHolder));

                    chatItemVideoHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));

                } else if (checkBoxState == 1) {
                    chatItemVideoHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                    chatItemVideoHolder.getCheckBoxVideo().setOnClickListener(new moreClickListener(contentModel, position));
                }
                if (chatItemVideoHolder.getChatitemly() != null) {
                    chatItemVideoHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (chatItemVideoHolder.getChatitemrl() != null) {
                    chatItemVideoHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                if (chatItemVideoHolder.getTvChatRevoke() != null) {
                    chatItemVideoHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            } else {
                if (chatItemVideoHolder.getCheckBoxVideo()!=null){
                    chatItemVideoHolder.getCheckBoxVideo().setVisibility(View.GONE);
                }
                if (contentModel.getFromToFlag() == 1) {
                    chatItemVideoHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemVideoHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemVideoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemVideoHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemVideoHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemVideoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 5 || msgtype == 6) { //语音类型
            ChatItemVoiceHolder chatItemVoiceHolder = (ChatItemVoiceHolder) chatItemHolder;
            chatItemVoiceHolder.getTvVoiceSize().setText(contentModel.getAttachmentSize() + "\"");
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(chatItemVoiceHolder.getCheckBoxVoice(), position);
            } else if (chatItemVoiceHolder.getCheckBoxVoice() != null) {
                chatItemVoiceHolder.getCheckBoxVoice().setVisibility(View.GONE);
            }
            // the padding grows with the voice length, with a minimum
            TextView voiceSize = chatItemVoiceHolder.getTvVoiceSize();
            if (contentModel.getMsgType() != 50) {
                if (msgtype == 5) {
                    int width = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
                    if (width > getContext().getResources().getDimension(R.dimen.destination_30)) {
                        voiceSize.setPadding(voiceSize.getPaddingLeft(), voiceSize.getPaddingTop(), width, voiceSize.getPaddingBottom());
                    } else {
                        int minFlag = (int) getContext().getResources().getDimension(R.dimen.destination_30);
                        voiceSize.setPadding(voiceSize.getPaddingLeft(), voiceSize.getPaddingTop(), minFlag, voiceSize.getPaddingBottom());
                    }

                    if (contentModel.getSendflag() == 1) {
                        if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                            contentModel.setSendflag(4);
                            Uploader uploader = new Uploader(contentModel, 2);
                            uploader.upload();
                        } else {
                            messageSend.fileMessageSend(contentModel);
                        }
                    }
                    if (contentModel.getSendflag() != 100
                            && TextUtils.isEmpty(contentModel.getAttachment())
                            && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        downloadChatContent(contentModel);
                    }
                } else if (msgtype == 6) {
                    chatItemVoiceHolder.getIvDownloadStatus().setVisibility(View.GONE);
                    chatItemVoiceHolder.getIvloadingBar().setVisibility(View.GONE);
                    int width = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
                    if (width > getContext().getResources().getDimension(R.dimen.destination_30)) {
                        voiceSize.setPadding(width, voiceSize.getPaddingTop(), voiceSize.getPaddingRight(), voiceSize.getPaddingBottom());
                    } else {
                        int minFlag = (int) getContext().getResources().getDimension(R.dimen.destination_30);
                        voiceSize.setPadding(minFlag, voiceSize.getPaddingTop(), voiceSize.getPaddingRight(), voiceSize.getPaddingBottom());
                    }
                    if (contentModel.getSendflag() == 100) {
                        chatItemVoiceHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                        chatItemVoiceHolder.getIvNewFlag().setVisibility(View.GONE);
                        chatItemVoiceHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                    } else {
                        int listenflag = contentModel.getListenflag();
                        chatItemVoiceHolder.getIvNewFlag().setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
                    }

                    if (contentModel.getSendflag() != 100
                            && TextUtils.isEmpty(contentModel.getAttachment())
                            && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        chatItemVoiceHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                        downloadChatContent(contentModel);
                    }
                }
                if (checkBoxState == 0) {
                    if (!TextUtils.isEmpty(contentModel.getAttachment())) {
                        chatItemVoiceHolder.getVoiceLayout().setOnClickListener(new VoiceClick(contentModel));
                    } else {
                        chatItemVoiceHolder.getVoiceLayout().setOnClickListener(null);
                    }
                }
                checkSelectItem(chatItemVoiceHolder, contentModel, position);
                if (checkBoxState == 0) {
                    chatItemVoiceHolder.getVoiceLayout().setOnLongClickListener(new ChatVoiceCellLongClickListener(contentModel, position));
                } else if (checkBoxState == 1) {
                    chatItemVoiceHolder.getVoiceLayout().setOnClickListener(new moreClickListener(contentModel, position));
                    chatItemVoiceHolder.getCheckBoxVoice().setOnClickListener(new moreClickListener(contentModel, position));
                }
                if (chatItemVoiceHolder.getChatitemly() != null) {
                    chatItemVoiceHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (chatItemVoiceHolder.getChatitemrl() != null) {
                    chatItemVoiceHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                if (chatItemVoiceHolder.getTvChatRevoke() != null) {
                    chatItemVoiceHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            } else {
                if (chatItemVoiceHolder.getCheckBoxVoice()!=null){
                    chatItemVoiceHolder.getCheckBoxVoice().setVisibility(View.GONE);
                }
                if (contentModel.getFromToFlag() == 1) {
                    chatItemVoiceHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemVoiceHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemVoiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemVoiceHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemVoiceHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemVoiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 7 || msgtype == 8) {// 文件类型
            attachHolder = (ChatItemAttachHolder) chatItemHolder;
            attachHolder.getCloudFlag().setVisibility(View.GONE);
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(attachHolder.getCheckBoxAttach(), position);
            } else if (attachHolder.getCheckBoxAttach() != null) {
                attachHolder.getCheckBoxAttach().setVisibility(View.GONE);
            }
            if (contentModel.getMsgType() != 50) {
                if (msgtype == 7) {
                    if (contentModel.getSendflag() == 1) {
                        contentModel.setSendflag(4);
                        Uploader uploader = new Uploader(contentModel, 2);
                        uploader.upload();
                    }
                    attachHolder.getTvAttachmentProgress().setVisibility(View.GONE);
                }
                // 正在下载
                if (fileDownLoadCache.contains("" + contentModel.getMsgid())) {
                    attachHolder.getProgress().setVisibility(View.VISIBLE);
                } else {
                    attachHolder.getProgress().setVisibility(View.GONE);
                }
                if (chatDao.getFileDownloadStatus("" + contentModel.getMsgid()) == 2) { // 下载失败
                    attachHolder.getIvFileDowloadStatus().setVisibility(View.VISIBLE);
                    attachHolder.getIvFileDowloadStatus().setImageResource(R.drawable.re_download_btn);
                } else {
                    attachHolder.getIvFileDowloadStatus().setVisibility(View.GONE);
                }

                String attachmentName = contentModel.getAttachmentName();// 文件名显示
                attachHolder.getIvAttachmentIco().setImageResource(ImageUtil.getFileIcon(attachmentName, app));

                DecimalFormat df = new DecimalFormat("#.00");
                float interger = (Float.valueOf(contentModel.getAttachmentSize())) / 1024;// 小于1M的单位为KB，大于1M为M
                attachHolder.getTvAttachmentDesc().setText(attachmentName);
                if (interger > 1024) {
                    attachHolder.getTvAttachmentSize().setText(df.format(interger / 1024) + "MB");
                } else if (interger < 1) {

                    attachHolder.getTvAttachmentSize().setText("0" + df.format(interger) + "KB");
                } else {
                    attachHolder.getTvAttachmentSize().setText(df.format(interger) + "KB");
                }
                if (contentModel.getAttachment() != null && !TextUtils.isEmpty(contentModel.getAttachment())) {// 文件已下载
                    attachHolder.getTvAttachmentProgress().setText(R.string.check_file);
                } else {
                    attachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_undown);
                }
                attachHolder.getIvFileDowloadStatus().setOnClickListener(new AttachmentStatusClick(contentModel));
                checkSelectItem(attachHolder, contentModel, position);
                if (checkBoxState == 0) {
                    attachHolder.getChatContentCell().setOnClickListener(new AttachmentClick(contentModel, null));
                    attachHolder.getChatContentCell().setOnLongClickListener(new ChatFileCellLongClickListener(contentModel, position));
                } else if (checkBoxState == 1) {
                    attachHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                    attachHolder.getCheckBoxAttach().setOnClickListener(new moreClickListener(contentModel, position));
                }
                if (attachHolder.getChatitemly() != null) {
                    attachHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (attachHolder.getChatitemrl() != null) {
                    attachHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                if (attachHolder.getTvChatRevoke() != null) {
                    attachHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            } else {
                if (attachHolder.getCheckBoxAttach()!=null){
                    attachHolder.getCheckBoxAttach().setVisibility(View.GONE);
                }
                if (contentModel.getFromToFlag() == 1) {
                    attachHolder.getChatitemly().setVisibility(View.GONE);
                    attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                    attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    attachHolder.getChatitemrl().setVisibility(View.GONE);
                    attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                    attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 11) {
            if (!contentModel.getContent().contains(contentModel.getUsername().toString() + mContext.getResources().getString(R.string.invite_group_name))) {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
                chatItemNoticeHolder.getTvChatNotice().setText(Html.fromHtml(contentModel.getContent()));
                int userid = ECloudApp.i().getLoginInfo().getUserid();
                ChatModel chatModel = ChatDAO.getInstance().loadChat(userid, contentModel.getChatid());
                if (chatModel != null
                        && chatModel.getCreateTime() == contentModel.getChattime()
                        && chatModel.getCreatorid() == userid
                        && !contentModel.getContent().contains(mContext.getResources().getString(R.string.change_group_name).toString())) {
                    if (temp) {
                        temp = false;
                        chatItemNoticeHolder.getRlChangeName().setVisibility(View.VISIBLE);
                    }
                    chatItemNoticeHolder.getRlChangeName().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(mContext, ChatUpdataActivity.class);
                            intent.putExtra("groupid", contentModel.getChatid());
                            intent.putExtra("subject", chatModel.getSubject());
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    chatItemNoticeHolder.getRlChangeName().setVisibility(View.GONE);
                }
            } else {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.GONE);
            }

        } else if (msgtype == 15) { // 邮件
            try {
                ChatItemMailHolder chatItemMailHolder = (ChatItemMailHolder)chatItemHolder;
                String mailString = contentModel.getContent();
                JSONObject jo = new JSONObject(mailString);
                jo.getInt("apptype");
                jo.getString("subtype");
                String title = jo.getString("title");
                String content = jo.getString("content");
                String url = jo.getString("url");
                String sendName = jo.getString("sender");
                long val = jo.getInt("sendtime") * 1000L;
                long sendTime = contentModel.getChattime() * 1000L;
                chatItemMailHolder.getTvChatTime().setText(sdf.format(new Date(sendTime)));
                chatItemMailHolder.getTvContent().setText(content);
                chatItemMailHolder.getTvSendName().setText(sendName);
                chatItemMailHolder.getTvSubject().setText(title);
                chatItemMailHolder.getNoticeDetailLyout().setOnClickListener(new MailClickListener(url, position));
                this.notifyItemDataChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msgtype == 17) {
            try {
                ChatItemMailHolder chatItemMailHolder = (ChatItemMailHolder)chatItemHolder;

                final String mailString = contentModel.getContent();
                final JSONObject jo = new JSONObject(mailString);
                String title = jo.getString("title");
                String place_string = jo.getString("location");
                long s_times = jo.getInt("starttime") * 1000L;

                long sendTime = contentModel.getChattime() * 1000L;
                chatItemMailHolder.getTvChatTime().setText(sdf.format(new Date(sendTime)));
                chatItemMailHolder.getTvContent().setText(place_string);
                chatItemMailHolder.getTvSubject().setText("开始时间：" + sdf.format(new Date(s_times)));
                chatItemMailHolder.getTvSendName().setText(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msgtype == 16) { // 代办
            try {
                ChatItemTodoHolder chatItemTodoHolder = (ChatItemTodoHolder)chatItemHolder;
                String dbsp = contentModel.getContent();
                JSONObject jo = new JSONObject(dbsp);
                jo.getInt("apptype");
                jo.getString("subtype");
                String title = jo.getString("title");
                String content = jo.getString("content");
                String url = jo.getString("url");
                String sendName = jo.getString("sender");
                long time = jo.getInt("sendtime") * 1000L;
                long sendTime = contentModel.getChattime() * 1000L;
                chatItemTodoHolder.getTvChatTime().setText(sdf.format(new Date(sendTime)));
                chatItemTodoHolder.getTvSendName().setText(sendName);
                chatItemTodoHolder.getTvSubject().setText(content);
                chatItemTodoHolder.getTvSendTime().setText(sdf.format(new Date(time)));
                chatItemTodoHolder.getTvTitle().setText(title);
                chatItemTodoHolder.getDetailRel().setOnClickListener(new MailClickListener(url, position));
                chatItemTodoHolder.getDbspLinearlayout().setOnClickListener(new MailClickListener(url, position));
                System.out.println("==============notifyDataSetChanged");
                this.notifyItemDataChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msgtype == 20 || msgtype == 21) {
            ChatItemRedPacketHolder chatItemRedPacketHolder = (ChatItemRedPacketHolder) chatItemHolder;
            RedPacketModel redPacketModel = RedPacketConfig.fromJson(contentModel.getContent());
            String greeting;
            if (redPacketModel != null) {
                greeting = redPacketModel.getGreeting();
            } else {
                greeting = "恭喜发财，大吉大利！";
            }
            chatItemRedPacketHolder.getGreetingTv().setText(greeting);
            OnRedPacketClickListener listener = new OnRedPacketClickListener(
                    (FragmentActivity) mContext, redPacketModel, mRedPacketPullCallback, chatType);
            chatItemRedPacketHolder.getRedPacketContainer().setOnClickListener(listener);
        } else if (msgtype == 24 || msgtype == 25) {
            ChatItemLocationHolder chatItemLocationHolder = (ChatItemLocationHolder)chatItemHolder;
            final LocationModel locationModel = LocationConfig.fromJson(contentModel.getContent());
            if (locationModel != null) {
                final LocationModel.Location location = locationModel.getLocation();
                chatItemLocationHolder.getLocationTv().setText(location.getAddress());
                Glide.with(mContext)
                        .load(LocationConfig.getMapUrl(location.getLatitude(), location.getLongitude()))
                        .bitmapTransform(new GlideRoundTransform(mContext, 3))
                        .placeholder(new ColorDrawable(0xffe9e9e9))
                        .into(chatItemLocationHolder.getMapIv());
                chatItemLocationHolder.getMapIv().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LocationResultActivity.actionStart(mContext, location.getLatitude(), location.getLongitude(), location.getAddress());
                    }
                });
                if (contentModel.getMsgType() != 50) {
                    setItemCheckBoxState(chatItemLocationHolder.getLocationCb(), position);
                } else {
                    if (chatItemLocationHolder.getLocationCb()!=null) {
                        chatItemLocationHolder.getLocationCb().setVisibility(View.GONE);
                    }
                }

                checkSelectItem(chatItemLocationHolder, contentModel, position);
                if (checkBoxState == 0) {
                    chatItemLocationHolder.getMapIv().setOnLongClickListener(new ChatLocationLongClickListener(contentModel, position));
                } else if (checkBoxState == 1) {
                    chatItemLocationHolder.getMapIv().setOnClickListener(new moreClickListener(contentModel, position));
                    chatItemLocationHolder.getLocationCb().setOnClickListener(new moreClickListener(contentModel, position));
                }
            }
        } else if (msgtype == 33) {
            ChatItemOtherNoticeHolder chatItemOtherNoticeHolder = (ChatItemOtherNoticeHolder)chatItemHolder;
            int readFlag = contentModel.getYhbyReadTag();
            chatItemOtherNoticeHolder.getTvTime().setText(mNoticeSdf.format(new Date(contentModel.getChattime() * 1000L)));
            if (readFlag == 1) { // 已读
                chatItemOtherNoticeHolder.getUnreadNoticeIcon().setImageResource(R.drawable.icon_notice_read);

            } else { // 未读
                chatItemOtherNoticeHolder.getUnreadNoticeIcon().setImageResource(R.drawable.icon_notice_unread);
            }
            final NoticeOtherModel otherNoticeModel = NoticeConfig.fromJson(contentModel.getContent());
            if (otherNoticeModel != null) {
                chatItemOtherNoticeHolder.getTvTitle().setText(otherNoticeModel.getTitle());
                chatItemOtherNoticeHolder.getTvContent().setText(otherNoticeModel.getContent());
                chatItemOtherNoticeHolder.getChatContentCell().setOnClickListener(new ChatOtherNoticeClickListener(otherNoticeModel, contentModel));

            }

        }else if (msgtype == 34){//单图文
            ChatItemPlatformSingleHolder chatItemPlatformSingleHolder = (ChatItemPlatformSingleHolder)chatItemHolder;
            final com.evlenor.ecloud.function.platform.PlatformModel platformModel = PlatformConfig.fromJson(contentModel.getContent());
            if (platformModel != null){
                PlatformContentModel contentModelPlatform = (PlatformContentModel) platformModel.getArticles().get(0);
                if (contentModelPlatform!=null){
                    chatItemPlatformSingleHolder.getTvTitle().setText(contentModelPlatform.getTitle());
                    chatItemPlatformSingleHolder.getTvContent().setText(contentModelPlatform.getDigest());
                    if (!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId())){
                        chatItemPlatformSingleHolder.getPlatformBigLayoutImage().setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId()) ? contentModelPlatform.getThumbMediaId() : R.drawable.default_image_icon)
                                .bitmapTransform(new GlideRoundTransform(mContext, 3))
                                .placeholder(new ColorDrawable(0xffe9e9e9))
                                .error(R.drawable.default_image_icon)
                                .into( chatItemPlatformSingleHolder.getIvPlatformSingleImage());
                    }else{
                        chatItemPlatformSingleHolder.getPlatformBigLayoutImage().setVisibility(View.GONE);
                    }
                    chatItemPlatformSingleHolder.getChatContentCell().setOnClickListener(new ChatPlatformSingleClickListener(contentModelPlatform));
                }
            }
        }else if (msgtype == 35){//多图文
            ChatItemPlatformMultHolder chatItemPlatformMultHolder = (ChatItemPlatformMultHolder)chatItemHolder;
            final com.evlenor.ecloud.function.platform.PlatformModel platformModel = PlatformConfig.fromJson(contentModel.getContent());
            if (platformModel != null){
                List<PlatformContentModel> contentModelPlatforms = platformModel.getArticles();
                if ( contentModelPlatforms != null && contentModelPlatforms.size()>0){
                    if (contentModelPlatforms.size()>1){
                        //调用adapter处理item
                        PlatformMultiAdapter adapter = new PlatformMultiAdapter(mContext,contentModelPlatforms);
                        chatItemPlatformMultHolder.getPlatformMultirv().setLayoutManager(new LinearLayoutManager(mContext));
                        // 设置分隔线
                        chatItemPlatformMultHolder.getPlatformMultirv().addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL, 1, R.color.search_tag_bg));
                        // 设置数据
                        chatItemPlatformMultHolder.getPlatformMultirv().setAdapter(adapter);
                    }
                    PlatformContentModel contentModelPlatform = contentModelPlatforms.get(0);
                    if (contentModelPlatform!=null){
                        chatItemPlatformMultHolder.getTvTitle().setText(contentModelPlatform.getTitle());
                        if (!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId())){
                            chatItemPlatformMultHolder.getPlatformBigLayoutImage().setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId()) ? contentModelPlatform.getThumbMediaId() : R.drawable.default_image_icon)
                                    .bitmapTransform(new GlideRoundTransform(mContext, 3))
                                    .placeholder(new ColorDrawable(0xffe9e9e9))
                                    .error(R.drawable.default_image_icon)
                                    .into( chatItemPlatformMultHolder.getIvPlatformBigImage());
                        }else{
                            chatItemPlatformMultHolder.getPlatformBigLayoutImage().setVisibility(View.GONE);
                        }
                        chatItemPlatformMultHolder.getPlatformBigItemLayout().setOnClickListener(new ChatPlatformSingleClickListener(contentModelPlatform));
                    }

                }

            }
        } else if (msgtype == 42 || msgtype == 43) {
            ChatItemPlatformSingleHolder chatItemPlatformSingleHolder = (ChatItemPlatformSingleHolder)chatItemHolder;
            final PlatformModel platformModel = ExpandConfig.fromJson(contentModel.getContent(), PlatformModel.class);
            if (platformModel != null) {
                PlatformModel.Article contentModelPlatform = (PlatformModel.Article) platformModel.getArticles().get(0);
                if (contentModelPlatform != null) {
                    chatItemPlatformSingleHolder.getTvTitle().setText(contentModelPlatform.getTitle());
                    chatItemPlatformSingleHolder.getTvContent().setText(contentModelPlatform.getDigest());
                    if (!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId())) {
                        setVisibility(chatItemPlatformSingleHolder.getPlatformBigLayoutImage(), View.VISIBLE);
                        Glide.with(mContext).load(!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId()) ? contentModelPlatform.getThumbMediaId() : R.drawable.default_image_icon)
                                .bitmapTransform(new GlideRoundTransform(mContext, 3))
                                .placeholder(new ColorDrawable(0xffe9e9e9))
                                .error(R.drawable.default_image_icon)
                                .into(chatItemPlatformSingleHolder.getIvPlatformSingleImage());
                    } else {
                        setVisibility(chatItemPlatformSingleHolder.getPlatformBigLayoutImage(), View.GONE);
                    }
                    chatItemPlatformSingleHolder.getChatContentCell().setOnClickListener(new ChatPlatformSingleNewClickListener(contentModel, platformModel));
                    chatItemPlatformSingleHolder.getChatContentCell().setOnLongClickListener(new ChatPlatformLongClickListener(contentModel, platformModel, position));
                }
            }

        } else if (msgtype == 36
                || msgtype == 37
                || msgtype == 44
                || msgtype == 45) {//link
            ChatItemLinkHolder chatItemLinkHolder = (ChatItemLinkHolder)chatItemHolder;
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(chatItemLinkHolder.getMCheckBox(), position);
            } else {
                if (chatItemLinkHolder.getMCheckBox()!=null){
                    chatItemLinkHolder.getMCheckBox().setVisibility(View.GONE);
                }
            }
            if (contentModel.getMsgType() != 50) {
                if (chatItemLinkHolder.getChatitemly() != null) {
                    chatItemLinkHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (chatItemLinkHolder.getChatitemrl() != null) {
                    chatItemLinkHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                chatItemLinkHolder.getTvChatRevoke().setVisibility(View.GONE);
                if (msgtype == 36 || msgtype == 37) {
                    final LinksModel linkMsg = LinksConfig.fromJson(contentModel.getContent());
                    if (linkMsg != null) {
                        chatItemLinkHolder.getTvLinkTitle().setText(TextUtils.isEmpty(linkMsg.getTitle()) ? "" : linkMsg.getTitle());
                        chatItemLinkHolder.getTvLinkContent().setText(TextUtils.isEmpty(linkMsg.getDetail()) ? "" : linkMsg.getDetail());
                        Glide.with(mContext)
                                .load(!TextUtils.isEmpty(linkMsg.getIcon()) ? linkMsg.getIcon() : "")
                                .placeholder(new ColorDrawable(0xffe9e9e9))
                                .error(R.drawable.msg_link_icon)
                                .into(chatItemLinkHolder.getIvLink());
                    }
                    checkSelectItem(chatItemLinkHolder, contentModel, position);
                    if (checkBoxState == 0) {
                        chatItemLinkHolder.getChatContentCell().setOnClickListener(new ChatLinkMsgClickListener(linkMsg));
                        chatItemLinkHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    } else if (checkBoxState == 1) {
                        chatItemLinkHolder.getMCheckBox().setOnClickListener(new moreClickListener(contentModel, position));
                        chatItemLinkHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                        chatItemLinkHolder.getTvLinkContent().setOnClickListener(new moreClickListener(contentModel, position));
                    }
                } else if (msgtype == 44 || msgtype == 45) {
                    final PlatformLinksModel platformLinksModel = PlatformLinksConfig.fromJson(contentModel.getContent());
                    if (platformLinksModel != null) {

                        chatItemLinkHolder.getTvLinkTitle().setText(TextUtils.isEmpty(platformLinksModel.getTitle()) ? "" : platformLinksModel.getTitle());

                        if (!ValidUtils.isValid(platformLinksModel.getDes())) {
                            String webTitle = Utils.getQueryString(platformLinksModel.getH5url(), "articledes");
                            platformLinksModel.setDes(webTitle);
                        }

                        chatItemLinkHolder.getTvLinkContent().setText(TextUtils.isEmpty(platformLinksModel.getDes()) ? "" : platformLinksModel.getDes());
                        Glide.with(mContext)
                                .load(!TextUtils.isEmpty(platformLinksModel.getIcon()) ? platformLinksModel.getIcon() : "")
                                .placeholder(new ColorDrawable(0xffe9e9e9))
                                .error(R.drawable.msg_link_icon)
                                .into(chatItemLinkHolder.getIvLink());
                    }
                    checkSelectItem(chatItemLinkHolder, contentModel, position);
                    if (checkBoxState == 0) {
                        chatItemLinkHolder.getChatContentCell().setOnClickListener(new ChatPLLinkMsgClickListener(platformLinksModel));
                        chatItemLinkHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    } else if (checkBoxState == 1) {
                        chatItemLinkHolder.getMCheckBox().setOnClickListener(new moreClickListener(contentModel, position));
                        chatItemLinkHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                        chatItemLinkHolder.getTvLinkContent().setOnClickListener(new moreClickListener(contentModel, position));
                    }
                }

            } else {
                if (chatItemLinkHolder.getMCheckBox()!=null) {
                    chatItemLinkHolder.getMCheckBox().setVisibility(View.GONE);
                }
                if (contentModel.getFromToFlag() == 1) {
                    chatItemLinkHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemLinkHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemLinkHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemLinkHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemLinkHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemLinkHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 41 || msgtype == 23) {
            ChatItemGroupAssistantHolder chatItemGroupAssistantHolder = (ChatItemGroupAssistantHolder)chatItemHolder;

            if (contentModel.getMsgType() != 50) {
                if (chatItemGroupAssistantHolder.getChatitemly()!=null)
                    chatItemGroupAssistantHolder.getChatitemly().setVisibility(View.VISIBLE);
                if(chatItemGroupAssistantHolder.getChatitemrl()!=null)
                    chatItemGroupAssistantHolder.getChatitemrl().setVisibility(View.VISIBLE);
                chatItemGroupAssistantHolder.getTvChatRevoke().setVisibility(View.GONE);

                if (msgtype == 41) {
                    final InviteGroupBean groupAssistantBean = InviteGroupConfig.fromJson(contentModel.getContent());
                    if (groupAssistantBean != null) {
                        chatItemGroupAssistantHolder.getInviteTitle().setText(mContext.getResources().getString(R.string.invite_in_group_title));
                        chatItemGroupAssistantHolder.getGroupNameTv().setText(groupAssistantBean.getGroupname());
                        chatItemGroupAssistantHolder.getInviterTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.inviter_label) + "  <font color =#0E74D9>" +
                                htmlText(OrganizationDAO.getInstance().getEmployeeName(groupAssistantBean.getInviterid())) + "/" + htmlText(groupAssistantBean.getInvitername()) + "</font>"));


                        chatItemGroupAssistantHolder.getInviteeTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.beinvite_label) + "  <font color =#0E74D9>" +
                                htmlText(OrganizationDAO.getInstance().getEmployeeName(groupAssistantBean.getBeinviterid())) + "/" + htmlText(groupAssistantBean.getBeinvitername()) + "</font>"));
                        chatItemGroupAssistantHolder.getInvitingReasonsTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.invite_reasons_label) + htmlText(groupAssistantBean.getReasons())));
                        int creatorId = ChatDAO.getInstance().getCreatorId(groupAssistantBean.getGroupid());
                        boolean isCreatorFlag = false;
                        if (creatorId == ECloudApp.i().getLoginInfo().getUserid()) {
                            isCreatorFlag = true;
                        }
                        if (groupAssistantBean.getAction().equals("adminAgree")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(isCreatorFlag ? mContext.getResources().getString(R.string.group_audit_sure) : mContext.getResources().getString(R.string.group_creator_sure)));
                        } else if (groupAssistantBean.getAction().equals("userRqeust")) {
                            if (isCreatorFlag) {
                                chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.VISIBLE);
                                chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.GONE);
                                chatItemGroupAssistantHolder.getOperationAgreeBtn().setOnClickListener(new GroupOperationClick(groupAssistantBean, "adminAgree", String.valueOf(contentModel.getMsgid()), contentModel));
                                chatItemGroupAssistantHolder.getOperationRefuseBtn().setOnClickListener(new GroupOperationClick(groupAssistantBean, "adminRefuse", String.valueOf(contentModel.getMsgid()), contentModel));
                                chatItemGroupAssistantHolder.getOperationIgnoreBtn().setOnClickListener(new GroupOperationClick(groupAssistantBean, "adminIgnore", String.valueOf(contentModel.getMsgid()), contentModel));
                            } else {
                                chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                                chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                                chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.wait_approval)));

                            }
                        } else if (groupAssistantBean.getAction().equals("adminRefuse")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(isCreatorFlag ? mContext.getResources().getString(R.string.group_audit_refuse) : mContext.getResources().getString(R.string.gourp_creator_refuse)));

                        } else if (groupAssistantBean.getAction().equals("adminIgnore")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.group_audit_ingrone)));
                        }


                    }
                } else if (msgtype == 23) {
                    final JoinGroupBean joinGroupBean = JoinGroupConfig.fromJson(contentModel.getContent());
                    if (joinGroupBean != null) {
                        int creatorId = ChatDAO.getInstance().getCreatorId(joinGroupBean.getGroupid());
                        boolean isCreatorFlag = false;
                        if (creatorId == ECloudApp.i().getLoginInfo().getUserid()) {
                            isCreatorFlag = true;
                        }

                        chatItemGroupAssistantHolder.getInviteTitle().setText(mContext.getResources().getString(R.string.scan_invite_tips));
                        chatItemGroupAssistantHolder.getGroupNameTv().setText(joinGroupBean.getGroupname());
                        chatItemGroupAssistantHolder.getInviterTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.apply_label) + "  <font color =#0E74D9>" +
                                htmlText(OrganizationDAO.getInstance().getEmployeeName(joinGroupBean.getApplicantid())) + "/" + htmlText(joinGroupBean.getApplicant()) + "</font>"));
                        chatItemGroupAssistantHolder.getInviteeTv().setVisibility(View.GONE);
                        chatItemGroupAssistantHolder.getInvitingReasonsTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.apply_reason_label) + "  " + htmlText(joinGroupBean.getReasons())));


                        if (joinGroupBean.getAction().equals("adminAgree")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(isCreatorFlag ? mContext.getResources().getString(R.string.group_audit_sure) : mContext.getResources().getString(R.string.group_creator_sure)));

                        } else if (joinGroupBean.getAction().equals("userRqeust")) {
                            if (isCreatorFlag) {
                                chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.VISIBLE);
                                chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.GONE);
                                chatItemGroupAssistantHolder.getOperationAgreeBtn().setOnClickListener(new GroupOperationClick(joinGroupBean, "adminAgree", String.valueOf(contentModel.getMsgid()), contentModel));
                                chatItemGroupAssistantHolder.getOperationRefuseBtn().setOnClickListener(new GroupOperationClick(joinGroupBean, "adminRefuse", String.valueOf(contentModel.getMsgid()), contentModel));
                                chatItemGroupAssistantHolder.getOperationIgnoreBtn().setOnClickListener(new GroupOperationClick(joinGroupBean, "adminIgnore", String.valueOf(contentModel.getMsgid()), contentModel));
                            } else {
                                chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                                chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                                chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.wait_approval)));

                            }
                        } else if (joinGroupBean.getAction().equals("adminRefuse")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(isCreatorFlag ? mContext.getResources().getString(R.string.group_audit_refuse) : mContext.getResources().getString(R.string.gourp_creator_refuse)));

                        } else if (joinGroupBean.getAction().equals("adminIgnore")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.group_audit_ingrone)));
                        }


                    }
                }


            } else {
                if (contentModel.getFromToFlag() == 1) {
                    chatItemGroupAssistantHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemGroupAssistantHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemGroupAssistantHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemGroupAssistantHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemGroupAssistantHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemGroupAssistantHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 28 || msgtype == 29) {// 云盘文件
            attachHolder = (ChatItemAttachHolder) chatItemHolder;
            ChatCloudFileModel chatCloudFileModel = ChatCloudFile2Json.getCloudFileModel(contentModel.getContent());
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(attachHolder.getCheckBoxAttach(), position);
                // 正在下载
                if (fileDownLoadCache.contains("" + contentModel.getMsgid())) {
                    attachHolder.getProgress().setVisibility(View.VISIBLE);
                    attachHolder.getIvFileDowloadStatus().setImageResource(R.drawable.file_cancel_download);
                    attachHolder.getIvFileDowloadStatus().setVisibility(View.VISIBLE);
                } else {
                    attachHolder.getProgress().setVisibility(View.GONE);
                    attachHolder.getIvFileDowloadStatus().setVisibility(View.GONE);
                }
                if (chatCloudFileModel.getIs_save_to_cloud() == 1) {
                    attachHolder.getCloudFlag().setVisibility(View.VISIBLE);
                } else {
                    attachHolder.getCloudFlag().setVisibility(View.GONE);
                }
                if (chatCloudFileModel != null) {
                    if (chatCloudFileModel.getMount_id() != 0 && chatCloudFileModel.getMount_id() != -1) {
                        attachHolder.getBigFileLayout().setVisibility(View.GONE);
                        attachHolder.getChatContentCell().setVisibility(View.VISIBLE);
                    } else {
                        attachHolder.getBigFileLayout().setVisibility(View.VISIBLE);
                        attachHolder.getChatContentCell().setVisibility(View.GONE);
                        if (msgtype == 29) {
                            attachHolder.getBigFileAttachmentDesc().setText(mContext.getResources().getText(R.string.big_yunpan_file_receive));
                        } else {
                            attachHolder.getBigFileAttachmentDesc().setText(mContext.getResources().getText(R.string.big_yunpan_file_send));
                        }
                    }
                }
                String filename = chatCloudFileModel.getFilename();
                attachHolder.getTvAttachmentDesc().setText(filename);
                attachHolder.getIvAttachmentIco().setImageResource(ImageUtil.getFileIcon(filename, app));
                attachHolder.getTvAttachmentSize().setText(displayFileSize(chatCloudFileModel.getFilesize()));
                if (contentModel.getAttachment() != null && !TextUtils.isEmpty(contentModel.getAttachment())) {// 文件已下载
                    attachHolder.getTvAttachmentProgress().setText(R.string.check_file);
                } else {
                    attachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_undown);
                }
                if (chatDao.getFileDownloadStatus("" + contentModel.getMsgid()) == 3) {
                    attachHolder.getTvAttachmentProgress().setText(R.string.file_download_cancel);
                }
                attachHolder.getIvFileDowloadStatus().setOnClickListener(new AttachmentStatusClick(contentModel));
                checkSelectItem(attachHolder, contentModel, position);
                if (checkBoxState == 0) {
                    attachHolder.getChatContentCell().setOnClickListener(new AttachmentClick(contentModel, chatCloudFileModel));
                    attachHolder.getChatContentCell().setOnLongClickListener(new ChatCloudFileLongClickListener(contentModel, chatCloudFileModel, position));
                } else if (checkBoxState == 1) {
                    attachHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                    attachHolder.getCheckBoxAttach().setOnClickListener(new moreClickListener(contentModel, position));
                }
                if (attachHolder.getChatitemly() != null) {
                    attachHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (attachHolder.getChatitemrl() != null) {
                    attachHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                if (attachHolder.getTvChatRevoke() != null) {
                    attachHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            } else {
                if (attachHolder.getCheckBoxAttach() != null) {
                    attachHolder.getCheckBoxAttach().setVisibility(View.GONE);
                }
                attachHolder.getCloudFlag().setVisibility(View.GONE);
                if (contentModel.getFromToFlag() == 1) {
                    attachHolder.getChatitemly().setVisibility(View.GONE);
                    attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                    attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    attachHolder.getChatitemrl().setVisibility(View.GONE);
                    attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                    attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }
        }

        if (contentModel.getMsgType() != 1 && contentModel.getReceipt() != 1) {
            if (msgtype != 11 && chatItemHolder.getYhbyView() != null) {
                if (contentModel.getReceipt() == 2) {
                    chatItemHolder.getDingView().setVisibility(View.VISIBLE);
                }
                if ((contentModel.getFromToFlag() == 2 || contentModel.getReceipt() == 0)
                        && chatItemHolder.getDingView() != null) { // 自己发送的,无阅回按钮
                    chatItemHolder.getDingView().setVisibility(View.GONE);
                }
            }
        } else {// 阅回
            if (contentModel.getFromToFlag() == 2) {
                if (chatType != 1 && chatType != 2) {
                    if (contentModel.getYhbyReadTag() == 1) { // 已阅读
                        contentModel.getReadtime();
                        if (contentModel.getMsgType() == 1) {
                            chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby));
                        } else if (contentModel.getReceipt() == 1) {
                            chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_gray_bg);
                            chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.gray_dark));
                            chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_disabled);
                            chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_receipt));
                        }
                    } else if (contentModel.getMsgType() == 1) { // 未阅读
                        chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_yhby));
                    } else if (contentModel.getReceipt() == 1) {
                        chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_bule_bg);
                        chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.white));
                        chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_normal);
                        chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_receipt));
                    }
                } else {
                    chatItemHolder.getDingView().setOnClickListener(new YhbyListener(contentModel));
                    if (contentModel.getMsgType() == 1) {
                        chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby) + "   " + contentModel.getYhbyCount());
                    } else if (contentModel.getReceipt() == 1) {
                        String readCountTemp = contentModel.getYhbyCount();
                        LogHelper.test("contentModel.getReceipt() == ConstantModel.ReceiptFlag.RECEIP----readCountTemp=" + readCountTemp + ",contentModel.getMsgid()=" + contentModel.getMsgid());
                        if (!TextUtils.isEmpty(readCountTemp)) {
                            String[] readArray = readCountTemp.split("/");
                            String readTemp = readArray[0];
                            String unReadTemp = readArray[1];
                            if (readTemp.equals("0") && !unReadTemp.equals("0")) {
                                chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_gray_bg);
                                chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.gray_dark));
                                chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_disabled);
                                chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.all_read));
                            } else {
                                chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_bule_bg);
                                chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.white));
                                chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_normal);
                                chatItemHolder.getYhbyView().setText(contentModel.getYhbyCount() + " " + mContext.getResources().getString(R.string.unread_receipt));
                            }
                        }
                    }
                }
            } else if (contentModel.getYhbyReadTag() == 0) {
                if (contentModel.getReceipt() == 1) {
                    chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_bule_bg);
                    chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.white));
                    chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_normal);
                    chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_receipt));
                    chatItemHolder.getDingView().setOnClickListener(new ReceiptClickListener(contentModel));
                } else if (contentModel.getMsgType() == 1) {
                    chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
                }
            } else if (contentModel.getYhbyReadTag() == 1) { // 已阅读
                if (contentModel.getReceipt() == 1) {
                    chatItemHolder.getDingView().setOnClickListener(null);
                    chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_gray_bg);
                    chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.gray_dark));
                    chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_disabled);
                    chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_receipt));
                } else if (contentModel.getMsgType() == 1) {
                    chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
                }
            }
            chatItemHolder.getDingView().setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    class MailClickListener implements View.OnClickListener { // 点击跳转URL

        public MailClickListener(String url, int mPosition) {
            this.url = url;
            position = mPosition;
        }

        private String url;
        private int position;

        @Override
        public void onClick(View v) {
            new StringBuilder();
            Intent intent = new Intent(mContext, BrowserActivity.class);
            intent.putExtra("titlename", "");
            intent.putExtra("url", url);
            mContext.startActivity(intent);
        }

    }
    class moreClickListener implements View.OnClickListener {
        private ChatContentModel contentModel;
        private int position;

        public moreClickListener(ChatContentModel contentModel, int position) {
            this.contentModel = contentModel;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemAndMsgId.containsKey(String.valueOf(position))) {
                itemAndMsgId.remove(String.valueOf(position));
            } else {
                itemAndMsgId.put(String.valueOf(position), String.valueOf(contentModel.getMsgid()));
            }
            setPopupWindowImageState();
            notifyDataSetChanged();

        }
    }


    private class YhbyListener implements View.OnClickListener {
        private ChatContentModel contentModel;

        public YhbyListener(ChatContentModel contentModel) {
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View arg0) {
            Intent i = new Intent(mContext, ChatReceiverListActivity.class);
            i.putExtra("chatid", contentModel.getChatid());
            i.putExtra("_id", contentModel.getId());
            i.putExtra("msgid", String.valueOf(contentModel.getMsgid()));
            i.putExtra("chattype", chatType);
            i.putExtra("chattime", contentModel.getChatdate());
            mContext.startActivity(i);
        }
    }
    private class ReLoadMsgListener implements View.OnClickListener {
        private ChatContentModel contentModel;

        public ReLoadMsgListener(ChatContentModel contentModel) {
            this.contentModel = contentModel;

        }

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(contentModel.getAttachment())
                    && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {// 未下载时显示下载中并重新下载
                int position = getPosition(contentModel);
                int firstvisiblePosition = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(position - firstvisiblePosition + 1);
                if (null == view) {
                    return;
                }
                ProgressBar ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                if (null != ivloadingBar) {
                    ivloadingBar.setVisibility(View.VISIBLE);
                }
                downloadChatContent(contentModel);
            }


        }

    }

}
