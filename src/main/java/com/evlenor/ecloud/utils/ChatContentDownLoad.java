/*
 * Downloads chat attachments over HTTP on one background thread, resuming partial files and
 * reporting progress through a listener. Callers call startDownload and setDownloadListener before
 * queuing items with addDownload; the worker takes items in FIFO order, writes each to a "_part"
 * file, then renames it to its final name. runStatus and downloadingFiles are shared between
 * caller threads and the worker: the first tracks queued or running ids, the second holds a per-id
 * pause flag. Static helpers build signed query suffixes and probe whether a token exists on the
 * server.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.LoginInfo;
import com.evlenor.ecloud.store.ChatDAO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatContentDownLoad {
	/**
	 * download calls these callbacks on the worker thread without a null check, so
	 * setDownloadListener must run before the first item is queued.
	 */
	private ContentDownloadListener listener;

	private Context context;
	private LoginInfo loginInfo;
	/**
	 * Ids that are queued or downloading; addDownload skips an id already here, and it is cleared
	 * when download ends or the item is paused.
	 */
	private Set<Integer> runStatus = Collections.synchronizedSet(new HashSet<Integer>());
	private boolean isBreakpointOut = false;
	/**
	 * Pause flag per item id: addDownload sets false, stopDownload(boolean, model) sets true, and
	 * the read loop unboxes it after every buffer, so every id reaching download must be put here
	 * first.
	 */
	private Map<Integer, Boolean> downloadingFiles = new ConcurrentHashMap<Integer, Boolean>();
	
	public ChatContentDownLoad(Context context,LoginInfo loginInfo) {
		this.context = context;
		this.loginInfo = loginInfo;
	}


	/**
	 * Sends one GET with act=q for the token and returns true only on HTTP 200; other codes are
	 * logged, and any exception yields false. The loop runs once because reCount starts at 1.
	 */
	public static boolean isFileValidInServer(String token) {
			int ret = 0;
			HttpURLConnection http = null;
			try {

				String fileHttp = ECloudApp.i().GetProperURL((ProfileManager.profile().getFileDownloadUrl()));
				fileHttp += "/?" + "token=" + token + "&act=q";
				fileHttp = fileHttp +  new_newUrlSuffix_down();

				URL url = new URL(fileHttp);
				int reCount = 1;
				while (reCount > 0) {
					reCount--;
					http = (HttpURLConnection) url.openConnection();
					HttpURLConnection.setFollowRedirects(false);
					http.setConnectTimeout(10000);
					http.setReadTimeout(30000);
					http.setRequestMethod("GET");
					http.setRequestProperty("Accept", "*/*");
					http.setRequestProperty("Accept-Language", "zh-CN");
					http.setRequestProperty("Charset", "UTF-8");
					http.setRequestProperty("Connection", "close");
					http.connect();
					ret = http.getResponseCode();
					if (ret == 200) {
						if (http != null) http.disconnect();
						return true;
					} else {
						DBLog.writeLoseMesage("ChatContentDownLoad isFileValidInServer() token:" + token + "http Response Code:"+ret);
					}
				}
				if (http != null) http.disconnect();

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		return false;
	}

	/**
	 * Same single probe as isFileValidInServer, but against the image URL with the given type;
	 * download uses it to choose between type 1 and type 2.
	 */
	public static boolean isImageValidInServer(String token,int imagetype) {
		int ret = 0;
		HttpURLConnection http = null;
		try {
			String fileHttp = ECloudApp.i().GetProperURL((ProfileManager.profile().getImageDownloadUrl()));
			fileHttp += "/?" + "token=" + token + "&type=" + imagetype;
			fileHttp = fileHttp + new_newUrlSuffix_down();

			URL url = new URL(fileHttp);
			int reCount = 1;
			while (reCount > 0) {
				reCount--;
				http = (HttpURLConnection) url.openConnection();
				HttpURLConnection.setFollowRedirects(false);
				http.setConnectTimeout(10000);
				http.setReadTimeout(30000);
				http.setRequestMethod("GET");
				http.setRequestProperty("Accept", "*/*");
				http.setRequestProperty("Accept-Language", "zh-CN");
				http.setRequestProperty("Charset", "UTF-8");
				http.setRequestProperty("Connection", "close");
				http.connect();
				ret = http.getResponseCode();
				LogHelper.test("isImageValidInServer---ret=" + ret + ",token=" + token + ",imagetype=" + imagetype);
				if (ret == 200) {
					if (http != null) http.disconnect();
					return true;
				} else {
					DBLog.writeLoseMesage("ChatContentDownLoad isImageValidInServer() token:" + token +",imagetype"+ imagetype+"http Response Code:"+ret);
				}
			}
			if (http != null) http.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return false;
	}




	/**
	 * mdkey is the lowercase MD5 of the old URL, user id, time, guid and a fixed salt. Time is in
	 * milliseconds: server time 1000 with 2500 ms elapsed since ECloudApp's elapsed-realtime
	 * reference gives t=1002500.
	 */
	public static String newUrlSuffix(String oldUrl) {
		String userid ="" +  ECloudApp.i().getLoginInfo().getUserid();
		String current_time = ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) + "";
		String guid = Encript.getGUID();
		String mdkey = Encript.md5(oldUrl + userid + current_time + guid + "<URL_SIGN_SALT>").toLowerCase();
		String suffix = "";
		suffix += "&uid=" + userid;
		suffix += "&t=" + current_time;
		suffix += "&guid=" + guid;
		suffix += "&mdkey=" + mdkey;

		return suffix;

	}


	/**
	 * Unlike the other builders, the result has no leading '&', and the signature omits the URL.
	 * Time is whole seconds, so the same inputs give 1000 + 2500/1000 = 1002. A null token sends
	 * the file's MD5, name and size; otherwise only the token and type are sent.
	 */
	public static String new_newUrlSuffix(String filePath, String fileName, long fileSize, int fileType, String token) {
		String userid = "" + ECloudApp.i().getLoginInfo().getUserid();
        File file  = new File(filePath);
		String filemd5 =Encript.getFileMD5(file).toLowerCase();
		String current_time = ECloudApp.i().getServerCurrentTime() + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000L + "";
		String guid = Encript.getGUID();
		String mdkey = Encript.md5(userid + current_time + guid + "<URL_SIGN_SALT>").toLowerCase();
		String suffix = "";
		if(token==null){
			suffix += "userid=" + userid;
			suffix += "&filemd5=" + filemd5;
			suffix += "&filename=" + fileName;
			suffix += "&filesize=" + fileSize;
			suffix += "&type=" + fileType;
			suffix += "&t=" + current_time;
			suffix += "&guid=" + guid;
			suffix += "&mdkey=" + mdkey;
		}else{
			suffix += "userid=" + userid;
			suffix += "&token=" + token;
			suffix += "&type=" + fileType;
			suffix += "&t=" + current_time;
			suffix += "&guid=" + guid;
			suffix += "&mdkey=" + mdkey;
		}
		return suffix;

	}

	/**
	 * Appended after the token query, so it starts with '&'; each call makes a fresh guid and
	 * timestamp.
	 */
	public static String new_newUrlSuffix_down() {
		String userid = "" + ECloudApp.i().getLoginInfo().getUserid();
		String current_time = ECloudApp.i().getServerCurrentTime() + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000L + "";
		String guid = Encript.getGUID();
		String mdkey = Encript.md5(userid + current_time + guid + "<URL_SIGN_SALT>").toLowerCase();
		String suffix = "";
		suffix += "&userid=" + userid;
		suffix += "&t=" + current_time;
		suffix += "&guid=" + guid;
		suffix += "&mdkey=" + mdkey;
		return suffix;

	}


	/**
	 * Must run before addDownload, which dereferences downloaderTask without a null check.
	 */
	public void startDownload() {
		downloaderTask = new DownloaderTask();
		downloaderTask.start();
	}

	/**
	 * The worker returns at its next isRunning check or from wait; items still queued are dropped
	 * with no callback, and their ids stay in runStatus.
	 */
	public void stopDownload() {
		if (downloaderTask != null) {
			downloaderTask.stopDownload();
			downloaderTask.interrupt();
		}
	}

	/**
	 * Pauses one item: the read loop sees the flag at its next buffer and keeps the "_part" file,
	 * so a later addDownload resumes with a Range request. Removing the id here lets addDownload
	 * requeue it at once.
	 */
	public void stopDownload(boolean breakpointOut,ChatContentModel model) {
		this.isBreakpointOut = breakpointOut;
		downloadingFiles.put(model.getId(),true);
		runStatus.remove(model.getId());
	}
	
	private DownloaderTask downloaderTask;

	/**
	 * Registers the id, resets its pause flag and wakes the worker; an id already queued or
	 * running is ignored.
	 */
	public void addDownload(ChatContentModel chatContent) {
		if (!runStatus.contains(chatContent.getId())) {
			runStatus.add(chatContent.getId());
			downloadingFiles.put(chatContent.getId(), false);
			downloaderTask.notifyDownload(chatContent);
		}
	}
	public boolean isDownLoading(ChatContentModel chatContent){
		return runStatus.contains(chatContent.getId());
	}

	/**
	 * Single consumer thread over a Vector queue; isRunning is written under the queue's monitor,
	 * which notify and wait also use.
	 */
	private class DownloaderTask extends Thread {
		private Vector<ChatContentModel> queue;
		private boolean isRunning = true;
		public DownloaderTask() {
			queue = new Vector<ChatContentModel>();
		}
		@Override
		public void run() {
			while (isRunning) {
				ChatContentModel chatContent = null;
				synchronized (queue) {
					// Blocks until notifyDownload or stopDownload calls notify; an interrupt while
					// waiting ends the thread.
					if (queue.isEmpty()) {
						if (!isRunning) {
							return;
						}
						try {
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (!isRunning) {
						return;
					}
					chatContent = queue.remove(0);
				}
				if (chatContent != null) {
					// Runs outside the lock, so callers can keep queuing during a transfer.
					download(chatContent);
				}
			}
		}

		public void notifyDownload(ChatContentModel chatContent) {
			synchronized (queue) {
				queue.add(chatContent);
				queue.notify();
			}
		}

		public void stopDownload() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
		
		/**
		 * Resolves the server URL and the local temp and final files by content type, then fetches
		 * with up to two attempts. Every outcome, including an exception, ends in onComplete or
		 * onError, with the id removed from runStatus.
		 */
		private void download(ChatContentModel chatContent) {
			try {
				String path = "";
				int reCount = 0;
				int ret = 0;
				String filePath = "";
				File saveFile = null;
				File tempFile = null;
				// ext is lowercased and includes the dot ("Photo.JPG" gives ".jpg"); local names
				// are the server token plus ext, and the temp name adds "_part".
				String ext = getExtension(chatContent.getAttachmentName());
				String partUrl = chatContent.getAttachmentUrl() + ext + "_part";
				String url = chatContent.getAttachmentUrl() + ext;
				int contenttype = chatContent.getContenttype();
				if (contenttype==ConstantModel.MessageType.IMAGE) {
					boolean thumbnal = chatContent.getIsthumbnail()==0;
					int imageType = 1;
					if (thumbnal) {
						imageType = 1;
					} else {
						imageType = 2;
					}
					path = ECloudApp.i().GetProperURL((ProfileManager.profile().getImageDownloadUrl()));
					path += "/?" + "token=" + chatContent.getAttachmentUrl() + "&type=" + imageType;
					path = path + new_newUrlSuffix_down();

					LogHelper.test("fileHttp=" + path);
					// isthumbnail 0 picks type 1, anything else type 2; if the server lacks that
					// type, the URL is rebuilt with the other type and a fresh suffix, without
					// probing it.
					if(!isImageValidInServer(chatContent.getAttachmentUrl(),imageType)){
						if (imageType==1) {
							imageType = 2;
						} else {
							imageType = 1;
						}
						path = ECloudApp.i().GetProperURL((ProfileManager.profile().getImageDownloadUrl()));
						path += "/?" + "token=" + chatContent.getAttachmentUrl() + "&type=" + imageType;
						path = path + new_newUrlSuffix_down();
					}

					filePath = String.format(FileHelper.ECLOUD_IMAGE, loginInfo.getUsercode(),chatContent.getChatid());
					// A missing name becomes "image_<epoch seconds>.png" and is written back
					// through ChatDAO.
					if (!ValidUtils.isValid(chatContent.getAttachmentName())) {
						chatContent.setAttachmentName("image_" + System.currentTimeMillis() / 1000L + ".png");
						LogHelper.test("附件名不存在,新命名并入库,model.getAttachmentName()="+chatContent.getAttachmentName());
						DBLog.writeLoseMesage("附件名不存在,新命名并入库,model.getAttachmentName()="+chatContent.getAttachmentName());
						ChatDAO.getInstance().updateAttachmentName(String.valueOf(chatContent.getId()), chatContent.getAttachmentName());
					}
					String fileType = chatContent.getAttachmentName();
					// The extension keeps its case here, unlike ext: token "abc" and name
					// "Photo.JPG" give "abc.JPG" and "abc.JPG_part". A name with no dot makes
					// substring(-1) throw, ending in onError.
					fileType = fileType.substring(fileType.lastIndexOf("."),fileType.length());
					partUrl = chatContent.getAttachmentUrl() + fileType + "_part";
					url = chatContent.getAttachmentUrl() + fileType;
					tempFile = new File(filePath + partUrl);
					saveFile = new File(filePath + url);
				} else {
					// Non-image types skip the existence probe and use the file URL with only the
					// token.
					filePath = ECloudApp.i().GetProperURL((ProfileManager.profile().getFileDownloadUrl()));
					filePath  += "/?" + "token=" + chatContent.getAttachmentUrl();
					filePath = filePath + new_newUrlSuffix_down();
					path = filePath;
					LogHelper.test("fileHttp=" + path);
					if (contenttype==ConstantModel.MessageType.AUDIO) {
						filePath = String.format(FileHelper.ECLOUD_VOICE, loginInfo.getUsercode(),chatContent.getChatid());

						tempFile = new File(filePath + partUrl);
						saveFile = new File(filePath + url);
					} else if (contenttype==ConstantModel.MessageType.VIDEO) {
						filePath = String.format(FileHelper.ECLOUD_VIDEO, loginInfo.getUsercode(),chatContent.getChatid());
						if (!ValidUtils.isValid(chatContent.getAttachmentName())) {
							chatContent.setAttachmentName("video_" + System.currentTimeMillis() / 1000L + ".mp4");
							LogHelper.test("附件名不存在,新命名并入库,model.getAttachmentName()="+chatContent.getAttachmentName());
							DBLog.writeLoseMesage("附件名不存在,新命名并入库,model.getAttachmentName()="+chatContent.getAttachmentName());
							ChatDAO.getInstance().updateAttachmentName(String.valueOf(chatContent.getId()), chatContent.getAttachmentName());
						}
						String fileType = chatContent.getAttachmentName();
						fileType = fileType.substring(fileType.lastIndexOf("."),fileType.length());
						partUrl = chatContent.getAttachmentUrl() + fileType + "_part";
						url = chatContent.getAttachmentUrl() + fileType;
						tempFile = new File(filePath + partUrl);
						saveFile = new File(filePath + url);
					} else {
						// Other files go to a per-user folder with no chat id and keep the
						// attachment name instead of the token.
						filePath = String.format(FileHelper.ECLOUD_FILE, loginInfo.getUsercode());
						partUrl =  chatContent.getAttachmentName() + "_part";
						url = "" + chatContent.getAttachmentName();
						tempFile = new File(filePath + partUrl);
						saveFile = new File(filePath + url);
						// If "report.pdf" and "report(1).pdf" exist, the save name becomes
						// "report(2).pdf"; the temp file keeps the plain name plus "_part".
						if(saveFile.exists()){
							// pick the first free "name(n).ext" when the file already exists
							for(int ii = 1; ii < 20; ii++){
								String lastFix = "("+ii+")" + ext;
								String baseName = getFileName(url);
								String lastPath = filePath + baseName + lastFix;
								saveFile = new File(lastPath);
								if(!saveFile.exists()){
									break;
								}
							}
						}
					}
				}

				File file = new File(filePath);
				// Checked before anything is created, so a name whose "../" resolves outside the
				// folder throws and ends in onError.
				ensureInside(file, tempFile);
				ensureInside(file, saveFile);
				if (!file.exists()) file.mkdirs();

				long already = 0;
				// The length of an existing "_part" file becomes the resume offset sent in the
				// Range header.
				if (tempFile.exists()) already = tempFile.length();
				
				boolean isOk = false;
				HttpURLConnection http = null;
				URL requestUrl = new URL(path);
				// At most two attempts; the loop exits on a finished or paused transfer. Any other
				// response, including 200/206 without an octet-stream Content-Type or a
				// Content-Disposition, leaves isOk false and retries.
				reCount = 2;
				while (reCount > 0) {
					reCount--;
					if (http != null) http.disconnect();
					http = (HttpURLConnection) requestUrl.openConnection();
					HttpURLConnection.setFollowRedirects(false);
					http.setConnectTimeout(10000);
					http.setReadTimeout(30000);
					http.setRequestMethod("GET");
					http.setRequestProperty("Accept", "*/*");
					http.setRequestProperty("Accept-Language", "zh-CN");
					http.setRequestProperty("Charset", "UTF-8");
					http.setRequestProperty("Connection", "close");
					if (already > 0)
						http.addRequestProperty("range", "bytes=" + already + "-");
					http.connect();
					ret = http.getResponseCode();
					if (ret == 200 || ret == 206) {
						String type = http.getHeaderField("Content-Type");
						if (!TextUtils.isEmpty(type)
								&& type.equals("application/octet-stream")) {
							String Fname = http.getHeaderField("Content-Disposition");
							if (!TextUtils.isEmpty(Fname)) {
								String reg = ".*filename=(.*)";
								Pattern p = Pattern.compile(reg);
								Matcher m = p.matcher(Fname.toLowerCase());
								if (m.find()) {
									String fName = m.group(1);
									fName = URLDecoder.decode(fName);
								}
								// Total size for progress: 4096 bytes on disk plus a
								// Content-Length of 6144 gives 10240, so 9216 written bytes report
								// 90.
								int len = (int) already + http.getContentLength();
								InputStream inStream = http.getInputStream();
								byte[] buffer = new byte[1024];
								int offset;

								RandomAccessFile accessFile = new RandomAccessFile(tempFile, "rw");
								try {
								accessFile.seek(already);

								long time = System.currentTimeMillis();
								while ((offset = inStream.read(buffer, 0, 1024)) != -1) {

									if (downloadingFiles.get(chatContent.getId())) {
										listener.onPause(chatContent);
										break;
									}

									accessFile.write(buffer, 0, offset);
									already += offset;
									// Sent at most once per second, and only for a positive
									// Content-Length, since getContentLength returns -1 when
									// unknown.
									if (http.getContentLength() > 0 && System.currentTimeMillis() - time > 1000) {
										time = System.currentTimeMillis();
										Float pct = (Float.valueOf(already) / len);
										int k = (int) (pct * 100);
										listener.onTransferred(k, chatContent);
									}
								}
								} finally {
									accessFile.close();
									inStream.close();
								}

								// A paused transfer keeps its temp file and counts as not ok, so
								// the listener gets onPause followed by onError.
								if (!downloadingFiles.get(chatContent.getId())) {
									tempFile.renameTo(saveFile);
									chatContent.setAttachment(saveFile.getAbsolutePath());

									isOk = true;
									break;
								} else {
									isOk = false;
									break;
								}

							}
						}
					} else {
						LogHelper.test("ChatContentDownLoad -- isOk = false--http.getResponseCode():"+ret+",url="+requestUrl);
						DBLog.writeLoseMesage("ChatContentDownLoad-- isOk = false-- http.getResponseCode():"+ret+",url="+requestUrl);
						isOk = false;
					}
				}
				if (http != null) {
					http.disconnect();
				}
				if (isOk) {
					listener.onComplete(chatContent);
					runStatus.remove(chatContent.getId());
				} else{
					listener.onError(chatContent);
					runStatus.remove(chatContent.getId());
				}
				
			} catch (Exception ex) {
				// The id is removed here too, so a failed item can be queued again.
				LogHelper.test("ChatContentDownLoad-Exception-path= " + chatContent.getAttachmentUrl());
				DBLog.writeLoseMesage("ChatContentDownLoad--Exception--- path= " + chatContent.getAttachmentUrl());
				ex.printStackTrace();
				listener.onError(chatContent);
				runStatus.remove(chatContent.getId());
			}
		}

		/**
		 * Adding the separator stops a sibling such as "/data/files2" from passing for base
		 * "/data/files"; getCanonicalPath resolves ".." even for files not yet created.
		 */
		private void ensureInside(File base, File target) throws IOException {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!targetPath.startsWith(prefix)) {
				throw new IOException("Invalid attachment path: " + target.getPath());
			}
		}

		/**
		 * A dot at the start or end yields "", so ".bashrc" and "archive." both give "", as does a
		 * name ValidUtils.isValid rejects.
		 */
		private String getExtension(String name) {
			if(!ValidUtils.isValid(name)){
				return "";
			}else{
				String ext = "";
				int i = name.lastIndexOf('.');
				if (i > 0 && i < name.length() - 1) {
					ext = name.substring(i).toLowerCase();
				}
				return ext;
			}
		}
		
		/**
		 * "report.pdf" gives "report"; with no usable dot it returns "", not the whole name.
		 */
		private String getFileName(String name) {
			String fileName = "";
			int i = name.lastIndexOf('.');
			if (i > 0 && i < name.length() - 1) {
				fileName = name.substring(0, i);
			}
			return fileName;
		}
	}
	
	/**
	 * All callbacks run on the download thread; onTransferred receives a whole percentage.
	 */
	public interface ContentDownloadListener{
		void onTransferred(int current,ChatContentModel chatContent);
		void onComplete(ChatContentModel chatContent);
		void onError(ChatContentModel chatContent);

		void onPause(ChatContentModel chatContent);
	}

	public void setDownloadListener(ContentDownloadListener listener){
		this.listener = listener;
	}	
}
