/*
 * Bridges the asynchronous username Callback into an RxJava stream. Each name passed to callback
 * becomes one onNext on the emitter given at construction, next to a stored
 * ChatContentHistoryAdapter.
 */
package com.evlenor.ecloud.im.activity.adapter;

import io.reactivex.ObservableEmitter;

class HistoryUsernameCallback implements com.evlenor.ecloud.link.method.Callback<String> {
    final com.evlenor.ecloud.im.activity.adapter.ChatContentHistoryAdapter adapter;

    final ObservableEmitter emitter;

    HistoryUsernameCallback(com.evlenor.ecloud.im.activity.adapter.ChatContentHistoryAdapter adapter, ObservableEmitter emitter) {
        this.adapter = adapter;
        this.emitter = emitter;
    }

    @Override
    public void callback(String username) {
        this.emitter.onNext(username);
    }
}
