/*
 * Collects department pages that syncDept hands in from another thread, then writes them all with
 * OrganizationDAO.saveDept for this company. The consumer stops when the producer has marked the
 * last page or when no page arrives for 40 seconds. syncDept and run share the queue and isRunning
 * under the queue's monitor. Only when the end mark was seen does it save dtimestamp as the
 * company's department update time before calling the completion callback.
 */
package com.evlenor.ecloud.service;

import android.content.SharedPreferences;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.model.DeptInfo;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 部门同步线程
 */
public class DeptSync extends Thread {

	/**
	 * Each element is one page from syncDept, and run removes pages from index 0, so they are
	 * merged in arrival order.
	 */
	private Vector<ArrayList<DeptInfo>> queue = new Vector<ArrayList<DeptInfo>>();
	private boolean isRunning = true;
	private int companyid = 0;
	private int dtimestamp = 0;
	private SynsCompleteCallback completeCallback;

	private SharedPreferences sharedPreferences;

	public DeptSync(int companyid, int dtimestamp, SharedPreferences sharedPreferences) {
		this.companyid = companyid;
		this.dtimestamp = dtimestamp;
		this.sharedPreferences = sharedPreferences;
	}

	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	@Override
	public void run() {
		DBLog.writeLoseMesage("部门同步线程开始");
		
		ArrayList<DeptInfo> list = new ArrayList<DeptInfo>();
		long st = System.currentTimeMillis();
		int iPage = 0;
		OrganizationDAO dao = OrganizationDAO.getInstance();
		while (true) {
			ArrayList<DeptInfo> page;
			synchronized (queue) {
				// 队列为空时最多等待40秒，仍无数据则结束
				if (queue.isEmpty()) {
					if (!isRunning) {
						break;
					}
					try {
						queue.wait(40000);
					} catch (InterruptedException e) {

					}
				}
				// The queue is still empty after a 40-second timeout with no page, or after a
				// wake-up with nothing added; both end the download.
				if (queue.isEmpty()) {
					break;
				} else {
					page = queue.remove(0);
				}
			}
			
			if (page != null) {
				list.addAll(page);
			}
			iPage += 1;
		}

		DBLog.writeLoseMesage("部门同步下载结束");
		
		dao.saveDept(list, this.companyid);

		// Before this point only syncDept with isSyncEnd true clears isRunning, so a timeout saves
		// the pages but leaves the update time unchanged.
		if (!isRunning) {
			ECloudApp.i().getCompanyInfo().setdupdatetime(dtimestamp);
			dao.saveCompanyInfo();
		}
		if (completeCallback != null) {
			completeCallback.onSynsComplete();
		}

		System.out.println("部门同步线程结束");
		
		long total = (System.currentTimeMillis() - st) / 1000;
		DBLog.writeLoseMesage("部门同步线程结束，total pages=" + iPage + "，用时:" + total + "秒");
		
		isRunning = false;
	}

	/**
	 * 执行部门数据同步操作
	 * 
	 * @param deptinfos
	 * @param isSyncEnd
	 */
	public void syncDept(ArrayList<DeptInfo> deptinfos, boolean isSyncEnd) {
		synchronized (queue) {
			if (isSyncEnd) {
				isRunning = false;
			}
			queue.add(deptinfos);
			queue.notifyAll();
		}
	}

}
