/*
 * Drives the chat-content screen for one chat: it marks the chat read, starts a
 * LoadHistoryChatContent worker and passes search and paging requests to it. Each request reuses
 * one HistoryModel, filled with the query, the last page the worker reported and a type. The
 * worker answers through loadComplete, which saves the page it reports and forwards the results to
 * the screen. initialize must run before any other method, because it creates chatDAO, the worker
 * and the model.
 */
package com.evlenor.ecloud.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.service.LoadHistoryChatContent;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.ui.ChatContentScreen;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;

import java.io.File;
import java.util.ArrayList;

/*
 * 聊天内容记录控制器
 */
public class IMChatContentRecordController implements LoadHistoryChatContent.LoadHistoryMessageLisenter {

	private Context context;
	private String chatid;
	private ChatContentScreen screen;
	private ChatDAO chatDAO;
	private LoadHistoryChatContent loadHistoryContent;
	private LoadHistoryChatContent.HistoryModel model;
	private int userid;

	private ProgressDialog progressDialog;
	private int currentPage = 0;
	private String usercode = "";
	private int chattype;

	private String TAG = IMChatContentRecordController.class.getSimpleName();

	public IMChatContentRecordController(Context context, ChatContentScreen screen, String chatid) {
		this.context = context;
		this.chatid = chatid;
		this.screen = screen;
	}

	public void initialize(int userid, String usercode, int chattype) {
		this.userid = userid;
		this.usercode = usercode;
		this.chattype = chattype;
		this.chatDAO = ChatDAO.getInstance();
		chatDAO.updateMessageRead(chatid, userid);
		loadHistoryContent = new LoadHistoryChatContent(userid, chatid, chattype, this);
		loadHistoryContent.start();
		// The model is an inner-class instance of the worker, so it can only be created after the
		// worker exists; it is reused for every request.
		model = loadHistoryContent.new HistoryModel();
	}

	public void destroy() {
		loadHistoryContent.stopLoad();
	}

	public void loadChatContent(String querySearch, int type) {
		// Every call changes and passes the same object, so the worker receives the same model
		// each time with new field values.
		LoadHistoryChatContent.HistoryModel model = this.model;
		model.queryParam = querySearch;
		// The page is the one the worker last reported through loadComplete, or 0 after
		// resetCurrentPage.
		model.currentPage = this.currentPage;
		model.type = type;
		loadHistoryContent.notifyContentLoad(model);
	}

	public void resetCurrentPage() {
		this.currentPage = 0;
	}

	/**
	 * 删除单条聊天内容
	 * 
	 * @param chatModel
	 *            聊天内容
	 */
	public void deleteChatContent(ChatContentModel chatModel) {
		chatDAO.deleteChatContent(chatid, chatModel.getId());

		// Content type 0 is handled as plain content with no file; any other type is assumed to
		// keep a file path in getAttachment.
		if (chatModel.getContenttype() != 0) {
			File file = new File(chatModel.getAttachment());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public void deleteAllChatContent() {
		// The dialog cannot be cancelled by the user, so it stays up until DeleteChatTask
		// dismisses it in onPostExecute.
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.deleting), false, false);

		DeleteChatTask deleteChatTask = new DeleteChatTask();
		deleteChatTask.execute();
	}

	/**
	 * 删除本地聊天记录
	 */
	private class DeleteChatTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// 删除该用户下所有消息
			chatDAO.deleteAllChatContent(chatid, userid);

			// 删除资源内容
			File dir = new File(FileHelper.ecloud_root + "/" + usercode + "/");
			// This removes the whole directory of the user code under ecloud_root, not only the
			// files of this chat.
			FileHelper.deleteDir(dir);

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

	@Override
	public void loadComplete(int totalPage, int currentPage, ArrayList<ChatContentModel> resultList) {
		// Saved so that the next loadChatContent request goes out with the page the worker
		// reported.
		this.currentPage = currentPage;
		LogHelper.test(TAG + "---loadComplete---currentPage=" + currentPage + ",resultList.size()=" + resultList.size());
		screen.loadComplete(totalPage, currentPage, resultList);
	}

}
