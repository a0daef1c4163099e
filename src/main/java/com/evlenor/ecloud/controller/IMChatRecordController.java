/*
 * Pages through the user's chat list 50 chats at a time and deletes chats on a background task.
 * Each call to load reads the total count again, works out the page count, fetches the current
 * page with the search text and then moves to the next page. isPageEnd and resetCurrentPage let
 * the caller stop or start over. The deletes are shown behind a dialog the user cannot cancel: an
 * empty chat id removes every chat and the user's file directory, and a chat id removes only that
 * chat and its subdirectory.
 */
package com.evlenor.ecloud.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.ui.ChatRecordScreen;
import com.evlenor.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;

/*
 * 聊天记录控制器
 */
public class IMChatRecordController {

	private Context context;

	private ChatDAO chatDao;

	private int mUserid = 0;
	private String usercode = "";

	private static final int PAGESIZE = 50;

	private ProgressDialog progressDialog;

	private int totalCount = 0;
	private int totalPage = 0;
	private int currentPage = 0;

	public IMChatRecordController(ChatRecordScreen screen, int userid, String usercode) {

		// The screen must also be a Context, or this cast throws ClassCastException.
		this.context = (Context) screen;
		this.chatDao = ChatDAO.getInstance();

		mUserid = userid;
		this.usercode = usercode;
	}

	public ArrayList<ChatModel> load(String searchText) {

		ArrayList<ChatModel> result = new ArrayList<ChatModel>();

		totalCount = chatDao.getChatTotalCount(mUserid);
		// Rounds the page count up: 120 chats give 2 full pages plus 20 left over, so 3 pages; 100
		// give 2; 0 give 0, so nothing is loaded.
		int mod = totalCount % PAGESIZE;

		totalPage = totalCount / PAGESIZE;
		if (mod > 0) {
			totalPage += 1;
		}

		// Past the last page this returns an empty list and leaves currentPage as it is.
		if (currentPage <= totalPage - 1) {
			// The page count comes from the total of all the user's chats, not from the number of
			// chats that match searchText.
			chatDao.loadChat(PAGESIZE, currentPage, mUserid, searchText, result);
			currentPage++;
		}

		return result;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void resetCurrentPage() {
		currentPage = 0;
	}

	public void deleteAllChat() {
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.deleting), false, false);

		DeleteChatTask deleteChatTask = new DeleteChatTask();
		// The empty string selects the branch in doInBackground that deletes every chat.
		deleteChatTask.execute("");
	}

	public void deleteChat(String chatid) {
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.deleting), false, false);

		DeleteChatTask deleteChatTask = new DeleteChatTask();
		deleteChatTask.execute(chatid);
	}

	/**
	 * 删除本地聊天记录
	 */
	private class DeleteChatTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String chatid = params[0];
			if (TextUtils.isEmpty(chatid)) {
				chatDao.deleteAllChat(mUserid);
				chatDao.DeleteGroupTimespan("");

				// 删除资源内容
				File dir = new File(FileHelper.ecloud_root + "/" + usercode + "/");
				FileHelper.deleteDir(dir);
			} else {
				chatDao.deleteChat(chatid, mUserid);
				chatDao.DeleteGroupTimespan(chatid);

				// 删除资源内容
				File dir = new File(
						FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/");
				FileHelper.deleteDir(dir);
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	public boolean isPageEnd() {
		// This is also true right away when there are no chats, since 0 > -1.
		return currentPage > totalPage - 1;
	}

}
