/*
 * Supplies broadcast and notice lists to the UI from ChatDAO and NoticeDAO. One overload loads
 * fixed pages of 30, tracked by currentPage and totalPage. The other loads newer or older items
 * around given content ids, passing the same HashSet into ChatDAO each time. The constructor fires
 * change notifications on the Broadcast and Chat URIs so that registered observers refresh. Page
 * state only moves forward.
 */
package com.evlenor.ecloud.controller;

import android.content.Context;

import com.evlenor.ecloud.im.data.Broadcast;
import com.evlenor.ecloud.im.data.Chat;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.NoticeDAO;

import java.util.ArrayList;
import java.util.HashSet;

public class BroadcastController {
	private int mUserid = 0;
	/**
	 * One set per controller, handed to both pull directions of loadBroadcas so its contents carry
	 * across calls; ChatDAO decides what goes into it.
	 */
	private HashSet<Integer> contentid;
	private static final int PAGESIZE = 30;
	// 总消息数
	private int totalCount = 0;
	// 总页数
	private int totalPage = 0;
	// 当前页
	private int currentPage = 0;
	private ChatDAO chatDao;
	private final Context context;
	private NoticeDAO noticeDao;

	public BroadcastController(Context context, int userid) {
		mUserid = userid;
		chatDao = ChatDAO.getInstance();
		contentid = new HashSet<Integer>();
		// Passing null as the observer notifies every observer registered on these URIs.
		context.getContentResolver().notifyChange(Broadcast.CONTENT_URI, null);
		context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);
		this.context = context;
	}

	// 加载动态消息实体
	public ArrayList<com.evlenor.ecloud.model.Broadcast> loadBroadcasListDetail(int apptype) {
		noticeDao = NoticeDAO.getInstance();
		ArrayList<com.evlenor.ecloud.model.Broadcast> broadcastList = new ArrayList<com.evlenor.ecloud.model.Broadcast>();
		// After the list is filled, the app type's unread count is marked as read, so loading the
		// details also clears that count.
		noticeDao.loadNoticeListDetail(broadcastList, apptype);

		// 更新APP未阅读消息数
		noticeDao.updateReadedAppCount(apptype);
		return broadcastList;
	}

	// 加载动态消息（下滑）
	public ArrayList<com.evlenor.ecloud.model.Broadcast> loadBroadcas(String title,int firtContentid,int lastContentid,int pullflag) {
		// pullflag 0 loads newer items, sized to the unread count with a floor of 20 or else 5
		// extra. For example, 12 new gives 20 and 40 new gives 45. Any other flag loads older
		// items before firtContentid and does not use count.
		int count = 20;
		ArrayList<com.evlenor.ecloud.model.Broadcast> broadcastList = new ArrayList<com.evlenor.ecloud.model.Broadcast>();
		if (pullflag == 0) {
			// 加载新消息
			count = chatDao.getNewBroadcastCount(mUserid);
			if(count < 20){
				count = 20;
			}else{
				count += 5;
			}
			chatDao.loadNewBroadcasts(mUserid, title, broadcastList, count,lastContentid, contentid);

		} else {
			// 加载更多
			chatDao.loadBroadcasts(mUserid, title,firtContentid, broadcastList, contentid);
		}
		return broadcastList;
	}
	
	public ArrayList<com.evlenor.ecloud.model.Broadcast> loadBroadcas(String title) {
		ArrayList<com.evlenor.ecloud.model.Broadcast> broadcastList = new ArrayList<com.evlenor.ecloud.model.Broadcast>();
		// The total is re-read on every call, so new rows can add pages. For example, 65 rows give
		// 2 full pages plus 5, so totalPage is 3. Calls then load pages 0, 1 and 2, and after that
		// return empty lists.
		totalCount = chatDao.getBroadcastCount(mUserid);
		int mod = totalCount % PAGESIZE;
		totalPage = totalCount / PAGESIZE;
		if (mod > 0) {
			totalPage += 1;
		}

		if (currentPage <= (totalPage - 1)) {
			chatDao.loadBroadcasts(mUserid, title,PAGESIZE, currentPage, broadcastList);
			currentPage += 1;
		}
		
		return broadcastList;
	}


	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}


	public void deleteBroadcast(int id) {
		chatDao.deleteBroadcast(id);
	}

	public void deleteBroadcasts() {
		chatDao.deleteBroadcasts(mUserid);
	}

	/**
	 * True once currentPage reaches totalPage. Before the first paged load both are 0, so this
	 * reports true.
	 */
	public boolean isPageEnd(){
		if(currentPage <= (totalPage - 1)){
			return false;
		}else{
			return true;
		}
	}
}
