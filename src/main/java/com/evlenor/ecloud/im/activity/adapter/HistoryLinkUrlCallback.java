package com.evlenor.ecloud.im.activity.adapter;

import com.evlenor.ecloud.link.method.Callback;

import io.reactivex.ObservableEmitter;

/**
 * Passes each url the callback delivers straight to the emitter; completion and errors are never
 * signalled from here.
 */
class ChatContentHistoryAdapter$ChatLinkMsgClickListener$1 implements Callback<String> {
    final ChatContentHistoryAdapter.ChatLinkMsgClickListener this$1;

    final ObservableEmitter val$subscribe;

    ChatContentHistoryAdapter$ChatLinkMsgClickListener$1(ChatContentHistoryAdapter.ChatLinkMsgClickListener listener, ObservableEmitter emitter) {
        this.this$1 = listener;
        this.val$subscribe = emitter;
    }

    @Override
    public void callback(String url) {
        this.val$subscribe.onNext(url);
    }
}
