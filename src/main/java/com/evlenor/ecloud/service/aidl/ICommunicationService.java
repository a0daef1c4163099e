/*
 * Declares every call a client can make on the service. These are register and unregister pairs
 * for each callback type, plus requests for login, contacts, chats, groups, schedules, broadcasts,
 * roaming data and notices. Only login, checkContactUpdate and clientExit return a value, so any
 * other outcome can reach a client only through a callback it registered. Stub adds asInterface
 * and asBinder, and the implementing class supplies every method.
 */
package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

/**
 * The calls that clients make on the bound CommunicationService (CommunicationBinder implements it).
 * Local binder only: asInterface hands back the object itself.
 */
public interface ICommunicationService extends IInterface {
	/**
	 * Each callback type has a register method and an unregister method that take the same
	 * interface type.
	 */
	void registerPushEditCallback(IEditPushCallback mCallback) throws RemoteException;
	void unregisterPushEditCallback(IEditPushCallback mCallback) throws RemoteException;
	void registerScanLoginCallback(IScanLoginCallback mCallback) throws RemoteException;
	void unregisterScanLoginCallback(IScanLoginCallback mCallback) throws RemoteException;
	void registerLoginCallback(ILoginCallback mCallback) throws RemoteException;
	void unregisterLoginCallback(ILoginCallback mCallback) throws RemoteException;
	/**
	 * This is one of three calls here that return a boolean, along with checkContactUpdate and
	 * clientExit.
	 */
	boolean login(String loginName, String pwd) throws RemoteException;
	void registerContactUpdate(IContactUpdateCallback mCallback) throws RemoteException;
	void unregisterContactUpdate(IContactUpdateCallback mCallback) throws RemoteException;
	boolean checkContactUpdate() throws RemoteException;
	void updateContact() throws RemoteException;
	void refreshContacts() throws RemoteException;
	/**
	 * Times are int in every method of this interface, message ids are long, and user id lists are
	 * int arrays.
	 */
	void publishSchedule(int senduid, String scheduleId, String title, String content, String chatid, int starttime, int endtime, int type, int operationtype, int[] useridlst) throws RemoteException;
	void registerUserSetting(IEditUserCallback mCallback) throws RemoteException;
	void unregisterUserSetting(IEditUserCallback mCallback) throws RemoteException;
	void editUserInfo(int type, String value) throws RemoteException;
	void registerConversation(IConversationCallback mCallback) throws RemoteException;
	void unregisterConversation(IConversationCallback mCallback) throws RemoteException;
	void registerContactView(IContactViewCallback mCallback) throws RemoteException;
	void unregisterContactView(IContactViewCallback mCallback) throws RemoteException;
	void getContactInfo(int id, int infotype) throws RemoteException;
	void pullStatus(int pullkind, List<String> chatids) throws RemoteException;
	void registerChatMessage(IChatMessageCallback mCallback) throws RemoteException;
	void unregisterChatMessage(IChatMessageCallback mCallback) throws RemoteException;
	void setChatId(String chatId, int chatType) throws RemoteException;
	void registerUserStatus(IUserStatusCallback mCallback) throws RemoteException;
	void unregisterUserStatus(IUserStatusCallback mCallback) throws RemoteException;
	void registerQuitGroup(IQuitGroupCallback mCallback) throws RemoteException;
	void unregisterQuitGroup(IQuitGroupCallback mCallback) throws RemoteException;
	boolean clientExit() throws RemoteException;
	/**
	 * Of the five send methods, the WithReceipt forms add a receipt int, and only the two text
	 * receipt forms carry srcMessageId. All five share chatid, msgid, contenttype, content,
	 * chattime, chattype, msgtype and receiveId.
	 */
	void sendMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, int msgtype, int receipt, int receiveId, long srcMessageId) throws RemoteException;
	void sendMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, int msgtype, int receiveId) throws RemoteException;
	/**
	 * The file forms put filename, url and filesize between chattype and msgtype, so their
	 * argument order is not the text forms' order plus extras. Check positions when changing a
	 * call.
	 */
	void sendFileMessageWithReceipt(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, String filename, String url, int filesize, int msgtype, int receipt, int receiveId) throws RemoteException;
	/**
	 * This has the same parameters as sendMessageWithReceipt without the leading int id.
	 */
	void sendMessageWithReceiptNoID(String chatid, long msgid, int contenttype, String content, int chattime, int chattype, int msgtype, int receipt, int receiveId, long srcMessageId) throws RemoteException;
	/**
	 * sendFileMessage is sendFileMessageWithReceipt without the receipt argument, and the
	 * remaining arguments stay in the same order.
	 */
	void sendFileMessage(int id, String chatid, long msgid, int contenttype, String content, int chattime, int chattype, String filename, String url, int filesize, int msgtype, int receiveId) throws RemoteException;
	/**
	 * The message being referred to is identified by the long msgid, while receiveid and readtime
	 * are ints.
	 */
	void sendReceipt(int receiveid, long msgid, int readtime, int msgtype) throws RemoteException;
	/**
	 * Member ids travel as a plain int array, and the same array form is used by
	 * editChatGroupMember.
	 */
	void createChatGroup(String groupId, String groupName, int[] chatGroupUsers) throws RemoteException;
	/**
	 * The int type argument is passed through unchanged, and the service implementation decides
	 * what each value does.
	 */
	void editChatGroupMember(int userid, String groupId, int type, int[] chatGroupUsers) throws RemoteException;
	void registerGroupChat(IGroupChatCallback mCallback) throws RemoteException;
	void unregisterGroupChat(IGroupChatCallback mCallback) throws RemoteException;
	void getChatGroupInfo(String chatId) throws RemoteException;
	void updateChatGroup(String groupId, String chatName) throws RemoteException;
	void quitGroup(String groupId) throws RemoteException;
	void registerUpdateChat(IUpdateChatCallback mCallback) throws RemoteException;
	void unregisterUpdateChat(IUpdateChatCallback mCallback) throws RemoteException;
	void registerPublishSchedule(IPublicshSheduleCallback mCallback) throws RemoteException;
	void unregisterPublishSchedule(IPublicshSheduleCallback mCallback) throws RemoteException;
	void registerPlatformMessage(IPlatformMessageCallback mCallback) throws RemoteException;
	void unregisterPlatformMessage(IPlatformMessageCallback mCallback) throws RemoteException;
	void sendPlatformRes(String content, int seqnum) throws RemoteException;
	void registerScheduleNotice(IScheduleNoticeCallback mCallback) throws RemoteException;
	void unregisterScheduleNotice(IScheduleNoticeCallback mCallback) throws RemoteException;
	void registerScheduleDelete(IScheduleDeleteCallback mCallback) throws RemoteException;
	void unregisterScheduleDelete(IScheduleDeleteCallback mCallback) throws RemoteException;
	/**
	 * creatSeqId is the only schedule identifier here, while publishSchedule names its identifier
	 * scheduleId.
	 */
	void deleteSchedule(int senduid, String creatSeqId, String chatId) throws RemoteException;
	void registerYhbyMessage(IChatYhbyMessageCallback mCallback) throws RemoteException;
	void unregisterYhbyMessage(IChatYhbyMessageCallback mCallback) throws RemoteException;
	/**
	 * The two method names in this pair are spelled differently, registerBroadcastMeesage and
	 * unregisterBroadcastMeeage. Callers must use each exact spelling.
	 */
	void registerBroadcastMeesage(IBroadcastMessageCallback mCallback) throws RemoteException;
	void unregisterBroadcastMeeage(IBroadcastMessageCallback mCallback) throws RemoteException;
	/**
	 * Unlike the chat sends, sendtime comes before contenttype here, and the source id is named
	 * scrmsgid.
	 */
	void sendBroadcastMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content) throws RemoteException;
	/**
	 * This takes sendBroadcastMessage's arguments in the same order and appends filename, url and
	 * filesize.
	 */
	void sendBroadcastFileMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content, String filename, String url, int filesize) throws RemoteException;
	void registerYhwyMessage(IYhwyChatMessageCallback mCallback) throws RemoteException;
	void unregisterYhwyMessage(IYhwyChatMessageCallback mCallback) throws RemoteException;
	void registerRoamDataEdit(IRoamDataEditCallback mCallback) throws RemoteException;
	void unregisterRoamDataEdit(IRoamDataEditCallback mCallback) throws RemoteException;
	/**
	 * The method name starts with a capital letter, unlike the other methods here, so calls must
	 * match that spelling.
	 */
	void RoamDataEdit(int type, int opertype, int[] mlst) throws RemoteException;
	void updateSuperGroup() throws RemoteException;
	void entireUpdateDone(int userid, int entireUpdateTimestamp) throws RemoteException;
	/**
	 * This is the only method taking a long array. msgIDs is passed alongside the single long
	 * msgid.
	 */
	void collectionModNotice(String message, int msgtype, int updatetype, int id, int sender, String groupid, long msgid, int sendtime, int filesize, String filename, String fileurl, int wNum, long[] msgIDs) throws RemoteException;
	void sendCloudFIleNotice(int receiveid, long clientmsgid, String content) throws RemoteException;
	/**
	 * myUserId, chatCount, chatTime and chatType are all ints, and chatid is the only string.
	 */
	void sendUnReadNotice(int myUserId, int chatCount, int chatTime, int chatType, String chatid) throws RemoteException;
	void logoutComputer() throws RemoteException;
	void editGroupPush(String groupId, int pushFlag, int chatType) throws RemoteException;

	public static abstract class Stub extends Binder implements ICommunicationService {

		/**
		 * The binder is cast with no local-interface lookup, so a non-null binder of another type
		 * throws ClassCastException, and null returns null.
		 */
		public static ICommunicationService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (ICommunicationService) obj;
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder, so one object serves as both the IBinder and the service
			// interface.
			return this;
		}
	}
}
