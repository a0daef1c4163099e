/*
 * Model contract for joining a group by QR code: syncing the group's information and inviting
 * users into the chat.
 */
package com.evlenor.ecloud.function.scangroup.model;

import android.content.Context;

import com.evlenor.ecloud.viewmodel.IViewModel;

/**
 * 二维码加入讨论组Model
 */
public interface IQrCodeConfirmAddModel extends IViewModel {

    void updateGroupInfo(Context context, String groupid); // 同步讨论组信息

    void inviteUser(Context context, String chatid, int[] userids, int userid);
}
