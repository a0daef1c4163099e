/*
 * Runs a dispatcher thread that takes queued employees and starts one short-lived worker thread
 * per employee to fetch that user's small avatar (type 1), with this manager's own user id as the
 * source. addDownload queues an employee and wakes the loop. The downloading set stops the same
 * user id from being queued again until its worker removes it. ThreadNum caps running workers at
 * five by blocking the dispatcher. stopDown clears the running flag and interrupts the dispatcher,
 * which ends a pending wait.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.store.OrganizationDAO;

import java.util.HashSet;
import java.util.Vector;

/**
 * 头像下载管理类
 */
public class AlbumDownLoadManager extends Thread {
	private Context context;
	/**
	 * Holds the user ids that are queued or still downloading; it is changed under the queue lock.
	 */
	private HashSet<Integer> downloading;
	private OrganizationDAO dao;
	private int userid;
	private ThreadNum threadNum;
	private Vector<Employee> queue;
	private boolean isRunning;
	private static String TAG = "AlbumDownLoadManager";

	public AlbumDownLoadManager(Context context, int selfUserid) {
		Log.i(TAG, "头像管理创建");
		userid = selfUserid;
		this.context = context;
		queue = new Vector<Employee>();
		downloading = new HashSet<Integer>();
		dao = OrganizationDAO.getInstance();
		threadNum = new ThreadNum();
		isRunning = false;
	}

	public void run() {
		isRunning = true;
		Log.i(TAG, "头像管理线程启动");
		while (isRunning) {
			synchronized (queue) {
				if (queue.isEmpty()) {
					try {
						Log.i(TAG, "没有头像下载,等待");
						queue.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
				// An empty queue after waking ends the loop instead of trying to remove from it.
				if (queue.isEmpty()) {
					break;
				}
			}
			// Vector's own methods are synchronized, so the remove outside the block is still
			// atomic.
			final Employee employee = queue.remove(0);
			// The dispatcher blocks here while five workers are running, until one of them calls
			// reduce.
			threadNum.add();
			Thread t = new Thread(new Runnable() {
				public void run() {
					AlbumDownLoad albumDownLoad = new AlbumDownLoad(context);
					boolean isDone = albumDownLoad.download(userid,
							employee.getUserid(), 1);
					// On success the stored album update time is advanced to the employee's value,
					// so the same version is not fetched again.
					if (isDone) {
						// 更新相册时间
						dao.saveAlbumUpdateTime(employee.getUserid(),
								employee.getAlbumUpdateTime());
						// 更新登录用户信息
						if (employee.getUserid() == ECloudApp.getInstance().getLoginInfo()
								.getUserid()) {
							ECloudApp
									.getInstance()
									.getLoginInfo()
									.setalbumtime_self(
											employee.getAlbumUpdateTime());
							OrganizationDAO.getInstance().saveLoginInfoTimestamp(
									ECloudApp.getInstance().getLoginInfo());
						}
						threadNum.reduce();
						// 删除本地头像图片
						FileHelper.deleteUserAlbum("" + employee.getUserid());
					} else {
						threadNum.reduce();
					}
					// Uses the same lock that addDownload holds when it adds, so adding and
					// removing an id do not interleave.
					synchronized (queue) {
						downloading.remove(employee.getUserid());
					}
				}
			});
			t.start();
		}
	}

	public void addDownload(Employee employee) {
		// While an id is still in the set, repeat requests for that user are ignored.
		if (!downloading.contains(employee.getUserid())) {
			synchronized (queue) {
				Log.i(TAG, "新增头像下载");
				downloading.add(employee.getUserid());
				queue.add(employee);
				queue.notify();
			}
		}
	}

	// 停止下载过程
	public void stopDown() {
		isRunning = false;
		interrupt();
		Log.i(TAG, "停止头像下载");
	}

	public boolean isRunning() {
		return isRunning;
	}

	class ThreadNum {
		/**
		 * Maximum number of concurrent download workers.
		 */
		private int MAX_THREAD = 5;
		private int nowNum = 0;

		public synchronized void add() {
			if (nowNum >= MAX_THREAD) {
				Log.i(TAG, "子线程数量不足,等待空余子线程");
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			nowNum++;
			Log.i(TAG, "开始下载,当前线程数量为:" + nowNum);
		}

		public synchronized void reduce() {
			nowNum--;
			notify();
		}
	}
}
