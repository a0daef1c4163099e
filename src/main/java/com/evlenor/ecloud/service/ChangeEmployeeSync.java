/*
 * Collects pages of employee changes from a producer on a background thread and applies them in
 * one update. syncEmployee queues each page and wakes run. run joins the pages in queue order
 * until the final page is taken or the queue stays empty for 40 seconds, then passes all the
 * changes to updateEmployees and calls the completion callback. utimestamp is saved to company
 * info only when the final page was marked; in every case the download step is reset to 0 and
 * broadcast.
 */
package com.evlenor.ecloud.service;

import android.content.Intent;
import android.content.SharedPreferences;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.model.ChangeEmployee;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 类名称：ChangeEmployeeSync
 */
public final class ChangeEmployeeSync extends Thread {

    private Vector<ArrayList<ChangeEmployee>> queue = new Vector<ArrayList<ChangeEmployee>>();
    private OrganizationDAO orgDao = null;
    private boolean isRunning = true;
    private SynsCompleteCallback completeCallback;
    private int utimestamp;
    private SharedPreferences sharedPreferences;

    public ChangeEmployeeSync(int timestamp, SharedPreferences sharedPreferences) {
        orgDao = OrganizationDAO.getInstance();
        utimestamp = timestamp;
        this.sharedPreferences = sharedPreferences;
    }

    public void setCompleteCallback(SynsCompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    @Override
    public void run() {
        DBLog.writeLoseMesage("用户变更状态同步开始");
        long beginTime = System.currentTimeMillis();
        int page = 0;
        ArrayList<ChangeEmployee> changeEmployees = new ArrayList<ChangeEmployee>();
        // Exits once the last page is marked and taken, or after 40 seconds with an empty queue.
        while (true) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    if (!isRunning) {
                        break;
                    }
                    try {
                        queue.wait(40000);
                    } catch (InterruptedException e) {
                    }
                }
                if (!queue.isEmpty()) {
                    ArrayList<ChangeEmployee> pageChanges = queue.remove(0);
                    // A null page adds no changes but still counts toward page.
                    if (pageChanges != null) {
                        changeEmployees.addAll(pageChanges);
                    }
                } else {
                    break;
                }
            }
            // Counted outside the lock; every break above skips this line, so page equals the
            // number of pages taken.
            page++;
        }

        // 下载结束
        DBLog.writeLoseMesage("用户变更状态同步下载结束");
        // The changes reach the DAO in the order the pages were queued.
        orgDao.updateEmployees(changeEmployees);

        if (completeCallback != null) {
            completeCallback.onSynsComplete();
        }
        // isRunning is still true only when the loop ended on the timeout, and in that case the
        // employee update timestamp is not saved.
        if (!isRunning) {
            ECloudApp.i().getCompanyInfo().setuupdatetme(utimestamp);
            orgDao.saveCompanyInfo();
        }

        ECloudApp app = ECloudApp.i();
        app.SetOrgDownloadStep(0);
        // Broadcasts step 0 so that receivers of the download step action see the reset.
        Intent middleIntent = new Intent();
        middleIntent.setAction("com.evlenor.ecloud.im.download.step");
        middleIntent.putExtra("step", 0);
        app.sendBroadcast(middleIntent);
        isRunning = false;

        System.out.println("用户变更状态同步结束");
        long time = (System.currentTimeMillis() - beginTime) / 1000;
        DBLog.writeLoseMesage("用户变更状态同步结束，total pages=" + page + "，用时:" + time + "秒");
    }

    /**
     * isSyncEnd true marks this page as the last; run then exits once the queue is empty instead
     * of waiting for more pages.
     */
    public void syncEmployee(ArrayList<ChangeEmployee> changeEmployees, boolean isSyncEnd) {
        synchronized (queue) {
            if (isSyncEnd) {
                isRunning = false;
            }
            queue.add(changeEmployees);
            queue.notifyAll();
        }
    }
}
