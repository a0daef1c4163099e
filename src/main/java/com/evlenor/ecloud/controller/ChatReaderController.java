/*
 * Shows who has and has not read one chat message, and keeps the counts and lists current while
 * the screen is open. The constructor binds CommunicationService, and the connection registers
 * mCallback, whose notices for this chat or this msgid lead to a refresh. Refreshes pass through
 * UpdateViewThread's queue into updateViewHandler, which recounts readers and reloads both lists
 * on the handler's thread. The callbacks read msgid, chatid and updateViewThread, which only
 * initialize sets, so initialize must run soon after construction. destroy stops the thread,
 * unregisters the callback and unbinds.
 */
package com.evlenor.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.YhbyDAO;
import com.evlenor.ecloud.ui.ChatReaderScreen;
import com.evlenor.ecloud.utils.ValidUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ChatReaderController
{

    private Context context;

    private ICommunicationService iCommunicationService;

    private ChatReaderScreen screen;

    private String msgid;

    private int userid;

    private String chatid;
    
    /**
     * Row id of the message whose content setMessgeView loads and passes to the screen.
     */
    private int _id;
    
    private int chattype;

    private UpdateViewThread updateViewThread;
    
    private YhbyDAO yhbyDAO;
    
    /**
     * When false, loadReader shows at most 12 readers and then a marker row with itemtype 4; when
     * true, it shows all of them and then a marker row with itemtype 5.
     */
    private boolean isAll = false;
    
    private boolean isAllNoRead = false;

    /**
     * A Handler built without a Looper is bound to the thread that constructs the controller, so
     * the recount and reload run there and not on the worker or binder threads. Only msg.what is
     * read, so the content object that onMessageReceive attaches is ignored here.
     */
    private Handler updateViewHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 0)
            {
                setReadCount();
                loadReader();
            }
        };
    };
    
    public ChatReaderController(Context context, ChatReaderScreen screen)
    {
        this.context = context;
        this.screen = screen;

        // 绑定服务
        Intent intent = new Intent(context, CommunicationService.class);
        // Binding is asynchronous: iCommunicationService stays null until
        // mServiceConnection.onServiceConnected runs.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    //排序
    private static void sortContact(ArrayList<ChatMemberModel> elementList)
    {
        // Splits members by the login type that ECloudApp reports: 0 means offline and any other
        // value means online. The type is also stored on each element as its state. Each group is
        // sorted by name with the default-locale Collator, then the list is rewritten in place
        // with online members first. Example: offline "Bob", online "Zed" and online "Amy" become
        // Amy, Zed, Bob.
        ArrayList<ChatMemberModel> onLineList = new ArrayList<ChatMemberModel>();
        ArrayList<ChatMemberModel> offLineList = new ArrayList<ChatMemberModel>();
        final Collator myCollator = Collator.getInstance();

        for (ChatMemberModel element : elementList)
        {
            int logintype = ECloudApp.getInstance().getUserLogintype(element.getUserid());
            element.setState(logintype);
            if (logintype == 0)
            {
                offLineList.add(element);
                continue;
            }
            else
            {
                onLineList.add(element);
            }
        }
        Collections.sort(onLineList, new Comparator<ChatMemberModel>()
        {
            public int compare(ChatMemberModel arg0, ChatMemberModel arg1)
            {
                // Members without a valid name sort after named ones, and Collections.sort is
                // stable, so such entries keep their relative position.
                boolean v0 = ValidUtils.isValid(arg0.getUsername());
                boolean v1 = ValidUtils.isValid(arg1.getUsername());
                if (!v0 || !v1)
                    return v0 == v1 ? 0 : (v0 ? -1 : 1);
                else
                    return myCollator.compare(arg0.getUsername(), arg1.getUsername());
            }
        });
        // Same ordering rule as the online list: valid names in collator order, and members
        // without a valid name go last.
        Collections.sort(offLineList, new Comparator<ChatMemberModel>()
        {
            public int compare(ChatMemberModel arg0, ChatMemberModel arg1)
            {
                boolean v0 = ValidUtils.isValid(arg0.getUsername());
                boolean v1 = ValidUtils.isValid(arg1.getUsername());
                if (!v0 || !v1)
                    return v0 == v1 ? 0 : (v0 ? -1 : 1);
                else
                    return myCollator.compare(arg0.getUsername(), arg1.getUsername());
            }
        });

        // The caller's own list object is refilled, so loadReader sees the sorted order without
        // needing a return value.
        elementList.clear();
        elementList.addAll(onLineList);
        elementList.addAll(offLineList);

        onLineList.clear();
        onLineList = null;
        offLineList.clear();
        offLineList = null;

    }

    /**
     * 初始化
     */
    public void initialize(int userid, String chatid, String msgid, int _id)
    {
        // Stores the ids that loadReader, setReadCount and the service callbacks read. It then
        // starts the worker and queues one refresh, so the first load happens asynchronously on
        // the handler. The message text is loaded directly afterwards.
        yhbyDAO = YhbyDAO.getInstance();
        this.userid = userid;
        this.chatid = chatid;
        this.msgid = msgid;
        this._id = _id;

        // 更新列表线程
        updateViewThread = new UpdateViewThread();
        updateViewThread.start();

        // 加载界面
        updateViewThread.notifyChanged(0);
        setMessgeView();
    }
    
    /**
     * 初始化
     */
    public void initialize(int userid, String chatid, String msgid, int _id, int chattype)
    {
        // Same as the four-argument version, but it also stores chattype and does not call
        // setMessgeView, so no message text is passed to the screen.
        yhbyDAO = YhbyDAO.getInstance();
        this.userid = userid;
        this.chatid = chatid;
        this.msgid = msgid;
        this._id = _id;
        this.chattype = chattype;

        // 更新列表线程
        updateViewThread = new UpdateViewThread();
        updateViewThread.start();

        // 加载界面
        updateViewThread.notifyChanged(0);
    }
    
    //加载当前消息内容
    private void setMessgeView()
    {
        // loadChatContent fills this empty model from the row with id _id.
        ChatContentModel chatContentModel = new ChatContentModel();
        ChatDAO.getInstance().loadChatContent(_id, chatContentModel);
        screen.setMessageText(chatContentModel);
    }

    //是否加载所有阅读者
    public void setIsAll(boolean isall)
    {
        this.isAll = isall;
    }

    //是否加载所有未阅读人员
    public void setIsAllNoRead(boolean isall)
    {
        this.isAllNoRead = isall;
    }

    /**
     * 销毁调用
     */
    public void destroy()
    {
        // The worker stops first so no further refreshes are posted. The service may not have
        // connected yet, hence the null check. updateViewThread is only created by initialize, so
        // destroy expects initialize to have run.
        updateViewThread.stopUpdateView();
        try
        {
            if (iCommunicationService != null)
                iCommunicationService.unregisterYhbyMessage(mCallback);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        context.unbindService(mServiceConnection);
    }
    
    /**
     * 加载
     */
    public void loadReader()
    {
        // The second argument picks which members are fetched: 1 for readers and 0 for
        // non-readers, both for this msgid within chatid.
        ArrayList<ChatMemberModel> readList = yhbyDAO.getReadMember(msgid, 1, chatid);
        ArrayList<ChatMemberModel> noReadList = yhbyDAO.getReadMember(msgid, 0, chatid);
        ArrayList<ChatMemberModel> readListTmp = new ArrayList<ChatMemberModel>();
        ArrayList<ChatMemberModel> noReadListTmp = new ArrayList<ChatMemberModel>();
        //排序
        sortContact(readList);
        sortContact(noReadList);
        // Trace: 20 readers with isAll false gives count 12, then a marker row with itemtype 4 is
        // added at 241. With isAll true, all 20 are shown plus a row with itemtype 5. With 12 or
        // fewer readers there is no marker row.
        int size = readList.size();
        int count;
        if (isAll) {
            count = size;
        }else {
            count = size>12?12:size;
        }
        for (int i = 0; i < count; i++) {
            ChatMemberModel model = readList.get(i);
            readListTmp.add(model);
        }
        //显示全部阅读者
        if (size>12) {
            if (isAll) {
                ChatMemberModel model = new ChatMemberModel();
                model.setItemtype(5);
                readListTmp.add(model);
            }else {
                ChatMemberModel model = new ChatMemberModel();
                model.setItemtype(4);
                readListTmp.add(model);
            }
        }
        
        // Same cap of 12 and the same marker rows as the reader list, controlled by isAllNoRead
        // instead.
        int noReadSize = noReadList.size();
        int noReadCount;
        if (isAllNoRead) {
            noReadCount = noReadSize;
        }else {
            noReadCount = noReadSize>12?12:noReadSize;
        }
        for (int i = 0; i < noReadCount; i++) {
            ChatMemberModel model = noReadList.get(i);
            noReadListTmp.add(model);
        }
        //显示全部未阅读人员
        if (noReadSize>12) {
            if (isAllNoRead) {
                ChatMemberModel model = new ChatMemberModel();
                model.setItemtype(5);
                noReadListTmp.add(model);
            }else {
                ChatMemberModel model = new ChatMemberModel();
                model.setItemtype(4);
                noReadListTmp.add(model);
            }
        }
        
        screen.notifyDataChanged(readListTmp,noReadListTmp);
    }
    
    /**
     * 获取阅读人数
     */
    public void setReadCount()
    {
        // The counts come from a separate query, so they cover every member rather than the at
        // most 12 rows shown.
        int readCount = yhbyDAO.getYhbyNormalMemberByReadCount(msgid, 1);
        int unReadCount = yhbyDAO.getYhbyNormalMemberByReadCount(msgid, 0);
        screen.setReadCount(readCount,unReadCount);
    }
    
    /**
     * 更新界面线程
     */
    private class UpdateViewThread extends Thread
    {

        /**
         * Serves as the queue of pending update types and as the lock and wait/notify monitor for
         * every thread that touches it.
         */
        private Vector<Integer> queue = new Vector<Integer>();

        /**
         * Cleared by stopUpdateView under the queue lock, or by run itself when it wakes to an
         * empty queue.
         */
        private boolean isRunning = true;

        public void run()
        {
            // Waits while the queue is empty, then takes the oldest entry. Each queued type 0
            // sends one handler message, so three quick notices produce three reloads. An
            // interrupt ends the thread.
            while (isRunning)
            {
                synchronized (queue)
                {
                    if (queue.isEmpty())
                    {
                        if (!isRunning)
                            return;
                        try
                        {
                            queue.wait();
                        }
                        catch (InterruptedException e)
                        {
                            return;
                        }
                    }
                    // stopUpdateView wakes the thread without adding anything, so an empty queue
                    // here ends the loop.
                    if (!queue.isEmpty())
                    {
                        int type = queue.remove(0);
                        if (type == 0)
                        {
                            // The screen is updated through the handler so that this worker thread
                            // never touches it directly.
                            updateViewHandler.sendEmptyMessage(0);
                        }
                    }
                    else
                    {
                        isRunning = false;
                    }
                }
            }
        }

        /**
         * Called from initialize and from binder threads. The lock orders the add before the
         * notify that wakes run.
         */
        public void notifyChanged(int type)
        {
            synchronized (queue)
            {
                queue.add(type);
                queue.notify();
            }
        }
        /**
         * Entries still queued when this runs are dropped, because the loop checks isRunning
         * before handling them.
         */
        public void stopUpdateView()
        {
            synchronized (queue)
            {
                isRunning = false;
                queue.notify();
            }
        }
    }

    
    /**
     * 服务回调函数.
     * 该服务在消息传输服务端收到对方的消息后回调，通知前端接收到该条消息
     */
    private IChatYhbyMessageCallback.Stub mCallback = new IChatYhbyMessageCallback.Stub()
    {
        // Runs on a binder thread. Only messages for this chat count. The posted what 0 triggers
        // the same recount and reload as a read notice.
        public void onMessageReceive(int id, String chat_id) throws RemoteException
        {
            if (chatid.equals(chat_id)) {
                ChatContentModel contentModel = new ChatContentModel();
                ChatDAO.getInstance().loadChatContent(id, contentModel);
                Message msg = updateViewHandler.obtainMessage();
                msg.what = 0;
                msg.obj = contentModel;
                updateViewHandler.sendMessage(msg);
            }
        }

        @Override
        public void onMessageReadNotice(int senderid, int recverid, long msg_id) throws RemoteException
        {
            // msgid is kept as a String, so the numeric id is turned into a String before
            // comparing. A match queues a refresh on the worker.
            if (msgid.equals(String.valueOf(msg_id)))
                updateViewThread.notifyChanged(0);
        }

    };

    /**
     * 服务连接对象，服务启动后获取服务返回的对象.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        // Drops this controller's callback from the service when the connection is lost.
        public void onServiceDisconnected(ComponentName name)
        {
            try
            {
                iCommunicationService.unregisterYhbyMessage(mCallback);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Converts the binder into the AIDL interface used for registering and unregistering.
            iCommunicationService = ICommunicationService.Stub.asInterface(service);

            // 接收消息回调
            try
            {
                iCommunicationService.registerYhbyMessage(mCallback);

            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    };
}
