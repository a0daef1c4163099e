/*
 * Fetches the full-size picture of an image message on a new thread and saves it as "big_" plus
 * its name in the logged-in user's image folder for that chat. The callbacks run on that worker
 * thread, not the UI thread, and each carries the message id. Progress is reported per chunk read
 * when the server sends a length. A download ends with onComplete on success, or with onError on a
 * non-200 answer or an exception.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.model.ChatContentModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the full-size picture of an image message from the file service into the chat's
 * image folder, reporting progress by the message's id.
 */
public class ImageDownload {

	public interface DownloadListener {
		void onComplete(String savePath, int id);

		void onTransferred(int percent, int id);

		void onError(int id);
	}

	private final Context context;

	public ImageDownload(Context context) {
		this.context = context;
	}

	public void downLoadImage(final ChatContentModel model, final DownloadListener listener) {
		new Thread(() -> {
			int id = model.getId();
			HttpURLConnection http = null;
			try {
				// The attachment url serves as the token in the query, and the suffix comes from
				// ChatContentDownLoad.
				String path = ECloudApp.i().GetProperURL(ProfileManager.profile().getImageDownloadUrl())
						+ "/?token=" + model.getAttachmentUrl() + "&type=2" + ChatContentDownLoad.new_newUrlSuffix_down();
				http = (HttpURLConnection) new URL(path).openConnection();
				http.setConnectTimeout(10000);
				http.setReadTimeout(30000);
				http.setRequestProperty("Connection", "close");
				if (http.getResponseCode() != 200) {
					listener.onError(id);
					return;
				}
				String name = model.getAttachmentName();
				// Without a usable name, the file is named after the attachment url plus ".jpg".
				if (!ValidUtils.isValid(name)) {
					name = model.getAttachmentUrl() + ".jpg";
				}
				File dir = new File(String.format(FileHelper.ECLOUD_IMAGE,
						ECloudApp.i().getLoginInfo().getUsercode(), model.getChatid()));
				dir.mkdirs();
				File file = new File(dir, "big_" + name);
				// getContentLength is -1 when the length is unknown, and then no progress is
				// reported.
				int total = http.getContentLength();
				try (InputStream in = http.getInputStream();
						FileOutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[4096];
					long done = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						if (total > 0) {
							// done is a long, so done*100 cannot overflow: 51200 of 204800 bytes
							// gives 25.
							listener.onTransferred((int) (done * 100 / total), id);
						}
					}
					out.close();
					in.close();
				}
				listener.onComplete(file.getAbsolutePath(), id);
			} catch (Exception e) {
				e.printStackTrace();
				listener.onError(id);
			} finally {
				if (http != null) {
					http.disconnect();
				}
			}
		}).start();
	}
}
