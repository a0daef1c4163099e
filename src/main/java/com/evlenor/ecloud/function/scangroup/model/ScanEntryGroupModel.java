/*
 * Implements the scan-screen model with an RxJava Observable whose work runs on the IO scheduler
 * and whose results are delivered on the Android main thread.
 */
package com.evlenor.ecloud.function.scangroup.model;

import android.content.Context;
import android.graphics.Bitmap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 扫描二维码加入讨论组Model
 */
public class ScanEntryGroupModel implements IScanEntryGroupModel {

    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<Bitmap> getHeadPortrait(Context context, int type, String groupid) {
        // Observable.create is cold: nothing runs until a subscriber attaches, and each new
        // subscription runs subscribe again on an IO thread.
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> subscriber) {

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
