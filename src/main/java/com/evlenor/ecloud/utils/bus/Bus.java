/*
 * Static front to the shared RxBus.inst: subscriptions are keyed by the page object's canonical
 * class name plus an event key, so instances of one class share a key, while posts go by event key
 * alone.
 */
package com.evlenor.ecloud.utils.bus;

import io.reactivex.Observable;

public class Bus {

    public static <T> Observable<T> register(Object pageObj, String eventKey, Class<T> clazz) {
        return RxBus.inst.register(pageObj.getClass().getCanonicalName(), eventKey, clazz);
    }

    public static void unregister(Object pageObj, String eventKey) {
        RxBus.inst.unregister(pageObj.getClass().getCanonicalName(), eventKey);
    }

    public static void unregister(Object pageObj) {
        RxBus.inst.unregister(pageObj.getClass().getCanonicalName());
    }

    public static void post(String eventKey, Object content) {
        RxBus.inst.post(eventKey, content);
    }
}
