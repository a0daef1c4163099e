/*
 * Downloads favorited chat attachments (images, voice, video and other files) on one background
 * thread and builds the signed query suffixes the server expects. Callers construct it, set a
 * listener, call startDownload to launch the worker, then addDownload to enqueue models. The id
 * set runStatus blocks a second enqueue of the same model until the worker reports completion or
 * error. The worker takes models from a shared queue, derives URL and save path from the message
 * type, fetches with up to two attempts into a _part file, renames it, and reports progress,
 * completion or error to the listener from the worker thread.
 */
package com.evlenor.ecloud.im.collection;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.model.LoginInfo;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.Encript;
import com.evlenor.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CollectionContentDownLoad {
	private DownloaderTask downloaderTask;
	private Context context;
	private LoginInfo loginInfo;
	private CollectionDownloadListener listener;
	/**
	 * Ids of models queued or in progress; synchronized because addDownload runs on caller threads
	 * while the worker removes ids.
	 */
	private Set<Integer> runStatus = Collections.synchronizedSet(new HashSet<Integer>());

	public CollectionContentDownLoad(Context context, LoginInfo loginInfo) {
		this.context = context;
		this.loginInfo = loginInfo;
	}

	/**
	 * Sends one GET with act=q plus the signed suffix; returns true only on HTTP 200, and false on
	 * any other status, which is logged, or on any exception.
	 */
	public static boolean isFileValidInServer(String fileid) {
		HttpURLConnection http = null;
		try {
			String fileHttp = ProfileManager.profile().getFileDownloadUrl() + "/?token=" + fileid + "&act=q" + CollectionContentDownLoad.new_newUrlSuffix_down();
			URL url = new URL(fileHttp);

			int retryCount = 1;
			int statusCode;
			while (retryCount > 0) {
				--retryCount;

				http = (HttpURLConnection) url.openConnection();
				HttpURLConnection.setFollowRedirects(false);

				// 设置连接超时时间为10秒钟
				http.setConnectTimeout(10000);
				// 设置获取数据超时时间为30秒钟
				http.setReadTimeout(30000);
				http.setRequestMethod("GET");
				http.setRequestProperty("Accept", "*/*");
				http.setRequestProperty("Accept-Language", "zh-CN");
				http.setRequestProperty("Charset", "UTF-8");
				// 设置 Connection 为 close
				http.setRequestProperty("Connection", "close");
				http.connect();

				statusCode = http.getResponseCode();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					if (http != null)
						http.disconnect();
					return true;
				}
				DBLog.writeLoseMesage("ChatContentDownLoad isFileValidInServer() token:" + fileid + "http Response Code:" + statusCode);
			}
			if (http != null)
				http.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (http != null)
				http.disconnect();
			return false;
		}
		return false;
	}

	public static String newUrlSuffix(String oldSuffix) {
		String userid = "" + ECloudApp.i().getLoginInfo().getUserid();
		String token_userid = userid;
		// Millisecond timestamp: server time in seconds times 1000 plus milliseconds elapsed since
		// the stored elapsed-realtime mark; e.g. server time 1000 and 2500 ms elapsed give
		// 1002500.
		String time = "" + (ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()));
		String guid = Encript.getGUID();

		// Unlike the other two builders, the hash also mixes in oldSuffix, which the returned
		// string itself does not contain.
		String mdkey = oldSuffix + token_userid + time + guid + "SIGN_SALT_PLACEHOLDER";
		mdkey = Encript.md5(mdkey);
		mdkey = mdkey.toLowerCase();

		String suffix = "";
		suffix += "&uid=" + userid;
		suffix += "&t=" + time;
		suffix += "&guid=" + guid;
		suffix += "&mdkey=" + mdkey;
		return suffix;
	}

	/**
	 * With a null token the query describes the local file at path (MD5, name, size, type);
	 * otherwise it names the existing token. Both variants sign only user id, time and guid, and
	 * the result has no leading '&', unlike the other two builders.
	 */
	public static String new_newUrlSuffix(String path, String name, long size, int type, String token) {
		String userid = "" + ECloudApp.i().getLoginInfo().getUserid();
		String token_userid = userid;
		File file = new File(path);
		String filemd5 = Encript.getFileMD5(file);
		filemd5 = filemd5.toLowerCase();
		// Time here is in seconds: elapsed milliseconds are divided by 1000 with integer division,
		// so with server time 1000 and 2500 ms elapsed the value is 1002.
		String time = "" + (ECloudApp.i().getServerCurrentTime() + ((SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000));
		String guid = Encript.getGUID();
		String mdkey;
		String suffix = "";
		if (token == null) {
			mdkey = token_userid + time + guid + "SIGN_SALT_PLACEHOLDER";
			mdkey = Encript.md5(mdkey);
			mdkey = mdkey.toLowerCase();
			suffix += "userid=" + userid;
			suffix += "&filemd5=" + filemd5;
			suffix += "&filename=" + name;
			suffix += "&filesize=" + size;
			suffix += "&type=" + type;
			suffix += "&t=" + time;
			suffix += "&guid=" + guid;
			suffix += "&mdkey=" + mdkey;
		} else {
			mdkey = token_userid + time + guid + "SIGN_SALT_PLACEHOLDER";
			mdkey = Encript.md5(mdkey);
			mdkey = mdkey.toLowerCase();
			suffix += "userid=" + userid;
			suffix += "&token=" + token;
			suffix += "&type=" + type;
			suffix += "&t=" + time;
			suffix += "&guid=" + guid;
			suffix += "&mdkey=" + mdkey;
		}
		return suffix;
	}
	
	
	/**
	 * Same seconds timestamp and signature as above, returned with a leading '&' so it can be
	 * appended to a URL that already carries parameters.
	 */
	public static String new_newUrlSuffix_down() {
		String userid = "" + ECloudApp.i().getLoginInfo().getUserid();
		String token_userid = userid;
		String time = "" + (ECloudApp.i().getServerCurrentTime() + ((SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000));
		String guid = Encript.getGUID();

		String mdkey = token_userid + time + guid + "SIGN_SALT_PLACEHOLDER";
		mdkey = Encript.md5(mdkey);
		mdkey = mdkey.toLowerCase();

		String suffix = "";
		suffix += "&userid=" + userid;
		suffix += "&t=" + time;
		suffix += "&guid=" + guid;
		suffix += "&mdkey=" + mdkey;
		return suffix;
	}


	/**
	 * Must run before addDownload, which hands models to this task; each call starts a new thread
	 * and replaces the reference, so only the latest thread can be stopped.
	 */
	public void startDownload() {
		this.downloaderTask = new DownloaderTask();
		this.downloaderTask.start();
	}

	/**
	 * Clears the run flag and wakes the worker, then interrupts it so a worker blocked in wait()
	 * returns at once; the flag is checked only between downloads.
	 */
	public void stopDownload() {
		if (this.downloaderTask != null) {
			this.downloaderTask.stopDownload();
			this.downloaderTask.interrupt();
		}
	}

	/**
	 * An id already in runStatus is ignored, so a model requested twice is queued once; the worker
	 * removes the id again when it reports completion or error.
	 */
	public void addDownload(ChatFavoriteModel cModel) {
		if (!this.runStatus.contains(cModel.getId())) {
			this.runStatus.add(cModel.getId());
			this.downloaderTask.notifyDownload(cModel);
		}
	}

	public boolean isDownLoading(ChatFavoriteModel cModel) {
		return this.runStatus.contains(cModel.getId());
	}

	private class DownloaderTask extends Thread {
		private boolean isRunning = true;
		private Vector<ChatFavoriteModel> queue = new Vector<ChatFavoriteModel>();

		public DownloaderTask() {
		}



		/**
		 * Waits on the queue while it is empty, takes the oldest model, and downloads it outside
		 * the lock so callers can keep enqueuing meanwhile; returns when stopped or interrupted.
		 */
		public void run() {
			while (this.isRunning) {
				ChatFavoriteModel cModel = null;
				synchronized (queue) {
					if (queue.isEmpty()) {
						if (!this.isRunning) {
							return;
						}
						try {
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					// Rechecked after waking because stopDownload notifies without adding an item.
					if (!this.isRunning)
						return;
					cModel = this.queue.remove(0);
				}
				if (cModel != null) {
					download(cModel);
				}
			}
		}

		public void notifyDownload(ChatFavoriteModel cModel) {
			synchronized (this.queue) {
				this.queue.add(cModel);
				this.queue.notify();
			}
		}

		public void stopDownload() {
			synchronized (this.queue) {
				this.isRunning = false;
				this.queue.notify();
			}
		}

		/**
		 * Picks URL and target files from msg_type: 1 image, 2 voice, 3 video, anything else a
		 * general file. Content containing robotResponse is fetched straight from fileurl and
		 * named by file name; the rest goes through the signed server URL and is named by token.
		 * Data is written to a _part file and renamed only after the stream ends.
		 */
		private void download(ChatFavoriteModel cModel) {
			HttpURLConnection http = null;
			try {
				String extension = getExtension(cModel.getFileName());

				String tempFileName = "";
				String finalFileName = "";
				if ((cModel.getContent()).contains("robotResponse")) {
					tempFileName = cModel.getFileName() + extension + "_part";
					finalFileName = cModel.getFileName() + extension;
				} else {
					tempFileName = cModel.getFileurl() + extension + "_part";
					finalFileName = cModel.getFileurl() + extension;
				}
				String savePath;
				String contentTypePrefix = "";
				File tempFile;
				File saveFile;
				int contenttype = cModel.getMsg_type();
				if (contenttype == 1) {
					int type = 1;
					if ((cModel.getContent()).contains("robotResponse")) {
						contentTypePrefix = cModel.getFileurl();
					} else {
						contentTypePrefix = ProfileManager.profile().getImageDownloadUrl() + "/?token=" + cModel.getFileurl() + "&type=" + type + new_newUrlSuffix_down();
					}
					savePath = String.format(FileHelper.ECLOUD_IMAGE,
							loginInfo.getUsercode(),
							cModel.getGroupid());
					tempFile = new File(savePath + tempFileName);
					saveFile = new File(savePath + finalFileName);
				} else {

					if ((cModel.getContent()).contains("robotResponse")) {
						contentTypePrefix = cModel.getFileurl();
					} else {
						contentTypePrefix = ProfileManager.profile().getFileDownloadUrl() + "/?token=" + cModel.getFileurl() + new_newUrlSuffix_down();
					}

					if (contenttype == 2) {
						savePath = String.format(FileHelper.ECLOUD_VOICE,
								loginInfo.getUsercode(),
								cModel.getGroupid());
						tempFile = new File(savePath + tempFileName);
						saveFile = new File(savePath + finalFileName);
					} else if (contenttype == 3) {
						savePath = String.format(FileHelper.ECLOUD_VIDEO,
								loginInfo.getUsercode(),
								cModel.getGroupid());
						tempFile = new File(savePath + tempFileName);
						saveFile = new File(savePath + finalFileName);
					} else {
						savePath = String.format(FileHelper.ECLOUD_FILE,
								loginInfo.getUsercode());
						// General files keep the user-visible name instead of the token and share
						// one per-user folder, so names can collide with earlier downloads.
						tempFileName = cModel.getFileName() + "_part";
						finalFileName = cModel.getFileName();
						tempFile = new File(savePath + tempFileName);
						saveFile = new File(savePath + finalFileName);
						if (saveFile.exists()) {// 文件已存在
							// Tries (1) through (19) before the extension; e.g. with Report.PDF
							// present this yields Report(1).pdf, since the extension is
							// lowercased, and README with no extension becomes README(1).
							for (int i = 1; i < 20; ++i) {
								finalFileName = (extension.length() == 0 ? cModel.getFileName() : getFileName(cModel.getFileName())) + "(" + i + ")" + extension;
								saveFile = new File(savePath + finalFileName);
								if (!saveFile.exists())
									break;
							}
						}
					}
				}

				File dirPath = new File(savePath);
				// Compares canonical paths so a name containing ../ or separators cannot place
				// either file outside savePath; such a model goes to the catch block and onError.
				if (!isInsideDir(dirPath, tempFile) || !isInsideDir(dirPath, saveFile)) {
					throw new IOException("Invalid file path: " + saveFile.getPath());
				}
				if (dirPath.exists() == false) {// 文件夹是否存在
					dirPath.mkdirs();// 文件夹不存在的话，就创建文件夹
				}

				URL url = new URL(contentTypePrefix);
				// Two attempts: a non-200 status or an unexpected header uses one up and loops; a
				// completed transfer breaks out.
				int retryCount = 2;
				boolean isOk = false;

				while (retryCount > 0) {
					--retryCount;

					http = (HttpURLConnection) url.openConnection();
					HttpURLConnection.setFollowRedirects(false);

					// 设置连接超时时间为10秒钟
					http.setConnectTimeout(10000);
					// 设置获取数据超时时间为30秒钟
					http.setReadTimeout(30000);
					http.setRequestMethod("GET");
					http.setRequestProperty("Accept", "*/*");
					http.setRequestProperty("Accept-Language", "zh-CN");
					http.setRequestProperty("Charset", "UTF-8");
					// 设置 Connection 为 close
					http.setRequestProperty("Connection", "close");
					http.connect();

					int statusCode = http.getResponseCode();
					if (statusCode != HttpURLConnection.HTTP_OK) {
						DBLog.writeLoseMesage("ChatContentDownLoad http.getResponseCode():" + statusCode);
						isOk = false;
						continue;
					}

					// Server downloads must come back as application/octet-stream with a
					// Content-Disposition header; otherwise the attempt is dropped before anything
					// is written.
					if (!(cModel.getContent()).contains("robotResponse")) {
						String contentType = http.getHeaderField("Content-Type");
						if (TextUtils.isEmpty(contentType) || !contentType.equals("application/octet-stream")) {
							continue;
						}
						String strContentDisposition = http.getHeaderField("Content-Disposition");
						if (TextUtils.isEmpty(strContentDisposition)) {
							continue;
						}
						// 将file名字解码转换成utf-8
						Pattern pt = Pattern.compile(".*filename=(.*)");
						Matcher m = pt.matcher(strContentDisposition.toLowerCase());
						if (m.find()) {
							String downloadFN = m.group(1);
							downloadFN = URLDecoder.decode(downloadFN);
						}
					}
					// getContentLength returns -1 when the length is unknown; then no progress
					// is reported.
					int fileSize = http.getContentLength();
					byte[] buffer = new byte[1024];
					int offset = 0;

					try (InputStream inStream = http.getInputStream();
						 FileOutputStream fos = new FileOutputStream(tempFile)) {
						int count = 0;
						while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
							fos.write(buffer, 0, offset);
							count += offset;
							// Progress is bytes so far over total as a float, e.g. 512 of 2048
							// bytes gives 0.25 and reports 25.
							Float num = (Float.valueOf(count) / fileSize);
							int process = (int) (num * 100);
							if (fileSize > 0) {
								listener.onTransferred(process, cModel);
							}
						}
					}
					// The rename comes after both streams close, so saveFile never holds a partial
					// body; the model then records the final absolute path.
					tempFile.renameTo(saveFile);
					cModel.setFileattachment(saveFile.getAbsolutePath());
					isOk = true;
					break;
				}
				if (http != null) {
					http.disconnect();
				}
				// The id is removed on every outcome, the exception path below included, so the
				// same model can be queued again later.
				if (isOk) {
					listener.onComplete(cModel);
					runStatus.remove(cModel.getId());
				} else {
					listener.onError(cModel);
					runStatus.remove(cModel.getId());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (http != null)
					http.disconnect();
				listener.onError(cModel);
				runStatus.remove(cModel.getId());
			}
		}

		/**
		 * A trailing separator is added before comparing so that a directory /a/img does not count
		 * /a/img2/x as inside it.
		 */
		private boolean isInsideDir(File dir, File file) throws IOException {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}

		/**
		 * Returns the lowercased text from the last dot, or empty when that dot is first or last:
		 * a.JPG gives .jpg, while .hidden and name. give empty.
		 */
		private String getExtension(String fileName) {
			String extension = "";
			int index = fileName.lastIndexOf('.');
			if (index > 0 && index < fileName.length() - 1) {
				extension = fileName.substring(index).toLowerCase();
			}
			return extension;
		}

		/**
		 * Counterpart to getExtension: the text before the last dot, empty in the same cases,
		 * which is why the renaming loop falls back to the whole name.
		 */
		private String getFileName(String fileName) {
			String extension = "";
			int index = fileName.lastIndexOf('.');
			if (index > 0 && index < fileName.length() - 1) {
				extension = fileName.substring(0, index);
			}
			return extension;
		}
	}

	/**
	 * Every callback is made on the worker thread, so any view changes have to be moved to the
	 * main thread.
	 */
	public interface CollectionDownloadListener {
		void onComplete(ChatFavoriteModel cModel);

		void onTransferred(int progress, ChatFavoriteModel cModel);

		void onError(ChatFavoriteModel cModel);
	}

	/**
	 * Must be set before the first download ends, since the worker calls the listener without a
	 * null check.
	 */
	public void setDownloadListener(CollectionDownloadListener listener) {
		this.listener = listener;
	}

}
