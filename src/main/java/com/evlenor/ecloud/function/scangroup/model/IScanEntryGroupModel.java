/*
 * Model contract for the QR scan screen, supplying a group's head portrait as an Observable stream
 * of bitmaps.
 */
package com.evlenor.ecloud.function.scangroup.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.evlenor.ecloud.viewmodel.IViewModel;

import io.reactivex.Observable;

/**
 * 扫描二维码加入讨论组Model
 */
public interface IScanEntryGroupModel extends IViewModel {

    Observable<Bitmap> getHeadPortrait(Context context, int type, String groupid);
}
