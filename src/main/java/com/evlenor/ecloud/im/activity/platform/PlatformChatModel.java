/*
 * Wraps the local platform stores in RxJava: reads run on the io scheduler and deliver on the
 * Android main thread, marking a chat read also posts platform_read on the Bus, and onNewMsg
 * exposes the new_platform_msg bus stream. Bus registrations are owned by this instance, so
 * onDestroy releases them.
 */
package com.evlenor.ecloud.im.activity.platform;

import android.content.Context;

import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.evlenor.ecloud.store.expand.TDPlatformContent;
import com.evlenor.ecloud.store.expand.TDPlatformUser;
import com.evlenor.ecloud.store.expand.bean.PlatformContent;
import com.evlenor.ecloud.store.expand.bean.PlatformUser;
import com.evlenor.ecloud.utils.bus.Bus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PlatformChatModel {

    Context context;

    public PlatformChatModel() {
    }

    public void onPlatformRead(int platformID, int receiverID) {
        // observeOn hands the single item to an io thread, so the store update and the post run
        // off the caller's thread.
        Observable.just(1).observeOn(Schedulers.io()).subscribe(__ -> {
            TDPlatformChat.updateChatRead(platformID, receiverID);
            Bus.post("platform_read", platformID);
        });
    }

    public void bindService(Context context) {
        this.context = context;
    }

    public Observable<PlatformUser> getPlatformInfo(int platformID) {
        return Observable.<PlatformUser>create(subscribe -> {
            PlatformUser user = TDPlatformUser.queryUser(platformID);
            // Emits only a found user; when queryUser returns null the subscriber receives no
            // item.
            if (user != null)
                subscribe.onNext(user);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<PlatformContent>> queryContent(int platformID, int userID) {
        return queryContentOffset(platformID, userID, -1);
    }

    public Observable<List<PlatformContent>> queryContentOffset(int platformID, int userID, long msgID) {
        // Emits one list per subscription, querying with the fixed argument 25.
        return Observable.<List<PlatformContent>>create(subscribe -> subscribe.onNext(TDPlatformContent.queryContent(msgID, platformID, userID, 25)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<PlatformContent> onNewMsg() {
        return Bus.register(this, "new_platform_msg", PlatformContent.class).observeOn(AndroidSchedulers.mainThread());
    }

    public void onDestroy() {
        Bus.unregister(this);
    }

}
