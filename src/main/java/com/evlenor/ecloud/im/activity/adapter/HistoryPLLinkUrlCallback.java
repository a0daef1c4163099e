/*
 * Bridges the asynchronous link-URL Callback into an RxJava stream. Each URL passed to callback
 * becomes one onNext on the emitter given at construction, next to a stored
 * ChatPLLinkMsgClickListener.
 */
package com.evlenor.ecloud.im.activity.adapter;

import com.evlenor.ecloud.link.method.Callback;

import io.reactivex.ObservableEmitter;

class HistoryPLLinkUrlCallback implements Callback<String> {
    final ChatContentHistoryAdapter.ChatPLLinkMsgClickListener listener;

    final ObservableEmitter emitter;

    HistoryPLLinkUrlCallback(ChatContentHistoryAdapter.ChatPLLinkMsgClickListener listener, ObservableEmitter emitter) {
        this.listener = listener;
        this.emitter = emitter;
    }

    @Override
    public void callback(String url) {
        this.emitter.onNext(url);
    }
}
