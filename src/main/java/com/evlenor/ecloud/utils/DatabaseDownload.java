/*
 * Downloads a database file over HTTP on a background thread, reporting progress and results to a
 * listener. It then calls FileHelper.DecrypttWithPsw to unpack the file into the app's databases
 * directory. startDownload creates and starts a new DownloaderTask. Its run calls
 * listener.startDownload and then download, and goes on to the unpack step only if download set
 * isOk. Every listener callback runs on that worker thread.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.Api;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DatabaseDownload {
	/**
	 * Holds the task from the latest startDownload call; each call replaces it.
	 */
	private DownloaderTask downloaderTask;

	private DatabaseDownloadListener listener;

	/**
	 * Read on the worker thread to get the file name resource and the app's package name.
	 */
	private Context context;

	public DatabaseDownload(Context context, DatabaseDownloadListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Returns at once; results reach the caller only through the listener.
	 */
	public void startDownload() {
		downloaderTask = new DownloaderTask();
		downloaderTask.start();
	}
	

	private class DownloaderTask extends Thread {
		/**
		 * Written by download() and read by run() on the same thread; it is true only after the
		 * body has been written and the rename attempted.
		 */
		private boolean isOk = false;

		public DownloaderTask() {
		}

		@Override
		public void run() {
			System.out.println("bgy==============>>>DownloaderTask");
			listener.startDownload();
			download();
			System.out.println("bgy==============>>>download() ed");
			// When download fails it has already called listener.onError, so run returns without a
			// copy callback.
			if (!isOk)
				return;

			try {
				// Stays empty only if looking up the app's own package fails.
				String packageName = "";
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    packageName = info.packageName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
				String mDataBasePath = "data/data/"
						+ packageName
						+ "/databases/";
				System.out.println("bgy==============>>>mDataBasePath:"+mDataBasePath);
				DBLog.writeLoseMesage("下载通讯录成功==>开始解压文件");
				// Only a missing string resource leads to onCopyFailure; any unchecked exception
				// from the unpack call leaves run uncaught.
				FileHelper.DecrypttWithPsw(FileHelper.ecloud_root
								+ context.getResources().getString(R.string.dbfile_name),
						mDataBasePath, "<DATABASE_FILE_PASSWORD>");
				System.out.println("bgy= =============>>>FileHelper.psw ed");
				DBLog.writeLoseMesage("下载通讯录成功==>解压copy文件完成");
				listener.onCopySuccess();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				listener.onCopyFailure();
			}
		}

		/**
		 * Streams the body into a "_part" temp file and renames it to the final name only after
		 * the whole body has been read. An interrupted transfer therefore stops before the rename.
		 */
		private void download() {
			try {

				String fileHttp = Api.DBFILE_URL + context.getResources().getString(R.string.dbfile_name);
				System.out.println("download===>" + fileHttp);
				String savePath = FileHelper.ecloud_root;
				DBLog.writeLoseMesage("开始下载通讯录 地址:"+fileHttp);
				String tempName = context.getResources().getString(R.string.dbfile_name) + "_part";
				String fileName = context.getResources().getString(R.string.dbfile_name);

				File tempFile = new File(savePath + tempName);
				File saveFile = new File(savePath + fileName);

				if (saveFile.exists()) {

				}
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}

				// The loop runs once: times starts at 1 and is decremented before connecting, so a
				// non-200 response ends the loop with isOk false.
				int times = 1;
				URL url = new URL(fileHttp);
				HttpURLConnection http = null;
				isOk = false;
				try {
				while (times > 0) {
					System.out.println("times download===>" + times);
					times--;
					http = (HttpURLConnection) url.openConnection();
					http.setConnectTimeout(10000);
					http.setReadTimeout(30000);
					http.setRequestMethod("GET");
					http.setRequestProperty("Accept",
							"*/*");
					http.setRequestProperty(
							"Accept-Language",
							"zh-CN");
					http.setRequestProperty("Charset", "UTF-8");
					http.setRequestProperty("rennorex",
							"rennorex");
					http.setRequestProperty("Connection", "close");
					http.connect();
					if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
						DBLog.writeLoseMesage("开始下载通讯录==>http状态 200");
						// Is -1 when the server sends no length; size is then not positive and no
						// progress is reported.
						int fileSize = http.getContentLength();
						InputStream inStream = http.getInputStream();
						byte[] buffer = new byte[1024];
						int offset;
						FileOutputStream fos = null;
						try {
						fos = new FileOutputStream(tempFile);
						int receive = 0;
						float num;// 百分比
						float size = fileSize;
						while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
							fos.write(buffer, 0, offset);
							receive += offset;
							if (size > 0) {
								// Example: 51200 of 102400 bytes gives 0.5, reported as 50.
								num = Float.valueOf(receive) / size;
								int process = (int) (num * 100);
								listener.onTransferred(process);
							}
						}
						} finally {
							// The nested finally closes the input stream even if closing the
							// output throws.
							try {
								if (fos != null) {
									fos.close();
								}
							} finally {
								inStream.close();
							}
						}

						tempFile.renameTo(saveFile);
						isOk = true;
						break;
					} else {
						isOk = false;
					}
				}
				} finally {
				// Disconnects the single connection opened by the loop, whether it succeeded or
				// threw.
				if (http != null) {
					http.disconnect();
				}
				}

				// Reports a non-200 response; exceptions reach listener.onError through the catch
				// below instead.
				if (isOk) {
					DBLog.writeLoseMesage("开始下载通讯录==>下载成功");
				} else {
					DBLog.writeLoseMesage("开始下载通讯录==>下载失败");
					listener.onError();
				}

			} catch (Exception ex) {
				isOk = false;
				L.e("DataBase", "DAO File Download Failed!!!");
				
				// The log write is wrapped so that a failure in it cannot skip listener.onError.
				try {
					DBLog.writeLoseMesage("开始下载通讯录==>下载失败"+ex.getMessage());
				} catch (Exception e) {e.printStackTrace();}
				ex.printStackTrace();
				listener.onError();
			}
		}

		/**
		 * Returns the lowercased extension with its dot, e.g. "Data.DB" gives ".db". It is empty
		 * when there is no dot, or the dot is the first or last character.
		 */
		private String getExtension(String fileName) {
			String ext = "";
			int i = fileName.lastIndexOf('.');

			if (i > 0 && i < fileName.length() - 1) {
				ext = fileName.substring(i).toLowerCase();
			}
			return ext;
		}

		/**
		 * Returns the text before the last dot, e.g. "a.b.db" gives "a.b". It is empty in the same
		 * cases as getExtension, so "data" gives "" rather than itself.
		 */
		private String getFileName(String fileName) {
			String name = "";
			int i = fileName.lastIndexOf('.');

			if (i > 0 && i < fileName.length() - 1) {
				name = fileName.substring(0, i);
			}
			return name;
		}
	}

	/**
	 * 下载监听
	 * 
	 */
	public interface DatabaseDownloadListener {
		// 开始下载通讯录
		void startDownload();

		// 下载过程进度
		void onTransferred(int units);

		// 下载完成
		void onComplete();

		// 下载失败
		void onError();

		// 复制成功
		void onCopySuccess();

		// 复制失败
		void onCopyFailure();

	}
}
