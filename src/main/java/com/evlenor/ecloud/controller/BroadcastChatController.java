/*
 * Runs one broadcast conversation screen. It loads stored broadcast messages into a list it shares
 * with the screen, saves each outgoing text or file broadcast through BroadcastDAO, splits the
 * recipients into batches of at most 100 queued under the broadcast id, and passes sends to a
 * bound CommunicationService. The constructor binds the service and registers a content observer.
 * initialize must then run before any send, because it sets userid, chatid, reciver and the DAO.
 * The service callback marks items as sent, and observer changes go through a Handler that
 * refreshes reply counts. onDestory undoes the observer registration and the binding.
 */
package com.evlenor.ecloud.controller;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.im.data.BroadcastChat;
import com.evlenor.ecloud.model.BroadcastContentModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.MessageContentObserver;
import com.evlenor.ecloud.service.aidl.IBroadcastMessageCallback;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.store.BroadcastDAO;
import com.evlenor.ecloud.ui.BroadcastChatScreen;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastChatController{
	
	
	
	
	private Context context;
	private ECloudApp app;
	private BroadcastChatScreen screen;
	/**
	 * Owned by the caller and shown by the screen; every change made here is followed by
	 * screen.notifyChangeData so the view stays in step.
	 */
	private ArrayList<BroadcastContentModel> broadcastList;
	private BroadcastReplyListener  broadcastReplyListener; 
	private BroadcastReplyObserver  broadcastReplyObserver;
	private ChatServiceConnection mServiceConnection;
	private ICommunicationService iCommunicationService;
	private BroadcastDAO broadcastDAO;
	private int userid;
	private String chatid;
	/**
	 * JSON text holding "count" and a "member" object with "deptid" and "userid" arrays;
	 * getMemberCount and encodeReciver both parse it on each call.
	 */
	private String reciver;
	private static int msgseq = 0;
	private static final int BROADCAST = 1;
	/**
	 * Passed unchanged as the terminal type on every send call to the service.
	 */
	private int TermType=1;
	
	
	
	/**
	 * bindService is asynchronous, so iCommunicationService stays null until onServiceConnected
	 * runs, and sends made before then end in the caught exception.
	 */
	public BroadcastChatController(Context context,BroadcastChatScreen screen,ArrayList<BroadcastContentModel> broadcastList){
	      this.context = context;
	      this.screen = screen;
	      this.broadcastList = broadcastList;
	      
	      app =ECloudApp.getInstance();
	      
	      Intent i = new Intent(context, CommunicationService.class);
			mServiceConnection = new ChatServiceConnection();
			context.bindService(i, mServiceConnection, Service.BIND_AUTO_CREATE);
			
	      //register ContentProvider observer
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
				// On API 16 and above, a platform ContentObserver is used because
				// onChange(boolean, Uri) exists there; broadcastReplyHandler is a field
				// initializer, so it is already built when the constructor body runs.
				broadcastReplyListener=new BroadcastReplyListener(broadcastReplyHandler);		
				context.getContentResolver().registerContentObserver(BroadcastChat.CONTENT_URI, true, broadcastReplyListener);	
			} else {
				// Below API 16, the app's own MessageContentResolver delivers the changed Uri
				// instead.
				broadcastReplyObserver=new BroadcastReplyObserver(broadcastReplyHandler);		
				app.getMessageContentResolver().registerContentObserver(BroadcastChat.CONTENT_URI,broadcastReplyObserver);				
			}
	    
	}
	
	/**
	 * The callback is unregistered only if the service has connected. unbindService always runs.
	 */
	public void onDestory(){
		// Uses the same API-level test as the constructor so that the kind of observer that was
		// registered is the one removed.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {			
			context.getContentResolver().unregisterContentObserver(broadcastReplyListener);
		} else {			
			app.getMessageContentResolver().unregisterContentObserver(BroadcastChat.CONTENT_URI);
		}
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterBroadcastMeeage(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
	}
	
	/**
	 * Must run after construction and before any send or retry, since those use chatid, reciver
	 * and broadcastDAO.
	 */
	public void initialize(int userid,String chatid,String reciver){
		this.userid = userid;
		this.chatid = chatid;
		this.reciver = reciver;
		broadcastDAO=BroadcastDAO.getInstance();
		loadBroadcastChat();
	}
	
	//加载会话消息
	private void loadBroadcastChat(){
		// The DAO query runs off the UI thread. onPostExecute appends to whatever the list already
		// holds rather than replacing it.
		new AsyncTask<Void, Void, ArrayList<BroadcastContentModel>>(){

			@Override
			protected ArrayList<BroadcastContentModel> doInBackground(Void... params) {
				return broadcastDAO.getBroadcastContentList(chatid,userid);
			}

			@Override
			protected void onPostExecute(ArrayList<BroadcastContentModel> result) {
				broadcastList.addAll(result);
				screen.notifyChangeData();
			}
		}.execute();
	}
	
	/**
	 * Returns 0 when reciver is not valid JSON or has no "count" key.
	 */
	public int getMemberCount(){
		try {
			JSONObject json = new JSONObject(reciver);
			return json.getInt("count");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return 0;
	}
	
	//发送文字消息
		public void sendTextMessage(String content){
			// Size is measured with the platform default charset. For example, 300 CJK characters
			// in UTF-8 are 900 bytes and go out as a text attachment, while 780 ASCII characters
			// stay inline.
			if(content.getBytes().length>780){//超过780字节做为附件发送
	    		sendLongTextMessage(content);
	    		return;
	    	}
			
			// Treats the server time as seconds and adds the milliseconds elapsed since the app
			// recorded it. For example, 1,700,000,000 s plus 2,500 ms gives 1,700,000,002,500 ms,
			// so chattime is 1,700,000,002.
			long _chattime = app.getServerCurrentTime() * 1000l +  (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
			// This id names the whole broadcast; each recipient batch gets its own msgid from
			// encodeReciver.
			String scrMessageId = String.valueOf(getMessageId((int) (_chattime / 1000)));
			BroadcastContentModel model = new BroadcastContentModel();
			model.setChatid(chatid);
			model.setBroadcast_id(scrMessageId);
			model.setChattime((int)(_chattime / 1000));
			model.setContent(content);
			model.setSendFlag(1);
			model.setContentType(0);
			model.setUserid(userid);
			model.setReciverCount(getMemberCount());
			model.setRecivers(reciver);
			// The row is stored and shown with sendFlag 1 (pending) before anything is sent;
			// onMessageSent later flips it to 0.
			int id = (int) broadcastDAO.saveBroadcastContent(model);
			model.set_id(id);
			broadcastList.add(model);
			screen.notifyChangeData();
			
			try {
				
				String reciverObj = encodeReciver();
				
		 		JSONArray arr = new JSONArray(reciverObj);
		 		int len = arr.length();
		 		
		 		// Both branches store one queue row per batch, keyed by the broadcast id. If
		 		// encodeReciver returned "[]", arr.get(0) throws, so nothing is queued or sent and
		 		// the item stays pending.
		 		if(len >1){
		 			for (int i = 0; i < len; i++) {
		 				JSONObject obj = (JSONObject) arr.get(i);
		 				long message_id = obj.getLong("msgid");			
		 				broadcastDAO.saveBroadcastSendQueue(Long.valueOf(scrMessageId),message_id,this.userid,obj.toString());
		 			}
		 		}else{
		 			JSONObject obj = (JSONObject) arr.get(0);
		 			long message_id = obj.getLong("msgid");	
			 		broadcastDAO.saveBroadcastSendQueue(Long.valueOf(scrMessageId),message_id,this.userid,obj.toString());
		 		}
		 		// Only the broadcast id and text go to the service, not the batches. A service
		 		// that is not yet bound ends in the catch below.
		 		iCommunicationService.sendBroadcastMessage(userid,
						model.getChattime(),model.getContentType(),TermType, Long.valueOf(scrMessageId),content);
		 		
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
			
		}
		
		//发送长文字
		private void sendLongTextMessage(String message){
			// The file name is the current millisecond count plus ".txt" under
			// FileHelper.ecloud_root, and it holds the full text.
			String msgName=System.currentTimeMillis()+".txt";
			String path =FileHelper.ecloud_root+msgName;
	        File f = new File(path);
	        FileWriter fileWriter= null;
	        BufferedWriter bWriter =null;
	        try {
                fileWriter = new   FileWriter(f);
                bWriter =  new BufferedWriter(fileWriter);
                bWriter.write(message.toString());
                bWriter.flush();
                
                long _chattime = app.getServerCurrentTime() * 1000l +  (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
                BroadcastContentModel model = new BroadcastContentModel();
 				long scrMessageId = getMessageId((int) (_chattime / 1000));
 				model.setChatid(chatid);
				model.setBroadcast_id(String.valueOf(scrMessageId));
				model.setChattime((int)(_chattime / 1000));
				model.setContent(message);
				model.setSendFlag(1);
				// Type 7 marks text sent as a file. The full text stays in content, and
				// sendMediaMessage later trims it to 16 characters.
				model.setContentType(7);
				model.setUserid(userid);
				model.setRecivers(reciver);
				model.setReciverCount(getMemberCount());
				model.setAttachment(path);
				model.setAttachmentName(msgName);
				model.setAttachmentSize((int)f.length());
				int id = (int) broadcastDAO.saveBroadcastContent(model);
				model.set_id(id);
					
				// No service call happens here; the saved and queued model is sent later through
				// sendMediaMessage.
				String reciverObj = encodeReciver();
				
		 		JSONArray arr = new JSONArray(reciverObj);
		 		int len = arr.length();
		 		
		 		if(len >1){
		 			for (int i = 0; i < len; i++) {
		 				JSONObject obj = (JSONObject) arr.get(i);
		 				long message_id = obj.getLong("msgid");			
		 				broadcastDAO.saveBroadcastSendQueue(scrMessageId,message_id,this.userid,obj.toString());
		 			}
		 		}else{
		 			JSONObject obj = (JSONObject) arr.get(0);
		 			long message_id = obj.getLong("msgid");	
		 			broadcastDAO.saveBroadcastSendQueue(scrMessageId,message_id,this.userid,obj.toString());
		 		}
			 	// Unlike the short-text path, the model is shown only if writing, saving and
			 	// queuing all succeeded.
			 	broadcastList.add(model);
			 	screen.notifyChangeData();
			 	
            }catch (Exception e) {
                e.printStackTrace();
            }finally{
            	try {
            		if (fileWriter !=   null  )  {
            			fileWriter.close();
            		}
            		if  (bWriter !=  null  )  {
            			bWriter.close();
            		}
            		
        	    } catch  (IOException e) {
        	        e.printStackTrace();
        	    }
            }
		}
		
		//发送文件消息
		public void sendMediaFile(final String filePath,int fileSize,String fileName,int contentType){
			// Saves and queues a file broadcast with empty content but does not send it;
			// sendMediaMessage does that once the caller has the model.
			long _chattime = app.getServerCurrentTime() * 1000l +  (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
			
			BroadcastContentModel model = new BroadcastContentModel();
			model.setChatid(chatid);
			long scrMessageId = getMessageId((int) (_chattime / 1000));
			model.setBroadcast_id(String.valueOf(scrMessageId));
			model.setChattime((int)(_chattime / 1000));
			model.setContent("");
			model.setSendFlag(1);
			model.setContentType(contentType);
			model.setUserid(this.userid);
			model.setRecivers(reciver);
			model.setReciverCount(getMemberCount());
			model.setAttachment(filePath);
			model.setAttachmentName(fileName);
			model.setAttachmentSize(fileSize);
			int id = (int) broadcastDAO.saveBroadcastContent(model);
			model.set_id(id);
			
			try {
				String reciverObj = encodeReciver();
				
		 		JSONArray arr = new JSONArray(reciverObj);
		 		int len = arr.length();
		 		
		 		if(len >1){
		 			for (int i = 0; i < len; i++) {
		 				JSONObject obj = (JSONObject) arr.get(i);
		 				long message_id = obj.getLong("msgid");			
		 				broadcastDAO.saveBroadcastSendQueue(scrMessageId,message_id,this.userid,obj.toString());
		 			}
		 		}else{
		 			JSONObject obj = (JSONObject) arr.get(0);
		 			long message_id = obj.getLong("msgid");	
			 		broadcastDAO.saveBroadcastSendQueue(scrMessageId,message_id,this.userid,obj.toString());
		 		}
		 	} catch (Exception e) {
				e.printStackTrace();
			}
		 	
		 	// Outside the try, so the item is shown even if building or storing the batches
		 	// failed.
		 	broadcastList.add(model);
		 	screen.notifyChangeData();
			
		}
		
		//开始发送
		public void sendMediaMessage(BroadcastContentModel model){
			try {
				String content = model.getContent();
				// Type 7 content comes from sendLongTextMessage, which only takes texts over 780
				// bytes, so it normally has at least 16 characters. A shorter string throws and
				// the send is skipped by the catch.
				if(model.getContentType() == 7){
					content = content.substring(0, 16);
				}
				iCommunicationService.sendBroadcastFileMessage(userid,
						model.getChattime(),model.getContentType(),TermType, Long.valueOf(model.getBroadcast_id()),
						content,model.getAttachmentName(),model.getAttachmentUrl(),model.getAttachmentSize());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	/**
	 * Marks the item pending again, stamps it with the current time, saves that time, and re-sorts
	 * the list by the reverse of BroadcastContentModel's natural order. Only text (type 0) is
	 * resent here; other types just get the new time. The broadcast id is kept, so onMessageSent
	 * can still match it.
	 */
	public void retrySend(BroadcastContentModel model){
		final int contenttype = model.getContentType();
		
		//更新时间
		long _chattime = app.getServerCurrentTime() * 1000l +  (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		int chattime = (int)(_chattime / 1000);
		model.setSendFlag(1);
		model.setChattime(chattime);
		broadcastDAO.updateSendTime(model.get_id(), chattime);
		Collections.sort(broadcastList, Collections.reverseOrder());
		screen.notifyChangeData();
		
		if(contenttype == 0){
			try {
				
				iCommunicationService.sendBroadcastMessage(userid,
						model.getChattime(),model.getContentType(),TermType, Long.valueOf(model.getBroadcast_id()),model.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The id is derived from the given seconds and the current userid by StringUtil.
	 */
	private long getMessageId(int chattime){
		return StringUtil.getMessageId(chattime, userid);
	}
	
	//处理收发消息人员列表-分批发送
		public String encodeReciver(){
			// Departments are listed first with type 1, then users with type 0. These are cut into
			// batches of 100, each with its own msgid, and returned as a JSON array of
			// {"msgid","arr"} objects.
			JSONArray arrs = new JSONArray();
			try {
				long _chattime = app.getServerCurrentTime() * 1000l +  (SystemClock.elapsedRealtime() - app.getElapsedRealtime());				
				JSONObject json = new JSONObject(reciver);
				JSONObject member = json.getJSONObject("member");
				JSONArray dept = member.getJSONArray("deptid");
				JSONArray user = member.getJSONArray("userid");
				JSONArray arr = new JSONArray();
				JSONObject dObject ;
				int deptid,uid;
				ArrayList<JSONObject> objList = new ArrayList<JSONObject>();
				for (int i = 0; i < dept.length(); i++) {
					deptid = (Integer) dept.get(i);
					dObject = new JSONObject();
					dObject.put("id", deptid);
					dObject.put("type", 1);
					arr.put(dObject);
					objList.add(dObject);
				}
				for (int i = 0; i < user.length(); i++) {
					uid = (Integer) user.get(i);
					dObject = new JSONObject();
					dObject.put("id", uid);
					dObject.put("type", 0);
					arr.put(dObject);
					objList.add(dObject);
				}
				
				int totalNum = arr.length();
				// Example with 250 recipients: size=2 and qsize=50 give the batches [0,100),
				// [100,200) and [200,250). Exactly 100 recipients takes the else branch as one
				// batch.
				if(totalNum > 100){
					int size = totalNum/100;
					int qsize = totalNum%100;
					JSONObject obj;
					for (int i = 0; i < size; i++) {
						List<JSONObject> subList = objList.subList(i*100, (i+1)*100);  
						JSONArray subArr = new JSONArray(subList);
						long msgid = getMessageId((int) (_chattime / 1000));		
						obj = new JSONObject();
						obj.put("msgid", msgid);
						obj.put("arr", subArr);
						arrs.put(obj);
					}
					
					if(qsize > 0){
						List<JSONObject> subList = objList.subList(size*100, (size*100)+qsize);
						JSONArray subArr = new JSONArray(subList);
						long msgid = getMessageId((int) (_chattime / 1000));		
						obj = new JSONObject();
						obj.put("msgid", msgid);
						obj.put("arr", subArr);
						arrs.put(obj);
					}
					
				}else{//直接发送
					long msgid = getMessageId((int) (_chattime / 1000));		
					JSONObject obj = new JSONObject();
					obj.put("msgid", msgid);
					obj.put("arr", arr);
					arrs.put(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// After a JSONException, the result holds only the batches built before it, possibly
			// none ("[]").
			return arrs.toString();
		}
	
	
	/**
	 * Connecting stores the proxy and registers mCallback, which is what lets sent confirmations
	 * reach this controller. Disconnecting tries to unregister, and any exception from that is
	 * caught.
	 */
	private class ChatServiceConnection implements ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterBroadcastMeeage(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}								
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				iCommunicationService = ICommunicationService.Stub
						.asInterface(service);
				iCommunicationService.registerBroadcastMeesage(mCallback);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
	
	/**
	 * Called by the service when a broadcast goes out. It scans from the end of the list and, for
	 * the first item whose broadcast_id matches, sets sendFlag 0 both in memory and in the DAO.
	 */
	private IBroadcastMessageCallback.Stub mCallback = new IBroadcastMessageCallback.Stub() {

		@Override
		public void onMessageSent(int statusCode, long broadcastId)
				throws RemoteException {					
			for (int i = broadcastList.size() -1; i >=0; i--) {
				BroadcastContentModel item = broadcastList.get(i);
				if (item.getBroadcast_id().equals(String.valueOf(broadcastId))) {
					item.setSendFlag(0);
					broadcastDAO.updateSendStatus(String.valueOf(item.get_id()), 0);
					screen.notifyChangeData();
					break;
				}
			}
		}
		
	};		
	
	
	/**
	 * Created with no Looper argument, so it runs on the thread that built the controller. msg.obj
	 * carries the broadcast id, and the newest matching item gets its reply count reloaded from
	 * the DAO.
	 */
	private final Handler broadcastReplyHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			String broadcastid = msg.obj.toString();
			for (int i =broadcastList.size()-1; i >=0; i--) {
				BroadcastContentModel model = broadcastList.get(i);
				if(model.getBroadcast_id().equals(broadcastid)){
					int replyUsers = broadcastDAO.getBroadcastReplyUser(Long.valueOf(broadcastid));
					model.setReplyCount(replyUsers);
					screen.notifyChangeData();
					break;
				}
				
			}
		}
		
	};
	
	
	/**
	 * Takes the changed Uri's last path segment as the broadcast id; for example, a Uri ending in
	 * /123 yields "123". Change notices whose Uri has no last segment are dropped.
	 */
	private final class BroadcastReplyListener extends ContentObserver{

		private Handler handler;
		
		public BroadcastReplyListener(Handler handler) {
			super(handler);
			this.handler=handler;
		}
		
		@Override
		public void onChange(boolean selfChange, Uri uri) {		
			String  broadcastid= uri.getLastPathSegment();			
			if(TextUtils.isEmpty(broadcastid)){
				return;
			}

			final Message msg=this.handler.obtainMessage();
			msg.obj = broadcastid;
			msg.what = 0;
			
			this.handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Pre-API-16 counterpart with the same id extraction, posting what=0 with the id to the
	 * handler.
	 */
	private static class BroadcastReplyObserver implements MessageContentObserver{
		private Handler handler;
		
		public BroadcastReplyObserver(Handler handler) {
			this.handler=handler;
		}
		
		@Override
		public void onMessageChange(Uri uri) {
			String broadcastid= uri.getLastPathSegment();				
			if(TextUtils.isEmpty(broadcastid)){
				return;
			}
			this.handler.obtainMessage(0, broadcastid).sendToTarget();	
		}
	}
	
	
}
