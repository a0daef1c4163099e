/*
 * Runs a loop that asks the communication service to pull status for a list of ids, at most about
 * once every three minutes. SetPullStatus, Pause, Restart and stopPull change pullType, idList and
 * isRunning under the shared lock object and notify it, which wakes the loop to decide again. With
 * pullType 0 the loop waits indefinitely. Types 2 and 3 size the wait from timestamps kept in
 * ECloudApp, and other positive types wait a flat three minutes. After each wait the loop pulls if
 * it is still running and the type is positive.
 */
package com.evlenor.ecloud.service;

import android.os.RemoteException;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.service.aidl.ICommunicationService;

import java.util.List;

public class PullStatusThread extends Thread {
    private ICommunicationService communicationService;
    private Object object = new Object();
    private boolean isRunning = true;
    private int pullType;
    /**
     * Type that Restart returns to; Pause saves the current non-zero type here.
     */
    private int formerPullType;
    private List<String> idList;
    private ECloudApp app;
    // The thread that runs the loop: this one, or a new one once stopPull has ended it.
    private Thread loop = this;

    public PullStatusThread(ICommunicationService communicationService, ECloudApp app) {
        this.communicationService = communicationService;
        this.app = app;
        pullType = 0;
        formerPullType = 0;
    }

    @Override
    public void run() {
        while (isRunning) {
            synchronized (object) {
                try {
                    // Type 3 waits out the rest of three minutes counted from the oldest timestamp
                    // in idList. For example, if the oldest is 60000 ms old the wait is 120000 ms,
                    // and if three minutes have already passed it waits a full 180000 ms. idList
                    // must have at least one entry, since element 0 is read first.
                    if (3 == pullType) {
                        // 以最早的状态时间戳为准，3分钟内不重复拉取
                        long maxInterval = 0;
                        long longestTimestamp = app.GetStatusTimestamp(Integer.valueOf(idList.get(0)));

                        for (int i = 0; i < idList.size(); i++) {
                            long timestamp = app.GetStatusTimestamp(Integer.valueOf(idList.get(i)));
                            if(longestTimestamp > timestamp){
                                longestTimestamp = timestamp;
                            }
                        }

                        long interval = System.currentTimeMillis() - longestTimestamp;
                        maxInterval = 180000 - interval;
                        if (maxInterval > 0L) {
                            object.wait(maxInterval);
                        } else {
                            object.wait(180000);
                        }
                    } else if (2 == pullType) {
                        // 距上次拉取不足3分钟则等待剩余时间
                        long timestamp = app.GetStatusTimestamp(Integer.valueOf(idList.get(0)));
                        long interval = System.currentTimeMillis() - timestamp;
                        long maxInterval = 180000 - interval;
                        if (maxInterval > 0L) {
                            // When three minutes have already passed since the first id's last
                            // pull, there is no wait and the pull happens at once.
                            object.wait(maxInterval);
                        }

                    } else if (pullType > 0){
                        object.wait(180000);
                    } else {
                        // Type 0 (initial, paused or stopped) waits until a control method
                        // notifies.
                        object.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Any wake-up, including the notify from SetPullStatus or Restart, leads to a pull
                // while running with a positive type. A new setting therefore pulls at once rather
                // than after the wait.
                if (isRunning && pullType > 0) {
                    try {
                        communicationService.pullStatus(pullType, idList);
                        if (2 == pullType) {
                            // Only type 2 records its pull time, and the next type-2 wait is
                            // measured against it.
                            app.SetStatusTimestamp(Integer.valueOf(idList.get(0)), System.currentTimeMillis());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        isRunning=false;
    }

    /**
     * The notify wakes the loop, which skips the pull because isRunning is false and then leaves.
     */
    public void stopPull() {
        synchronized (object) {
            isRunning=false;
            pullType=0;
            object.notify();
        }
    }

    /**
     * Because isRunning begins true, the caller must start the thread first. After stopPull the
     * loop runs again on a new thread, since a thread starts only once.
     */
    public void SetPullStatus(int type,List<String> idList){
        synchronized (object) {
            if(!isRunning){
                isRunning=true;
                if(!loop.isAlive()){
                    loop=new Thread(this);
                    loop.start();
                }
            }

            pullType=type;
            this.idList=idList;
            this.formerPullType=pullType;
            object.notify();
        }
    }

    /**
     * isRunning stays true, so the loop stays alive, waiting with type 0 until Restart or
     * SetPullStatus.
     */
    public void Pause(){
        synchronized (object) {
            if (pullType != 0) {
                this.formerPullType=pullType;
            }
            pullType=0;
            object.notify();
        }
    }

    public void Restart(){
        synchronized (object) {
            if(!isRunning){
                isRunning=true;
                if(!loop.isAlive()){
                    loop=new Thread(this);
                    loop.start();
                }
            }

            // Resumes the saved type. If no type was ever set, formerPullType is 0 and the loop
            // keeps waiting.
            pullType=formerPullType;
            object.notify();
        }
    }
}
