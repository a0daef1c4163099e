package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlenor.ecloud.Const;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.ec.home.HorizontalListView;
import com.evlenor.ecloud.expand.platform.PlatformModel;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksModel;
import com.evlenor.ecloud.function.links.LinksModel;
import com.evlenor.ecloud.function.notice.NoticeOtherModel;
import com.evlenor.ecloud.function.platform.PlatformContentModel;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.http.request.ShareUrlTokenRequest;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.To_DoNoUrlActivity;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.DateFormatUtil;
import com.evlenor.ecloud.utils.DimensUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.VoicePlayer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener,
        VoicePlayer.VoiceCallback {

    private Context mContext;

    public boolean isLongClick = false;

    private ChatDAO chatDao;
    private int checkBoxState = 0;
    private IMessageSendCallBack messageSend;

    private class ChatPlatformSingleClickListener implements View.OnClickListener {
        private PlatformContentModel platformContentModel = null;

        public ChatPlatformSingleClickListener(PlatformContentModel platformContentModel) {
            this.platformContentModel = platformContentModel;
        }

        @Override
        public void onClick(View v) {
            if (ValidUtils.isValid(platformContentModel) && ValidUtils.isValid(platformContentModel.getContentUrl())) {
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("url", platformContentModel.getContentUrl());
                intent.putExtra("thumb_url", platformContentModel.getThumbMediaId());
                intent.putExtra("db_token_name", "not empty");
                intent.putExtra("db_token", "not empty");
                intent.putExtra("db_domain", "not empty");
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, To_DoNoUrlActivity.class);// 无url，跳到空白详细信息页面
                intent.putExtra("to_doTitle", platformContentModel.getTitle());
                intent.putExtra("to_doMsg", platformContentModel.getDigest());
                mContext.startActivity(intent);
            }
        }
    }

    class ChatPlatformSingleNewClickListener implements View.OnClickListener {

        private PlatformModel platformContentModel = null;
        private ChatContentModel chatContentModel = null;

        public ChatPlatformSingleNewClickListener(ChatContentModel chatContentModel, PlatformModel platformContentModel) {
            this.platformContentModel = platformContentModel;
            this.chatContentModel = chatContentModel;
        }

        @Override
        public void onClick(View v) {
            if (ValidUtils.isValid(platformContentModel) && ValidUtils.isValid(platformContentModel.getArticles())) {
                PlatformModel.Article article = platformContentModel.getArticles().get(0);
                PlatformLinksModel platformLinksModel = new PlatformLinksModel();
                platformLinksModel.setDes(article.getDigest());
                platformLinksModel.setIcon(article.getThumbMediaId());
                platformLinksModel.setUrl(article.getContentUrl());
                platformLinksModel.setTitle(article.getTitle());
                platformLinksModel.setType("linkPLMsg");
                platformLinksModel.setAccount_id(String.valueOf(platformContentModel.getAcoountId()));

                if (ValidUtils.isValid(platformContentModel.getSubtype()) && platformContentModel.getSubtype().equals("sharelink")) {//分享链接处理

                    Observable.create(subscribe -> ShareUrlTokenRequest.getShareUrlToken(platformLinksModel.getUrl(), new ShareUrlTokenRequest.ShareListener() {
                                @Override
                                public void onSuccess(String murl) {
                                    subscribe.onNext(murl);
                                    subscribe.onComplete();
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    subscribe.onNext(platformLinksModel.getUrl());
                                    subscribe.onComplete();
                                }
                            }))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(murl -> {
                                if (Const.is_debug) {
                                    LogHelper.test("ChatPlatformSingleNewClickListener---url=" + murl);
                                } else {
                                    Intent intent = new Intent(mContext, BrowserActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("url", murl);
                                    intent.putExtra("db_token_name", "not empty");
                                    intent.putExtra("db_token", "not empty");
                                    intent.putExtra("db_domain", "not empty");
                                    mContext.startActivity(intent);
                                }
                            });
                } else {
                    String url;
                    if (ValidUtils.isValid(article.getH5url())) {
                        String h5url = article.getH5url() +
                                String.format("&accountname=%s&articledes=%s&articletitle=%s&articletime=%s",
                                        platformContentModel.getName(),//accountname=%s
                                        article.getDigest(),//articledes=%s
                                        article.getTitle(),//articletitle=%s
                                        DateFormatUtil.getDateMillon(chatContentModel.getChattime()));//articletime=%s
                        platformLinksModel.setH5url(h5url);

                        url = h5url +
                                String.format("&userid=%s&secret=%s&token=%s&usercode=%s",
                                        String.valueOf(ECloudApp.i().getLoginInfo().getUserid()),//userid=%s
                                        RequestFactory.platform_secret,//secret=%s
                                        RequestFactory.platform_token,//token=%s
                                        ECloudApp.i().getLoginInfo().getUsercode());//usercode=%s
                        try {
                            url = URLDecoder.decode(url, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!ValidUtils.isValid(article.getContentUrl())) {
                            Intent intent = new Intent(mContext, To_DoNoUrlActivity.class);// 无url，跳到空白详细信息页面
                            intent.putExtra("to_doTitle", article.getTitle());
                            intent.putExtra("to_doMsg", article.getDigest());
                            mContext.startActivity(intent);
                            return;
                        }

                        url = article.getContentUrl() +
                                String.format("&accountname=%s&articledes=%s&articletitle=%s&articletime=%s",
                                        platformContentModel.getName(),//accountname=%s
                                        article.getDigest(),//articledes=%s
                                        article.getTitle(),//articletitle=%s
                                        DateFormatUtil.getDateMillon(chatContentModel.getChattime()));//articletime=%s
                        try {
                            url = URLDecoder.decode(url, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        platformLinksModel.setUrl(url);
                    }
                    BrowserActivity.launchPlatfrom(getContext(), url, article.getTitle(), platformLinksModel);
                }
            }
        }
    }

    private class ChatOtherNoticeClickListener implements View.OnClickListener {
        private NoticeOtherModel model = null;
        private ChatContentModel contentModel = null;

        public ChatOtherNoticeClickListener(NoticeOtherModel otherNoticeModel, ChatContentModel contentModel) {
            model = otherNoticeModel;
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(model.getAppurl())) {
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("url", model.getAppurl());
                intent.putExtra("new_title", false);
                intent.putExtra("db_token_name", "not empty");
                intent.putExtra("db_token", "not empty");
                intent.putExtra("db_domain", "not empty");
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, To_DoNoUrlActivity.class);// 无url，跳到空白详细信息页面
                intent.putExtra("to_doTitle", model.getTitle());
                intent.putExtra("to_doMsg", model.getContent());
                mContext.startActivity(intent);
            }
            // 置消息为已读状态
            if (contentModel.getYhbyReadTag() == 0) {
                contentModel.setYhbyReadTag(1);
                chatDao.updateYhbyReadTag(String.valueOf(contentModel.getMsgid()), 1);
                notifyDataSetChanged();
            }
        }
    }

    class ChatPLLinkMsgClickListener implements View.OnClickListener {
        private final PlatformLinksModel platformLinksModel;

        public ChatPLLinkMsgClickListener(PlatformLinksModel platformLinksModel) {
            this.platformLinksModel = platformLinksModel;
        }

        @Override
        public void onClick(View v) {
            if (ValidUtils.isValid(platformLinksModel)) {
                if (ValidUtils.isValid(platformLinksModel.getSubtype()) && platformLinksModel.getSubtype().equals("sharelink")) {//分享链接处理

                    Observable.create(subscribe -> ShareUrlTokenRequest.getShareUrlToken(platformLinksModel.getUrl(), new ShareUrlTokenRequest.ShareListener() {
                                @Override
                                public void onSuccess(String murl) {
                                    subscribe.onNext(murl);
                                    subscribe.onComplete();
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    subscribe.onNext(platformLinksModel.getUrl());
                                    subscribe.onComplete();
                                }
                            }))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(murl -> {
                                if (Const.is_debug) {
                                    LogHelper.test("ChatLinkMsgClickListener---url=" + murl);
                                } else {
                                    Intent intent = new Intent(mContext, BrowserActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("url", murl);
                                    intent.putExtra("db_token_name", "not empty");
                                    intent.putExtra("db_token", "not empty");
                                    intent.putExtra("db_domain", "not empty");
                                    mContext.startActivity(intent);
                                }
                            });
                } else {
                    String url;
                    if (ValidUtils.isValid(platformLinksModel.getH5url())) {
                        url = platformLinksModel.getH5url() +
                                String.format("&userid=%s&secret=%s&token=%s&usercode=%s",
                                        String.valueOf(ECloudApp.i().getLoginInfo().getUserid()),//userid=%s
                                        RequestFactory.platform_secret,//secret=%s
                                        RequestFactory.platform_token,//token=%s
                                        ECloudApp.i().getLoginInfo().getUsercode());//usercode=%s
                    } else {
                        url = platformLinksModel.getUrl();
                    }
                    BrowserActivity.launchPlatfrom(mContext, url, platformLinksModel.getTitle(), platformLinksModel);
                }
            } else {
                com.rennorex.ecloud.utils.T.show("链接不存在！");
            }
        }
    }

    class ChatLinkMsgClickListener implements View.OnClickListener {

        private final LinksModel linksModel;

        public ChatLinkMsgClickListener(LinksModel linksModel) {
            this.linksModel = linksModel;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(linksModel.getUrl())) {
                if (ValidUtils.isValid(linksModel.getSubtype()) && linksModel.getSubtype().equals("sharelink")) {//分享链接处理

                    Observable.create(subscribe -> ShareUrlTokenRequest.getShareUrlToken(linksModel.getUrl(), new ShareUrlTokenRequest.ShareListener() {
                                @Override
                                public void onSuccess(String murl) {
                                    subscribe.onNext(murl);
                                    subscribe.onComplete();
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    subscribe.onNext(linksModel.getUrl());
                                    subscribe.onComplete();
                                }
                            }))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(url -> {
                                if (Const.is_debug) {
                                    LogHelper.test("ChatLinkMsgClickListener---url=" + url);
                                } else {
                                    Intent intent = new Intent(mContext, BrowserActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("url", url);
                                    intent.putExtra("db_token_name", "not empty");
                                    intent.putExtra("db_token", "not empty");
                                    intent.putExtra("db_domain", "not empty");
                                    mContext.startActivity(intent);
                                }
                            });
                } else {
                    if (Const.is_debug) {
                        LogHelper.test("ChatLinkMsgClickListener---linksModel.getUrl()=" + linksModel.getUrl());
                    } else {
                        Intent intent = new Intent(mContext, BrowserActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("url", linksModel.getUrl());
                        intent.putExtra("db_token_name", "not empty");
                        intent.putExtra("db_token", "not empty");
                        intent.putExtra("db_domain", "not empty");
                        mContext.startActivity(intent);
                    }
                }
            } else {
                com.rennorex.ecloud.utils.T.show("链接不存在！");
            }
        }
    }

    class ConerenceOnLongClickListener implements View.OnLongClickListener {
        private boolean isCreator;
        private String confId;
        private int user_id;
        private int accept;
        private int confType;
        private int userId = ECloudApp.i().getLoginInfo().getUserid();

        public ConerenceOnLongClickListener(int confType, int accept, boolean isCreator, String confId,
                                            int user_id) {
            this.accept = accept;
            this.isCreator = isCreator;
            this.confId = confId;
            this.user_id = user_id;
            this.confType = confType;
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

    }

    class ConferenceClickListener implements View.OnClickListener {
        private int type = 0;
        private String confId;
        private ChatContentModel contentModel;

        public ConferenceClickListener(int type, String confId, ChatContentModel contentModel) {
            this.type = type;
            this.confId = confId;
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View v) {
            // 置消息为已读状态
            if (contentModel.getYhbyReadTag() == 0) {
                contentModel.setYhbyReadTag(1);
                chatDao.updateYhbyReadTag(String.valueOf(contentModel.getMsgid()), 1);
                notifyDataSetChanged();
            }
            int type = this.type;
        }
    }

    class ChatCloudFileLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private ChatCloudFileModel cloudFileModel;
        private int position;

        public ChatCloudFileLongClickListener(ChatContentModel model, ChatCloudFileModel cloudFileModel, int position) {
            this.model = model;
            this.cloudFileModel = cloudFileModel;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (isMultiCheck()) {
                return true;
            }
            View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
            TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
            title.setText(ChatActivity.subject);
            HorizontalListView listview = (HorizontalListView) viewDialog
                    .findViewById(R.id.dialog_content_listview);
            ArrayList<String> menuList = new ArrayList<String>();
            menuList.add(mContext.getResources().getString(R.string.delete_lable));
            menuList.add(mContext.getResources().getString(R.string.forwarding));
            menuList.add(mContext.getResources().getString(R.string.collection));
            if (model.getFromToFlag() == 2 && isRevoke(model)) {
                menuList.add(mContext.getResources().getString(R.string.revoke));
            }
            menuList.add(mContext.getResources().getString(R.string.dialog_more_item));
            ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(mContext,
                    menuList);
            listview.setAdapter(chatLongClickMenuAdapter);
            int width = DimensUtil.dip2px(menuList.size() * 55);
            final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
            foldmenu.getContentView().measure(0, 0);
            ColorDrawable drawable = new ColorDrawable();
            foldmenu.setBackgroundDrawable(drawable);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);

            WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);

            if (checkBoxState == 0) {
                foldmenu.showAsDropDown(v, 0, -(v.getHeight() + 200));
            }

            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();

                        return true;
                    }
                    return false;
                }
            });
            foldmenu.setOnDismissListener(() -> isLongClick = false);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid,
                                        long id) {
                    String st = ((String) parent.getAdapter().getItem(orderid));
                    if (cloudFileModel.getFilesize() / 1024L / 1024L > 5L) {// m为单位

                    }
                    if (st.equals(mContext.getResources().getString(R.string.preview_in_cloud))) {

                    } else if (st.equals(mContext.getResources()
                            .getString(R.string.save_to_cloud))) {

                    } else {
                        String order = menuList.get(orderid);
                        messageSend.onLongClick(order, position);
                    }
                    foldmenu.dismiss();
                }
            });
            return true;
        }

    }

}
