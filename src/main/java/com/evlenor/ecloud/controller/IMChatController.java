/*
 * Drives one open chat screen: it stores outgoing messages locally, has them sent through the
 * bound communication service, and passes service events back to the ChatScreen. The usual order
 * is constructor, then initialize (which binds the service), then initChat (which creates the
 * ChatMessageLoad that every send method and loadComplete depend on), and finally destroy. Each
 * send method writes a ChatContentModel through ChatDAO and asks the loader for that row with type
 * 3. loadComplete then hands text, cloud-file and revoke rows to the service, while media rows go
 * out through sendMediaMessage. Events from the service arrive on mCallback and update the title,
 * the buttons and the list, and cloud saves run on YunOperator threads that poll until the
 * YunOperatorUtil callbacks clear the shared saving flag.
 */
package com.evlenor.ecloud.controller;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.im.activity.ChatInfoActivity;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatTitleBean;
import com.evlenor.ecloud.service.ChatMessageLoad;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.YhbyChangeBg;
import com.evlenor.ecloud.service.aidl.IChatMessageCallback;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.YhbyDAO;
import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.evlenor.ecloud.store.expand.TDPlatformContent;
import com.evlenor.ecloud.store.expand.bean.PlatformChat;
import com.evlenor.ecloud.ui.ChatScreen;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.LogUtil;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.YunOperatorUtil;
import com.evlenor.ecloud.utils.bus.Bus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two listener roles meet here: ChatMessageLoad reports finished loads through loadComplete, and
 * YunOperatorUtil reports cloud-save results through onOperatorSuccess and onOperatorFail.
 */
public class IMChatController implements ChatMessageLoad.LoadMessageLisenter, YunOperatorUtil.YunOperatorListener {
	
	
	/**
	 * Request code passed to startActivityForResult when the chat info page is opened.
	 */
	private final int CHAT_INFO_MENU = 1;
	private ICommunicationService iCommunicationService;
	private ChatScreen screen;
	private Context context;
	private ChatMessageLoad chatMessageLoad;
	/**
	 * Kept as a string, but for single chats (chattype 0), platform chats and the top-call rank
	 * lookup it is parsed with Integer.valueOf, so there it must hold a numeric user id.
	 */
	private String chatid;
	private ChatMessageLoad.LoadModel loadModel;
	/**
	 * Own user id for this chat. destroy sets it to 0, and checkUserid reloads it from the login
	 * info before any send builds a model.
	 */
	private int userid;
	/**
	 * Read only when the service connects, to decide whether an unread notice goes out straight
	 * away.
	 */
	private int unReadCount;
	/**
	 * Starts false for chattype 100 and true otherwise, then follows onGroupQuit;
	 * openChatInfoActivity returns early while it is false.
	 */
	private boolean isExist;
	private static String BACKTITLE = "返回(%d) ";
	private static int msgseq = 0;
	private ChatServiceConnection mServiceConnection;
	private ChatDAO chatDAO;
	private YhbyDAO yhbyDAO;
	/**
	 * The branches in this class test the values 0, 1, 2, 5 and 100; updateChatType can change it
	 * after initialize.
	 */
	private int chattype;
	private String username;
	private ECloudApp app;
	private String subject;
	private YhbyChangeBg yhbyChangeBg;
	private int TermType = 1;
	/**
	 * Member ids of a chattype 1 chat, refilled by initialize and setChatTitle; its size is the
	 * number shown in the group title.
	 */
	private ArrayList<Integer> userids = new ArrayList<Integer>();
	private final OrganizationDAO orgDAO;
	/**
	 * Value 6 sends text and media through the TDPlatformChat and TDPlatformContent tables as well
	 * as ChatDAO.
	 */
	private int plattype;
	/**
	 * Cloud token, fetched lazily by a type 0 YunOperator and reused by later ones; the literal
	 * "null" counts as missing, the same as empty.
	 */
	private String yunToken ="";
	private SaveAblumsAsycTask mSaveToAblumTask;
	private ProgressDialog mProgressDialog;
	/**
	 * Loop condition of the YunOperator polling loops. Each YunOperator constructor sets it to
	 * true, and onOperatorSuccess (when a file id arrives) or onOperatorFail sets it back to
	 * false.
	 */
	private boolean saving = false;
	YunOperatorUtil yunUtil;
	/**
	 * Phone numbers shown by startTopCall: the contact's mobile first, then the desk number, with
	 * empty values skipped.
	 */
	private ArrayList<String> topCallList=new ArrayList<String>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * onServiceConnected forwards pending messages only while this is -1, and sets it back to -1
	 * afterwards.
	 */
	private int flag = -1;//-1:初始值 1:已打开聊天信息页
	/**
	 * Receives, as the message's what value, the number of unread messages in other chats;
	 * onNewMessageArrive computes it.
	 */
	private NewMessageCountHandler newMessageCountHandler;
	
	/**
	 * Declared static, so the handler keeps a reference to the screen only and never to the
	 * controller.
	 */
	private static class NewMessageCountHandler extends Handler{
        private ChatScreen screen;
        
        public NewMessageCountHandler(ChatScreen screen){
            this.screen = screen;
        }

        @Override
        public void handleMessage(Message msg) {
        }
        
    }

	/**
	 * Collects the DAO and app singletons and registers this controller as the YunOperatorUtil
	 * listener. It also rewrites the static BACKTITLE format, which changes it for every instance.
	 */
	public IMChatController(Context context, ChatScreen screen) {
		this.screen = screen;
		this.context = context;
		chatDAO = ChatDAO.getInstance();
		yhbyDAO = YhbyDAO.getInstance();
		orgDAO = OrganizationDAO.getInstance();
		app = ECloudApp.i();
		yunUtil = new YunOperatorUtil(this);
		// Created on the constructing thread, so that thread needs a Looper.
		newMessageCountHandler = new NewMessageCountHandler(screen);
		BACKTITLE = "(%d) ";
	}

	/**
	 * Must run before initChat and before any send, because it sets the chatid, chattype and
	 * userid that those methods read, and it starts the asynchronous service binding.
	 */
	public void initialize(int userid, String chatid, int chattype) {
		this.userid = userid;
		this.chattype = chattype;
		this.chatid = chatid;
		// Only chattype 100 begins without chat-info access; it is granted later when onGroupQuit
		// reports 0.
		if(this.chattype==100){
			isExist = false; 
		}else{
			isExist = true;
		}
		initYhbyStatus();
		// Member ids are cached for group chats only; other chat types leave the list as it was.
		if (chattype == 1) {
			userids.clear();
			ArrayList<ChatMemberModel> result = chatDAO.loadChatMember(chatid);
			for (ChatMemberModel model : result) {
				userids.add(model.getUserid());
			}
		}
		Intent i = new Intent(context, CommunicationService.class);
		mServiceConnection = new ChatServiceConnection();
		// Binding is asynchronous, so iCommunicationService stays null until onServiceConnected.
		// The send and receipt methods call it without a null check and need the connection first;
		// the collection notice is skipped until then.
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);

	}
	/**
	 * Set before sending; with 6 the text, long-text and media paths also write the platform
	 * tables.
	 */
	public void setPlatType(int plattype){
		this.plattype = plattype;
	}

	/**
	 * Sends a forwarded message as a new one from this user. Content types 0 and 7 go out as text,
	 * so long text can become a file again; type 9 goes out as a cloud file; anything else is read
	 * from the local file at value. Receipt and msgType are always 0.
	 */
	public void forwardMessage(int chattype,int contentType,String value,int filesize){
		if(contentType==0 || contentType==7){
			sendTextMessage(value,0,0);
		}else if (contentType==9){
			sendCloudFile(value,0);
		}else{
			File file = new File(value);
			// A size of 0 is replaced by the file's length, cast to int. For example, a 2048-byte
			// file gives 2048, and a missing file gives 0.
			if(filesize==0){
				filesize = (int) file.length();
			}
			LogHelper.test("forwardMessage---value="+value+", file.getName()="+file.getName());
			sendMediaFile(value, filesize, file.getName(), contentType,0,0,null);
		}
	}
	
	/**
	 * The url is stored as the attachment path and key as the attachment URL, so sendMediaFile
	 * copies nothing unless contentType is 1 and a file exists at url.
	 */
	public void forwardFile(int chattype,int contentType,String url,int filesize,String fileName,String key){
		sendMediaFile(url, filesize, fileName, contentType,0,0,key);
	}
	/**
	 * Tells the service that this chat has been read up to its last chat time; nothing is sent
	 * while the service is unbound.
	 */
	public void sendUnReadNotice() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.sendUnReadNotice(userid,
						1,
						getLastChatTime(userid, chatid), chattype, chatid);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The lookup uses this controller's chatid field together with the given userid.
	 */
	public int getLastChatTime(int userid,String chatid){
		return chatDAO.getLastChatTime(userid, this.chatid);
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public boolean isPublic(String userid) {
		return chatDAO.isPublic(userid);
	}

	/**
	 * Tears the controller down: detaches from the service, stops the loader and the background
	 * helpers, and drops queued refreshes. The service steps, the unbind and the task cancel share
	 * one try block, so an exception in an earlier step skips the later ones in that block.
	 */
	public void destroy() {
		// A later send after this point makes checkUserid reload the id from the login info.
		userid = 0;
		try {
			if (ValidUtils.isValid(iCommunicationService)) {
				if (ValidUtils.isValid(mCallback)) {
					iCommunicationService.unregisterChatMessage(mCallback);
				}
				// Clears the chat id held by the service side, the reverse of the setChatId call
				// in onServiceConnected.
				iCommunicationService.setChatId("", chattype);
			}
			context.unbindService(mServiceConnection);
			if(mSaveToAblumTask!=null){
				// cancel(false) lets a copy in progress finish. Android then calls onCancelled
				// instead of onPostExecute.
				mSaveToAblumTask.cancel(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mServiceConnection = null;
		// Drops any pending delayed user-info request. The field is left null, so initChat or
		// initTopCall would fail on it if called afterwards.
		if(getUserInfoHandler!=null){
			getUserInfoHandler.removeCallbacksAndMessages(null);
			getUserInfoHandler =null;
		}
		
		if (ValidUtils.isValid(chatMessageLoad)) {
			chatMessageLoad.stopLoad();
		}
		if(yhbyChangeBg!=null){
			yhbyChangeBg.stopYhby();
		}
		if(ValidUtils.isValid(waitRefreshList)){
			waitRefreshList.clear();
		}

	}
	
	/**
	 * Resolves the title for the chat type, then replaces chatMessageLoad with a new started
	 * loader. Sends and loadContent need that loader, so this must run after initialize.
	 */
	public void initChat(){
		if(chattype==0){
			UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(context, Integer.valueOf(chatid));
			// Falls back in three steps: the link proxy's UserInfo, then the app's stored
			// username, then a network lookup posted after 100 ms. The network result updates the
			// title through a "chat_title_notify" Bus event instead of the screen.
			if(userInfo==null){
				String username = ECloudApp.i().getSunacUsername(Integer.valueOf(chatid));
				LogHelper.test("UserInfoRequest---username="+username+"--chatid="+chatid);
				if(ValidUtils.isValid(username)){
					subject = username;
					screen.setSubject(subject);
				}else{
					getUserInfoHandler.postDelayed(new Runnable() {
			            public void run() {
			            	UserInfoRequest.getUserInfo(chatid,new Callback<String>(){
								@Override
								public void callback(String value) {
									if(ValidUtils.isValid(value)){
										subject = value;
										Bus.post("chat_title_notify", new ChatTitleBean(chatid,value,chattype,0));
									}
								}
			            		
			            	});
			            }
			        },100);
					LogHelper.test("UserInfoRequest---username="+username+"--chatid="+chatid);
				}
				
			}else{
				subject = userInfo.getUserName();
				screen.setSubject(subject);
			}
			// Without a UserInfo the list stays empty and the call button is disabled; with
			// numbers, initTopCallButton decides by rank.
			topCallList.clear();
			if(null!=userInfo){
				if(!TextUtils.isEmpty(userInfo.getPhone())){
					topCallList.add(userInfo.getPhone());
				}
				if(!TextUtils.isEmpty(userInfo.getTel())){
					 topCallList.add(userInfo.getTel());
				}
			}
			if(topCallList.size()>0){
				initTopCallButton();
			}else{
				screen.setTopCallValid(false);
			}
		}else if(chattype==2){
			subject = chatDAO.getFGroupName(chatid);
			if(ValidUtils.isValid(subject)){
				screen.setSubject(subject);
			}else{
				subject = chatDAO.getChatSubject(chatid, userid);
				screen.setSubject(subject);
			}
		}else{
			// For types 1 and 100 setChatTitle shows the title, for type 2 it also stores it, and
			// for any other type it changes nothing.
			subject = chatDAO.getChatSubject(chatid, userid);
			if(!ValidUtils.isValid(subject)){
				subject = "";
			}
			setChatTitle(subject);
		}
		// otherCount is the unread total across all chats minus this chat's unread count. For
		// example, 7 total with 3 here gives 4, so the old loader is stopped. In every case a new
		// loader then replaces the field.
		int count = chatDAO.getUnreaderMessageCount(String.valueOf(app.getLoginInfo().getUserid()));
		int currentCount = chatDAO.getUnreadCount(chatid,userid);
		int otherCount  = count - currentCount;
		if(otherCount>0){
			if(chatMessageLoad!=null){
				chatMessageLoad.stopLoad();
				chatMessageLoad = null;
			}
		}
		chatMessageLoad = new ChatMessageLoad(chatid, userid, chattype,this);
		chatMessageLoad.start();
	}
	
	/**
	 * Repeats the single-chat part of initChat without touching the loader. While the network
	 * lookup is pending, the current subject is shown straight away.
	 */
	public void initTopCall(){
		if(chattype==0){
			UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(context, Integer.valueOf(chatid));
			if(userInfo==null){
				String username = ECloudApp.i().getSunacUsername(Integer.valueOf(chatid));
				LogHelper.test("UserInfoRequest---username="+username+"--chatid="+chatid);
				if(ValidUtils.isValid(username)){
					subject = username;
					screen.setSubject(subject);
				}else{
					getUserInfoHandler.postDelayed(new Runnable() {
			            public void run() {
			            	UserInfoRequest.getUserInfo(chatid,new Callback<String>(){
								@Override
								public void callback(String value) {
									if(ValidUtils.isValid(value)){
										subject = value;
										Bus.post("chat_title_notify", new ChatTitleBean(chatid,value,chattype,0));
									}
								}
			            		
			            	});
			            }
			        },100);
					screen.setSubject(subject);
					LogHelper.test("UserInfoRequest---username="+username+"--chatid="+chatid);
				}
				
			}else{
				subject = userInfo.getUserName();
				screen.setSubject(subject);
			}
			topCallList.clear();
			if(null!=userInfo){
				topCallList.clear();
				if(!TextUtils.isEmpty(userInfo.getPhone())){
					topCallList.add(userInfo.getPhone());
				}
				if(!TextUtils.isEmpty(userInfo.getTel())){
					topCallList.add(userInfo.getTel());
				}
			}
			if(topCallList.size()>0){
				initTopCallButton();
			}else{
				screen.setTopCallValid(false);
			}
		}
	}
	
	/**
	 * The empty string is passed as the third, filter-like argument, so the total covers the whole
	 * chat.
	 */
	public int getChatContentCount() {
		return chatDAO.getChatContentTotalCount(chatid, userid, "");
	}

	/**
	 * Public so that the delayed user-info lookups can post to it; destroy clears and nulls it.
	 */
	public Handler getUserInfoHandler = new Handler();
	/**
	 * Runs one load at a time. A positive unReadCount loads that many unread rows (type 0, e.g. 5
	 * gives parameter 5); zero loads older history before the screen's first chat time (type 1).
	 * Calls made while a load is running are queued in waitRefreshList.
	 */
	public void loadChatContent(int unReadCount) {
		if (isRefreshComplete) {
			isRefreshComplete = false;
			loadModel = chatMessageLoad.new LoadModel();
			if (unReadCount > 0) {
				loadModel.type = 0;
				loadModel.parameter = unReadCount;
				chatMessageLoad.notifyContentLoad(loadModel);
			} else {
				loadModel.type = 1;
				loadModel.parameter = screen.getFirstChatTime();
				chatMessageLoad.notifyContentLoad(loadModel);
			}
		}else{
			waitRefreshList.add(unReadCount);
		}

	}

	/**
	 * Cleared by loadChatContent and set again only by resetRefreshStatus, which the screen has to
	 * call when a load finishes, or later loads only queue up.
	 */
	private boolean isRefreshComplete = true;
	private ArrayList<Integer> waitRefreshList = new ArrayList<Integer>();
	/**
	 * Reopens loading. If ValidUtils accepts the queue, every queued request is dropped and a
	 * single history load runs instead; for example, a queue of [5, 0] becomes one
	 * loadChatContent(0).
	 */
	public void resetRefreshStatus(){
		isRefreshComplete = true;
		if(ValidUtils.isValid(waitRefreshList)){
			waitRefreshList.clear();
			loadChatContent(0);
		}
	}
	
	/**
	 * Removes the row, then the local attachment file for every content type except 0 and 3.
	 */
	public void deleteChat(ChatContentModel model) {
		chatDAO.deleteChatContent(chatid, model.getId());
		if(model.getAttachment()!=null && model.getContenttype()!=0 
				&& model.getContenttype()!=3){
			File file = new File(model.getAttachment());
			LogHelper.test("deleteChat---model.getAttachment()="+model.getAttachment());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public int getUnReadCount() {
		return chatDAO.getUnreadCount(chatid, userid);
	}

	/**
	 * Stores a cloud-file message (content type 9) with the file ids as content, writes its
	 * cloud-file row, and asks the loader for it as type 3 so loadComplete sends it.
	 */
	public void sendCloudFile(String filefids,int receipt) {
		checkUserid();
		String tmpMessage = filefids;
		// For a group chat with no subject, the content becomes the candidate group name.
		sendUpdateGroupName(tmpMessage);

		ChatContentModel model = new ChatContentModel();
		// Server time in milliseconds: the stored server seconds times 1000 plus the time elapsed
		// since they were stored. For example, 1000 s stored, with elapsedRealtime now 5500 ms
		// against 3000 ms stored, gives 1,002,500 ms and a chattime of 1002.
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		model.setContenttype(9);
		model.setContent(tmpMessage);
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setReadflag(1);
		model.setUsername(username);
		model.setChattime((int) (_chattime / 1000L));
		model.setUserid(this.userid);
		model.setSendflag(1);
		model.setFromToFlag(2);
		model.setMsgType(0);
		model.setReceipt(receipt);
		model.setMsgid(getMessageId((int) (_chattime / 1000L)));
		chatDAO.saveChatContent(chattype, model, false);
		LogHelper.test("sendCloudFile--- chatDAO.saveChatFile(model.toChatCloudFileModel());");
		chatDAO.saveChatFile(model.toChatCloudFileModel());
		// The code takes a positive id as the sign that saveChatContent stored the row; otherwise
		// nothing is loaded or sent.
		if (model.getId() > 0) {
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}

	public void sendCloudFileNotice(long id, String filefids) {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.sendCloudFIleNotice(userid, id,filefids);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Stores an outgoing text and queues it for sending through loadComplete. Texts over 780 bytes
	 * in the default charset, for example 300 CJK characters at 3 bytes each in UTF-8 (900 bytes),
	 * go through sendLongTextMessage instead.
	 */
	public void sendTextMessage(String message,int msgType,int receipt) {
		checkUserid();
		sendUpdateGroupName(message);
		if (message.getBytes().length > 780) {
			sendLongTextMessage(message,msgType,receipt);
			return;
		}
		ChatContentModel model = new ChatContentModel();
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

		model.setSelfid(this.userid);
		model.setContenttype(0);
		model.setReadflag(1);
		model.setUsername(username);
		model.setChattime((int) (_chattime / 1000L));
		model.setUserid(this.userid);
		model.setSendflag(1);
		model.setFromToFlag(2);
		model.setReceipt(receipt);
		model.setMsgid(getMessageId((int) (_chattime / 1000L)));
		// In the platform path the chat id is parsed as an int, the model's userid becomes the
		// platform user id (0 when no PlatformChat exists), and the message is marked
		// incoming-side with fromToFlag 1. loadComplete returns on msgType 6, so the service never
		// sends these rows.
		if(this.plattype==6){
			PlatformChat platformChat = TDPlatformChat.queryChat(Integer.valueOf(chatid), model.getUserid());
			model.setChatid(String.valueOf(chatid));
			model.setMsgType(6);
			model.setContent(message);
			model.setUserid(platformChat==null?0:platformChat.getPlatformUserid());
			model.setFromToFlag(1);
			TDPlatformChat.saveChat(Integer.valueOf(chatid), model.getUserid(), message, model.getChattime(),platformChat==null?0:platformChat.getPlatformUserid());
			TDPlatformChat.setReaded(Integer.valueOf(chatid), model.getUserid());
			TDPlatformContent.saveContent(model.getMsgid(), Integer.valueOf(chatid), model.getSelfid(), message, model.getChattime());
		}else{
			model.setChatid(chatid);
			model.setContent(message);
			model.setMsgType(msgType);
		}
		chatDAO.saveChatContent(chattype, model,false);
		LogHelper.test("sendTextMessage------message="+message);
		if (model.getId() > 0) {
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}

	/**
	 * Stores an outgoing media message and queues it with type 3, proposing a type marker as group
	 * name first. loadComplete does not send media types, so transmission happens later in
	 * sendMediaMessage.
	 */
	public void sendMediaFile(String filePath, int fileSize, String fileName,int contentType,int msgType,int receipt,String url) {
		checkUserid();
		if(contentType == 1){
			sendUpdateGroupName(context.getResources().getString(R.string.picture_mark));
			// Target folder for the private copy, built from the login user code and the chat id
			// through the FileHelper.ECLOUD_IMAGE format.
			String savePath = String.format(FileHelper.ECLOUD_IMAGE,ECloudApp.i().getLoginInfo().getUsercode(),chatid);
			// fileName must contain a dot, or substring throws. The copy is named url plus that
			// extension, e.g. url "abc" and "x.png" give "abc.png"; a picture not uploaded yet has
			// no url and keeps its own name.
			String filefix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
			String tempfileName = TextUtils.isEmpty(url) ? fileName : url+filefix;
			File originFile = new File(filePath);
			LogHelper.test("filePath="+filePath+",fileName"+fileName+",tempfileName="+tempfileName+",url="+url);
			// The copy is made only when the source exists; otherwise the model keeps the original
			// path.
			if(originFile.exists()){
				filePath = FileHelper.copyImageFile(originFile,savePath,tempfileName);
				LogHelper.test("newFilePath="+filePath);
			}
		}
		// Types 3, 2 and 4 offer their own markers as group name; type 1 did so above, and other
		// types offer none.
		if(contentType == 3){
			sendUpdateGroupName(context.getResources().getString(R.string.video_mark));
		}else if(contentType == 2){
			sendUpdateGroupName(context.getResources().getString(R.string.voice_mark));
		}else if(contentType == 4){
			sendUpdateGroupName(context.getResources().getString(R.string.file_mark));
		}
		LogHelper.test("filePath="+filePath+",fileName"+fileName+",fileSize="+(fileSize/1024)+"kb,url="+url);
		ChatContentModel model = new ChatContentModel();
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		model.setSelfid(userid);
		model.setContenttype(contentType);
		model.setReadflag(1);
		model.setUsername(username);
		model.setChattime((int) (_chattime / 1000L));
		model.setUserid(this.userid);
		model.setSendflag(1);
		model.setMsgid(getMessageId((int) (_chattime / 1000L)));
		model.setReceipt(receipt);
		model.setAttachment(filePath);
		model.setAttachmentName(fileName);
		model.setAttachmentUrl(url);
		model.setAttachmentSize(fileSize);
		model.setFromToFlag(2);
		// Platform media is filed under a fixed chat id with empty content, and unlike the text
		// path the model keeps this user's id.
		if(this.plattype==6){
			model.setChatid("1000000000000000000");
			model.setMsgType(6);
			model.setContent("");
			PlatformChat platformChat = TDPlatformChat.queryChat(Integer.valueOf(chatid), model.getUserid());
			TDPlatformChat.saveChat(Integer.valueOf(chatid), model.getUserid(), "", model.getChattime(),platformChat==null?0:platformChat.getPlatformUserid());
			TDPlatformChat.setReaded(Integer.valueOf(chatid), model.getUserid());
			TDPlatformContent.saveContent(model.getMsgid(), Integer.valueOf(chatid), model.getSelfid(), "", model.getChattime());
		}else{
			model.setChatid(chatid);
			model.setContent("");
			model.setMsgType(msgType);
		}
		chatDAO.saveChatContent(chattype, model,false);
		chatDAO.saveChatFile(model.toChatFileModel());
		if (model.getId() > 0) {
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}

	/**
	 * Resends a stored message: it refreshes the send time, shows it as sending again, and then
	 * only text (type 0) goes back to the service.
	 */
	public void retrySend(ChatContentModel model) {
		int contenttype = model.getContenttype();
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		int chattime = (int) (_chattime / 1000L);
		chatDAO.updateSendTime(model.getId(), chattime);
		model.setSendflag(1);
		// The list is refreshed before the remote call, so the sending state shows even if the
		// call throws.
		screen.updateListView();
		if (contenttype == 0) {
			// Only text (0) is resent here; other types just get a new send time and sendflag.
			// Escaped &lt; and &gt; are turned back before sending.
			String message = model.getContent();			
			try {
				iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 0,
						message.replace("&lt;", "<").replace("&gt;", ">"), chattime, chattype, model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a recall for a message as type 50 with msgType 3. It uses a new msgid from the current
	 * time and the original msgid as srcmsgid, so the other side can find the message it replaces.
	 * The local row is then turned into a recall notice keyed by the original msgid.
	 */
	public void revokeSend(ChatContentModel model) {
		int contenttype = 50;
		String revokecontent = "@\"recall msg\"";
		long srcmsgid = model.getMsgid();
		
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		int chattime = (int) (_chattime / 1000L);
		long msgid = getMessageId((int) (_chattime / 1000L));
		
		int msgtype = 3;
		
		screen.updateListView();
		try {
			iCommunicationService.sendMessageWithReceipt(model.getId(), model.getChatid(), msgid, contenttype,
					revokecontent, chattime, chattype, msgtype, model.getReceipt(),0,srcmsgid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		//撤回之后删除文件
		if(model.getContenttype() == 7&&!TextUtils.isEmpty(model.getAttachment())){
			try {
				File file = new File(model.getAttachment());
				if(file.exists()){
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		chatDAO.updateContenttype(model.getMsgid() + "", 50, "您撤回一条信息");
	}


	/**
	 * Names an unnamed group chat (chattype 1 with empty subject) after the first thing sent in
	 * it; every other chat returns without a call.
	 */
	private void sendUpdateGroupName(String groupname){
		if(chattype==1){
			if(!TextUtils.isEmpty(subject)){
				
				return;
			}else{
				try {
					// Cut to 16 UTF-16 chars, not bytes; a 20-char message becomes its first 16
					// chars.
					if(groupname.length()>16){
						groupname = groupname.substring(0, 16);
					}
					DBLog.writeLoseMesage("更新群组名称,groupname=" +groupname+",chatid="+chatid);
					iCommunicationService.updateChatGroup(chatid,groupname);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 发送超过780字节的文本
	 * @param message
	 * @param msgType
	 * @param receipt
	 */
	private void sendLongTextMessage(String message,int msgType,int receipt){
		checkUserid();
		
		FileWriter fileWriter = null;
		BufferedWriter bWriter = null;
    	
    	String msgName = System.currentTimeMillis()+".txt";
		String path = FileHelper.ecloud_root +msgName;
		File file = new File(path);
		try {
			fileWriter = new FileWriter(file);
			bWriter = new BufferedWriter(fileWriter);
			bWriter.write(message.toString());
			bWriter.flush();
			
			ChatContentModel model = new ChatContentModel();
			long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

			model.setSelfid(this.userid);
			model.setContenttype(7);
			model.setReadflag(1);
			model.setUsername(username);
			model.setChattime((int) (_chattime / 1000L));
			model.setUserid(this.userid);
			model.setSendflag(1);
			model.setMsgid(getMessageId((int) (_chattime / 1000L)));
			model.setAttachment(path);
			model.setAttachmentName(msgName);
			// Measured after the flush, so the size includes the written text.
			model.setAttachmentSize((int) file.length());
			model.setFromToFlag(2);
			model.setReceipt(receipt);
			// The platform tables get an empty preview here, while the platform content row and
			// the model both keep the full text.
			if(this.plattype==6){
				PlatformChat platformChat = TDPlatformChat.queryChat(Integer.valueOf(chatid), model.getUserid());
				model.setChatid(String.valueOf(chatid));
				model.setMsgType(6);
				model.setContent(message);
				model.setUserid(platformChat==null?0:platformChat.getPlatformUserid());
				model.setFromToFlag(1);
				TDPlatformChat.saveChat(Integer.valueOf(chatid).intValue(), model.getUserid(), "", model.getChattime(),platformChat==null?0:platformChat.getPlatformUserid());
				TDPlatformChat.setReaded(Integer.valueOf(chatid).intValue(), model.getUserid());
				TDPlatformContent.saveContent(model.getMsgid(), Integer.valueOf(chatid), model.getSelfid(), message, model.getChattime());
			}else{
				model.setChatid(chatid);
				model.setContent(message);
				model.setMsgType(msgType);
			}
			chatDAO.saveChatContent(chattype, model,false);
			if (model.getId() > 0) {
				loadModel = chatMessageLoad.new LoadModel();
				loadModel.type = 3;
				loadModel.parameter = model.getId();
				chatMessageLoad.notifyContentLoad(loadModel);
			}
			
		}  catch (IOException e) {
			e.printStackTrace();
		}finally {  
	        try {  
	            // 关闭流  
	        	if (fileWriter != null)  
	        		fileWriter.close();  
            	if (bWriter != null)  
            		bWriter.close();  
	        }  catch (IOException e) {
	        	e.printStackTrace();  
	        }  
		}  
	}
	
	/**
	 * 粘贴板粘贴图片
	 * @param filePath
	 * @param fileSize
	 * @param fileName
	 * @param contentType
	 * @param url
	 * @param msgType
	 * @param receipt
	 */
	public void sendPasteImage(String filePath, int fileSize, String fileName,int contentType,String url,int msgType,int receipt) {		
		// Works like the picture branch of sendMediaFile, but the copy is always named url plus
		// extension. It offers no group name, writes no chat-file row and has no platform branch.
		checkUserid();
		String savePath = String.format(FileHelper.ECLOUD_IMAGE,ECloudApp.i().getLoginInfo().getUsercode(),chatid);
		String filefix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
		String tempfileName = url+filefix;
		File originFile = new File(filePath);
		LogHelper.test("filePath="+filePath+",fileName"+fileName+",tempfileName="+tempfileName+",url="+url);
		if(originFile.exists()){
			filePath = FileHelper.copyImageFile(originFile,savePath,tempfileName);
			LogHelper.test("newFilePath="+filePath);
		}

		ChatContentModel model = new ChatContentModel();
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(contentType);
		model.setReadflag(1);
		model.setUsername(username);
		model.setChattime((int) (_chattime / 1000L));
		model.setUserid(this.userid);
		model.setSendflag(1);
		model.setMsgid(getMessageId((int) (_chattime / 1000L)));
		model.setContent("");
		model.setAttachmentUrl(url);
		model.setAttachment(filePath);
		model.setAttachmentName(fileName);
		model.setAttachmentSize(fileSize);
		model.setFromToFlag(2);
		model.setMsgType(msgType);
		model.setReceipt(receipt);
		chatDAO.saveChatContent(chattype, model,false);
		if (model.getId() > 0) {
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}
	
	/**
	 * Sends an already stored media row through the service with its attachment name, URL and
	 * size, for example after the upload gives it a URL. A chattime of 0 is first replaced with
	 * the current server time and saved.
	 */
	public void sendMediaMessage(ChatContentModel model){
		int chattime = model.getChattime();
		if(chattime==0){
			long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
			chattime = (int) (_chattime / 1000L);
			chatDAO.updateSendTime(model.getId(), chattime);
			model.setChattime(chattime);
		}
		String filename = model.getAttachmentName();
		String url = model.getAttachmentUrl();
		int size = model.getAttachmentSize();
		String content = "";
		// Long text sends its first 15 chars as a preview; substring needs at least 15 chars in
		// content. All other types send empty content.
		if(model.getContenttype() == 7){
			content = model.getContent().substring(0, 15);
		}
		try {
			iCommunicationService.sendFileMessageWithReceipt(model.getId(), chatid, model.getMsgid(), model.getContenttype(),
					content, chattime, chattype, filename,url,size,model.getMsgType(),model.getReceipt(),0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tells the sender of model that it was read, at the current server time in seconds.
	 */
	public void sendReceipt(ChatContentModel model){
		long readtime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		try {
			iCommunicationService.sendReceipt(model.getUserid(), model.getMsgid(),(int) (readtime / 1000L),model.getMsgType());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks the message's receipt state as 2 in memory and in the row with that id, then redraws.
	 */
	public void setReceipt(ChatContentModel model){
		model.setReceipt(2);
		chatDAO.updateReceiptFlag(String.valueOf(model.getId()), 2);
		screen.updateListView();
	}
	
	/**
	 * Sends a read receipt, once per message, for each incoming message (fromToFlag 1) with
	 * msgType 1 and content type 0, 1 or 7 whose read tag is still 0. Setting the tag to 1 keeps a
	 * later pass from sending it again.
	 */
	public void sendYhbyReadNotice(List<ChatContentModel> chatListData){
		for (ChatContentModel model : chatListData) {
			if(model.getMsgType()==1 
					&& model.getFromToFlag()==1&&
					(model.getContenttype()==0 
					|| model.getContenttype()==1 
					|| model.getContenttype()==7)){
				if(model.getYhbyReadTag()==0){
					yhbyReadNotice(model);
					model.setYhbyReadTag(1);
					// The tag is written keyed by msgid, both here and inside
					// yhbyReadNotice.
					chatDAO.updateYhbyReadTag(String.valueOf(model.getMsgid()),1);
				}
			}
		}
	}
	
	/**
	 * Writes the read tag before sending. It then waits for the service binding for at most 10 ×
	 * 50 ms = 500 ms, blocking the calling thread. Any exception, including an unbound service
	 * after the wait, is caught and logged, and the tag stays at 1.
	 */
	private void yhbyReadNotice(ChatContentModel model){
		long readtime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		model.setYhbyReadTag(1);
		chatDAO.updateYhbyReadTag(String.valueOf(model.getMsgid()),1);
		int count = 0;
		try {
			while (iCommunicationService == null && count != 10) {
				LogHelper.test("iCommunicationService == null,count ="+count);
				Thread.sleep(50);
				count += 1;
			}
			iCommunicationService.sendReceipt(model.getUserid(), model.getMsgid(),(int) (readtime / 1000L),model.getMsgType());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendYhbyReadNotice(ChatContentModel model){
			yhbyReadNotice(model);
			screen.updateListView();
	}
	
	
	public int getMemberCount(String chatid){
		return chatDAO.getChatMemberCount(chatid);
	}
	
	/**
	 * For group chats, an empty title falls back to the stored subject for the logged-in user. The
	 * member list is then reloaded and the count appended for display only, e.g. "Team" with 4
	 * members shows "Team(4)" while subject stays "Team". An invalid title shows just "(4)".
	 */
	public void setChatTitle(String title){
		if(chattype ==1){
			if(TextUtils.isEmpty(title)){
				title = chatDAO.getChatSubject(chatid, ECloudApp.i().getLoginInfo().getUserid());
			}
			if(ValidUtils.isValid(title)){
				subject = title;
			}else{
				subject="";
				title="";
			}
			userids.clear();
			ArrayList<ChatMemberModel> result = chatDAO.loadChatMember(chatid);
			for (ChatMemberModel model : result) {
				userids.add(model.getUserid());
			}
			
			title=title+"("+userids.size()+")";
			screen.setSubject(title);
		}else if(chattype ==2){
			subject =title;
			screen.setSubject(title);
		}else if(chattype ==100){
			screen.setSubject(title);
		}
	}
	
	/**
	 * Does nothing while isExist is false.
	 */
	public void openChatInfoActivity(){
		if(!isExist)return;
		Intent intent = new Intent(context, ChatInfoActivity.class);
		intent.putExtra("chatid", chatid);
		intent.putExtra("chattype", chattype);
		intent.putExtra("subject", subject);
		((Activity)screen).startActivityForResult(intent, CHAT_INFO_MENU);
		flag =1;
	}
	 
	/**
	 * Service-side callback set, registered in onServiceConnected and unregistered in destroy and
	 * onServiceDisconnected.
	 */
	private IChatMessageCallback.Stub mCallback = new IChatMessageCallback.Stub() {

		@Override
		public void onMessageSent(int result, int localmsgid)
				throws RemoteException {
			LogHelper.test("onMessageSent--result=" + result + ",localmsgid"
					+ localmsgid);
			DBLog.writeLoseMesage("onMessageSent--result=" + result + ",localmsgid"
					+ localmsgid);
			// The screen matches localmsgid to a list row and shows the result code.
			screen.messageSent(localmsgid, result);
		}

		@Override
		public void onMessageReceive(int id, String chatid) throws RemoteException {
			// Handled only while the loader runs and the event is for this chat. The chat is
			// marked read, the service is told, and the new row is loaded as type 2 by its id.
			if (chatMessageLoad != null && chatMessageLoad.isRunning()) {
				if (!ValidUtils.isValid(IMChatController.this.chatid)
						|| !IMChatController.this.chatid.equals(chatid)) {
					return;
				}
				sendUnReadNotice();
				chatDAO.updateMessageRead(chatid, userid);
				loadModel = chatMessageLoad.new LoadModel();
				loadModel.type = 2;
				loadModel.parameter = id;
				chatMessageLoad.notifyContentLoad(loadModel);
			}
		}

		@Override
		public void onNewMessageArrive() throws RemoteException {
			
			// Same arithmetic as in initChat: for example, 9 unread overall with 2 here posts 7 to
			// newMessageCountHandler.
			int count = chatDAO.getUnreaderMessageCount(String.valueOf(app.getLoginInfo().getUserid()));
			int currentCount = chatDAO.getUnreadCount(IMChatController.this.chatid,userid);
			count = count - currentCount;
			newMessageCountHandler.sendEmptyMessage(count);
		}

		@Override
		public void onSendFail() throws RemoteException {
			LogHelper.test("ImChatController-----发送消息失败");
			// Type 4 with no list asks the screen to redraw after a send failure.
			screen.refreshListView(4, null);
		}

		@Override
		public void onGroupUpdate(String groupid, String groupname) throws RemoteException {
			subject = groupname;
			// For group chats setChatTitle also reloads members and appends the member count.
			setChatTitle(groupname);
		}
	
		@Override
		public void onGroupQuit(int type) throws RemoteException {
			// Type 0 keeps chat-info access and any other value removes it; the screen's function
			// buttons follow.
			if(type==0){
				isExist = true;
			}else{
				isExist = false;
			}

			screen.setFunctionButtonStatus(isExist);
		}
		
		@Override
		public void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException {
			// Single chats just pass the msgid. Other chats show a count string from YhbyDAO, e.g.
			// 3 counted of 5 members gives "3/5".
			if(chattype == 0){
				screen.onReadNoticeForSingle(msgid);
			}else{
				int allCount = YhbyDAO.getInstance().getAllYhbyNormalMember(String.valueOf(msgid));
				int readCount = YhbyDAO.getInstance().getYhbyNormalMemberByReadCount(String.valueOf(msgid), 0);
				String count = readCount+"/"+allCount;
				screen.onReadNotice(msgid, count);
			}
		}
		
		@Override
		public void onUserStatusChange(Map users) throws RemoteException {
			screen.notifyUserStatus(users);
		}
	};

	/**
	 * Binding happens only through initialize; these callbacks fill and use iCommunicationService.
	 */
	private final class ChatServiceConnection implements ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				// The field is not cleared here, and any failure of the unregister on a dead
				// binder is caught.
				iCommunicationService.unregisterChatMessage(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// The chat id is set before the callback is registered, and sending is enabled
				// only after that, because the send paths call the service without a null check.
				iCommunicationService = ICommunicationService.Stub.asInterface(service);
				iCommunicationService.setChatId(chatid, chattype);
				iCommunicationService.registerChatMessage(mCallback);
				screen.setSendButtonEnable();
				if (unReadCount > 0) {
					sendUnReadNotice();
				}
				// Pending forwards go out on the first connection, but not when this follows a
				// return from the chat-info page.
				if(-1==flag){
					screen.sendForwardMessage();
					screen.sendMsgsForward();
				}
				flag =-1;
				// For single chats the app's status thread is asked to pull the contact's status,
				// using code 3 and a one-element id list.
				if(IMChatController.this.chattype ==0){
					List<String> idList = new ArrayList<String>();
					idList.add(chatid);
					if(app.GetStatusThread()!=null){
			            app.GetStatusThread().SetPullStatus(3, idList);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Message ids come from StringUtil and depend on the chat time in seconds and on userid, so
	 * checkUserid has to run first.
	 */
	private long getMessageId(int chattime) {
		return StringUtil.getMessageId(chattime, userid);
	}
	
	
	
	/**
	 * Marks this chat read, then sends the remaining unread total across all chats to the extra
	 * proxy.
	 */
	public void clearNewMessageCount(){
		LogHelper.test("将未读消息数置为0---clearNewMessageCount");
		chatDAO.updateMessageRead(chatid, userid);
		LinkManager.getExtraProxy().sendUnread(context,ChatDAO.getInstance().getUnreaderMessageCount(String.valueOf(ECloudApp.i().getLoginInfo().getUserid())));
	}
	
	public boolean isExistCollectMsgId(long msgid,int userId){
		return chatDAO.isExistCollectMsgId(msgid, userId);
	}
	
	
	public void saveCollectionChat(ChatContentModel model,int userid){
		chatDAO.saveCollectionContent(chattype, model,userid,false);
	}

	/**
	 * Skipped while the service is unbound. Messages whose text contains "robotResponse" send
	 * their raw message with type 0; others send their content and content type.
	 */
	public void collectionModNotice(ChatContentModel model) {
		if (iCommunicationService == null) {
			return;
		}
		String message;
		int type=0;
		if(model.getMessage().contains("robotResponse")){
			message = model.getMessage();
		}else{
			message = model.getContent();
			type = model.getContenttype();
		}
		try {
			iCommunicationService
					.collectionModNotice(message,type,1,
							model.getId(), model.getUserid(), model.getChatid(),
							model.getMsgid(), model.getChattime(),
							model.getAttachmentSize(), model.getAttachmentName(),
							model.getAttachmentUrl(),0,null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public int getUserRankId(int userid) {
		return orgDAO.getRankId(userid);
	}
	
	public void getQrResult(String qrcontent){
		IMManager.getInstance().handleQrCodeResult(context, qrcontent);
	}
	

	
	@Override
	public void loadComplete(int type,ArrayList<ChatContentModel> resultList) {
		screen.refreshListView(type, resultList);
		if (type == 3) {
			int count = resultList.size();
			for (int i = 0; i < count; i++) {
				ChatContentModel model = resultList.get(i);
				int contenttype = model.getContenttype();
				if(model.getMsgType() == 6){
					LogHelper.test("loadComplete-------model.getMsgType() == ConstantModel"+
					".Chattype.WX");
					return;
				}else	if (contenttype == 0) {
					int chattime = model.getChattime();
					// A missing chattime is filled from the server clock and saved, so the sent
					// time matches the stored one.
					if(chattime==0){
						long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
						chattime = (int) (_chattime / 1000L);
						chatDAO.updateSendTime(model.getId(), chattime);
						model.setChattime(chattime);
					}
					try {
						LogHelper.test("loadComplete----model.getContent()="+model.getContent());
						iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(),
								0,
								model.getContent(), chattime, chattype, model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
					} catch (Exception e) {
						DBLog.writeLoseMesage("IMChatController sendMessage exception:"+e.getMessage());
						e.printStackTrace();
					}
				}else if(contenttype==9){
					int chattime = model.getChattime();
					if(chattime==0){
						long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
						chattime = (int) (_chattime / 1000L);
						chatDAO.updateSendTime(model.getId(), chattime);
						model.setChattime(chattime);
					}
					try {
						iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(),
								9,
								model.getContent(), chattime, chattype, model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
					} catch (RemoteException e) {
						DBLog.writeLoseMesage("IMChatController sendMessage exception:"+e.getMessage());
						e.printStackTrace();
					}
				}else if(contenttype==50){
					// Recall rows get a fresh time in memory only; updateSendTime is not called
					// for them.
					int chattime = model.getChattime();
					if(chattime==0){
						long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
						chattime = (int) (_chattime / 1000L);
						model.setChattime(chattime);
					}
					try {
						iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(),
								50,
								model.getContent(), chattime, chattype, model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
					} catch (RemoteException e) {
						DBLog.writeLoseMesage("IMChatController sendMessage exception:"+e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
	}

	
	/**
	 * Starts a single YhbyChangeBg thread the first time, then passes each msgtype to it; destroy
	 * stops it.
	 */
	public void initYhbyChangeBg(int msgtype){
		if(yhbyChangeBg==null){
			yhbyChangeBg = new YhbyChangeBg(screen);
			yhbyChangeBg.start();
		}
		yhbyChangeBg.notifyChanged(msgtype);
	}
	/**
	 * 阅后即焚状态
	 */
	private void initYhbyStatus(){
		// The screen is always set to msgtype 0 when a chat opens.
		int msgtype = 0;
		screen.setYhbyView(msgtype);
	}

	public void updateChatMsgTypeStatus(int msgtype){
		yhbyDAO.updateYhbyStatus(chatid,userid,msgtype);
	}
	
	/**
	 * Returns the same "counted/all" string as onMessageReadNotice, e.g. "2/6".
	 */
	public String getYhbyCount(String msgid){
		int allCount = YhbyDAO.getInstance().getAllYhbyNormalMember(String.valueOf(msgid));
		int readCount = YhbyDAO.getInstance().getYhbyNormalMemberByReadCount(String.valueOf(msgid), 0);
		return readCount+"/"+allCount;
	}
	
	public void updateYhbySendTag(String msgid){
		chatDAO.updateYhbyReadTag(msgid,1);
	}
	/**
	 * Shows the numbers in a list dialog with a cancel entry appended last. For example, with 2
	 * numbers, positions 0 and 1 call and position 2, equal to the list size, only closes the
	 * dialog.
	 */
	public void startTopCall() {
		if(topCallList==null)return;
		if(topCallList.size()==0)return;
		View viewDialog =  View.inflate(context , R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(context,R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
	    dialog.addContentView(viewDialog, new WindowManager.LayoutParams(                    
	                  WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
	    dialog.show();
	    TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
	    title.setText(context.getResources().getString(R.string.fast_dialup));
	    ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.im_dialog_list_item,R.id.dialog_list_item_tv);
	    adapter.addAll(topCallList);
	    adapter.add(context.getResources().getString(R.string.cancel));
	    listview.setAdapter(adapter);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position!=topCallList.size()){
					makePhoneCall(topCallList.get(position));
				}
				dialog.dismiss();
			}
	    });
	}
	
	public void makePhoneCall(String number){
		// Without the CALL_PHONE grant it returns silently; otherwise ACTION_CALL dials at once
		// without a dialer step.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Uri uri = Uri.parse("tel:"+number);
	    Intent  it = new Intent(Intent.ACTION_CALL, uri);
	    context.startActivity(it);
	}
	
	/**
	 * Only later branching changes; the service keeps the chat type passed in onServiceConnected.
	 */
	public void updateChatType(int chattype){
		this.chattype = chattype;
	}

	@Override
	public void onOperatorSuccess(Map<String, String> results) {
		String fileId = results.get("file_id");
		long file_id = TextUtils.isEmpty(fileId)?0:Long.valueOf(fileId);
		String ID = results.get("_id");
		int _id = TextUtils.isEmpty(ID)?0:Integer.valueOf(ID);
		String fileName = results.get("file_name");
		if(0!=file_id){
			saving = false;
			chatDAO.updateAttachmentFileId(_id, file_id);
			screen.notifyCloudSaveSuccess(fileName,file_id);
		}else{
			String state = results.get("state");
			if(!TextUtils.isEmpty(state) && state.equals("saving")){
				saving = true;
			}
		}
		
	}

	@Override
	public void onOperatorFail(int type) {
		// An empty name and 0 tell the screen the operation failed; polling stops.
		screen.notifyCloudSaveSuccess("",0);
		saving = false;
	}
	
	/**
	 * Each call starts its own thread; all of them share the saving flag and the yunToken field.
	 */
	public void yunOperator(String code,int type,ChatContentModel model){
		new YunOperator(code, type,model).start();
	}
	
	/**
	 * Type 0 saves to the cloud, getting a token first if none is cached. Type 1 opens a cloud
	 * preview, and type 2 saves without checking the token. The save loops call saveFileToCloud
	 * every 2 s until a listener callback clears saving.
	 */
	private class YunOperator extends Thread{
		private String code ="";
		private int type = -1;
		private ChatContentModel model;
		Map<String,String> temp_params = null;
		public YunOperator(String code,int type,ChatContentModel model){
			this.code = code;
			this.type = type;
			this.model = model;
			temp_params = new HashMap<String, String>();
			temp_params.put("filename", model.getAttachmentName());
			temp_params.put("attachment", model.getAttachment());
			temp_params.put("id", model.getId()+"");
			temp_params.put("fileurl", model.getAttachmentUrl());
			// Set on the caller's thread before start, so the loop in run begins with saving true.
			saving = true;
		}
	
		@Override
		public void run() {
			super.run();
			switch (type) {
			case 0:
				if(!TextUtils.isEmpty(yunToken) && !"null".equals(yunToken)){
					while (saving) {
						yunUtil.saveFileToCloud(context,temp_params);
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}else{
					yunToken = yunUtil.getYunToken(context,code);
					if(!TextUtils.isEmpty(yunToken) && !"null".equals(yunToken)){
						while (saving) {
							yunUtil.saveFileToCloud(context,temp_params);
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}else{
						// No token could be obtained, so authorization is started and no save is
						// tried.
						yunUtil.yunOauth(context);
					}
				}
				break;
			case 1:
				// A preview URL reports 3 and 3 to the screen and opens the URL; an empty one
				// reports 3 and 0.
				String previewYunUrl = yunUtil.getPreviewYunUrl(context,model.getFileid());
				if(!TextUtils.isEmpty(previewYunUrl)){
					screen.notifyCloudSaveSuccess(3+"",3);
					previewYunFile(1, model.getAttachmentName(),previewYunUrl);
				}else{
					screen.notifyCloudSaveSuccess(3+"",0);
				}
			
				break;
			case 2:
				while (saving) {
					yunUtil.saveFileToCloud(context,temp_params);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
	/**
	 * 预览云文件详情页
	 * @param file_id
	 * @param fileName
	 * @param url
	 */
	public void previewYunFile(long file_id, String fileName, String url) {
		// Only url decides the intent; it opens in whatever app handles ACTION_VIEW for that URI.
		Intent intent = new Intent();        
		intent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse(url);   
		intent.setData(content_url);  
		context.startActivity(intent);
	}
	/**
	 * 根据职级判断是否可快速拨号
	 */
	private void initTopCallButton(){
		// Enabled when the contact's rank is in app.rankScope; without a scope, when the contact's
		// rank is below 12; failing that, when both ranks are equal. For example, with no scope,
		// contact 15 and self 15 enable it, and contact 15 with self 10 does not.
		int contactRankId = this.getUserRankId(Integer.valueOf(chatid));
		int mRankId = this.getUserRankId(userid);
		if(app.rankScope!=null ){
			if(app.rankScope.contains(contactRankId)){
				screen.setTopCallValid(true);
				return;
			}
		}else if(contactRankId < 12){
			screen.setTopCallValid(true);
			return;
			
		}
		if(contactRankId == mRankId){
			screen.setTopCallValid(true);
			return;
		}
		screen.setTopCallValid(false);
	}


	/**
	 * Collects participant ids: group chat members for type 1, the fixed group's members for types
	 * 2 and 5, and the chat id itself for every other type. An empty result is logged before
	 * returning.
	 */
	public void createConference() {
		ArrayList<Long> userids = new ArrayList<Long>();
		int chatType = this.chattype;

		if (chatType == 1) {
			chatDAO.getChatMemberUserid(chatid, userids);
		} else if (chatType != 2 && chatType != 5) {
			userids.add(Long.valueOf(chatid));
		} else {
			ArrayList<DeptElement> employees = orgDAO.loadFixGroupMember(chatid);
			if (employees != null) {
				for (DeptElement employee : employees) {
					userids.add(Long.valueOf(employee.getId()));
				}
			}
		}

		if (userids.isEmpty()) {
			LogUtil.i("IMChatController", "userids为空!");
			return;
		}
	}
	
	
	/**
	 * Copies the model's attachment into the camera folder on a background task. It needs mounted
	 * storage and getSDFreeSize() of at least 2, and otherwise reports failure at once. The
	 * progress dialog cannot be cancelled by the user and is closed in onPostExecute.
	 */
	public void saveToAlbums(ChatContentModel model){
		if(FileHelper.isSDCardMounted()){
			if(FileHelper.getSDFreeSize()<2){
				screen.notifyResult(1, context.getResources().getString(R.string.saved_albums_fail));
			}else{
				mProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.saving_photos), false, false);
				mSaveToAblumTask = new SaveAblumsAsycTask();
				mSaveToAblumTask.execute(model.getAttachment());
			}
		}else{
			screen.notifyResult(1, context.getResources().getString(R.string.saved_albums_fail));
		}
	}
	private final class SaveAblumsAsycTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The copy is named by the current time plus the old name's extension. For "photo.png"
			// that is "<yyyyMMdd_HHmmss>.png"; a name without a dot, such as "img", gives
			// "<yyyyMMdd_HHmmss>.img", because lastIndexOf returns -1 and the whole name becomes
			// the suffix.
			String path = params[0];
			String SAVE_REAL_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            String subForder = SAVE_REAL_PATH +"/Camera";
    		long now = System.currentTimeMillis();
    		FileInputStream fileInputStream = null;
    		FileOutputStream fileOutputStream = null;
    		String newPath = "";
    		try {
    			fileInputStream = new FileInputStream(path);
    			File oldFile = new File(path);
    			String oldName = oldFile.getName();
    			String suffix = oldName.substring(oldName.lastIndexOf(".")+1);
    			String newName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(now))+"."+suffix;
    			newPath = subForder+"/"+newName;
    			fileOutputStream = new FileOutputStream(newPath);
    			byte[] buffer = new byte[1024];
    			int byteRead = 0;
    			// Copies in 1024-byte chunks until read returns -1.
    			while (-1 != (byteRead = fileInputStream.read(buffer))) {
    				fileOutputStream.write(buffer, 0, byteRead);
    			}
    		} catch (IOException e) {
    			// An empty path marks the copy as failed for the code below.
    			newPath = "";
    			e.printStackTrace();
    		}finally {
    			try {
					if (fileInputStream != null) fileInputStream.close();
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
    			
    		}
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// An empty newPath means the copy failed, and it is reported as failure.
			// Otherwise the media scanner is told about the new file.
			if(!TextUtils.isEmpty(newPath)){
				File file = new File(newPath);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				context.sendBroadcast(mediaScanIntent);
				return contentUri.toString();
			}else{
				return "";
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The context has to be an Activity; the dialog is dismissed only while that Activity
			// is still alive, and the result message is shown in either case.
			if(!((Activity) context).isDestroyed() && !((Activity) context).isFinishing()){
				dismiss();
			}
			if(!TextUtils.isEmpty(result)){
				screen.notifyResult(1, context.getResources().getString(R.string.saved_albums_success));
			}else{
				screen.notifyResult(1, context.getResources().getString(R.string.saved_albums_fail));
			}
			
		}
		
	}
	
	/**
	 * Closes the save-progress dialog if one exists and is showing.
	 */
	private void dismiss(){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Replaces the stored content of the message with that msgId.
	 */
	public void updateGroupConfirmStatus(String content,String msgId){
		chatDAO.updateContent(msgId, content);
	}
	/**
	 * Puts the current login id in place of a stale userid. For example, 0 after destroy with
	 * login id 123 becomes 123. A non-zero userid is kept while the login id is 0 or negative.
	 */
	private void checkUserid() {
		if (userid == 0
				|| (userid != ECloudApp.i().getLoginInfo().getUserid() && ECloudApp.i().getLoginInfo().getUserid() > 0)) {
			LogHelper.test("IMChatController ------checkUserid---userid="
					+ userid + ",ECloudApp.i().getLoginInfo().getUserid()="+ ECloudApp.i().getLoginInfo().getUserid());
			userid = ECloudApp.i().getLoginInfo().getUserid();
		}
	}
	
	/**
	 * Asks the loader for an already stored row as type 3, so loadComplete sends it as if it had
	 * just been written.
	 */
	public void addForwardMsg(int id){
		loadModel = chatMessageLoad.new LoadModel();
		loadModel.type = 3;
		loadModel.parameter = id;
		chatMessageLoad.notifyContentLoad(loadModel);
	}
}
