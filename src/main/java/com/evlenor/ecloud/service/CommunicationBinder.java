/*
 * Serves as the binder side of ICommunicationService, turning calls made through that interface
 * into calls on the one CommunicationService handed to the constructor. Most methods come in
 * register/unregister pairs that add or remove a client callback on a matching callback field of
 * the service. The remaining methods forward a request with its arguments unchanged. Apart from
 * checkContactUpdate and updateContact, each method reaches the service, and no state is kept here
 * beyond that one reference. Most request methods return void, so a client learns of outcomes only
 * through what the service later does with the registered callbacks.
 */
package com.evlenor.ecloud.service;

import android.os.RemoteException;

import com.evlenor.ecloud.service.aidl.IBroadcastMessageCallback;
import com.evlenor.ecloud.service.aidl.IChatMessageCallback;
import com.evlenor.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IContactUpdateCallback;
import com.evlenor.ecloud.service.aidl.IContactViewCallback;
import com.evlenor.ecloud.service.aidl.IConversationCallback;
import com.evlenor.ecloud.service.aidl.IEditPushCallback;
import com.evlenor.ecloud.service.aidl.IEditUserCallback;
import com.evlenor.ecloud.service.aidl.IGroupChatCallback;
import com.evlenor.ecloud.service.aidl.ILoginCallback;
import com.evlenor.ecloud.service.aidl.IPlatformMessageCallback;
import com.evlenor.ecloud.service.aidl.IPublicshSheduleCallback;
import com.evlenor.ecloud.service.aidl.IQuitGroupCallback;
import com.evlenor.ecloud.service.aidl.IRoamDataEditCallback;
import com.evlenor.ecloud.service.aidl.IScanLoginCallback;
import com.evlenor.ecloud.service.aidl.IScheduleDeleteCallback;
import com.evlenor.ecloud.service.aidl.IScheduleNoticeCallback;
import com.evlenor.ecloud.service.aidl.IUpdateChatCallback;
import com.evlenor.ecloud.service.aidl.IUserStatusCallback;
import com.evlenor.ecloud.service.aidl.IYhwyChatMessageCallback;

import java.util.List;

/**
 * Extending the generated Stub makes this object the Binder that a bound client reaches. Calls
 * from another process arrive on binder pool threads rather than the main thread, so the forwarded
 * service methods may run concurrently with each other and with the service's own work.
 */
public class CommunicationBinder extends ICommunicationService.Stub {
    /**
     * This reference is assigned once in the constructor and read by every forwarding method. It
     * is not final, but nothing here reassigns it. A null passed in would only surface as a
     * NullPointerException on the first forwarded call, not at construction.
     */
    private CommunicationService communicationService;

    public CommunicationBinder(CommunicationService communicationService) {
        this.communicationService = communicationService;
    }

    @Override
    public void registerPushEditCallback(IEditPushCallback mCallback) throws RemoteException {
        // This method and unregisterPushEditCallback both act on the service's editPushCallback
        // field, so renaming or replacing that field means changing both. The same holds for each
        // register/unregister pair below.
        this.communicationService.editPushCallback.register(mCallback);
    }

    @Override
    public void unregisterPushEditCallback(IEditPushCallback mCallback) throws RemoteException {
        this.communicationService.editPushCallback.unregister(mCallback);
    }

    @Override
    public void registerScanLoginCallback(IScanLoginCallback mCallback) throws RemoteException {
        this.communicationService.scanLoginCallback.register(mCallback);
    }

    @Override
    public void unregisterScanLoginCallback(IScanLoginCallback mCallback) throws RemoteException {
        this.communicationService.scanLoginCallback.unregister(mCallback);
    }

    @Override
    public void registerLoginCallback(ILoginCallback mCallback) throws RemoteException {
        // Login registrations go to the plural field loginCallbacks, unlike the singular names of
        // the other callback fields, and this spelling must match CommunicationService exactly.
        this.communicationService.loginCallbacks.register(mCallback);
    }

    @Override
    public void unregisterLoginCallback(ILoginCallback mCallback) throws RemoteException {
        this.communicationService.loginCallbacks.unregister(mCallback);
    }

    @Override
    public boolean login(String loginName, String pwd) throws RemoteException {
        // Returns the service's own boolean unchanged. The binder does no checking of loginName or
        // pwd, so empty or null values reach the service as given.
        return this.communicationService.login(loginName, pwd);
    }

    @Override
    public void registerContactUpdate(IContactUpdateCallback mCallback) throws RemoteException {
        this.communicationService.contactUpdateCallback.register(mCallback);
    }

    @Override
    public void unregisterContactUpdate(IContactUpdateCallback mCallback) throws RemoteException {
        this.communicationService.contactUpdateCallback.unregister(mCallback);
    }

    @Override
    public boolean checkContactUpdate() throws RemoteException {
        return false;
    }

    @Override
    public void updateContact() throws RemoteException {
    }

    @Override
    public void refreshContacts() throws RemoteException {
        // Of the three contact request methods here, this is the only one that reaches the
        // service.
        this.communicationService.refreshContacts();
    }

    @Override
    public void publishSchedule(int senduid, String scheduleId, String title, String content, String chatid, int starttime, int endtime, int type, int operationtype, int[] useridlst) throws RemoteException {
        // All ten arguments keep their order. Several are adjacent ints (starttime, endtime, type,
        // operationtype), so a reordering in either signature would still compile and silently
        // swap values.
        this.communicationService.publishSchedule(senduid, scheduleId, title, content, chatid, starttime, endtime, type, operationtype, useridlst);
    }

    @Override
    public void registerUserSetting(IEditUserCallback mCallback) throws RemoteException {
        // The method name speaks of user setting, but the field used is editUserInfoCallback,
        // which is the same field its unregister counterpart uses.
        this.communicationService.editUserInfoCallback.register(mCallback);
    }

    @Override
    public void unregisterUserSetting(IEditUserCallback mCallback)
            throws RemoteException {
        this.communicationService.editUserInfoCallback.unregister(mCallback);
    }

    @Override
    public void editUserInfo(int type, String value) throws RemoteException {
        // type and value pass through unchecked, and any interpretation of type happens in the
        // service.
        this.communicationService.editUserInfo(type, value);
    }

    @Override
    public void registerConversation(IConversationCallback mCallback) throws RemoteException {
        this.communicationService.conversationCallback.register(mCallback);
    }

    @Override
    public void unregisterConversation(IConversationCallback mCallback)
            throws RemoteException {
        this.communicationService.conversationCallback.unregister(mCallback);
    }

    @Override
    public void registerContactView(IContactViewCallback mCallback) throws RemoteException {
        // Contact view registrations are stored in contactInfoCallback, not in a field named after
        // this method.
        this.communicationService.contactInfoCallback.register(mCallback);
    }

    @Override
    public void unregisterContactView(IContactViewCallback mCallback) throws RemoteException {
        this.communicationService.contactInfoCallback.unregister(mCallback);
    }

    @Override
    public void getContactInfo(int id, int infotype) throws RemoteException {
        this.communicationService.getContactInfo(id, infotype);
    }

    @Override
    public void pullStatus(int pullkind, List<String> chatids) throws RemoteException {
        // The list is handed to the service as it arrives. An empty or null chatids, or an
        // unexpected pullkind, is for the service to handle.
        this.communicationService.pullStatus(pullkind, chatids);
    }

    @Override
    public void registerChatMessage(IChatMessageCallback mCallback) throws RemoteException {
        this.communicationService.chatMessageCallback.register(mCallback);
    }

    @Override
    public void unregisterChatMessage(IChatMessageCallback mCallback) throws RemoteException {
        this.communicationService.chatMessageCallback.unregister(mCallback);
    }

    @Override
    public void setChatId(String chatId, int chatType) throws RemoteException {
        // Nothing is recorded in the binder, so repeated calls with the same chatId each reach the
        // service.
        this.communicationService.setChatId(chatId, chatType);
    }

    @Override
    public void registerUserStatus(IUserStatusCallback mCallback) throws RemoteException {
        this.communicationService.userStatusCallback.register(mCallback);
    }

    @Override
    public void unregisterUserStatus(IUserStatusCallback mCallback) throws RemoteException {
        this.communicationService.userStatusCallback.unregister(mCallback);
    }

    @Override
    public void registerQuitGroup(IQuitGroupCallback mCallback) throws RemoteException {
        this.communicationService.quitGroupCallback.register(mCallback);
    }

    @Override
    public void unregisterQuitGroup(IQuitGroupCallback mCallback) throws RemoteException {
        this.communicationService.quitGroupCallback.unregister(mCallback);
    }

    @Override
    public boolean clientExit() throws RemoteException {
        // exitApp runs first, and true is returned whenever it returns normally. An exception from
        // exitApp propagates instead, so a caller never receives false from this method.
        this.communicationService.exitApp();
        return true;
    }

    @Override
    public void sendMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, int msgtype, int receipt, int receiveId, long srcMessageId) throws RemoteException {
        // Compared with sendMessage, this call adds receipt and srcMessageId after msgtype.
        // Because most parameters are ints, a swapped pair in either signature would compile
        // unnoticed.
        this.communicationService.sendMessageWithReceipt(id, chatid, msgid, contenttype, content, chattime, chattype, msgtype, receipt, receiveId, srcMessageId);
    }

    @Override
    public void sendMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, int msgtype, int receiveId) throws RemoteException {
        this.communicationService.sendMessage(id, chatid, msgid, contenttype, content, chattime, chattype, msgtype, receiveId);
    }

    @Override
    public void sendFileMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, String filename, String url, int filesize, int msgtype, int receipt, int receiveId) throws RemoteException {
        // The file variants insert filename, url and filesize between chattype and msgtype, which
        // is the same layout sendFileMessage uses below.
        this.communicationService.sendFileMessageWithReceipt(id, chatid, msgid, contenttype, content, chattime, chattype, filename, url, filesize, msgtype, receipt, receiveId);
    }

    @Override
    public void sendMessageWithReceiptNoID(String chatid, long msgid, int contenttype, String content, int chattime, int chattype, int msgtype, int receipt, int receiveId, long srcMessageId) throws RemoteException {
        // Has the same shape as sendMessageWithReceipt without the leading id. The service has a
        // separate method for this case, so no default id is supplied here.
        this.communicationService.sendMessageWithReceiptNoID(chatid, msgid, contenttype, content, chattime, chattype, msgtype, receipt, receiveId, srcMessageId);
    }

    @Override
    public void sendFileMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, String filename, String url, int filesize, int msgtype, int receiveId) throws RemoteException {
        this.communicationService.sendFileMessage(id, chatid, msgid, contenttype, content, chattime, chattype, filename, url, filesize, msgtype, receiveId);
    }

    @Override
    public void sendReceipt(int receiveid, long msgid, int readtime, int msgtype) throws RemoteException {
        // The four fields reach the service in the same order they arrive, with no range checks on
        // readtime or msgtype.
        this.communicationService.sendReceipt(receiveid, msgid, readtime, msgtype);
    }

    @Override
    public void createChatGroup(String groupId, String groupName, int[] chatGroupUsers) throws RemoteException {
        // chatGroupUsers is forwarded as received, and an empty array is not filtered out here.
        this.communicationService.createChatGroup(groupId, groupName, chatGroupUsers);
    }

    @Override
    public void editChatGroupMember(int userid, String groupId, int type, int[] chatGroupUsers) throws RemoteException {
        // type is forwarded unchecked alongside the member array, and its meaning is decided by
        // the service.
        this.communicationService.editChatGroupMember(userid, groupId, type, chatGroupUsers);
    }

    @Override
    public void registerGroupChat(IGroupChatCallback mCallback) throws RemoteException {
        this.communicationService.groupChatCallback.register(mCallback);
    }

    @Override
    public void unregisterGroupChat(IGroupChatCallback mCallback) throws RemoteException {
        this.communicationService.groupChatCallback.unregister(mCallback);
    }

    @Override
    public void getChatGroupInfo(String chatId) throws RemoteException {
        this.communicationService.getChatGroupInfo(chatId);
    }

    @Override
    public void updateChatGroup(String groupId, String chatName) throws RemoteException {
        this.communicationService.updateChatGroup(groupId, chatName);
    }

    @Override
    public void quitGroup(String groupId) throws RemoteException {
        this.communicationService.quitGroup(groupId);
    }

    @Override
    public void registerUpdateChat(IUpdateChatCallback mCallback) throws RemoteException {
        this.communicationService.updateChatCallback.register(mCallback);
    }

    @Override
    public void unregisterUpdateChat(IUpdateChatCallback mCallback) throws RemoteException {
        this.communicationService.updateChatCallback.unregister(mCallback);
    }

    @Override
    public void registerPublishSchedule(IPublicshSheduleCallback mCallback) throws RemoteException {
        // The IPublicshSheduleCallback type name comes from the AIDL package and must stay spelled
        // as is, while its registrations go to publishScheduleCallback.
        this.communicationService.publishScheduleCallback.register(mCallback);
    }

    @Override
    public void unregisterPublishSchedule(IPublicshSheduleCallback mCallback) throws RemoteException {
        this.communicationService.publishScheduleCallback.unregister(mCallback);
    }

    @Override
    public void registerPlatformMessage(IPlatformMessageCallback mCallback) throws RemoteException {
        this.communicationService.platformMessageCallback.register(mCallback);
    }

    @Override
    public void unregisterPlatformMessage(IPlatformMessageCallback mCallback) throws RemoteException {
        this.communicationService.platformMessageCallback.unregister(mCallback);
    }

    @Override
    public void sendPlatformRes(String content, int seqnum) throws RemoteException {
        // Forwards to sendPlatformMsg, whose name differs from this interface method. content and
        // seqnum keep their order.
        this.communicationService.sendPlatformMsg(content, seqnum);
    }

    @Override
    public void registerScheduleNotice(IScheduleNoticeCallback mCallback) throws RemoteException {
        // From here on the field is read without the this qualifier, which refers to the same
        // reference used in the methods above.
        communicationService.scheduleNoticeCallback.register(mCallback);
    }

    @Override
    public void unregisterScheduleNotice(IScheduleNoticeCallback mCallback) throws RemoteException {
        communicationService.scheduleNoticeCallback.unregister(mCallback);
    }

    @Override
    public void registerScheduleDelete(IScheduleDeleteCallback mCallback) throws RemoteException {
        // Schedule delete registrations use the lower-case scheduledeleteCallback field.
        communicationService.scheduledeleteCallback.register(mCallback);
    }

    @Override
    public void unregisterScheduleDelete(IScheduleDeleteCallback mCallback) throws RemoteException {
        communicationService.scheduledeleteCallback.unregister(mCallback);
    }

    @Override
    public void deleteSchedule(int senduid, String creatSeqId, String chatId) throws RemoteException {
        communicationService.deleteSchedule(senduid, creatSeqId, chatId);
    }

    @Override
    public void registerYhbyMessage(IChatYhbyMessageCallback mCallback) throws RemoteException {
        communicationService.yhbyMessageCallback.register(mCallback);
    }

    @Override
    public void unregisterYhbyMessage(IChatYhbyMessageCallback mCallback) throws RemoteException {
        communicationService.yhbyMessageCallback.unregister(mCallback);
    }

    @Override
    public void registerBroadcastMeesage(IBroadcastMessageCallback mCallback) throws RemoteException {
        // The spellings registerBroadcastMeesage and unregisterBroadcastMeeage are fixed by
        // ICommunicationService because of @Override, so renaming either one only here fails to
        // compile. Both act on the one broadcastMessageCallback field.
        communicationService.broadcastMessageCallback.register(mCallback);
    }

    @Override
    public void unregisterBroadcastMeeage(IBroadcastMessageCallback mCallback) throws RemoteException {
        communicationService.broadcastMessageCallback.unregister(mCallback);
    }

    @Override
    public void sendBroadcastMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content) throws RemoteException {
        // scrmsgid travels as a long in the fifth position, and content comes last, unlike in the
        // chat send methods.
        communicationService.sendBroadcastMessage(userid, sendtime, contenttype, msgtype, scrmsgid, content);
    }

    @Override
    public void sendBroadcastFileMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content, String filename, String url, int filesize) throws RemoteException {
        // filename, url and filesize are appended after content here, while the chat file methods
        // place them before msgtype, so keep each order matched to its own service method.
        communicationService.sendBroadcastFileMessage(userid, sendtime, contenttype, msgtype, scrmsgid, content, filename, url, filesize);
    }

    @Override
    public void registerYhwyMessage(IYhwyChatMessageCallback mCallback) throws RemoteException {
        communicationService.yhwyMessageCallback.register(mCallback);
    }

    @Override
    public void unregisterYhwyMessage(IYhwyChatMessageCallback mCallback) throws RemoteException {
        communicationService.yhwyMessageCallback.unregister(mCallback);
    }

    @Override
    public void registerRoamDataEdit(IRoamDataEditCallback mCallback) throws RemoteException {
        communicationService.roamDataEditCallback.register(mCallback);
    }

    @Override
    public void unregisterRoamDataEdit(IRoamDataEditCallback mCallback) throws RemoteException {
        communicationService.roamDataEditCallback.unregister(mCallback);
    }

    @Override
    public void RoamDataEdit(int type, int opertype, int[] mlst) throws RemoteException {
        // The capitalised name RoamDataEdit is used on both sides, and mlst goes through as
        // received.
        communicationService.RoamDataEdit(type, opertype, mlst);
    }

    @Override
    public void updateSuperGroup() throws RemoteException {
        communicationService.updateSuperGroup();
    }

    @Override
    public void entireUpdateDone(int userid, int entireUpdateTimestamp) throws RemoteException {
        // The binder does not compare entireUpdateTimestamp with anything; both ints go straight
        // to the service.
        communicationService.entireUpdateDone(userid, entireUpdateTimestamp);
    }

    @Override
    public void collectionModNotice(String message, int msgtype, int updatetype, int id, int sender, String groupid, long msgid, int sendtime, int filesize, String filename, String fileurl, int wNum, long[] msgIDs) throws RemoteException {
        // All thirteen arguments pass straight through. msgid is a single long, while msgIDs is a
        // long array placed last after wNum.
        communicationService.collectionModNotice(message, msgtype, updatetype, id, sender, groupid, msgid, sendtime, filesize, filename, fileurl, wNum, msgIDs);
    }

    @Override
    public void sendCloudFIleNotice(int receiveid, long clientmsgid, String content) throws RemoteException {
        // The interface spelling sendCloudFIleNotice maps to the service's sendCloudFileNotice,
        // which differs only by the capital I.
        communicationService.sendCloudFileNotice(receiveid, clientmsgid, content);
    }

    @Override
    public void sendUnReadNotice(int myUserId, int chatCount, int chatTime, int chatType, String chatid) throws RemoteException {
        // myUserId comes from the caller rather than from the service's own userid field.
        communicationService.sendUnReadNotice(myUserId, chatCount, chatTime, chatType, chatid);
    }

    @Override
    public void logoutComputer() throws RemoteException {
        communicationService.logoutComputer();
    }

    @Override
    public void editGroupPush(String groupId, int pushFlag, int chatType) throws RemoteException {
        // groupId, pushFlag and chatType are forwarded without any checks.
        communicationService.editGroupPush(groupId, pushFlag, chatType);
    }
}
