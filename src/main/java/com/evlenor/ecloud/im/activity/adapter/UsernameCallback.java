/*
 * Passes each username delivered to callback on to the stored RxJava emitter as its next item; the
 * stream is not completed here.
 */
package com.evlenor.ecloud.im.activity.adapter;

import com.evlenor.ecloud.link.method.Callback;

import io.reactivex.ObservableEmitter;

class UsernameCallback implements Callback<String> {
    final ChatContentAdapter adapter;
    final ObservableEmitter emitter;
    UsernameCallback(ChatContentAdapter adapter,ObservableEmitter emitter) {
        this.adapter = adapter;
        this.emitter = emitter;
    }

    @Override
    public void callback(final String username) {
        emitter.onNext(username);
    }
}
