/*
 * Process-wide event bus keyed by int type. Each type maps to one BusHanlder added by register,
 * and optionally to a stored payload added by addContent. notifyEvent looks up the handler and
 * posts the event to it, so BusEvent.invoke runs later on that handler's looper thread. unRegister
 * drops both the handler and the payload.
 */
package com.rennorex.ecloud.utils;

import android.os.Handler;
import android.util.SparseArray;

public class Bus {
    private SparseArray<BusHanlder> mBusManager;
    private SparseArray<Object> mBusContainer;

    private Bus() {
        mBusManager = new SparseArray<>();
        mBusContainer = new SparseArray<>();
        if (Bus.getDefault() != null)
            throw new IllegalArgumentException("Can not instantiate this class more than once!");
    }

    public static Bus getDefault() {
        return Holder.instance;
    }

    public static class BusHanlder extends Handler {
        private BusEvent event;

        public BusHanlder(BusEvent event) {
            this.event = event;
        }

        public void sendMessage(final int type, final Object entity) {
            post(new Runnable() {
                @Override
                public void run() {
                    event.invoke(type, entity);
                }
            });
        }
    }

    public void register(int type, BusHanlder event) {
        // Registering again for the same type replaces the earlier handler, so each type has one
        // listener.
        mBusManager.put(type, event);
    }

    public void addContent(int type, Object object) {
        mBusContainer.put(type, object);
    }

    public void unRegister(int type) {
        mBusManager.remove(type);
        mBusContainer.remove(type);
    }

    public void notifyEvent(int type) {
        BusHanlder hanlder = mBusManager.get(type);
        // Sends the payload stored by addContent, which is null if none was added.
        if (hanlder != null)
            hanlder.sendMessage(type, mBusContainer.get(type));
    }

    public void notifyEvent(int type, Object object) {
        BusHanlder hanlder = mBusManager.get(type);
        if (hanlder != null)
            hanlder.sendMessage(type, object);
    }

    public interface Type {
    }

    public interface BusEvent {
        void invoke(int type, Object obj);
    }

    /**
     * The holder class creates the singleton on the first getDefault call, under the JVM's
     * class-initialization locking.
     */
    private static class Holder {
        private static final Bus instance = new Bus();
    }
}
