/*
 * Presenter for the contact picker: it seeds the fixed contacts, validates the user's choice and
 * turns it into a result for the screen. For the schedule and favorite origins the choice becomes
 * a JSON string passed to submitResult. For the chat origin it opens a one-to-one chat, reuses an
 * existing group with the same members, or asks the bound CommunicationService to create a group
 * or add members. That remote work runs on ChatGroupThread, which waits for the service callback,
 * routed through mCallback into the thread's queue, and posts the outcome to ChatGroupHandler. The
 * service is bound in initFixedList and released in onDestroy, so both must be called for the chat
 * origin.
 */
package com.evlenor.ecloud.im.contact.select;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.LoginInfo;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IGroupChatCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.ChatContactSelectScreen;
import com.rennorex.ecloud.utils.T;
import com.rennorex.ecloud.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人选择：Presenter
 */

public class ContactSelectContract {


    public static class Presenter {

        private Context context;
        private ChatContactSelectScreen view;

        /**
         * Chat kind as used below: 0 or -1 for a one-to-one chat, 1 for a group, 2 for the kind
         * whose members come from loadFGroupMember.
         */
        private int chatType;
        private int origin;
        private String value;
        /**
         * For the chat origin this starts as the id passed in value; for new groups it is replaced
         * by a generated group id, and callbacks are matched against it.
         */
        private String chatid;

        private ICommunicationService iCommunicationService;
        private ProgressDialog progressDialog;
        private ChatGroupHandler chatGroupHandler;
        private ChatGroupThread chatGroupThread;
        /**
         * Member cap used instead of the configured group limit when chatType is 2.
         */
        private static final int FGROUP_MAX_MEMBER_COUNT = 1000;

        /**
         * Service callbacks arrive on a binder thread; a result whose groupid matches chatid is
         * queued on the waiting ChatGroupThread, others are ignored.
         */
        private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {

            @Override
            public void onGroupMemberEdit(int result, String groupid)
                    throws RemoteException {
                if (groupid.equals(chatid)) {
                    chatGroupThread.notifyGroup(result);
                }
            }

            @Override
            public void onGroupCreated(int result, String groupid)
                    throws RemoteException {
                if (groupid.equals(chatid)) {
                    chatGroupThread.notifyGroup(result);
                }
            }
        };
        /**
         * Binding is asynchronous: iCommunicationService stays null until onServiceConnected runs,
         * and it then registers mCallback so group results can be received.
         */
        private ServiceConnection mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                try {
                    iCommunicationService.unregisterGroupChat(mCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                iCommunicationService = ICommunicationService.Stub.asInterface(service);
                try {
                    iCommunicationService.registerGroupChat(mCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        public Presenter(Context context, ChatContactSelectScreen view, int chatType, int origin, String value) {
            this.context = context;
            this.view = view;
            this.chatType = chatType;
            this.origin = origin;
            this.value = value;
        }

        /**
         * 初始化包含在最后结果中的联系人数据
         */
        public void initFixedList() {
            // Schedule origin: value is a JSON array such as [{"userid":5,"username":"Li"}], which
            // yields one fixed DeptElement with id 5 and title Li.
            if (this.origin == ContactSelectActivity.ORIGIN_SCHEDULE) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        //初始化联系人列表（已选列表）
                        JSONArray array = new JSONArray(value);
                        int count = array.length();
                        for(int i = 0; i < count; i++){
                            JSONObject jo = (JSONObject) array.get(i);
                            DeptElement element = new DeptElement(jo.getInt("userid"), jo.getString("username"));
                            ContactSelectManager.inst.addFixed(element);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (origin == ContactSelectActivity.ORIGIN_CHAT) {
                // Only the chat origin binds the service, which is why onDestroy unbinds only for
                // that origin.
                Intent service = new Intent(context, CommunicationService.class);
                context.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
                chatid = value;
                ContactSelectManager.inst.setChatType(chatType);
                if (!TextUtils.isEmpty(chatid)) {
                    // For chatType 0 the chatid is a user id, so the single fixed member is that
                    // employee with the name looked up in the organization store.
                    if (chatType == 0) {
                        String name = OrganizationDAO.getInstance().getEmployeeName(Integer.valueOf(chatid));
                        DeptElement element = new DeptElement(Integer.valueOf(chatid), name);
                        ContactSelectManager.inst.addFixed(element);
                    } else if (chatType == 2) {
                        ArrayList<ChatMemberModel> groupMembers = new ArrayList<>();
                        ChatDAO.getInstance().loadFGroupMember(chatid, groupMembers);
                        for(ChatMemberModel member : groupMembers){
                            DeptElement element = new DeptElement(member.getUserid(), member.getUsername());
                            ContactSelectManager.inst.addFixed(element);
                        }
                    } else {
                        ArrayList<ChatMemberModel> groupMembers = ChatDAO.getInstance().loadChatMember(chatid);
                        for(ChatMemberModel member : groupMembers){
                            DeptElement element = new DeptElement(member.getUserid(), member.getUsername());
                            ContactSelectManager.inst.addFixed(element);
                        }
                    }
                }

                // 确保本人在此列表中
                boolean isHaveSelf = false;
                // The check compares ids only, so a member already present with another title is
                // not added again.
                Iterator<DeptElement> iterator= ContactSelectManager.inst.getFixedList().iterator();
                while (iterator.hasNext()){
                    DeptElement element = iterator.next();
                    if (element.getId() == ECloudApp.i().getLoginInfo().getUserid()) {
                        isHaveSelf = true;
                        break;
                    }
                }
                if (!isHaveSelf) {
                    // The current user's title depends on the language: username when
                    // GetCurrnetLang returns 0, otherwise username_en, falling back to usercode
                    // when username_en is null or empty.
                    if (ECloudApp.i().GetCurrnetLang() == 0) {
                        DeptElement element = new DeptElement(ECloudApp.i().getLoginInfo().getUserid(), ECloudApp.i().getLoginInfo()
                                .getUsername());
                        ContactSelectManager.inst.addFixed(element);
                    } else {
                        if (ECloudApp.i().getLoginInfo().getUsername_en() != null && ECloudApp.i().getLoginInfo().getUsername_en().length() > 0) {
                            DeptElement element = new DeptElement(ECloudApp.i().getLoginInfo().getUserid(), ECloudApp.i().getLoginInfo()
                                    .getUsername_en());
                            ContactSelectManager.inst.addFixed(element);
                        } else {
                            DeptElement element = new DeptElement(ECloudApp.i().getLoginInfo().getUserid(), ECloudApp.i().getLoginInfo()
                                    .getUsercode());
                            ContactSelectManager.inst.addFixed(element);
                        }
                    }
                }
            }
        }

        /**
         * 完成选择
         */
        public void submitSelected() {
            // Cap example: with a configured limit of 200, 150 chosen plus 60 fixed gives 210 and
            // is rejected; for chatType 2 the cap is 1000 instead.
            int groupMaxCount = ECloudApp.i().getConfigInfo().getGroupMaxMemberNum();
            if (chatType == 2) {
                groupMaxCount = FGROUP_MAX_MEMBER_COUNT;
            }
            LoginInfo loginInfo = ECloudApp.i().getLoginInfo();
            List<DeptElement> elementList = ContactSelectManager.inst.getUserList();
            List<DeptElement> fixedList = ContactSelectManager.inst.getFixedList();
            // An empty choice shows a toast and returns without a result, so the screen stays
            // open.
            if (elementList.isEmpty()) {
                T.show(Utils.getString(R.string.contact_select_no_choice));
                return;
            }
            int selectSize = elementList.size();
            int totalNum = selectSize + fixedList.size();
            // The cap applies only to the chat and schedule origins; for broadcast or any other
            // origin not handled below, nothing further happens.
            if (((this.origin == ContactSelectActivity.ORIGIN_CHAT) || (this.origin == ContactSelectActivity.ORIGIN_SCHEDULE)) && totalNum > groupMaxCount) {
                String msg = Utils.getString(R.string.total_contacts_num);
                T.show(String.format(msg, groupMaxCount));
                return;
            }

            // Only the chosen list is serialized here, not the fixed list seeded from value.
            if (this.origin == ContactSelectActivity.ORIGIN_SCHEDULE){
                JSONArray jsonArray = new JSONArray();
                for (DeptElement element : elementList) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("userid", element.getId());
                        object.put("username", element.getTitle());
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String result = jsonArray.toString();
                view.submitResult(result);
            } else if (this.origin == ContactSelectActivity.ORIGIN_CHAT){
                // One-to-one case, for example fixed = [self] and chosen = [Wang]: the current
                // user is dropped from the chosen list and the remaining contact opens a chat with
                // chattype 0 and that contact's id.
                if ((this.chatType == -1 || this.chatType == 0)
                        && elementList.size() == 1 && fixedList.size() == 1) {
                    Iterator<DeptElement> ite = elementList.iterator();
                    while (ite.hasNext()) {
                        DeptElement info = ite.next();
                        if (info.getId() == loginInfo.getUserid()) {
                            ite.remove();
                            break;
                        }
                    }
                    // If the only chosen contact was the current user, nothing is returned and the
                    // screen stays open.
                    if (elementList.isEmpty()) {
                        return;
                    }
                    DeptElement element = elementList.get(0);
                    view.startChat(0, String.valueOf(element.getId()), element.getTitle());
                    return;
                }
                if (chatType == -1 || chatType == 0) {
                    // A new group id is generated now so the service callback can be matched
                    // against chatid before the group exists.
                    chatid = ConstantModel.getGroupId(loginInfo.getUserid()).trim();
                    progressDialog = ProgressDialog.show(
                            context,
                            null,
                            context.getResources().getString(R.string.ready_chatting),
                            false, false);
                    // Chosen and fixed contacts are merged by id, so a contact in both lists is
                    // counted once and the fixed list's title wins.
                    HashMap<Integer, String> users = new HashMap<>();
                    for (DeptElement item : elementList) {
                        users.put(item.getId(), item.getTitle());
                    }
                    for (DeptElement item : fixedList) {
                        users.put(item.getId(), item.getTitle());
                    }
                    int[] usersid = new int[users.size()];
                    int i = 0;
                    Iterator<Integer> itea = users.keySet().iterator();
                    while (itea.hasNext()) {
                        usersid[i++] = itea.next();
                    }
                    // A non-empty id means a stored group with these members already exists, so it
                    // is opened directly instead of creating another.
                    String group = ChatDAO.getInstance().findChatGroupID(usersid);
                    if (!group.equals("")) {
                        progressDialog.dismiss();
                        view.startChat(1, group, "");
                    } else {
                        // Handler is built with the no-argument constructor, so its messages are
                        // handled on the thread that called submitSelected.
                        chatGroupHandler = new ChatGroupHandler(progressDialog, context, view);
                        chatGroupThread = new ChatGroupThread(0, users);
                        chatGroupThread.start();
                    }
                } else if (chatType == 1 || chatType == 2) {
                    // Adding members to an existing group sends only the newly chosen contacts;
                    // chatid still holds the group id from initFixedList.
                    HashMap<Integer, String> users = new HashMap<>();
                    for (DeptElement item : elementList) {
                        users.put(item.getId(), item.getTitle());
                    }
                    progressDialog = ProgressDialog.show(
                            context,
                            null,
                            Utils.getString(R.string.invate_chatting),
                            false, false);
                    chatGroupHandler = new ChatGroupHandler(progressDialog, context, view);
                    chatGroupThread = new ChatGroupThread(1, users);
                    chatGroupThread.start();
                }
            } else if (this.origin == ContactSelectActivity.ORIGIN_FAVORITE) {
                // Favorite origin returns the same JSON form as the schedule origin, without the
                // member cap check.
                JSONArray jsonArray = new JSONArray();
                for(DeptElement element:elementList) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("userid", element.getId());
                        object.put("username", element.getTitle());
                        jsonArray.put(object);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String result = jsonArray.toString();
                view.submitResult(result);
            }
        }


        public void onDestroy() {
            if (this.origin == ContactSelectActivity.ORIGIN_CHAT) {
                try {
                    // Catching Exception also covers the case where the service never connected
                    // and iCommunicationService is still null.
                    iCommunicationService.unregisterGroupChat(mCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.unbindService(mServiceConnection);
            }
        }

        // 创建群组或添加成员,等待远程服务响应
        private class ChatGroupThread extends Thread {
            /**
             * Queue of result codes filled by notifyGroup from the binder thread and read by run;
             * it also serves as the lock and wait monitor.
             */
            private Vector<Integer> notifier = new Vector<>();
            private HashMap<Integer, String> users;
            /**
             * 0 creates a group with chatid, any other value adds members to the group chatid.
             */
            private int type;

            public ChatGroupThread(int type, HashMap<Integer, String> users) {
                this.type = type;
                this.users = users;
            }

            public void run() {
                // Group name example: user Li gives "Li," (3 chars); adding Wang gives "Li,Wang,"
                // (8 chars), still under 10, so Zhao is added too; the final name after dropping
                // the last comma is "Li,Wang,Zhao".
                StringBuffer buf = new StringBuffer();
                buf.append(ECloudApp.i().getLoginInfo().getUsername());
                buf.append(",");
                int[] usersid = new int[users.size()];
                int i = 0;
                Iterator<Integer> itea = users.keySet().iterator();
                while (itea.hasNext()) {
                    int id = itea.next();
                    usersid[i++] = id;
                    // Names are appended while the buffer is under 10 characters and skip the
                    // current user; HashMap order decides which names appear, but every id goes
                    // into usersid.
                    if (buf.length() < 10 && id != ECloudApp.i().getLoginInfo().getUserid()) {
                        buf.append(users.get(id));
                        buf.append(",");
                    }
                }
                // Removes the trailing comma; the buffer always has at least the one after the
                // user's own name.
                buf.setLength(buf.length() - 1);
                if (type == 0) {
                    try {
                        iCommunicationService
                                .createChatGroup(chatid, buf.toString(), usersid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        iCommunicationService.editChatGroupMember(ECloudApp.i().getLoginInfo()
                                .getUserid(), chatid, 0, usersid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The result is taken from the queue, not from the wakeup. A result queued before
                // waiting began is picked up at once.
                synchronized (notifier) {
                    try {
                        // Waits at most 35 seconds for the service callback.
                        if (notifier.isEmpty())
                            notifier.wait(35000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (notifier.isEmpty()) {
                        // With no result after the wait, arg1 = 1 is sent, which the handler
                        // treats as a failure.
                        Message msg = chatGroupHandler.obtainMessage();
                        msg.what = type;
                        msg.arg1 = 1;
                        chatGroupHandler.sendMessage(msg);
                    } else {
                        // The first queued result code is sent, with what set to the operation
                        // type.
                        int result = notifier.remove(0);
                        Message msg = chatGroupHandler.obtainMessage();
                        msg.what = type;
                        msg.arg1 = result;
                        chatGroupHandler.sendMessage(msg);
                    }
                }
            }

            public void notifyGroup(int result) {
                synchronized (notifier) {
                    notifier.add(result);
                    // Adding before notify under the same lock means run sees the result whether
                    // it is already waiting or has not started waiting yet.
                    notifier.notify();
                }
            }
        }

        class ChatGroupHandler extends Handler {

            private ProgressDialog progressDialog;
            private Context context;
            private ChatContactSelectScreen screen;

            public ChatGroupHandler(ProgressDialog progressDialog, Context context, ChatContactSelectScreen screen) {
                this.progressDialog = progressDialog;
                this.context = context;
                this.screen = screen;
            }

            @Override
            public void handleMessage(Message msg) {
                // The progress dialog shown in submitSelected is closed for both success and
                // failure.
                progressDialog.dismiss();
                int type = msg.what;//0: 创建群聊 1：添加新人入群
                int result = msg.arg1;//0：成功 非0：错误
                if (result != 0) { //非成功
                    if (type == 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.create_group_chat_fail), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.invate_contact_fail), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // chatid is read from the enclosing Presenter; on success a group for which
                    // isFVGroup is true opens with chattype 2, any other with chattype 1.
                    if (ChatDAO.getInstance().isFVGroup(chatid)){
                        screen.startChat(2, chatid, "");
                    } else {
                        screen.startChat(1, chatid, "");
                    }
                }
            }
        }

    }
}
