/*
 * Feeds a URL callback into an RxJava stream: each URL received is first logged through
 * LogHelper.test and then emitted as the next item on the stored emitter, which is never completed
 * here.
 */
package com.evlenor.ecloud.im.activity.adapter;

import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.utils.LogHelper;

import io.reactivex.ObservableEmitter;

class PlatformUrlCallback implements Callback<String> {

    final ChatContentAdapter.ChatPlatformSingleNewClickListener listener;
    final ObservableEmitter emitter;

    PlatformUrlCallback(ChatContentAdapter.ChatPlatformSingleNewClickListener listener,
                          ObservableEmitter emitter) {
        this.listener = listener;
        this.emitter = emitter;
    }
    @Override
    public void callback(final String url) {
        LogHelper.test("ShareUrlTokenRequest--callback-url=" + url);
        emitter.onNext(url);
    }
}
