/*
 * Owns one ECloudSession and relays between it and a single CommunicationEvent listener. Lifecycle
 * calls (start, stop, destroy, setSessionId) and outgoing sends go to the session. The session is
 * built with a reference to this messenger. Every on*, notice and response method forwards its
 * arguments to the listener, or does nothing when no listener is registered. Most forwards are
 * one-to-one, but a few rename the target method, reorder arguments or pick between two listener
 * methods by a type code.
 */
package com.evlenor.ecloud.communication.impl;

import android.util.Log;

import com.evlenor.ecloud.communication.event.CommunicationEvent;
import com.evlenor.ecloud.communication.exception.MessageNotSendException;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.ec.model.Platform;
import com.evlenor.ecloud.ec.model.PlatformMessage;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.model.ChangeEmployee;
import com.evlenor.ecloud.model.ChatMessage;
import com.evlenor.ecloud.model.ContactAck;
import com.evlenor.ecloud.model.DeptInfo;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.model.LoginParam;
import com.evlenor.ecloud.model.ReadedNotice;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.model.SpecialMemberModel;
import com.evlenor.ecloud.model.UserDept;
import com.evlenor.ecloud.model.UserRank;
import com.evlenor.ecloud.model.UserRegion;
import com.evlenor.ecloud.model.UserStatus;
import com.evlenor.ecloud.model.UserStatusChangeModel;
import com.evlenor.ecloud.model.UserWork;
import com.evlenor.ecloud.model.V3Head;
import com.evlenor.ecloud.model.WhiteMemberModel;
import com.evlenor.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 短信收发的主控制类
 */
public class ECloudMessenger {

    /**
     * Created once in the constructor and never reassigned, so every lifecycle and send call
     * reaches the same session object.
     */
    private ECloudSession session;

    /**
     * The only listener. It is null until setCommunicationEvent is called, and each callback
     * checks it first, so events that arrive before registration are dropped, not queued.
     */
    private CommunicationEvent communicationEvent;

    /**
     * The session receives this messenger at construction, which ties the two objects together for
     * the messenger's whole life.
     */
    public ECloudMessenger() {
        session = new ECloudSession(this);
    }

    /**
     * Returns the session's own result unchanged; the address and port are passed through without
     * checks here.
     */
    public boolean start(String serviceip, int serviceport) {
        return session.start(serviceip, serviceport);
    }

    /**
     * Closes the session's connection but keeps the session object, so start can be called again
     * on the same messenger.
     */
    public void stop() {
        if (session != null) {
            session.close();
        } else {
            Log.i("ECloudMessenger", "通讯被停止");
        }
    }

    /**
     * Delegates to the session's destroy. Unlike stop, it logs nothing when there is no session.
     */
    public void destroy() {
        if (session != null) {
            session.destroy();
        }
    }

    /**
     * The id is stored on the session only; the messenger keeps no copy of it.
     */
    public void setSessionId(int sessionid) {
        session.setSessionId(sessionid);
    }

    /**
     * Replaces any earlier listener. Passing null detaches it, after which every callback becomes
     * a no-op.
     */
    public void setCommunicationEvent(CommunicationEvent event) {
        communicationEvent = event;
    }

    /**
     * Hands the message to the session's asynchronous path, so this returns without waiting and
     * gives the caller no send result. If there were no session, the message would be recorded as
     * lost through DBLog and not sent.
     */
    public void send(OutgoingMessage message) {
        if (session != null) {
            session.sendAsynchronousMessage(message);
        } else {
            DBLog.writeLoseMesage("ECloudMessenger send(): session=null");
        }
    }

    /**
     * Takes the function number from the exception and passes it as a separate first argument, so
     * the listener gets both the number and the full exception. The throwable is dereferenced only
     * when a listener is set.
     */
    public void fireExceptionCaught(MessageNotSendException throwable) {
        if (communicationEvent != null) {
            communicationEvent.exceptionCaught(throwable.getFunctionNo(), throwable);
        }
    }

    /**
     * Passes only the failed outgoing message, with no exception or function number, unlike
     * fireExceptionCaught.
     */
    public void messageError(OutgoingMessage outgoing) {
        if (communicationEvent != null) {
            communicationEvent.messageError(outgoing);
        }
    }

    /**
     * The result code, employee and login parameters go to the listener unchanged and in the same
     * order.
     */
    public void onLogin(int result, Employee employee, LoginParam loginParam) {
        if (communicationEvent != null) {
            communicationEvent.onLogin(result, employee, loginParam);
        }
    }

    public void onForbidden(int userid) {
        if (communicationEvent != null) {
            communicationEvent.onForbidden(userid);
        }
    }

    /**
     * The id set is passed by reference, not copied, so later changes to it by either side are
     * seen by the other.
     */
    public void onRoamData(int type, HashSet<Integer> idList) {
        if (communicationEvent != null) {
            communicationEvent.onRoamData(type, idList);
        }
    }

    /**
     * Same forwarding as onRoamData, with the update time and modify type added ahead of the id
     * set.
     */
    public void onRoamDataNotice(int type, int updateTime, int modifyType, HashSet<Integer> idList) {
        if (communicationEvent != null) {
            communicationEvent.onRoamDataNotice(type, updateTime, modifyType, idList);
        }
    }

    public void onOfflineMessage(int total) {
        if (communicationEvent != null) {
            communicationEvent.onOfflineMessage(total);
        }
    }

    public void onAlive(int result) {
        if (communicationEvent != null) {
            communicationEvent.onAlive(result);
        }
    }

    /**
     * Serial and server time are forwarded in the same order they arrive.
     */
    public void onServTime(int serial, int servtime) {
        if (communicationEvent != null) {
            communicationEvent.onServTime(serial, servtime);
        }
    }

    public void onDisconnected() {
        if (communicationEvent != null) {
            communicationEvent.onDisconnected();
        }
    }

    public void onUserInfoEdit(int result, int type, String content) {
        if (communicationEvent != null) {
            communicationEvent.onUserInfoEdit(result, type, content);
        }
    }

    /**
     * The whole batch list and its end flag go out in one listener call. Nothing is collected
     * across calls here.
     */
    public void onDeptDownload(ArrayList<DeptInfo> depts, boolean end) {
        if (communicationEvent != null) {
            communicationEvent.onDeptDownload(depts, end);
        }
    }

    public void onUserDeptDownload(ArrayList<UserDept> userDepts, boolean end) {
        if (communicationEvent != null) {
            communicationEvent.onUserDeptDownload(userDepts, end);
        }
    }

    /**
     * All four timestamps keep their argument order; swapping any two here would silently mix them
     * up for the listener.
     */
    public void onCompLastTimeNotice(int compid, int dtimestamp, int dutimestamp, int utimestamp, int vgutimestamp) {
        if (communicationEvent != null) {
            communicationEvent.onCompLastTimeNotice(compid, dtimestamp, dutimestamp, utimestamp, vgutimestamp);
        }
    }

    public void onEmployeeInfoDownload(int result, int updatealbum, Employee employee) {
        if (communicationEvent != null) {
            communicationEvent.onEmployeeInfoDownload(result, updatealbum, employee);
        }
    }

    /**
     * Forwards to onChangeEmployeeDownload. The listener method name differs from this method's
     * name.
     */
    public void onChangeEmployeeInfoDownload(int result, ArrayList<ChangeEmployee> changeEmployees, boolean end) {
        if (communicationEvent != null) {
            communicationEvent.onChangeEmployeeDownload(result, changeEmployees, end);
        }
    }

    public void onUserInfoEditNotice(int contactid, int type, String value) {
        if (communicationEvent != null) {
            communicationEvent.onUserInfoEditNotice(contactid, type, value);
        }
    }

    /**
     * The status map and page number are forwarded together, one call per page received.
     */
    public void onEmployeeStateGet(HashMap<Integer, UserStatus> userState, int currentPage) {
        if (communicationEvent != null) {
            communicationEvent.onEmployeeStateGet(userState, currentPage);
        }
    }

    /**
     * The change map and end flag are passed on as received, like the other batched downloads.
     */
    public void onAlbumChangeList(int result, HashMap<Integer, Integer> changeList, boolean end) {
        if (communicationEvent != null) {
            communicationEvent.onAlbumChangeList(result, changeList, end);
        }
    }

    public void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus) {
        if (communicationEvent != null) {
            communicationEvent.onUserStatusNotice(userStatus);
        }
    }

    public void onVirtualGroupDownload(String groupid, String groupname, int timestamp, int[] users) {
        if (communicationEvent != null) {
            communicationEvent.onVirtualGroupDownload(groupid, groupname, timestamp, users);
        }
    }

    /**
     * Forwards to the listener's onSent, so the rename matters when searching for who handles send
     * results.
     */
    public void onChatMessageSent(int result, long messageid) {
        if (communicationEvent != null) {
            communicationEvent.onSent(result, messageid);
        }
    }

    /**
     * Forwards to onMessageReceive, one call per received chat message.
     */
    public void onChatMessageReceive(ChatMessage msg) {
        if (communicationEvent != null) {
            communicationEvent.onMessageReceive(msg);
        }
    }

    /**
     * The whole list of read notices is delivered in a single listener call.
     */
    public void onReadedNotice(ArrayList<ReadedNotice> msg) {
        if (communicationEvent != null) {
            communicationEvent.onReadedNotice(msg);
        }
    }

    /**
     * The member array is passed by reference to the listener, as received.
     */
    public void onGroupCreated(int result, String groupid, String groupname, int createtime, int[] members) {
        if (communicationEvent != null) {
            communicationEvent.onGroupCreated(result, groupid, groupname, createtime, members);
        }
    }

    public void onGroupCreateNotice(int userid, String groupid, String groupname, int createtime, int[] users) {
        if (communicationEvent != null) {
            communicationEvent.onGroupCreateNotice(userid, groupid, groupname, createtime, users);
        }
    }

    public void onGroupEdit(int result, String groupid, String groupname, int moditime) {
        if (communicationEvent != null) {
            communicationEvent.onGroupEdit(result, groupid, groupname, moditime);
        }
    }

    public void onGroupEditNotice(String groupid, String groupname, int modiuser, int moditime) {
        if (communicationEvent != null) {
            communicationEvent.onGroupEditNotice(groupid, groupname, modiuser, moditime);
        }
    }

    public void onGroupInfoGet(int result, int userid, String groupid, String groupname, int moditime, int[] users) {
        if (communicationEvent != null) {
            communicationEvent.onGroupInfoGet(result, userid, groupid, groupname, moditime, users);
        }
    }

    /**
     * Type 4 is routed to onUpdateGroupManager and any other type to onGroupMemberEdit, with the
     * same arguments. For example, type 4 reaches onUpdateGroupManager and type 1 reaches
     * onGroupMemberEdit. A new type code that should count as a manager update must be added to
     * this test.
     */
    public void onGroupMemberEdit(int result, String groupid, int type, int createtime, int[] users) {
        if (communicationEvent != null) {
            // type 4 is a group manager update
            if (type == 4) {
                communicationEvent.onUpdateGroupManager(result, groupid, type, createtime, users);
            } else {
                communicationEvent.onGroupMemberEdit(result, groupid, type, createtime, users);
            }
        }
    }

    /**
     * The same type 4 split as onGroupMemberEdit, applied to notices: type 4 goes to
     * onUpdateGroupManagerNotice and the rest to onGroupMemberEditNotice.
     */
    public void onGroupMemberEditNotice(int userid, String groupid, int type, int createtime, int[] users) {
        if (communicationEvent != null) {
            if (type == 4) {
                communicationEvent.onUpdateGroupManagerNotice(userid, groupid, type, createtime, users);
            } else {
                communicationEvent.onGroupMemberEditNotice(userid, groupid, type, createtime, users);
            }
        }
    }

    public void onQuitGroup(int result, String groupid) {
        if (communicationEvent != null) {
            communicationEvent.onQuitGroup(result, groupid);
        }
    }

    /**
     * Argument order is userid, createtime, groupid, with the group id last, unlike most group
     * callbacks.
     */
    public void onQuitGroupNotice(int userid, int createtime, String groupid) {
        if (communicationEvent != null) {
            communicationEvent.onQuitGroupNotice(userid, createtime, groupid);
        }
    }

    public void onScreenGroup(int result, String groupid) {
        if (communicationEvent != null) {
            communicationEvent.onScreenGroup(result, groupid);
        }
    }

    /**
     * The message id is a long while the other fields are ints; all five keep their order.
     */
    public void onMessageReadNotice(int senderid, int recverid, long msgid, int msgtype, int readtime) {
        if (communicationEvent != null) {
            communicationEvent.onMessageReadNotice(senderid, recverid, msgid, msgtype, readtime);
        }
    }

    /**
     * Forwards to the listener's onMessageReadSent.
     */
    public void onMessageReadSend(int result, long msgid) {
        if (communicationEvent != null) {
            communicationEvent.onMessageReadSent(result, msgid);
        }
    }

    /**
     * All twelve fields keep their order. Several share a type (int, long, String), so a
     * reordering here would still compile but hand the listener wrong values.
     */
    public void onBroadcastMessageNotice(int senderid, int recverid, int sendtime, String title, String message, long messageId, int contentType, int callreply, long srcMessageId, int filesize, String filename, String url) {
        if (communicationEvent != null) {
            communicationEvent.onBroadcastMessageNotice(senderid, recverid, sendtime, title, message, messageId, contentType, callreply, srcMessageId, filesize, filename, url);
        }
    }

    /**
     * Forwards to onBroadcastMessageSent.
     */
    public void onBroadcastMessageSend(int result, long messageid) {
        if (communicationEvent != null) {
            communicationEvent.onBroadcastMessageSent(result, messageid);
        }
    }

    /**
     * A broadcast reply arrives as a ChatMessage and goes to the listener's
     * onBroadcastMessageReply.
     */
    public void onBroadcastMessageReply(ChatMessage msg) {
        if (communicationEvent != null) {
            communicationEvent.onBroadcastMessageReply(msg);
        }
    }

    /**
     * Forwards to the listener's onCreatSchedule, whose name differs in spelling from this method.
     */
    public void onCreateSchedule(int result, String schduleId, int operType) {
        if (communicationEvent != null) {
            communicationEvent.onCreatSchedule(result, schduleId, operType);
        }
    }

    /**
     * Forwards to onCreatScheduleNotice, with the same spelling difference as onCreateSchedule.
     */
    public void onCreateScheduleNotice(ScheduleModel model) {
        if (communicationEvent != null) {
            communicationEvent.onCreatScheduleNotice(model);
        }
    }

    public void onDeleteSchedule(int result, String scheduleId) {
        if (communicationEvent != null) {
            communicationEvent.onDeleteSchedule(result, scheduleId);
        }
    }

    /**
     * The creator id, schedule id and group id are forwarded in this order.
     */
    public void onDeleteScheduleNotice(int creatorid, String scheduleid, String groupid) {
        if (communicationEvent != null) {
            communicationEvent.onDeleteScheduleNotice(creatorid, scheduleid, groupid);
        }
    }

    public void onPlatformMessageNotice(PlatformMessage message) {
        if (communicationEvent != null) {
            communicationEvent.onPlatformMessageNotice(message);
        }
    }

    /**
     * Only the transaction id is forwarded; no result code comes with it.
     */
    public void onPlatformMessageRsp(int transactionid) {
        if (communicationEvent != null) {
            communicationEvent.onPlatformMessageRsp(transactionid);
        }
    }

    /**
     * The sequence number and platform list reach the listener in one call.
     */
    public void onPlatformSync(int sequence, ArrayList<Platform> platforms) {
        if (communicationEvent != null) {
            communicationEvent.onPlatformSync(sequence, platforms);
        }
    }

    /**
     * The notice comes as a plain string, which is forwarded without parsing.
     */
    public void onPlatformScheduleMessageNotice(String message){
        if (communicationEvent != null) {
            communicationEvent.onPlatformScheduleMessageNotice(message);
        }
    }

    /**
     * Uses the same argument layout as onGroupCreateNotice, but goes to a separate listener
     * method.
     */
    public void onPlatGroupCreateNotice(int createUserid, String groupid, String groupname, int createtime, int[] users) {
        if (communicationEvent != null) {
            communicationEvent.onPlatGroupCreateNotice(createUserid, groupid, groupname, createtime, users);
        }
    }

    /**
     * This method and the next two follow one pattern: a page number first, then that page's list.
     */
    public void onUpdateUserRank(int currentPage, ArrayList<UserRank> list) {
        if (communicationEvent != null) {
            communicationEvent.onUpdateUserRank(currentPage, list);
        }
    }

    public void onUpdateUserWork(int currentPage, ArrayList<UserWork> list) {
        if (communicationEvent != null) {
            communicationEvent.onUpdateUserWork(currentPage, list);
        }
    }

    public void onUpdateUserRegion(int currentPage, ArrayList<UserRegion> list) {
        if (communicationEvent != null) {
            communicationEvent.onUpdateUserRegion(currentPage, list);
        }
    }

    /**
     * Forwards to onSpecialListGet. Both timestamps go before the two lists.
     */
    public void onSpecialListGeted(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialList, List<WhiteMemberModel> whiteList) {
        if (communicationEvent != null) {
            communicationEvent.onSpecialListGet(timeStamp, whiteTimeStamp, specialList, whiteList);
        }
    }

    /**
     * Same as onSpecialListGeted, plus a trailing message id.
     */
    public void onSpecialListUpdateNotice(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialList, List<WhiteMemberModel> whiteList, long messageid) {
        if (communicationEvent != null) {
            communicationEvent.onSpecialListUpdateNotice(timeStamp, whiteTimeStamp, specialList, whiteList, messageid);
        }
    }

    /**
     * The user list is a list of maps from String to Integer, forwarded as received with the
     * member count.
     */
    public void onFixedGroupCreated(int creatId, String groupId, String groupName, String groupNotice, int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList) {
        if (communicationEvent != null) {
            communicationEvent.onFixedGroupCreated(creatId, groupId, groupName, groupNotice, creatTime, userNum, userList);
        }
    }

    /**
     * Same as onFixedGroupCreated, plus total and current page, so one group may arrive over
     * several calls.
     */
    public void onSuperFixedGroupCreated(int creatId, String groupId, String groupName, String groupNotice, int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList, int totalPage, int currentPage) {
        if (communicationEvent != null) {
            communicationEvent.onSuperFixedGroupCreated(creatId, groupId, groupName, groupNotice, creatTime, userNum, userList, totalPage, currentPage);
        }
    }

    /**
     * The operation type and member list are forwarded together. No operation type is checked
     * here.
     */
    public void onFixedGroupMemberChange(int modiftId, int modiftTime, int operType, String groupId, int userNum, ArrayList<HashMap<String, Integer>> userList) {
        if (communicationEvent != null) {
            communicationEvent.onFixedGroupMemberChange(modiftId, modiftTime, operType, groupId, userNum, userList);
        }
    }

    public void onFixedGroupDelete(int deleteId, int deleteTime, String groupId) {
        if (communicationEvent != null) {
            communicationEvent.onFixedGroupDelete(deleteId, deleteTime, groupId);
        }
    }

    /**
     * Forwards to onFxedGroupNameChange, keeping the listener's spelling.
     */
    public void onFxedGroupNameChange(int modiftId, int modiftTime, String groupId, String groupName) {
        if (communicationEvent != null) {
            communicationEvent.onFxedGroupNameChange(modiftId, modiftTime, groupId, groupName);
        }
    }

    /**
     * Forwards to onFxedGroupNoticeChange, with the same spelling as the name-change callback.
     */
    public void onFxedGroupNoticeChange(int modiftId, int modiftTime, String groupId, String groupNotice) {
        if (communicationEvent != null) {
            communicationEvent.onFxedGroupNoticeChange(modiftId, modiftTime, groupId, groupNotice);
        }
    }

    /**
     * The user id and login type are passed on unchanged.
     */
    public void onUserRelogin(int userid, int loginType) {
        if (communicationEvent != null) {
            communicationEvent.onUserRelogin(userid, loginType);
        }
    }

    public void onRoamDataEditAck(int mResult) {
        if (communicationEvent != null) {
            communicationEvent.onRoamDataEditAck(mResult);
        }
    }

    /**
     * The result code goes separately, ahead of the ContactAck object.
     */
    public void onContactsAck(int result, ContactAck contactAck) {
        if (communicationEvent != null) {
            communicationEvent.onContactsAck(result, contactAck);
        }
    }

    /**
     * The timestamp, update type and count are forwarded in this order.
     */
    public void onEntireUpdate(int timeStamp, int updateType, int countBack) {
        if (communicationEvent != null) {
            communicationEvent.onEntireUpdate(timeStamp, updateType, countBack);
        }
    }

    /**
     * The id array is passed on by reference together with the count wNum; nothing here checks
     * that the two agree.
     */
    public void collectionNotice(ChatFavoriteModel model, int wNum, long[] ddwMsgID) {
        if (communicationEvent != null) {
            communicationEvent.collectionNotice(model, wNum, ddwMsgID);
        }
    }

    /**
     * Sync and modify responses, this and the next, both lead with result and user id; only the
     * third argument differs.
     */
    public void collectionSyncResponse(int result, int userID, int totalNum) {
        if (communicationEvent != null) {
            communicationEvent.collectionSyncResponse(result, userID, totalNum);
        }
    }

    public void collectionModResponse(int result, int userID, int operateType) {
        if (communicationEvent != null) {
            communicationEvent.collectionModResponse(result, userID, operateType);
        }
    }

    /**
     * The listener method has the same name as this one, unlike most of the on* forwards.
     */
    public void userStatusChangeNotice(UserStatusChangeModel model) {
        if (communicationEvent != null) {
            communicationEvent.userStatusChangeNotice(model);
        }
    }

    public void onGroupPushEdit(int result, String groupid) {
        if (communicationEvent != null) {
            communicationEvent.onGroupPushEdit(result, groupid);
        }
    }

    /**
     * Forwards to onV3Notice with the head first and the message string second, the same order as
     * received.
     */
    public void v3Notice(V3Head v3Head, String aszMsg) {
        if (communicationEvent != null) {
            communicationEvent.onV3Notice(v3Head, aszMsg);
        }
    }

    /**
     * The parameter order is reversed when forwarding: this method takes the string first, but
     * onV3Response gets the head first, so callers and the listener use different orders.
     */
    public void v3Response(String aszMsg, V3Head v3Head) {
        if (communicationEvent != null) {
            communicationEvent.onV3Response(v3Head, aszMsg);
        }
    }

}
