package com.evlenor.ecloud.im.activity.adapter;

import io.reactivex.ObservableEmitter;

/**
 * Passes each username the callback delivers to the emitter as onNext; nothing here completes the
 * stream or signals an error.
 */
class ChatContentHistoryAdapter$3 implements com.evlenor.ecloud.link.method.Callback<String> {
    final com.evlenor.ecloud.im.activity.adapter.ChatContentHistoryAdapter this$0;

    final ObservableEmitter val$subscribe;

    ChatContentHistoryAdapter$3(com.evlenor.ecloud.im.activity.adapter.ChatContentHistoryAdapter adapter, ObservableEmitter emitter) {
        this.this$0 = adapter;
        this.val$subscribe = emitter;
    }

    @Override
    public void callback(String username) {
        this.val$subscribe.onNext(username);
    }
}
