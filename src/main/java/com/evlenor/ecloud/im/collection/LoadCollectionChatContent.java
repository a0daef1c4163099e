/*
 * Loads pages of saved chat items from ChatDAO on its own thread and reports each page to a
 * listener. Requests arrive as HistoryModel objects through notifyContentLoad. run counts pages at
 * PAGESIZE, loads the requested page if it exists, and reports the total together with the next
 * page index. stopLoad ends the loop.
 */
package com.evlenor.ecloud.im.collection;

import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Single worker thread that serves queued page requests in FIFO order. The queue lock is held
 * only while a request is taken, so notifyContentLoad does not wait for the current load.
 */
public class LoadCollectionChatContent extends Thread {
	
	private static final int PAGESIZE = 100;
	
	/**
	 * Update time of the last item of the previous page, passed to the DAO. It is reset to 0 for
	 * any type other than 6, so only type 6 requests continue from the prior page.
	 */
	private int lastDate = 0;
	
	public class HistoryModel 
    {
		  public String queryParam;
          public int currentPage;
          public int type;
    }
	

	private int userid;
	
	private ChatDAO chatDAO;

	private Vector<HistoryModel> queue;
	
	private boolean isRunning = true;
	
	private LoadCollectionMessageLisenter lisenter;
	
	public LoadCollectionChatContent(int userid, LoadCollectionMessageLisenter lisenter) {
		this.userid = userid;
		chatDAO = ChatDAO.getInstance();
		queue = new Vector<HistoryModel>();
		this.lisenter = lisenter;
	}
	
	public void run() {
		while (isRunning) {
			HistoryModel model;
			synchronized (queue) {
				if(queue.isEmpty()) {
					if(!isRunning) {
						break;
					} else {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
				}
				// An empty queue after waking ends the thread.
				if(queue.isEmpty()) {
					isRunning = false;
					break;
				}
				model = queue.remove(0);
			}
				ArrayList<ChatFavoriteModel> result = new ArrayList<ChatFavoriteModel>();
				int index = model.currentPage;
				if(model.type != 6) {
					lastDate = 0;
				}
				String query= model.queryParam;
				int totalCount = chatDAO.getChatCollectionTotalCount(userid, model);
				int total = 0;
				// Rounds up: 250 items give 2 full pages plus a remainder of 50, so total is 3.
				// With 0 items total is 0, nothing loads, and an empty list is reported.
				int mod = totalCount % PAGESIZE;
				total = totalCount/PAGESIZE;
				if(mod > 0) {
					total +=1;
				}
				// A page index past the last page loads nothing and is reported back unchanged.
				if (index <= total - 1) {
					chatDAO.loadCollectionChatContent(100, index, model, result, userid, lastDate);
					index++;
				}
				
				if(result.size() > 0){
					ChatFavoriteModel lastModel = result.get(result.size() - 1);
					lastDate = lastModel.getUpdatetime();
				}
				lisenter.loadComplete(total, index, result);
		}	
	}

	public void notifyContentLoad(HistoryModel model) {
		synchronized (queue) {
			queue.add(model);
			queue.notifyAll();
		}
	}
	
	public void stopLoad() {
		synchronized(queue) {
			isRunning = false;
			queue.notifyAll();
		}
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	public static interface LoadCollectionMessageLisenter {
		public void loadComplete(int totalPage, int currentPage, ArrayList<ChatFavoriteModel> resultList);
	}

}
