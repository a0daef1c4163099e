/*
 * Looks up users either through a registered interface proxy or by querying the content resolver,
 * opens user detail and contact picker screens, and turns the contacts picked there into a chat.
 * The static mCurrentChat is set by the toContactBook methods. notifyContactResult then reads it
 * to choose between editing a group and creating a chat, so a toContactBook call has to come
 * first. When mCreateCallback is set, it receives the chat id and ChatActivity is not opened.
 * mAfterCallback fires once on completion and is then cleared. The caller's Callback receives a
 * Result code, and every notification also triggers recycle on the proxy from LinkManager.
 */
package com.evlenor.ecloud.link.proxy;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.communication.Result;
import com.evlenor.ecloud.controller.CreateChatController;
import com.evlenor.ecloud.controller.GroupEditController;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.method.Callback2;
import com.evlenor.ecloud.link.model.CurrentChat;
import com.evlenor.ecloud.link.model.Origin;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.CollectionUtil;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserProxy extends AbsLinkProxy {

    /**
     * Static, so every instance shares it; the toContactBook overloads set it (to null when no
     * chat is given), and notifyContactResult, editGroup and editGroupMember read it.
     */
    private static CurrentChat mCurrentChat;

    /**
     * @param userID  用户id，非工号
     */
    public UserInfo getUserInfo(Context context, int userID) {
        // A registered interface proxy answers the lookup, and the local query is skipped.
        if (LinkManager.getInterfaceProxy() != null) {
            return LinkManager.getInterfaceProxy().getUserInfo(userID);
        }
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        // One-element array so the cursor lambda can hand its result out; it stays null when no
        // row matches.
        UserInfo[] user = new UserInfo[1];
        dbAction(() ->
                        resolver.query(buildUserUri(userID),
                                new String[]{
                                        "zx_id", "fullName", "userIcon", "gender", "mPhone", "officePhone"},
                                "zx_id=?", new String[]{userID + ""}, null),
                cursor -> {
                    // Only the first matching row is read; the getInt/getString indexes 0..5
                    // follow the order of the projection above.
                    if (cursor != null && cursor.moveToNext()) {
                        // Concatenating "" means a null icon becomes the string "null" rather than
                        // null.
                        user[0] = new UserInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2) + "", cursor.getInt(3));
                        user[0].setPhone(cursor.getString(4));
                        user[0].setTel(cursor.getString(5));
                    }
                });
        return user[0];
    }

    /**
     * Same projection and row mapping as the id lookup, but filtered on fullPinYinName and with no
     * interface-proxy shortcut.
     */
    public UserInfo getUserInfo(Context context, String fullPinYinName) {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        UserInfo[] user = new UserInfo[1];
        dbAction(() ->
                        resolver.query(buildUserUri(-1),
                                new String[]{
                                        "zx_id",
                                        "fullName",
                                        "userIcon",
                                        "gender",
                                        "mPhone",
                                        "officePhone",
                                },
                                "fullPinYinName=?",
                                new String[]{fullPinYinName}, null),
                cursor -> {
                    if (cursor != null && cursor.moveToNext()) {
                        user[0] = new UserInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2) + "", cursor.getInt(3));
                        user[0].setPhone(cursor.getString(4));
                        user[0].setTel(cursor.getString(5));
                    }
                });

        return user[0];
    }

    public void toUserDetail(Context context, int userid) {
        DBLog.writeLoseMesage(" 跳转到人员详情,userid=" + userid);
        Intent intent = new Intent();
        intent.setClassName(context, "com.briroza.platform.common.module.user.activity.UserDetailActivity");
        // The id is sent as a String extra under "userId", not as an int.
        intent.putExtra("userId", String.valueOf(userid));
        context.startActivity(intent);
    }

    public void toContactBook(Activity context, int num, boolean includeGroup, ArrayList<Integer> exclude, CurrentChat currentChat) {
        // Remembered so a later notifyContactResult can tell an edit of this chat from a new chat.
        mCurrentChat = currentChat;
        evokeContactBook(context, num, includeGroup, exclude);
    }

    public void toContactBookForResult(Activity context, int num, boolean includeGroup, ArrayList<Integer> exclude, CurrentChat currentChat, int request_code) {
        mCurrentChat = currentChat;
        LogHelper.test("toContactBookForResult---maxCount=" + num + ",isSingle=,request_code=" + request_code + mCurrentChat);
        DBLog.writeLoseMesage("toContactBookForResult---maxCount=" + num + ",isSingle=,request_code=" + request_code + mCurrentChat);
        evokeContactBookForResult(context, num, includeGroup, exclude, request_code);
    }


    public void toContactBook(Activity context, int num, boolean includeGroup, ArrayList<Integer> exclude) {
        // Cleared so that a selection arriving later is always treated as creating a chat.
        mCurrentChat = null;
        evokeContactBook(context, num, includeGroup, exclude);
    }

    public void toContactBookForResult(Activity context, int num, boolean includeGroup, ArrayList<Integer> exclude, int request_code) {
        mCurrentChat = null;
        evokeContactBookForResult(context, num, includeGroup, exclude, request_code);
    }

    public void setCreateCallback(Callback2<Integer, String> callback) {
        this.mCreateCallback = callback;
    }

    /**
     * When set, it is called instead of opening ChatActivity: (0, other user id) for a one-to-one
     * chat, (0, existing group id) for a found group, and (1, new group id) for a created group.
     */
    public Callback2<Integer, String> mCreateCallback;

    private void evokeContactBook(Activity context, int num, boolean includeGroup, ArrayList<Integer> exclude) {

        DBLog.writeLoseMesage("evokeContactBook----创建群聊,跳转至通讯录");
        Intent intent = new Intent();
        intent.setClassName(context, "com.briroza.platform.common.module.organization.activity.OrgActivity");
        // The picker gets "ACTION"="IM" and the ids in exclude under "nodeInfos".
        intent.putExtra("ACTION", "IM");
        intent.putIntegerArrayListExtra("nodeInfos", exclude);
        context.startActivity(intent);
    }

    private void evokeContactBookForResult(Activity context, int num, boolean includeGroup, ArrayList<Integer> exclude, int request_code) {

        DBLog.writeLoseMesage("evokeContactBookForResult----request_code=" + request_code);

        Intent intent = new Intent();
        intent.setClassName(context, "com.briroza.platform.common.module.organization.activity.OrgActivity");
        intent.putExtra("ACTION", "IM");
        intent.putIntegerArrayListExtra("nodeInfos", exclude);
        // The selection comes back to the activity's onActivityResult with request_code.
        context.startActivityForResult(intent, request_code);
    }

    /**
     * 处理通讯录选择的人员：编辑当前群组或创建聊天
     */
    public void notifyContactResult(Context context, ArrayList<Integer> users, Callback<Integer> callback) {
        // Id of the logged-in user; it is dropped from two-person selections and passed on to
        // group creation.
        int userid = ECloudApp.i().getLoginInfo().getUserid();
        LogHelper.test("接收到通讯录选择人员共" + users.size() + "个");
        DBLog.writeLoseMesage("接收到通讯录选择人员共" + users.size() + "个");
        // Only a stored chat of type EDIT routes to editGroup; a null chat or any other type
        // creates a chat.
        if (mCurrentChat != null && mCurrentChat.getType() == Origin.EDIT) {
            LogHelper.test("editGroup");
            DBLog.writeLoseMesage("editGroup");
            editGroup(context, userid, users, callback);
        } else {
            createChat(context, userid, users, callback);
        }
    }

    public void setAfterCallback(Callback<Void> callback) {
        mAfterCallback = callback;
    }

    private Callback<Void> mAfterCallback;

    public void createChat(Context context, int userid, ArrayList<Integer> users, Callback<Integer> callback) {
        // The selection is expected to include the current user, so fewer than two ids means there
        // is no partner, and the result is RESULT_UNKNOWN.
        if (users == null || users.size() < 2) {
            notifyCallback(callback, Result.RESULT_UNKNOWN);
        } else {
            if (users.size() == 2) {
                // The cast makes this remove(Object) (by value) rather than remove(int) (by
                // index); e.g. users [7, 42] with userid 7 leaves [42].
                users.remove((Integer) userid);
                // The caller is notified before the chat opens, and notifyCallback also triggers
                // recycle.
                notifyCallback(callback, Result.RESULT_SUCCESS);
                if (mCreateCallback == null) {
                    LogHelper.test("Auto Create");
                    UserInfo user = LinkManager.getUserProxy().getUserInfo(context, users.get(0).intValue());
                    String uname = (user == null ? "未知用户" : user.getUserName());
                    // chatType 0 marks a one-to-one chat whose chatid is the other user's id;
                    // groups use 1.
                    toChat(context, uname, String.valueOf(users.get(0)), 0);
                } else {
                    LogHelper.test("createChat--Proxy Create");
                    mCreateCallback.callback(0, String.valueOf(users.get(0)));
                }
                notifyComplete();
            } else {
                // An existing group found for these members is reused, and no new group is
                // created.
                String existChatID = ChatDAO.getInstance().findChatGroupID(CollectionUtil.toArray(users));
                if (!TextUtils.isEmpty(existChatID)) {
                    notifyCallback(callback, Result.RESULT_SUCCESS);
                    LogHelper.test("callback: " + mCreateCallback);
                    if (mCreateCallback == null) {
                        LogHelper.test("createChat---mCreateCallback == null--toChat--existChatID=" + existChatID + ",userid=" + userid);
                        DBLog.writeLoseMesage("createChat---mCreateCallback == null--toChat--existChatID=" + existChatID + ",userid=" + userid);
                        ChatModel chatModel = ChatDAO.getInstance().getChatModel(existChatID, userid);
                        // The subject falls back to "" when no ChatModel is stored for this chat
                        // and user.
                        toChat(context, chatModel == null ? "" : chatModel.getSubject(), existChatID, 1);
                    } else {
                        LogHelper.test("createChat-----mCreateCallback != null--existChatID=" + existChatID);
                        mCreateCallback.callback(0, existChatID);
                    }
                    notifyComplete();
                } else {
                    LogHelper.test(" createGroup(context, userid, users, callback)");
                    // The outcome arrives asynchronously through createGroup's controller
                    // callback.
                    createGroup(context, userid, users, callback);
                }
            }
        }
    }

    private void editGroup(Context context, int userid, ArrayList<Integer> users, Callback<Integer> callback) {
        LogHelper.test("editGroup-------" + CollectionUtil.toString(users) + ",userid=" + userid);
        // Throws IllegalArgumentException when the current chat or the selection has fewer than
        // two members.
        if (mCurrentChat.getCurrentUsers() == null || mCurrentChat.getCurrentUsers().size() < 2 ||
                users == null || users.size() < 2) {
            throw new IllegalArgumentException("Illegal initial member");
        } else if (mCurrentChat.getCurrentUsers().size() == 2) {
            String existChatID = ChatDAO.getInstance().findChatGroupID(CollectionUtil.toArray(users));
            if (!TextUtils.isEmpty(existChatID)) {
                LogHelper.test("editGroup-------已有讨论组----existChatID=" + existChatID + ",userid=" + userid);
                notifyCallback(callback, Result.RESULT_SUCCESS);
                ChatModel chatModel = ChatDAO.getInstance().getChatModel(existChatID, userid);
                toChat(context, chatModel == null ? "" : chatModel.getSubject(), existChatID, 1);
                notifyComplete();
            } else {
                createGroup(context, userid, users, callback);
            }
        } else {
            notifyCallback(callback, Result.RESULT_ADD_GROUP_MEMBER);
        }
    }

    public void editGroupMember(final Context context, int userid, List<Integer> users, Callback<Integer> callback) {
        // Set difference, so only newly picked ids are sent; e.g. current {1,2,3} and users
        // [2,3,5] leave {5}.
        Set<Integer> current = new HashSet<>(mCurrentChat.getCurrentUsers());
        Set<Integer> select = new HashSet<>(users);
        select.removeAll(current);
        // Created lazily on first use and reused after that.
        if (mGroupController == null) {
            mGroupController = new GroupEditController();
            mGroupController.init(context);
        }
        final String groupid = mCurrentChat.getGroupId();
        mGroupController.addGroupMember(mCurrentChat.getGroupId(), CollectionUtil.toArray(select), new Callback2<Integer, String>() {
            @Override
            public void callback(Integer status, String groupId) {
                if (status == Result.RESULT_SUCCESS) {
                    // Success counts only if the returned group id matches the current one; a
                    // mismatch reports RESULT_UNKNOWN but still completes and clears the cache.
                    if (groupId.equals(groupid)) {
                        notifyCallback(callback, Result.RESULT_SUCCESS);
                    } else {
                        notifyCallback(callback, Result.RESULT_UNKNOWN);
                    }
                    notifyComplete();
                    // Drops the cached group avatar because the membership has changed.
                    AvatarUtil.clearGroupCache(groupid);
                } else {
                    // On failure notifyComplete is not called, so mAfterCallback stays registered.
                    notifyCallback(callback, Result.RESULT_UNKNOWN);
                }
            }
        });
    }

    public void createGroup(Context context, int userid, ArrayList<Integer> users, Callback<Integer> callback) {
        if (mCreateChatController == null) {
            mCreateChatController = new CreateChatController();
            mCreateChatController.init(context);
        }
        mCreateChatController.createGroup(userid, users, new Callback2<Integer, String>() {
            @Override
            public void callback(Integer result, String groupid) {
                LogHelper.test("createGroup---result=" + result + "--groupid=" + groupid);
                DBLog.writeLoseMesage("createGroup---result=" + result + "--groupid=" + groupid);
                // RESULT_GROUPEXIST is handled like success, and the returned groupid is used
                // either way.
                if (result == Result.RESULT_SUCCESS || result == Result.RESULT_GROUPEXIST) {
                    LogHelper.test("callback: " + mCreateCallback);
                    DBLog.writeLoseMesage("callback: " + mCreateCallback);
                    if (mCreateCallback == null) {
                        LogHelper.test("callback:---(mCreateCallback == null --toChat");
                        DBLog.writeLoseMesage("callback:---(mCreateCallback == null --toChat");
                        // Opened with an empty subject, because only the group id is known here.
                        toChat(context, "", groupid, 1);
                    }
                    notifyCallback(callback, Result.RESULT_SUCCESS);
                    if (mCreateCallback != null) {
                        LogHelper.test("callback:---(mCreateCallback != null ");
                        DBLog.writeLoseMesage("callback:---(mCreateCallback != null ");
                        // Type 1 tells the create callback that a group id follows, unlike the 0
                        // used for direct chats and found groups.
                        mCreateCallback.callback(1, groupid);
                    }
                    notifyComplete();
                } else {
                    DBLog.writeLoseMesage("callback:--- Result.RESULT_UNKNOWN ");
                    // Failure skips notifyComplete and leaves mCreateCallback untouched.
                    notifyCallback(callback, Result.RESULT_UNKNOWN);
                }
            }
        });
    }

    private void toChat(Context context, String subject, String chatid, int chatType) {
        // ChatActivity reads "subject", "chatid" and "chattype"; chattype is 0 for a one-to-one
        // chat and 1 for a group.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("chatid", chatid);
        intent.putExtra("chattype", chatType);
        context.startActivity(intent);
    }

    private void notifyCallback(Callback<Integer> callback, int result) {
        // With a null callback, nothing is reported and recycle is not triggered either.
        if (callback != null) {
            callback.callback(result);
            LinkManager.getUserProxy().recycle();
        }
    }

    private void notifyComplete() {
        if (mAfterCallback != null) {
            mAfterCallback.callback(null);
        }
        // Cleared after firing, so each registration runs at most once; a new one must be set
        // before the next flow.
        mAfterCallback = null;
    }

    private CreateChatController mCreateChatController;
    private GroupEditController mGroupController;

    /**
     * Calls onDestroy on whichever controllers were created; the callbacks and mCurrentChat are
     * left as they are.
     */
    public void recycle() {
        LogHelper.test("recycle");
        if (mCreateChatController != null) mCreateChatController.onDestroy();
        if (mGroupController != null) mGroupController.onDestroy();
        LogHelper.test("callback: " + mCreateCallback);
    }
}
