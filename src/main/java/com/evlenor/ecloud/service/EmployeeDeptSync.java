/*
 * Merges employee–department relation pages pushed by syncEmployeeDept into one list. run waits up
 * to 40 seconds for each page and stops on the end mark or on a timeout. It then reports download
 * step 6 and writes every record in one database transaction. Only if the end mark was seen does
 * it save dutimestamp as the company's relation update time, and then it calls the completion
 * callback. Each record's update type picks its path: 1 or 2 upserts the relation and the user
 * row, and any other value deletes the relation and marks the user as having left.
 */
package com.evlenor.ecloud.service;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.model.UserDept;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import opensource.jpinyin.PinyinHelper;

/**
 * 员工部门同步线程
 * UpdateType 1:新增 2:修改 其他:删除
 */
public final class EmployeeDeptSync extends Thread {
	
	/**
	 *  全拼工具类
	 */
	private PinyinHelper pinyinHelper;
	
	/*队列存放员工信息*/
	private Vector<ArrayList<UserDept>> queue = new Vector<ArrayList<UserDept>>();
	
	/*是否运行本线程*/
	private boolean isRunning = true;
	
	/**
	 * 当前登录人的id
	 */
	private int mUserId;
	
	/**
	 * 公司id
	 */
	private int companyid;

	/**
	 * 更新时间戳
	 */
	private int dutimestamp;

	private SharedPreferences sharedPreferences;

	public EmployeeDeptSync(int mUserId, int companyid, int dutimestamp, SharedPreferences sharedPreferences) {
		super();
		this.mUserId = mUserId;
		this.companyid = companyid;
		this.sharedPreferences = sharedPreferences;
		this.dutimestamp = dutimestamp;
		helper = DatabaseHelper.getInstance(ECloudApp.i());
	}
	
	/**
	 * Set in the constructor from the app-wide DatabaseHelper; saveUserDepts and setDimission both
	 * open their writable database through it.
	 */
	private DatabaseHelper helper;

	private SynsCompleteCallback completeCallback;

	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	@Override
	public void run() {
		DBLog.writeLoseMesage("员工与部门关系同步线程开始");
		
		ArrayList<UserDept> list = new ArrayList<UserDept>();
		long st = System.currentTimeMillis();
		int iPage = 0;
		while (true) {
			ArrayList<UserDept> page;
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
				if (queue.isEmpty()) {
					break;
				} else {
					page = queue.remove(0);
				}
			}

			if (page != null) {
				list.addAll(page);
			}
			System.out.println(iPage);
			iPage += 1;
		}
		
		DBLog.writeLoseMesage("员工与部门关系同步下载结束");
		
		// Step 6 is set through SetOrgDownloadStep and directly on dbcopyStep. The broadcast
		// carries the same value under databasecopyed, so listeners see the step before the
		// records are written.
		ECloudApp.i().SetOrgDownloadStep(6);
		ECloudApp.i().dbcopyStep = 6;
		Intent intent = new Intent();
		intent.setAction("com.evlenor.ecloud.im.database.copyed.action");
		intent.putExtra("databasecopyed", 6);
		ECloudApp.i().sendBroadcast(intent);
		
		// This runs only after the queue loop has ended, so every page is held in memory until
		// here.
		saveUserDepts(list);

		if (!isRunning) {
			LogHelper.test("1sync==============>>>dutimestamp:" + dutimestamp);
			ECloudApp.i().getCompanyInfo().setduupdatetime(dutimestamp);
			OrganizationDAO.getInstance().saveCompanyInfo();
		}

		if (completeCallback != null) {
			completeCallback.onSynsComplete();
		}

		if (pinyinHelper != null) {
			pinyinHelper = null;
		}
		System.gc();
		System.runFinalization();
		
		long total = (System.currentTimeMillis() - st) / 1000;
		DBLog.writeLoseMesage("员工与部门关系同步线程结束，total pages=" + iPage + "，用时:" + total + "秒");
	}

	/**
	 * 保存已查询的员工
	 * @param userDepts
	 */
	private void saveUserDepts(ArrayList<UserDept> userDepts) {
		// replace into overwrites a row that conflicts on a unique key instead of failing. The
		// single deptUserParam array is refilled and reused for every record.
		String deptUserSql = "replace into im_dept_user(deptid,user_id,rank_id,work_id,region_id) values(?,?,?,?,?)";
		Object[] deptUserParam = new Object[5];
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DB_PASSWORD");
		// Every statement in the loop runs inside this transaction, and setTransactionSuccessful
		// before endTransaction commits them as one batch.
		db.beginTransaction();
		
		for (Iterator<UserDept> iter = userDepts.iterator(); iter.hasNext(); ) {
			UserDept item = iter.next();
			deptUserParam[0] = item.getDeptid();
			deptUserParam[1] = item.getUserid();
			deptUserParam[2] = item.getRankid();
			deptUserParam[3] = item.getWorkid();
			deptUserParam[4] = item.getAreaid();
			if (item.getUpdatetype() == 2) {
				System.out.println("更新人员执行========>>>" + item.getUsername());
			}
			if (item.getUpdatetype() == 1 || item.getUpdatetype() == 2) {
				db.execSQL(deptUserSql, deptUserParam);
				if (pinyinHelper == null) {
					pinyinHelper = new PinyinHelper();
				}
				
				// For the logged-in user only pinyin and username_en are updated, so that user's
				// other im_user columns are kept. Every other user's im_user row is replaced from
				// the record's fields.
				if (mUserId == item.getUserid()) {
					String username_py = pinyinHelper.getPinYin(item.getUsername());
					db.execSQL("update im_user set pinyin=? where user_id=?", new Object[]{username_py, item.getUserid()});
					String username_en = PinyinHelper.getNamePinYinFull(item.getUsername());
					db.execSQL("update im_user set username_en=? where user_id=?", new Object[]{username_en, item.getUserid()});
				} else {
					String name_py = pinyinHelper.getPinYin(item.getUsername());
					String username_en = PinyinHelper.getNamePinYinFull(item.getUsername());
					db.execSQL("replace into im_user (user_id ,usercode,username,album,enterpriseid,sex,pinyin,username_en,phone,position) values(?,?,?,?,?,?,?,?,?,?)", new Object[]{item.getUserid(), item.getUsercode(), item.getUsername(), item.getLogourl(), companyid, item.getSex(), name_py, username_en, item.getPhone(), item.getPosition()});
				}
				setDimission(item, 0);
			} else {	//删除人员：删除部门成员关系并标记离职
				db.execSQL("delete from im_dept_user where deptid=? and user_id=?", new Object[]{item.getDeptid(), item.getUserid()});
				setDimission(item, 1);
			}
			iter.remove();	//已存入数据库的变量从查询集合中删除，释放内存
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * 标记是否离职：0在职，1离职
	 * @param userDept
	 * @param dimission
	 */
	private void setDimission(UserDept userDept, int dimission) {
		// A failure here is printed and ignored, so one row that cannot be marked does not stop
		// the loop in saveUserDepts.
		try {
			ContentValues updateVal = new ContentValues();
			updateVal.put("dimission", dimission);
			SQLiteDatabase db = helper.getWritableDatabase("YOUR_DB_PASSWORD");
			db.update("im_user", updateVal, "user_id = ? ", new String[]{userDept.getUserid() + ""});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The producer calls this once for each downloaded page. Passing isSyncEnd true marks the last
	 * page, and run then stops as soon as the queue is drained.
	 */
	public void syncEmployeeDept(ArrayList<UserDept> userdept, boolean isSyncEnd) {
		synchronized (queue) {
			if (isSyncEnd) {
				isRunning = false;
			}
			queue.add(userdept);
			queue.notifyAll();
		}
	}
	
}
