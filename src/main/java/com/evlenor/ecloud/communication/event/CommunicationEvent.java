/*
 * Callback contract through which the communication layer hands server replies and server-pushed
 * notices to the app. The methods cover login and session state, presence, chat and broadcast
 * messages with read receipts, temporary and fixed groups, schedules, platform and V3 traffic,
 * roaming data, monitoring lists, favorites and organization downloads. Replies usually carry an
 * int result or request id next to the data, while notice callbacks carry the acting user instead.
 * The interface defines no call order and holds no state, so an implementer keeps whatever it
 * needs between calls.
 */
package com.evlenor.ecloud.communication.event;

import com.evlenor.ecloud.communication.exception.MessageNotSendException;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 通用功能监听
 */
public interface CommunicationEvent {

    /**
     * The LoginParam of the attempt comes back with the code and the Employee, so an implementer
     * can show an error or retry without keeping its own copy of the login input.
     */
    void onLogin(int returnCode, Employee person, LoginParam loginParam);

    void onUserRelogin(int userId, int loginType);

    void onDisconnected();

    void onPlatformSync(int reqId, ArrayList<Platform> platformList);

    void userStatusChangeNotice(UserStatusChangeModel model);

    void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus);

    /**
     * Both status callbacks deliver a HashMap keyed by Integer. This one adds currentPage, so one
     * query can arrive as several calls whose maps an implementer merges rather than replaces.
     */
    void onEmployeeStateGet(HashMap<Integer, UserStatus> uesrState, int currentPage);

    void onForbidden(int userId);

    void onAlive(final int result);

    /**
     * Times in this interface, such as servTime, createtime, moditime, readTime and sendtime, are
     * int values.
     */
    void onServTime(final int reqId, final int servTime);

    /**
     * Message ids are long throughout this interface (onSent, onMessageReadSent,
     * onBroadcastMessageSent, srcMessageId); storing one in an int would truncate it.
     */
    void onSent(final int result, final long msgId);

    void onMessageReceive(final ChatMessage message);

    void onReadedNotice(ArrayList<ReadedNotice> noticeList);

    void onOfflineMessage(final int size);

    /**
     * The failed OutgoingMessage itself is passed, so an implementer can match it to its own
     * pending entry or send it again.
     */
    void messageError(final OutgoingMessage outgoingMessage);

    void onMessageReadSent(final int result, final long msgId);

    /**
     * Sender and receiver ids both come with the message id, so an implementer can find the
     * conversation from this call alone.
     */
    void onMessageReadNotice(final int senderId, final int receiverId,
                             final long msgId, final int type, final int readTime);

    void onBroadcastMessageSent(final int result, final long msgId);

    void onQuitGroupNotice(final int uid, final int createtime,
                           final String groupId);

    void onQuitGroup(final int result, final String groupId);

    /**
     * userIds is an int array, so one call can report an edit to several members at once. The
     * group id is a String here, as in every group callback of this interface.
     */
    void onGroupMemberEdit(final int result, final String groupId,
                           final int type, final int moditime, final int[] userIds);

    /**
     * Methods named ...Notice carry no result code, unlike replies such as onGroupMemberEdit; they
     * report changes the server pushes unasked.
     */
    void onGroupMemberEditNotice(final int uid, final String groupId,
                                 final int type, final int createtime, final int[] userIds);

    void onGroupEdit(final int result, final String groupId,
                     final String groupName, final int moditime);

    /**
     * The reply carries a result code first. onGroupCreateNotice below swaps that code for a uid
     * and keeps the same group id, name, time and member array.
     */
    void onGroupCreated(final int result, final String groupId,
                        final String groupName, final int createtime, final int[] userIds);

    void onGroupCreateNotice(final int uid, final String groupId,
                             final String groupName, final int createtime, final int[] userIds);

    /**
     * Same parameters as onGroupCreateNotice; a separate method lets the two kinds of creation
     * notice be handled apart.
     */
    void onPlatGroupCreateNotice(final int uid, final String groupId,
                                 final String groupName, final int createtime, final int[] userIds);

    /**
     * Unlike the edit callbacks, this reply carries the creator id together with the name, time
     * and member array, which is enough to rebuild a group's record rather than patch it.
     */
    void onGroupInfoGet(final int result, final int creatorId, final String groupId,
                        final String groupName, final int moditime, final int[] userIds);

    void onGroupEditNotice(final String groupId, final String groupName,
                           final int userId, final int moditime);

    /**
     * The new value is always a String whatever the type, so an implementer converts it according
     * to type.
     */
    void onUserInfoEditNotice(int contactId, int type,String value);

    void onUserInfoEdit(final int reqId, final int result, final String username);

    void onGroupPushEdit(final int result, final String groupId);

    // 聊天室消息发送应答
    void onBroadcastMessageReply(final ChatMessage message);

    // 聊天室消息通知
    void onBroadcastMessageNotice(final int senderid, final int recverid,
                                  final int sendtime, final String title,
                                  final String message, final long messageId, final int contentType,
                                  final int callreply, final long srcMessageId, final int filesize,
                                  final String filename, final String url);

    void onCreatScheduleNotice(ScheduleModel schedule);

    // 组内是否免打扰
    void onScreenGroup(int result, String groupId);

    void onContactsAck(final int result, ContactAck contactAck);

    void onVirtualGroupDownload(final String groupId, final String groupName,
                                final int creatorId, final int[] userIds);

    /**
     * Department, changed-employee and user-department downloads all pass a list with the isFor
     * flag; the interface does not say whether one call holds the whole list.
     */
    void onDeptDownload(ArrayList<DeptInfo> deptList, boolean isFor);

    void onEmployeeInfoDownload(int result, int updatealbum, Employee person);

    void onChangeEmployeeDownload(int result, ArrayList<ChangeEmployee> changeEmployeeList, boolean isFor);


    // 跨公司的版本更新通知
    void onCompLastTimeNotice(int companyId, int dtimestamp, int dutimestamp,
                              int utimestamp, int vgutimestamp);

    // 用户部门信息下载
    void onUserDeptDownload(ArrayList<UserDept> userDepts, boolean isFor);


    /**
     * V3相关
     */
    // ---------------------------获取跨公司及人员最新版本------------------------
    /**
     * 批量获取跨公司或人员信息的最新版本
     */
    void onEntireUpdate(int timeStamp, final int updateType,
                        final int countBack);

    // ---------------------------创建日程事件------------------------

    /**
     * 创建日程应答
     *
     * @param scheduleId 新创建的日程Id
     */
    void onCreatSchedule(int result, String scheduleId, int operType);

    // 日程删除应答
    void onDeleteSchedule(int result, String scheduleId);

    // 日程删除通知
    void onDeleteScheduleNotice(int creator, String scheduleId,
                                String groupId);

    /**
     * This notice and onPlatformMessageRsp are separate: the first carries a parsed message, the
     * second only an int.
     */
    void onPlatformMessageNotice(PlatformMessage message);

    void onPlatformMessageRsp(int acnBack);

    /**
     * Platform messages come as a PlatformMessage model, while this schedule notice arrives as an
     * unparsed String.
     */
    void onPlatformScheduleMessageNotice(String message);

    /**
     * Response and notice share a V3Head plus a raw String body. Parsing the body is left to the
     * implementer, and the callback that fires tells a reply from a push.
     */
    void onV3Response(V3Head header, String body);

    void onV3Notice(V3Head header, String body);

    /**
     * User ids come in a HashSet, so duplicates are already dropped and iteration order is not the
     * server's order.
     */
    void onRoamData(int acnBack, HashSet<Integer> userIdList);

    void onRoamDataNotice(int operateType, int userId, int type,
                          HashSet<Integer> userIdList);

    void onRoamDataEditAck(final int result);


    /**
     * functionNo is passed separately from e, so an implementer can branch on it without inspecting
     * the exception.
     */
    void exceptionCaught(int functionNo,final MessageNotSendException e);

    // -----------------------------特殊监控相关-----------------------------------

    // 下载特殊监控软IP列表，白名单列表
    void onSpecialListGet(int timeStamp, int whiteTimeStamp,
                          List<SpecialMemberModel> specialMembers,
                          List<WhiteMemberModel> whiteMembers);

    // 特殊监控人员更新通知
    void onSpecialListUpdateNotice(int timeStamp, int whiteTimeStamp,
                                   List<SpecialMemberModel> specialMembers,
                                   List<WhiteMemberModel> whiteMembers, long messageId);

    //---------------------------------------------------------------------
    /**
     * 云相册版本批量编辑
     */
    void onAlbumChangeList(int result,
                           HashMap<Integer, Integer> resultVersionMap, boolean is_for);

    // 下载固定群组列表结果
    void onFixedGroupCreated(int creatId, String fgId, String name, String notice,
                             int creatTime, int mem_num, ArrayList<HashMap<String, Integer>> mems);

    // 超大固定群组创建结果返回
    void onSuperFixedGroupCreated(int creatId, String fgId, String name,
                                  String notice, int creatTime, int mem_num,
                                  ArrayList<HashMap<String, Integer>> mems, int totalPage,
                                  int currentPage);

    // 下载固定群组成员列表结果
    void onFixedGroupMemberChange(int modiftId, int modiftTime, int operType,
                                  String fgId, int userNum,
                                  ArrayList<HashMap<String, Integer>> fgMemList);

    // 固定群组解散结果返回
    void onFixedGroupDelete(int deleteId, int deleteTime, String fgId);

    // 固定群组名称修改返回
    void onFxedGroupNameChange(int modiftId, int modiftTime, String fgId, String name);

    // 固定群组通知修改返回
    void onFxedGroupNoticeChange(int modiftId, int modiftTime, String fgId, String notice);

    // 编辑群成员管理员结果
    void onUpdateGroupManager(int result, String groupId, int type,
                              int moditime, int[] userIds);

    // 群成员管理员变更通知
    void onUpdateGroupManagerNotice(int operatorId, String groupId,
                                    int type, int createtime, int[] userIds);

    // 收藏，取消收藏的返回
    void collectionModResponse(int result, int userID, int operateType);

    // 收藏，取消收藏的推送通知
    void collectionNotice(ChatFavoriteModel chatFavoriteModel, int wNum,
                          long[] collectUniqArray);

    // 收藏离线同步应答
    void collectionSyncResponse(int result, int userID, int totalNum);


    /**
     * These paged downloads carry only currentPage and no total, unlike onSuperFixedGroupCreated,
     * which also sends totalPage. So these arguments alone do not show which page is last.
     */
    void onUpdateUserRank(int currentPage, ArrayList<UserRank> userRanks);

    void onUpdateUserRegion(int currentPage, ArrayList<UserRegion> userRegions);

    void onUpdateUserWork(int currentPage, ArrayList<UserWork> workList);

}
