/*
 * Drives a chat-information screen for one chat: it loads the chat's members into the screen's
 * grid, shows the pin and hide state, and carries out quitting a group, removing a member, editing
 * push settings, saving favorites or common groups, and clearing local chat content. initialize
 * must run first, because it sets the chat identity and binds CommunicationService. Once
 * connected, two AIDL callbacks are registered, and they feed results into worker threads. Quit,
 * remove and push-edit each run on a thread that calls the service, waits on a shared Vector for
 * the callback's result or a 15-second timeout, then posts a message to QuitChatGroupHandler,
 * which updates the screen. Conversation settings can also be reported through
 * ReportConversationSetting, and pin, hide or delete is applied locally only when the reply code
 * is 0.
 */
package com.evlenor.ecloud.controller;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatContentRecordActivity;
import com.evlenor.ecloud.im.activity.ChatSearchActivity;
import com.evlenor.ecloud.im.rcsync.ReportConversationSetting;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.model.GroupListInfo;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IEditPushCallback;
import com.evlenor.ecloud.service.aidl.IQuitGroupCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.evlenor.ecloud.store.expand.bean.PlatformChat;
import com.evlenor.ecloud.ui.ChatInfoScreen;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.GetNameHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * One instance serves one chat: chatid, chattype, userid and usercode are set only by initialize,
 * and every loader, thread and callback below reads them.
 */
public class IMChatInfoController {
    private ChatInfoScreen screen;

    private String chatid;
    /**
     * Per the inline comments in checkContant, 0 is a single chat and 1 and 2 are groups; 6 and
     * 100 take their own branches in loadMember and the grid builders.
     */
    private int chattype;

    /**
     * Holds 1 when the chat is hidden and 0 otherwise; setLocalHideStatus and setLocalPLHideStatus
     * flip it, and setHideStatus sends the opposite value as the push flag.
     */
    private int hideStatus = 0;

    private int userid = 0;
    private String usercode = "";

    /**
     * Stays null until onServiceConnected runs; the worker threads pause up to 2 seconds for it
     * and report failure if it is still null.
     */
    private ICommunicationService iCommunicationService;
    private ServiceConnection mServiceConnection;
    /**
     * Set as soon as bindService is called and cleared in onDestroy, so unbindService is called at
     * most once per initialize.
     */
    private boolean mBound = false;
    /**
     * Receives quit and remove-member results from the service and hands them to chatGroupThread.
     */
    private com.evlenor.ecloud.service.aidl.IQuitGroupCallback.Stub mCallback;
    private IEditPushCallback.Stub mEditPushCallback;
    private Context context;

    private ProgressDialog progressDialog;

    private ChatDAO chatDAO;
    private OrganizationDAO orgdao;

    /**
     * Replaced on every quitGroup, removeMember and setHideStatus call, so messages always go to
     * the handler holding the latest progress dialog.
     */
    private QuitChatGroupHandler chatGroupHandler;
    /**
     * Only the most recently started quit or remove thread is reachable here, so a callback result
     * is delivered to that thread alone.
     */
    private QuitChatGroupThread chatGroupThread;
    private GetNameHelper mGetNameHelper;

    public IMChatInfoController(Context context, ChatInfoScreen screen) {
        super();
        this.screen = screen;
        this.context = context;
        this.mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                try {
                    iCommunicationService.unregisterQuitGroup(mCallback);
                    iCommunicationService.unregisterPushEditCallback(mEditPushCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder proxy must be stored before registering, because both registrations
                // and every later request go through it.
                iCommunicationService = ICommunicationService.Stub.asInterface(service);
                try {
                    // Without these registrations no result reaches the worker threads; each would
                    // time out after 15 seconds and report failure with arg1 = 1.
                    iCommunicationService.registerQuitGroup(mCallback);
                    iCommunicationService.registerPushEditCallback(mEditPushCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        this.mCallback = new IQuitGroupCallback.Stub() {
            @Override
            public void onQuitGroup(int result, String groupid)
                    throws RemoteException {
                // Results for any other group id are dropped, so a callback about a different chat
                // never wakes this controller's thread.
                if (groupid.equals(chatid)) {
                    if (chatGroupThread != null) {
                        if (result == 0) {
                            // A successful quit (result 0) removes the chat's local folder before
                            // the waiting thread is woken; for example, usercode "u1" and chatid
                            // "g5" give ecloud_root + "/u1/g5/".
                            File dir = new File(FileHelper.ecloud_root + "/"
                                    + usercode + "/" + chatid + "/");
                            FileHelper.deleteDir(dir);
                        }
                        // If no quit or remove thread was started, chatGroupThread is null and the
                        // result is discarded.
                        chatGroupThread.notifyGroup(result);
                    }

                }
            }

            @Override
            public void onRemoveMember(int result, String group)
                    throws RemoteException {
                if (group.equals(chatid)) {
                    if (chatGroupThread != null) {
                        // Removal results go to the same thread as quit results; no local files
                        // are touched here.
                        chatGroupThread.notifyGroup(result);
                    }
                }
            }
        };
        this.mEditPushCallback = new IEditPushCallback.Stub() {
            @Override
            public void onSuccess(int result, String groupId) throws RemoteException {
                // The group id is not compared here, so any push-edit success reported by the
                // service wakes the current editPushThread.
                if (editPushThread != null) {
                    editPushThread.notifyEditPush(result);
                }
            }
        };
        // Both DAOs are shared singletons, so their data is the same as every other screen sees.
        chatDAO = ChatDAO.getInstance();
        orgdao = OrganizationDAO.getInstance();
        mGetNameHelper = new GetNameHelper();
    }

    /**
     * Splits the list into online members (login type other than 0) and offline members, keeping
     * the original order within each group, and also writes the login type into each member's
     * state; for example, A(0), B(2), C(0) becomes B, A, C.
     */
    private static void sortContact(ArrayList<ChatMemberModel> elementList) {
        ChatMemberModel element = null;
        ArrayList<ChatMemberModel> onLineList = new ArrayList<ChatMemberModel>();
        ArrayList<ChatMemberModel> offLineList = new ArrayList<ChatMemberModel>();
        Iterator<ChatMemberModel> iter = elementList.iterator();
        while (iter.hasNext()) {
            element = iter.next();
            int logintype = ECloudApp.i().getUserLogintype(element.getUserid());

            element.setState(logintype);
            if (logintype == 0) {
                offLineList.add(element);
            } else {
                onLineList.add(element);
            }
        }
        // The list is refilled in place, so any caller holding a reference to it sees the new
        // order.
        elementList.clear();
        elementList.addAll(onLineList);
        elementList.addAll(offLineList);
        onLineList.clear();
        offLineList.clear();
    }

    /**
     * Must precede every other call; binding is asynchronous, so iCommunicationService can still
     * be null right after this returns.
     */
    public void initialize(int userid, String usercode, String chatid, int chattype) {
        this.usercode = usercode;
        this.userid = userid;
        this.chatid = chatid;
        this.chattype = chattype;
        Intent i = new Intent(context, CommunicationService.class);
        // BIND_AUTO_CREATE starts CommunicationService if it is not already running.
        context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
        mBound = true;
    }

    public void onDestroy() {
        // Unregistering needs a live connection, and both callbacks are removed before unbinding.
        // The binding made in initialize is released even if the service never connected.
        if (mServiceConnection != null && iCommunicationService != null) {
            try {
                iCommunicationService.unregisterQuitGroup(mCallback);
                iCommunicationService.unregisterPushEditCallback(mEditPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Clearing mBound keeps a second onDestroy from calling unbindService again, which would
        // throw for a connection that is no longer registered.
        if (mBound) {
            context.unbindService(mServiceConnection);
            mBound = false;
        }
    }

    public void loadMember() {
        // Chat type 6 reads its hide state by platform id instead of chatid, and loads no members;
        // only the hide view and the pin state are set.
        if (chattype == 6) {
            // chatid must be numeric here, because Integer.valueOf throws on any other text.
            PlatformChat mplatformChat = TDPlatformChat.queryChat(Integer.valueOf(chatid), userid);
            // When no valid platform chat is found, the hide view is left as it was.
            if (ValidUtils.isValid(mplatformChat)) {
                hideStatus = (chatDAO.getHideStatus(String.valueOf(mplatformChat.getPlatformID())));
                screen.setHideStatusView(hideStatus, false);
            }


            // A missing chat row is shown as not pinned; only isTop == 1 counts as pinned.
            ChatModel model = chatDAO.getChat(chatid, userid);
            if (model == null) {
                screen.setTop(false);
            } else {
                if (model.getIsTop() == 1) {
                    screen.setTop(true);
                } else {
                    screen.setTop(false);
                }
            }

            return;
        }

        // Every other chat type reads its hide state by chatid before the member load starts.
        hideStatus = (chatDAO.getHideStatus(chatid, userid));
        screen.setHideStatusView(hideStatus, false);

        // Type 2 uses the fixed-group loader; every other type uses LoadMember, which branches
        // again on chattype in doInBackground.
        if (chattype == 2) {
            LoadFGroupMember loadMenber = new LoadFGroupMember(false, false,
                    null);
            loadMenber.execute("");
        } else {
            LoadMember loadMember = new LoadMember(false, false, null);
            loadMember.execute("");
        }
        // The contact state is checked at once, without waiting for the member task started just
        // above.
        checkContant();

        ChatModel model = chatDAO.getChat(chatid, userid);
        if (model == null) {
            screen.setTop(false);
        } else {
            if (model.getIsTop() == 1) {
                screen.setTop(true);
            } else {
                screen.setTop(false);
            }
        }
    }

    /**
     * Repeats the hide and pin refresh that loadMember performs, without reloading members.
     */
    public void initTopAndStatus() {
        hideStatus = (chatDAO.getHideStatus(chatid, userid));
        screen.setHideStatusView(hideStatus, false);

        ChatModel model = chatDAO.getChat(chatid, userid);
        if (model == null) {
            screen.setTop(false);
        } else {
            if (model.getIsTop() == 1) {
                screen.setTop(true);
            } else {
                screen.setTop(false);
            }
        }
    }

    public void checkContant() {
        if (chattype == 1 || chattype == 2) {//群组
            // An empty index id means the group is not saved as a common group.
            String commonGroupId = orgdao.getCGroupIndexID(chatid, userid);
            if ("".equals(commonGroupId)) {
                screen.setAddContact(false, false);
            } else {
                screen.setAddContact(true, false);
            }
        } else if (chattype == 0) {//单聊
            // For a single chat, chatid is the peer's user id, as LoadMember also parses it, so it
            // must be numeric.
            boolean isfavorite = orgdao.isFavorite(userid, Integer.parseInt(chatid));
            screen.setAddContact(isfavorite, false);
        }
    }

    /**
     * istop is the current state, so a pinned chat is unpinned and an unpinned chat is pinned;
     * only the local DAO changes and nothing is reported.
     */
    public void changeTop(boolean istop) {
        if (istop) {
            chatDAO.removeTop(chatid);
        } else {
            chatDAO.setTop(chatid);
        }
    }

    /**
     * Needs a stored chat row for chatid and userid, because the model's subject and update type
     * are read without a null check. The requested top flag is the inverse of istop (true sends 0,
     * false sends 1), and the DAO changes only when the report returns 0.
     */
    public void changeTop(boolean istop, Callback callback) {
        ChatModel model = chatDAO.getChat(chatid, userid);
        if (istop) {
            reportConversationOperate(chatid, chattype, model.getSubject(), 0, 0,
                    model.getUpdatetype(), 2, callback);
        } else {
            reportConversationOperate(chatid, chattype, model.getSubject(), 1, 0,
                    model.getUpdatetype(), 2, callback);
        }
    }

    /**
     * isAll lifts the 10-cell limit on the grid, isDelete builds the removal-mode extra item
     * instead of the add items, and pb, when not null, is hidden once the grid is refreshed.
     */
    public void reloadGroupMember(boolean isAll, boolean isDelete,
                                  ProgressBar pb) {
        if (chattype == 2) {
            LoadFGroupMember loadMenber = new LoadFGroupMember(isAll, isDelete,
                    pb);
            loadMenber.execute("");
        } else {
            LoadMember loadMember = new LoadMember(isAll, isDelete, pb);
            loadMember.execute("");
        }
    }

    public void quitGroup() {
        // The dialog cannot be cancelled; only QuitChatGroupHandler dismisses it when the thread
        // reports.
        progressDialog = ProgressDialog.show(context, null,
                context.getResources().getString(R.string.deleting_and_exit), false,
                false);
        // The handler must exist before the thread starts, since the thread posts to
        // chatGroupHandler and would otherwise use the previous handler or null.
        chatGroupHandler = new QuitChatGroupHandler(progressDialog,
                screen, context);
        // Operation 0 becomes message.what 0 in the handler; the member id is unused for a quit.
        chatGroupThread = new QuitChatGroupThread(0, 0);
        chatGroupThread.start();
    }

    public void removeMember(int memberid) {
        progressDialog = ProgressDialog.show(context, null,
                context.getResources().getString(R.string.deleting_member), false, false);
        chatGroupHandler = new QuitChatGroupHandler(progressDialog,
                screen, context);
        // Operation 1 sends a single-element member array to editChatGroupMember and is reported
        // as message.what 1.
        chatGroupThread = new QuitChatGroupThread(1, memberid);
        chatGroupThread.start();
    }

    /**
     * Deletes the stored messages and the local folder off the main thread, then calls
     * screen.dismissProgress.
     */
    public void removeChat() {
        DeleteChatTask deleteChatTask = new DeleteChatTask();
        deleteChatTask.execute("");
    }

    public void addContact(boolean isTrue) {
        // For groups, true saves the chat as a common group under its stored subject, and false
        // deletes it by its index id.
        if (chattype == 1 || chattype == 2) {//群组
            if (isTrue) {
                ChatModel model = chatDAO.getChat(chatid, userid);
                orgdao.saveCommongroup(userid, chatid, model.getSubject());
            } else {
                String _id = orgdao.getCGroupIndexID(chatid, userid);
                orgdao.deleteGGroup(_id);
            }
            ArrayList<GroupListInfo> groups = new ArrayList<GroupListInfo>();
            orgdao.loadCGroup(userid, groups);

        } else if (chattype == 0) {//单聊
            if (isTrue) {
                // The peer is added locally first, then the change is sent through RoamDataEdit
                // with a second argument of 1 for add and 2 for remove; a RemoteException is only
                // printed, and the local change stays.
                orgdao.add2Favorite(userid, Integer.parseInt(chatid));

                int[] list = new int[1];
                list[0] = Integer.parseInt(chatid);
                try {
                    iCommunicationService.RoamDataEdit(1, 1, list);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                orgdao.removeFavorite(userid, Integer.parseInt(chatid));

                int[] list = new int[1];
                list[0] = Integer.parseInt(chatid);
                try {
                    iCommunicationService.RoamDataEdit(1, 2, list);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Only removal sets this flag.
                ECloudApp.i().SetIsFreqConChanged(true);
            }
        }
        // The screen shows the requested state whatever the local and remote calls returned.
        screen.setAddContact(isTrue, true);
    }

    public void setHideStatus() {
        progressDialog = ProgressDialog.show(context, null,
                context.getResources().getString(R.string.settingSyncMsg), false, false);
        chatGroupHandler = new QuitChatGroupHandler(progressDialog,
                screen, context);
        // Operation 2 is reported as message.what 2, and the push flag is the inverse of the
        // current state: hideStatus 1 sends 0, and 0 sends 1.
        editPushThread = new EditPushThread(2, hideStatus == 1 ? 0 : 1);
        editPushThread.start();
    }

    /**
     * Same precondition as changeTop with a callback: a stored chat row must exist. The requested
     * do-not-disturb flag is the inverse of hideStatus, and on code 0 the report path calls
     * setLocalHideStatus(true), which toggles hideStatus.
     */
    public void setHideStatusOperate(Callback callback) {
        ChatModel model = chatDAO.getChat(chatid, userid);
        if (hideStatus == 1) {
            reportConversationOperate(chatid, chattype, model.getSubject(), 0, 0,
                    model.getUpdatetype(), 1, callback);
        } else {
            reportConversationOperate(chatid, chattype, model.getSubject(), 0, 1,
                    model.getUpdatetype(), 1, callback);
        }
    }

    /**
     * With isOk false nothing is stored or toggled; the view is only redrawn from the current
     * hideStatus, which turns a switch the user flipped back. For example, with hideStatus 1 and
     * isOk true, the preference and the map entry are removed and hideStatus becomes 0.
     */
    public void setLocalHideStatus(boolean isOk) {
        if (isOk) {
            if (hideStatus == 1) {
                this.chatDAO.removePreferences(chatid, userid);
                hideStatus = 0;
                ECloudApp.i().getHideStatus().remove(chatid);
            } else {
                this.chatDAO.savePreferences(chatid, userid);
                hideStatus = 1;
                ECloudApp.i().getHideStatus().put(chatid, hideStatus);
            }
        }
        screen.setHideStatusView(hideStatus, true);
    }

    /**
     * The current state is read, and the toggled value is stored and mapped, under
     * platformid.
     */
    public void setLocalPLHideStatus(String platformid) {
        // Re-read by platformid because the field may still hold the state read by chatid, and the
        // toggle below depends on the state of this key.
        hideStatus = (chatDAO.getHideStatus(platformid, userid));
        if (hideStatus == 1) {
            this.chatDAO.removePreferences(platformid, userid);
            hideStatus = 0;
            ECloudApp.i().getHideStatus().remove(platformid);
        } else {
            this.chatDAO.savePreferences(platformid, userid);
            hideStatus = 1;
            ECloudApp.i().getHideStatus().put(platformid, hideStatus);
        }
        screen.setHideStatusView(hideStatus, true);
    }

    /**
     * With no stored chat a toast is shown; otherwise the history screen opens with the chattype
     * stored in the model, not the controller's field.
     */
    public void checkRecord() {
        ChatModel model = chatDAO.getChat(chatid, userid);
        if (model == null) {
            Toast.makeText(context, R.string.chat_no_history, Toast.LENGTH_SHORT).show();
        } else {

            Intent intent = new Intent(context, ChatContentRecordActivity.class);
            intent.putExtra("chatid", chatid);
            intent.putExtra("subject", model.getSubject());
            intent.putExtra("chattype", model.getChattype());
            context.startActivity(intent);
        }
    }

    /**
     * Same lookup and extras as checkRecord, but it opens the search screen.
     */
    public void searchRecord() {
        ChatModel model = chatDAO.getChat(chatid, userid);
        if (model == null) {
            Toast.makeText(context, R.string.chat_no_history, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, ChatSearchActivity.class);
            intent.putExtra("chatid", chatid);
            intent.putExtra("subject", model.getSubject());
            intent.putExtra("chattype", model.getChattype());
            context.startActivity(intent);
        }
    }

    /**
     * Loads members for chats that are not fixed groups, then rebuilds the grid data with member
     * cells followed by extra item types.
     */
    private class LoadMember extends
            AsyncTask<String, Void, ArrayList<ChatMemberModel>> {
        private boolean isAll = false;
        private boolean isDelete = false;
        private ProgressBar pb;

        public LoadMember(boolean isAll, boolean isDelete, ProgressBar pb) {
            super();
            this.isAll = isAll;
            this.isDelete = isDelete;
            this.pb = pb;
        }

        @Override
        protected ArrayList<ChatMemberModel> doInBackground(String... params) {
            ArrayList<ChatMemberModel> result;
            // A single chat shows two entries, the peer (chatid parsed as a user id) and then the
            // current user; a user whose info is null is skipped and only logged.
            if (chattype == 0) {
                int[] userids = new int[]{Integer.valueOf(chatid), userid};
                result = new ArrayList<ChatMemberModel>();
                ECloudApp.i().GetCurrnetLang();
                for (int i = 0; i < userids.length; i++) {
                    UserInfo info = LinkManager.getUserProxy().getUserInfo(context, userids[i]);
                    if (info == null) {
                        LogHelper.test("info null " + info);
                    } else {
                        ChatMemberModel model = new ChatMemberModel();
                        model.setUserid(userids[i]);
                        model.setUsername(info.getUserName());
                        model.setChatid(chatid);
                        model.setSex(info.getSex());
                        // The member's state is the login type the app holds for that user id.
                        Integer stats = ECloudApp.i().getUserLogintype(
                                userids[i]);
                        model.setLocalAlbum(info.getAvatar());
                        model.setAlbum(info.getAvatar());
                        model.setState(stats);
                        result.add(model);
                    }
                }
            } else {
                // Group members come straight from the DAO; type 2 reads the fixed-group table,
                // and every other type reads the chat-member table.
                if (chattype == 2) {
                    result = chatDAO.loadFixGroupMember(chatid);
                } else {
                    result = chatDAO.loadChatMember(chatid);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatMemberModel> result) {
            // Only type 1 shows the member count in the title; the count is taken before names are
            // resolved.
            if (chattype == 1) {
                screen.setTitle(context.getResources().getString(R.string.chat_info_lable) + String.format("(%d)", result.size()));
                screen.setMemberSize(result.size());
            }
            // The grid is built only when GetNameHelper calls back, and the cast requires the list
            // it passes to be an ArrayList.
            mGetNameHelper.getUserName(result, new GetNameHelper.GetNameCallBack() {
                @Override
                public void callBack(List<ChatMemberModel> resultList) {
                    setResultList((ArrayList<ChatMemberModel>) resultList);
                }
            });
        }

        public void setResultList(ArrayList<ChatMemberModel> result) {
            screen.getListData().clear();
            int size = result.size();
            // number of members shown before the extra items
            int i = 0;
            // Worked cases for 15 members that are not all shown: with IM available and the user
            // owning the group, 8 members are shown; otherwise 9; with type 100 or no IM, 10.
            // Lists of 10 or fewer are shown whole.
            if (isAll) {
                i = size;
            } else {
                if (size > 10) {
                    if (chattype == 100 || !IMManager.getInstance().isHasIM()) {
                        i = 10;
                    } else {
                        if (chatDAO.isSelfGroup(chatid, userid)) {
                            i = size < 8 ? size : 8;
                        } else {
                            i = size < 9 ? size : 9;
                        }

                    }
                } else {
                    i = size;
                }
            }

            for (int j = 0; j < i; j++) {
                ChatMemberModel model = result.get(j);
                screen.getListData().add(model);
            }

            // In normal mode, item type 1 is appended when IM is available and the type is not
            // 100, and the group owner of a type 1 chat also gets item type 2. In delete mode,
            // type 1 chats get only item type 3. So the collapsed 15-member grid above ends with
            // 10 cells in the owner case (8 + 1 + 1).
            if (!isDelete) {
                if (chattype != 100 && IMManager.getInstance().isHasIM()) {
                    ChatMemberModel model = new ChatMemberModel();
                    model.setItemtype(1);
                    screen.getListData().add(model);
                }

                if (chattype == 1) {
                    if (chatDAO.isSelfGroup(chatid, userid)) {
                        ChatMemberModel model = new ChatMemberModel();
                        model.setItemtype(2);
                        screen.getListData().add(model);
                    }
                }
            } else {
                if (chattype == 1) {
                    ChatMemberModel model = new ChatMemberModel();
                    model.setItemtype(3);
                    screen.getListData().add(model);
                }
            }
            // When the full list of more than 10 members is shown, type 6 filler cells and one
            // type 5 cell pad the count up to a multiple of 5. For example, 17 cells give mod 2,
            // so 2 fillers and 1 type 5 cell make 20. The same filler object is added for every
            // filler slot.
            if (size > 10) {
                if (isAll) {
                    int mod = screen.getListData().size() % 5;
                    int addCount = 4 - mod;

                    ChatMemberModel model = new ChatMemberModel();
                    model.setItemtype(6);
                    for (int j = 0; j < addCount; j++) {
                        screen.getListData().add(model);
                    }
                    model = new ChatMemberModel();
                    model.setItemtype(5);
                    screen.getListData().add(model);
                }
                // The more view appears whenever there are more than 10 members, whether or not
                // all are shown.
                screen.showMoreView();

            } else {
                screen.hideMoreView();
            }
            screen.updateGridView();
            super.onPostExecute(result);
            // The progress bar is hidden only after the grid has been updated.
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads fixed-group members; the title and member size are always set, and extra cells depend
     * on the user being a manager of the group.
     */
    private class LoadFGroupMember extends
            AsyncTask<String, Void, ArrayList<ChatMemberModel>> {
        private boolean isAll = false;
        private boolean isDelete = false;
        private ProgressBar pb;

        public LoadFGroupMember(boolean isAll, boolean isDelete, ProgressBar pb) {
            super();
            this.isAll = isAll;
            this.pb = pb;
            this.isDelete = isDelete;
        }

        @Override
        protected ArrayList<ChatMemberModel> doInBackground(String... params) {
            ArrayList<ChatMemberModel> members = new ArrayList<ChatMemberModel>();
            chatDAO.loadFGroupMember(chatid, members);
            return members;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatMemberModel> result) {
            // The count is shown before names are resolved, so it reflects every loaded member.
            screen.setMemberSize(result.size());
            screen.setTitle(context.getResources().getString(R.string.chat_info_lable)
                    + String.format("(%d)", result.size()));
            mGetNameHelper.getUserName(result, new GetNameHelper.GetNameCallBack() {
                @Override
                public void callBack(List<ChatMemberModel> resultList) {
                    setResultList((ArrayList<ChatMemberModel>) resultList);
                }
            });
        }

        public void setResultList(ArrayList<ChatMemberModel> result) {
            screen.getListData().clear();
            int size = result.size();
            // number of members shown before the extra items
            int i = 0;
            // Fixed groups show at most 10 members unless isAll is set, with no per-owner
            // reduction.
            if (isAll) {
                i = size;
            } else {
                if (size > 10) {
                    i = 10;
                } else {
                    i = size;
                }
            }
            for (int j = 0; j < i; j++) {
                ChatMemberModel model = result.get(j);
                screen.getListData().add(model);
            }
            // Checked once per rebuild; non-managers get no extra cells in either mode.
            boolean isManager = ChatDAO.getInstance().isFvManager(
                    chatid, userid);
            if (!isDelete) {
                // In normal mode, a manager gets item type 1 unless the type is 100, and item type
                // 2 as well for type 2; delete mode adds only item type 3 for a type 2 manager.
                if (isManager && chattype != 100) {
                    ChatMemberModel model = new ChatMemberModel();
                    model.setItemtype(1);
                    screen.getListData().add(model);
                }
                if (isManager && chattype == 2) {
                    ChatMemberModel model = new ChatMemberModel();
                    model.setItemtype(2);
                    screen.getListData().add(model);
                }
            } else {
                if (isManager && chattype == 2) {
                    ChatMemberModel model = new ChatMemberModel();
                    model.setItemtype(3);
                    screen.getListData().add(model);
                }
            }
            // Same padding as in LoadMember: type 6 fillers and a final type 5 cell bring the cell
            // count to a multiple of 5 when more than 10 members are shown in full.
            if (size > 10) {
                if (isAll) {
                    int mod = screen.getListData().size() % 5;
                    int addCount = 4 - mod;
                    ChatMemberModel model = new ChatMemberModel();

                    model.setItemtype(6);
                    for (int j = 0; j < addCount; j++) {
                        screen.getListData().add(model);
                    }
                    model = new ChatMemberModel();
                    model.setItemtype(5);
                    screen.getListData().add(model);
                }
                screen.showMoreView();
            } else {
                screen.hideMoreView();
            }
            screen.updateGridView();
            super.onPostExecute(result);
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads members, sorts them in reverse of ChatMemberModel's natural order, and shows all of
     * them with no limit and no extra cells.
     */
    private class LoadVGroupMember extends
            AsyncTask<String, Void, ArrayList<ChatMemberModel>> {

        @Override
        protected ArrayList<ChatMemberModel> doInBackground(String... params) {
            ArrayList<ChatMemberModel> vgroups = new ArrayList<ChatMemberModel>();
            chatDAO.loadVGroupMember(chatid, vgroups);
            // reverseOrder relies on ChatMemberModel's compareTo, so the model must be Comparable
            // for this sort to run.
            Collections.sort(vgroups, Collections.<ChatMemberModel>reverseOrder());
            return vgroups;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatMemberModel> result) {
            screen.getListData().clear();
            screen.getListData().addAll(result);
            screen.updateGridView();
            screen.setTitle(context.getResources().getString(R.string.chat_info_lable)
                    + String.format("(%d)", result.size()));
            screen.setMemberSize(result.size());
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes the stored messages, then the folder ecloud_root/usercode/chatid/; the result is
     * always true.
     */
    private class DeleteChatTask
            extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            chatDAO.deleteAllChatContent(
                    chatid, userid);
            File dir = new File(FileHelper.ecloud_root + "/"
                    + usercode + "/" + chatid + "/");
            FileHelper.deleteDir(dir);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            screen.dismissProgress();
        }
    }

    /**
     * message.what carries the operation type (0 quit, 1 remove member, 2 push edit), and arg1
     * carries the result, where 0 means success. The dialog is dismissed first in every case.
     */
    class QuitChatGroupHandler extends Handler {
        private ProgressDialog progressDialog;
        private ChatInfoScreen screen;
        private Context context;

        public QuitChatGroupHandler(ProgressDialog progressDialog,
                                    ChatInfoScreen screen, Context context) {
            super();
            this.progressDialog = progressDialog;
            this.screen = screen;
            this.context = context;
        }

        public void handleMessage(Message msg) {
            int result = msg.arg1;
            progressDialog.dismiss();
            if (msg.what == 0) {
                if (result == 0) {
                    screen.quitGroup();
                } else {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.group_member_remove_fail),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 1) {
                if (result == 0) {
                    screen.removeMember();
                    // After a removal, the group's cached avatar is cleared so it is not reused.
                    AvatarUtil.clearGroupCache(chatid);
                } else {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.group_member_remove_fail),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 2) {
                if (result == 0) {
                    // Success toggles the stored hide state; failure calls
                    // setLocalHideStatus(false), which keeps the state and redraws the view from
                    // it.
                    setLocalHideStatus(true);
                } else {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.group_edit_push_fail),
                            Toast.LENGTH_SHORT).show();
                    setLocalHideStatus(false);
                }
            }
        }
    }

    /**
     * Holds the latest push-edit thread; mEditPushCallback forwards results only to this thread.
     */
    private EditPushThread editPushThread;

    private class EditPushThread extends Thread {
        private int operatype;

        private int pushFlag;
        /**
         * Serves as both the lock and the mailbox: the callback appends a result code, and run
         * takes the first one.
         */
        private Vector<Integer> notifier = new Vector<Integer>();

        public EditPushThread(int operatype, int pushFlag) {
            super();
            this.operatype = operatype;
            this.pushFlag = pushFlag;
        }

        @Override
        public void run() {
            // The whole run holds the notifier lock; each wait releases it, so notifyEditPush can
            // add a result only while this thread is waiting or after it finishes.
            synchronized (notifier) {
                // Nothing notifies on connection, so this wait works as a pause of up to 2 seconds
                // unless a stray result arrives.
                if (iCommunicationService == null) {
                    try {
                        notifier.wait(2 * 1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Still no service, so failure (arg1 = 1) is posted at once and no request is
                // sent.
                if (iCommunicationService == null) {
                    Message message = chatGroupHandler.obtainMessage();
                    message.what = operatype;
                    message.arg1 = 1;
                    chatGroupHandler.sendMessage(message);
                    return;
                }
                // The request is sent while the lock is held, so a fast callback blocks in
                // notifyEditPush until the wait below releases the lock, and its result is not
                // lost.
                try {
                    iCommunicationService.editGroupPush(chatid, pushFlag,
                            chattype);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Waits at most 15 seconds; a timeout or an early wake-up with an empty Vector is
                // reported as failure, arg1 = 1.
                try {
                    notifier.wait(15 * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = chatGroupHandler
                        .obtainMessage();
                if (notifier.isEmpty()) {
                    message.what = operatype;
                    message.arg1 = 1;
                } else {
                    // Only the first queued result is used; any later ones stay in the Vector.
                    int result = notifier.remove(0);
                    message.what = operatype;
                    message.arg1 = result;
                }

                chatGroupHandler.sendMessage(message);
            }
        }

        /**
         * Runs on the binder thread that delivers the service callback and wakes run's current
         * wait.
         */
        public void notifyEditPush(int result) {
            synchronized (notifier) {
                notifier.add(result);
                notifier.notify();
            }
        }
    }

    /**
     * Same wait-and-report pattern as EditPushThread: operation 0 quits the group, operation 1
     * removes memberid, and the result is posted with what set to the operation type.
     */
    private class QuitChatGroupThread extends Thread {
        private int operatype;
        private int memberid;

        private Vector<Integer> notifier = new Vector<Integer>();

        public QuitChatGroupThread(int operatype, int memberid) {
            super();
            this.operatype = operatype;
            this.memberid = memberid;
        }

        @Override
        public void run() {
            synchronized (notifier) {
                // Same pause of up to 2 seconds for the service connection as in EditPushThread.
                if (iCommunicationService == null) {
                    try {
                        notifier.wait(2 * 1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (iCommunicationService == null) {
                    Message message = chatGroupHandler.obtainMessage();
                    message.what = operatype;
                    message.arg1 = 1;
                    chatGroupHandler.sendMessage(message);
                    return;
                }
                try {
                    if (operatype == 0) {
                        iCommunicationService.quitGroup(chatid);
                    } else {
                        // The third argument is 1, and the member goes in a one-element array
                        // together with the current user id and chatid.
                        iCommunicationService
                                .editChatGroupMember(userid, chatid,
                                        1,
                                        new int[]{memberid});
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Up to 15 seconds for mCallback to pass a result through notifyGroup; with no
                // result, arg1 = 1 is reported.
                try {
                    notifier.wait(15 * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = chatGroupHandler
                        .obtainMessage();
                if (notifier.isEmpty()) {
                    message.what = operatype;
                    message.arg1 = 1;
                } else {
                    int result = notifier.remove(0);
                    message.what = operatype;
                    message.arg1 = result;
                }

                chatGroupHandler.sendMessage(message);
            }
        }

        /**
         * Called from mCallback on a binder thread, only after the group id has matched chatid.
         */
        public void notifyGroup(int result) {
            synchronized (notifier) {
                notifier.add(result);
                notifier.notify();
            }
        }
    }

    /**
     * Shows a cancelable dialog, reports the setting, and on reply code 0 applies it locally. type
     * selects the action (see the inline comment), and istop and isdisturb are 0 or 1. The
     * caller's callback always gets a numeric code, with 1 when the reply is missing.
     */
    public void reportConversationOperate(final String chatid, final int chatType, String chatname, final int istop, final int isdisturb,
                                          final int updatetype, final int type, final Callback callback) {
        progressDialog = ProgressDialog.show(context, null,
                context.getResources().getString(R.string.settingSyncMsg), false, true);
        ReportConversationSetting.reportConversationOperate(chatid, chatType, chatname, istop, isdisturb,
                updatetype, type, new Callback<String>() {

                    @Override
                    public void callback(String errcode) {
                        // The dialog is closed before the reply is parsed, whatever the outcome.
                        progressDialog.dismiss();

                        if (ValidUtils.isValid(errcode)) {
                            // errcode must be numeric text once it passes the validity check,
                            // since Integer.valueOf throws on anything else.
                            int errCode = Integer.valueOf(errcode);
                            LogHelper.test("reportConversationReq---,errCode=" + errCode);
                            if (errCode == 0) {
                                LogHelper.test("会话操作上报成功");
                                // 2: top, 1: do not disturb, 0: delete
                                if (type == 2) {
                                    if (istop == 1) {
                                        chatDAO.setTop(chatid);
                                    } else {
                                        chatDAO.removeTop(chatid);
                                    }
                                } else if (type == 1) {
                                    // This toggles hideStatus, so the field must still hold the
                                    // value that setHideStatusOperate read when it chose the
                                    // request.
                                    setLocalHideStatus(true);
                                } else if (type == 0) {
                                    // A confirmed delete starts DeleteChatTask, which removes the
                                    // messages and the local folder.
                                    removeChat();
                                }
                            }

                            // The caller gets the server's code on both success (0) and failure.
                            if (ValidUtils.isValid(callback)) {
                                callback.callback(errCode);
                            }
                        } else {
                            if (ValidUtils.isValid(callback)) {
                                // A missing or invalid reply is passed to the caller as code 1 and
                                // written to the DB log.
                                callback.callback(1);
                            }
                            LogHelper.test("response is null");
                            DBLog.writeLoseMesage("response is null");
                        }
                    }

                });
    }
}
