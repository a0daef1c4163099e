/*
 * Turns a link callback into RxJava items: every URL passed to callback becomes the next item on
 * the stored emitter, and nothing here completes or fails the stream.
 */
package com.evlenor.ecloud.im.activity.adapter;

import com.evlenor.ecloud.link.method.Callback;

import io.reactivex.ObservableEmitter;

class PLLinkUrlCallback implements  Callback<String>{

    final ChatContentAdapter.ChatPLLinkMsgClickListener listener;
    final ObservableEmitter emitter;
 PLLinkUrlCallback(ChatContentAdapter.ChatPLLinkMsgClickListener listener,
                          ObservableEmitter emitter) {
        this.listener = listener;
        this.emitter = emitter;
    }

    @Override
    public void callback(final String url) {
        emitter.onNext(url);
    }

}
