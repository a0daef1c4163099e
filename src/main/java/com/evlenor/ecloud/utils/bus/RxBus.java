package com.evlenor.ecloud.utils.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus behind Bus: one subject per page and event key. A page registering a key again
 * replaces its earlier subscription; a post reaches every page registered for the key whose
 * class accepts the content.
 */
public class RxBus {

    public static final RxBus inst = new RxBus();

    /** eventKey -> pageKey -> subject */
    private final Map<String, Map<String, Subject<Object>>> subjects = new ConcurrentHashMap<>();

    private RxBus() {
    }

    public <T> Observable<T> register(String pageKey, String eventKey, Class<T> clazz) {
        Subject<Object> subject = PublishSubject.create().toSerialized();
        Map<String, Subject<Object>> pages = subjects.computeIfAbsent(eventKey, k -> new ConcurrentHashMap<>());
        Subject<Object> old = pages.put(String.valueOf(pageKey), subject);
        if (old != null) {
            old.onComplete();
        }
        return subject.filter(clazz::isInstance).cast(clazz);
    }

    public void unregister(String pageKey, String eventKey) {
        Map<String, Subject<Object>> pages = subjects.get(eventKey);
        if (pages != null) {
            Subject<Object> old = pages.remove(String.valueOf(pageKey));
            if (old != null) {
                old.onComplete();
            }
        }
    }

    public void unregister(String pageKey) {
        for (String eventKey : subjects.keySet()) {
            unregister(pageKey, eventKey);
        }
    }

    public void post(String eventKey, Object content) {
        Map<String, Subject<Object>> pages = subjects.get(eventKey);
        if (pages == null || content == null) {
            return;
        }
        for (Subject<Object> subject : pages.values()) {
            subject.onNext(content);
        }
    }
}
