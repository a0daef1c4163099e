package com.evlenor.ecloud.im.activity.platform.conversation;

import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.evlenor.ecloud.store.expand.bean.PlatformChat;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The platform account conversations of a user: the list (pinned first, then newest) and
 * pinning; the database work runs on the io scheduler and results arrive on the main thread.
 */
public class PlatformConversationModel {

    public Observable<List<PlatformChat>> queryChats(int userid) {
        return Observable.fromCallable(() -> TDPlatformChat.queryChats(userid))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Pins the chat above every other of the user; emits its new sort (0 when there is no such
     * chat).
     */
    public Observable<Integer> makeChatTop(int platformID, int userid) {
        return Observable.fromCallable(() -> TDPlatformChat.makeTop(platformID, userid))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unpins the chat; emits whether a chat was changed.
     */
    public Observable<Boolean> resetChatTop(int platformID, int userid) {
        return Observable.fromCallable(() -> TDPlatformChat.resetTop(platformID, userid))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
