/*
 * Bridges a string callback into an RxJava stream: each URL delivered to callback is pushed to the
 * stored emitter as its next item, and the stream is never completed here.
 */
package com.evlenor.ecloud.im.activity.adapter;

import com.evlenor.ecloud.link.method.Callback;

import io.reactivex.ObservableEmitter;

 class LinkUrlCallback  implements Callback<String> {
    final ChatContentAdapter.ChatLinkMsgClickListener listener;
    final ObservableEmitter emitter;
     LinkUrlCallback(ChatContentAdapter.ChatLinkMsgClickListener listener, ObservableEmitter emitter) {
        this.listener = listener;
        this.emitter = emitter;
    }

    @Override
    public void callback(final String url) {
        emitter.onNext(url);
    }
}
