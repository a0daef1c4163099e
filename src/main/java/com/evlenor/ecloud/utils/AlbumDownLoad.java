/*
 * Downloads one user's avatar over an HTTP GET into a local file, and reports success only if the
 * saved file can be decoded as an image. The request URL joins the profile's album download
 * address with the source id, target id, size type and a CRC8 code over the two ids. The body is
 * streamed to a path chosen by type. The file is then test-decoded, and it is deleted if decoding
 * fails. The connection is closed in the outer finally on every path.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.profile.ProfileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 头像下载
 */
public class AlbumDownLoad {
	private Context context;
	private URL url;
	private HttpURLConnection http;
	private String albumUrl;
	private final static String TAG = "AlbumDownLoad";

	public AlbumDownLoad(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * @param srcid
	 *            对象用户ID
	 * @param dstid
	 *            下载用户ID
	 * @param type
	 *            头像类型：0（大图）、1（小图）
	 * @return 是否下载成功
	 */
	public boolean download(int srcid, int dstid, int type) {
		/* 计算CRC8校验码 */
		String rc = CRC8.getCrc8(""+srcid+dstid);
		// The CRC input is the two ids written as decimal text with no separator, so srcid 12 and
		// dstid 345 hash "12345".
		albumUrl = ECloudApp.getInstance().GetProperURL(ProfileManager.profile().getAlbumDownloadUrl()) + 
				   "?srcid=" + srcid + "&dstid=" + dstid + "&rc=" + rc + "&type=" + type;
		try {
			url = new URL(albumUrl);
			http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(5 * 1000);
			http.setRequestMethod("GET");
			http.setRequestProperty("Accept", "*/*");
			http.setRequestProperty("Accept-Language", "zh-CN");
			http.setRequestProperty("Charset", "UTF-8");
			http.setRequestProperty("Connection", "close");
			http.connect();

			// Any status other than 200 only logs, and the method falls through to the final
			// return false.
			if (http.getResponseCode() == 200) {
				InputStream inStream = http.getInputStream();
				byte[] buffer = new byte[1024];
				int offset = 0;
				String path;
				// Type 0 saves under the plain id; any other type adds a "small" prefix, so dstid
				// 7 with type 1 becomes album dir + "small7".
				if (type == 0) {
					path = FileHelper.ecloud_album + dstid;
				} else {
					path = FileHelper.ecloud_album + "small" + dstid;
				}
				FileOutputStream fos = new FileOutputStream(path);
				try {
					while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
						fos.write(buffer, 0, offset);
					}
				} catch (IOException e) {
					// A partly written file is removed so a truncated image is not left behind;
					// the rethrow reaches the outer catch, which returns false.
					new File(path).delete();
					throw e;
				} finally {
					try {
						fos.close();
					} finally {
						inStream.close();
					}
				}
				File testFile = new File(path);
				if (testFile.exists()) {
					// The 90x120 resize only checks that the file decodes; the bitmap is recycled
					// straight away.
					Bitmap bitmap = ImageUtil.resizeBitmap(testFile, 90, 120);
					if(bitmap==null){
						testFile.delete();
						Log.i(TAG, "头像下载失败:无法转成头像文件");
						return false;
					}else{
						bitmap.recycle();
						Log.i(TAG, "头像下载成功");
						return true;
					}
				} else {
					Log.i(TAG, "头像下载失败:下载文件不存在");
					return false;
				}
			} else {
				Log.i(TAG, "头像下载失败:服务器返回错误码");
			}
		} catch (Exception e) {
			Log.i(TAG, "头像下载失败:未知错误码");
			return false;
		} finally {
			if (http != null) {
				http.disconnect();
				// http is a field, so clearing it keeps the next call's finally from touching an
				// old connection.
				http = null;
			}
		}
		return false;
	}
}
