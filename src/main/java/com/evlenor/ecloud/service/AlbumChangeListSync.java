/*
 * Collects pages of avatar changes from a producer on a background thread and applies them in one
 * update. syncAlbum queues each page map and wakes run. run merges the pages until the final page
 * is taken or the queue stays empty for 40 seconds, then keeps only the entries whose user ids are
 * already stored locally and writes them with ctimestamp before calling the completion callback.
 * The album timestamp in company info advances only when the producer has marked the final page.
 */
package com.evlenor.ecloud.service;

import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 类名称：AlbumChangeListSync
 */
public class AlbumChangeListSync extends Thread {

    public static String TAG = "AlbumChangeListSync";
    /**
     * Shared between the producer and this thread; run and syncAlbum both use it under its own
     * monitor.
     */
    private Vector<HashMap<Integer, Integer>> queue = new Vector<HashMap<Integer, Integer>>();
    private OrganizationDAO orgDao = null;
    /**
     * Cleared by syncAlbum when the producer marks the final page, and by run when it ends.
     */
    private boolean isRunning = true;
    private SynsCompleteCallback completeCallback;
    private int ctimestamp;

    public AlbumChangeListSync(int ctimestamp) {
        orgDao = OrganizationDAO.getInstance();
        this.ctimestamp = ctimestamp;
    }

    public void setCompleteCallback(SynsCompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    @Override
    public void run() {
        Log.i(TAG, "头像变更同步开始");
        DBLog.writeLoseMesage("头像变更同步开始");
        long beginTime = System.currentTimeMillis();
        int page = 0;
        // Merged across pages; a later page overwrites an earlier value for the same user id.
        HashMap<Integer, Integer> changeLists = new HashMap<Integer, Integer>();
        // The loop ends when the producer marks the last page and it is taken, or when 40 seconds
        // pass with nothing queued.
        while (true) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    if (!isRunning) {
                        break;
                    }
                    try {
                        // If the producer stalls, the queue is still empty when this wait returns,
                        // and the else branch below ends collection.
                        queue.wait(40000);
                    } catch (InterruptedException e) {
                    }
                }
                if (!queue.isEmpty()) {
                    changeLists.putAll(queue.remove(0));
                    page++;
                } else {
                    break;
                }
            }
        }
        Log.i(TAG, "头像变更同步下载结束");
        DBLog.writeLoseMesage("头像变更同步下载结束");

        ArrayList<Integer> localList = new ArrayList<Integer>();
        orgDao.loadAlbumList(localList);

        HashMap<Integer, Integer> usefulchangeLists = new HashMap<Integer, Integer>();
        // Example: local ids [1,2,3] with changes {2:5,4:7} leave {2:5}; changes for ids that are
        // not stored locally are dropped.
        for (Integer local : localList) {
            if (changeLists.get(local) != null) {
                usefulchangeLists.put(local, changeLists.get(local));
            }
        }

        orgDao.updateAlbumList(usefulchangeLists, ctimestamp);

        if (completeCallback != null) {
            completeCallback.onSynsComplete();
        }
        // isRunning is still true here only when the loop ended on the timeout rather than on a
        // marked final page, and then the album timestamp is not saved.
        if (!isRunning) {
            ECloudApp.i().getCompanyInfo().setalbumtime(ctimestamp);
            orgDao.saveCompanyInfo();
        }

        // The download step is reset to 0 on either outcome.
        ECloudApp.i().SetOrgDownloadStep(0);
        isRunning = false;

        System.out.println("头像变更同步结束");
        long time = (System.currentTimeMillis() - beginTime) / 1000;
        DBLog.writeLoseMesage("头像变更同步结束，total pages=" + page + "，用时:" + time + "秒");
    }

    /**
     * Called by the producer once per page. isSyncEnd true marks this page as the last, so run
     * exits as soon as the queue drains instead of waiting.
     */
    public void syncAlbum(HashMap<Integer, Integer> changeList, boolean isSyncEnd) {
        synchronized (queue) {
            if (isSyncEnd) {
                isRunning = false;
            }
            queue.add(changeList);
            queue.notifyAll();
        }
    }
}
