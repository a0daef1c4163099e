/*
 * Serves history-message page requests for one chat on a background thread. notifyContentLoad
 * queues a HistoryModel; run takes requests one at a time, reads up to PAGESIZE local records from
 * ChatDAO and hands them to the listener. When a request has no valid queryParam, run then asks
 * RcSyncMsgUtil to load remote messages from a time chosen from that page and the trust-interval
 * checks. lastDate carries the first record's time from one page to the next query. stopLoad, an
 * interrupt, or a wake-up that finds the queue empty ends the thread.
 */
package com.evlenor.ecloud.service;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.im.rcsync.RcSyncMsgUtil;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 异步加载历史消息线程类
 */
public class LoadHistoryChatContent extends Thread {

    static {
        System.loadLibrary("romote_msg");
    }

    /**
     * Chat time of the first record of the last page read. It is passed to loadHistoryChatContent
     * for the next query and reset to 0 by any request whose type is not 2.
     */
    private int lastDate = 0;

    /**
     * Number of records requested per page.
     */
    private static final int PAGESIZE = 20;
    private boolean isRunning = true;
    private String TAG = LoadHistoryChatContent.class.getSimpleName();
    private ChatDAO chatDAO;
    private Vector<HistoryModel> queue;
    private String chatid;
    private int chattype;
    private int userid;
    private LoadHistoryMessageLisenter lisenter;

    /**
     * 构造函数
     *
     * @param userid
     * @param chatid
     * @param chattype
     * @param lisenter
     */
    public LoadHistoryChatContent(int userid, String chatid, int chattype, LoadHistoryMessageLisenter lisenter) {
        this.userid = userid;
        this.chatid = chatid;
        this.chattype = chattype;
        this.chatDAO = ChatDAO.getInstance();
        this.queue = new Vector<HistoryModel>();
        this.lisenter = lisenter;
    }

    @Override
    public void run() {
        while (isRunning) {
            HistoryModel model;
            synchronized (queue) {
                // 被唤醒后队列仍为空则结束线程
                if (queue.isEmpty()) {
                    if (!isRunning) {
                        return;
                    }
                    try {
                        // There is no timeout, so the thread sleeps until notifyContentLoad or
                        // stopLoad notifies it; an interrupt ends the thread at once.
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // An empty queue after waking, as after stopLoad or a spurious wake-up, clears
                // isRunning and ends the loop.
                if (queue.isEmpty()) {
                    isRunning = false;
                    break;
                } else {
                    model = queue.remove(0);
                }
            }
            ArrayList<ChatContentModel> result = new ArrayList<ChatContentModel>();

            // Only type 2 requests continue from the previous page's lastDate; any other type
            // queries with 0.
            if (model.type != 2) {
                lastDate = 0;
            }

            String queryParam = model.queryParam;
            int currentPage = model.currentPage;
            chatDAO.loadHistoryChatContent(chatid, PAGESIZE, currentPage, queryParam, result, userid, lastDate);
            // The listener gets the next page index. A caller that passes it back as currentPage
            // moves forward one page per request, so a request for page 0 reports 1.
            currentPage++;
            LogHelper.test(TAG + "---" + "result.size()=" + result.size() + ",chatid=" + chatid + ",queryParam=" + queryParam);

            if (result.size() > 0) {
                lastDate = result.get(0).getChattime();
            }
            LogHelper.test(TAG + ",currentPage=" + currentPage + ",result.size()=" + result.size());
            lisenter.loadComplete(0, currentPage, result);

            // Remote loading happens only for plain history paging; a request with a valid
            // queryParam gets local results only.
            if (!ValidUtils.isValid(queryParam)) {
                if (result.size() == 0) {
                    // With an empty local page, remote loading starts from the chat's first stored
                    // record time, or from sync_msg_login_time if that time is 0. If no record is
                    // found, msg_time stays 0.
                    ChatContentModel ccModel = ChatDAO.getInstance().getFirstChatRecord(ECloudApp.i().getLoginInfo().getUserid() + "", chatid);
                    int msg_time = 0;
                    if (ValidUtils.isValid(ccModel)) {
                        msg_time = ccModel.getChattime();
                        if (msg_time == 0) {
                            msg_time = ECloudApp.i().sync_msg_login_time;
                        }
                        ccModel.getMsgid();
                        LogHelper.test(TAG + ",下拉加载-ECloudApp.i().sync_msg_login_time=" + ECloudApp.i().sync_msg_login_time + ",chatid=" + chatid + ",chattype=" + chattype + ",msg_time=" + msg_time);
                    }
                    RcSyncMsgUtil.isCheckTrust = false;
                    RcSyncMsgUtil.loadRomoteMsg(msg_time, 0, 0, chatid, chattype);
                } else {
                    // The first element's chattime becomes end_time and the last element's becomes
                    // start_time; these two values bound the page in the checks below.
                    ChatContentModel firstChatContentModel = result.get(0);

                    ChatContentModel chatContentModel = result.get(result.size() - 1);
                    int start_time = chatContentModel.getChattime();
                    int end_time = firstChatContentModel.getChattime();

                    // If the span from sync_msg_login_time to start_time is trusted and the span
                    // from start_time to end_time is too, remote loading starts at end_time. If
                    // only the first span is trusted, it starts at start_time, and if the first is
                    // not, at sync_msg_login_time. Each branch clears isCheckTrust before calling
                    // loadRomoteMsg.
                    boolean isTrustInterval = RcSyncMsgUtil.isTrustInterval(chatid, ECloudApp.i().sync_msg_login_time + "", start_time + "", true);
                    if (isTrustInterval) {
                        isTrustInterval = RcSyncMsgUtil.isTrustInterval(chatid, start_time + "", end_time + "", true);
                        LogHelper.test(TAG + ",下拉加载-isTrustInterval=" + isTrustInterval + ",chatid=" + chatid + ",start_time=" + start_time + ",end_time=" + end_time);
                        if (isTrustInterval) {
                            LogHelper.test(TAG + ",下拉加载-end_time=" + end_time + ",chatid=" + chatid + ",chattype=" + chattype + ",lastChatContentModel.getMsgid()=" + chatContentModel.getMsgid());
                            RcSyncMsgUtil.isCheckTrust = false;
                            RcSyncMsgUtil.loadRomoteMsg(end_time, 0, 0, chatid, chattype);
                        } else {
                            LogHelper.test(TAG + ",下拉加载-ECloudApp.i().sync_msg_login_time=" + ECloudApp.i().sync_msg_login_time + ",chatid=" + chatid + ",chattype=" + chattype);
                            RcSyncMsgUtil.isCheckTrust = false;
                            RcSyncMsgUtil.loadRomoteMsg(start_time, 0, 0, chatid, chattype);
                        }
                    } else {
                        LogHelper.test(TAG + ",下拉加载-ECloudApp.i().sync_msg_login_time=" + ECloudApp.i().sync_msg_login_time + ",chatid=" + chatid + ",chattype=" + chattype);
                        RcSyncMsgUtil.isCheckTrust = false;
                        RcSyncMsgUtil.loadRomoteMsg(ECloudApp.i().sync_msg_login_time, 0, 0, chatid, chattype);
                    }
                }
            }
        }
    }

    /**
     * 通知加载
     */
    public void notifyContentLoad(HistoryModel model) {
        // Adding and notifying under the queue's lock wakes run if it is waiting.
        synchronized (queue) {
            queue.add(model);
            queue.notifyAll();
        }
    }

    /**
     * 停止加载
     */
    public void stopLoad() {
        // The flag is cleared under the same lock that run waits on, and the notify wakes it. A
        // waiting run exits without loading, while a request already being loaded still reaches
        // the listener before the loop ends.
        synchronized (queue) {
            isRunning = false;
            queue.notifyAll();
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * 加载历史消息
     */
    public interface LoadHistoryMessageLisenter {
        void loadComplete(int errCode, int pageIndex, ArrayList<ChatContentModel> list);
    }

    /**
     * This is a non-static inner class, so each instance needs an enclosing LoadHistoryChatContent
     * instance to create it.
     */
    public class HistoryModel {
        public String queryParam;
        public int currentPage;
        public int type;
    }
}
