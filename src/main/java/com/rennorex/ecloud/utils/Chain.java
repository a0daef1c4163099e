/*
 * Process-wide registry of mission chains keyed by int type, each holding one MissionHandler per
 * int priority. invoke(type) sorts the priorities in ascending order, links each handler to the
 * next and starts the lowest. Each handler posts its mission to its looper and, after the mission
 * runs, starts the next one, so missions run one after another in priority order. The boolean a
 * Mission returns does not affect whether the chain continues.
 */
package com.rennorex.ecloud.utils;

import android.os.Handler;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Chain {
    private SparseArray<Map<Integer, MissionHandler>> mMissonChains;

    private Chain() {
        mMissonChains = new SparseArray<>();
        if (Chain.getDefault() != null)
            throw new IllegalArgumentException("Can not instantiate this class more than once!");
    }

    public static Chain getDefault() {
        return Holder.instance;
    }

    public static class MissionHandler extends Handler {
        private MissionHandler nextHandler;
        private Mission mission;

        public MissionHandler(Mission mission) {
            this.mission = mission;
        }

        public void setNext(MissionHandler nextHandler) {
            this.nextHandler = nextHandler;
        }

        public void start() {
            post(new Runnable() {
                @Override
                public void run() {
                    // next() runs in the same posted task after invoke returns, so the following
                    // mission is queued only once this one has finished.
                    mission.invoke();
                    next();
                }
            });
        }

        public void next(){
            if (nextHandler != null){
                nextHandler.start();
            }
        }
    }

    public void register(int type, int priority, MissionHandler mission) {
        Map<Integer, MissionHandler> chain = mMissonChains.get(type);
        if (chain == null)
            chain = new HashMap<>();
        // Registering the same priority under the same type replaces the earlier handler.
        chain.put(priority, mission);
        // Needed when the map was just created, because a new map is not in the array until it is
        // put there.
        mMissonChains.put(type, chain);
    }

    public void unRegister(int type) {
        mMissonChains.remove(type);
    }

    public void invoke(int type) {
        Map<Integer, MissionHandler> chain = mMissonChains.get(type);
        List<Integer> indexs;
        if (chain != null) {
            indexs = new ArrayList<>();
            for (int i : chain.keySet()) {
                indexs.add(i);
            }

            // E.g. priorities {5, 1, 3} sort to 1, 3, 5; they are linked 1 to 3 to 5, and the
            // handler for 1 starts.
            Collections.sort(indexs);

            // link handlers in ascending priority order
            for (int i = 0; i < indexs.size() - 1; i++) {
                chain.get(indexs.get(i)).setNext(chain.get(indexs.get(i+1)));
            }

            chain.get(indexs.get(0)).start();
        }
    }

    public interface Type {

    }

    public interface Mission {
        public boolean invoke();
    }

    private static class Holder {
        private static final Chain instance = new Chain();
    }
}
