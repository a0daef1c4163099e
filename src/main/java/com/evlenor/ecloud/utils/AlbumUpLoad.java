/*
 * Uploads a local file as the body of a hand-written HTTP/1.1 POST over a raw socket on its own
 * thread, and reports progress, success, error or cancel through UploadListener. upload takes the
 * host and port from the profile's upload URL. It writes the request line with userid, t and rc as
 * query parameters, then the headers, then streams the file in 1 KB chunks. After that it reads
 * the status line and headers byte by byte with readLine. cancel, called from another thread,
 * closes the same socket and stream fields the upload thread is using and interrupts that thread.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.profile.ProfileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

public final class AlbumUpLoad {
	/**
	 * The socket and the streams are fields rather than locals so that cancel can close them while
	 * the upload thread is using them.
	 */
	private Socket socket = null;
	// 发送文件流
	private InputStream fs = null;
	// 读取HTTP响应流
	private InputStream is = null;
	// 发送socket流
	private OutputStream out = null;
	// 上传线程
	private Thread uploadThread;
	// 上传监听
	private final UploadListener listener;
	private Context context;

	// 上传监听接口
	public interface UploadListener {
		/**
		 * 上传文件
		 */
		void onTransferred(int transferedBytes);

		/**
		 * 上传成功
		 */
		void onSuccess(String url);

		/**
		 * 上传失败
		 */
		void onError();

		/**
		 * 取消上传
		 */
		void onCancel();
	}

	private static final String TAG = "AlbumUpLoad";

	public AlbumUpLoad(UploadListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	/**
	 * 按行读取
	 * 
	 * @param is 需要读取字节流
	 * @param contentLength
	 *            --内容长度
	 * @return --返回读取的行文本
	 * @throws IOException
	 */
	private static String readLine(InputStream is, int contentLength)
			throws IOException {
		ArrayList<Byte> lineByteList = new ArrayList<Byte>();
		byte readByte;
		int total = 0;
		// With a non-zero length, exactly that many bytes are read, with no check for a line end.
		if (contentLength != 0) {
			do {
				readByte = (byte) is.read();
				lineByteList.add(Byte.valueOf(readByte));
				total++;
			} while (total < contentLength);
		} else {
			// With zero, bytes are read up to and including LF (10) or until 51 bytes are
			// collected. "HTTP/1.1 200 OK\r\n" (17 bytes) comes back whole with its CRLF, and end
			// of stream throws.
			do {
				int b = is.read();
				if (b == -1)
					throw new IOException("end of stream");
				readByte = (byte) b;
				lineByteList.add(Byte.valueOf(readByte));
			} while (lineByteList.size() <= 50 && readByte != 10);
		}
		byte[] tmpByteArr = new byte[lineByteList.size()];
		for (int i = 0; i < lineByteList.size(); i++) {
			tmpByteArr[i] = lineByteList.get(i).byteValue();
		}
		lineByteList.clear();
		// The bytes are decoded with the platform's default charset.
		return new String(tmpByteArr);
	}

	public void cancel() {
		listener.onCancel();
		// 关闭
		if (out != null)
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// 关闭
		if (fs != null)
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// 关闭
		if (is != null)
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// 关闭
		if (socket != null)
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		uploadThread.interrupt();
	}

	// 上传文件
	public void upload(final String userid, final String t, final String crc,
			final String path) {
		Log.i(TAG, path);
		// upload returns at once, and every listener callback runs on this background thread.
		uploadThread = new Thread() {
			public void run() {
				try {
					File file = new File(path);
					long totalSize = file.length();
					Log.i(TAG, "file.length()=" + file.length());
					URL url = new URL(ECloudApp.getInstance().GetProperURL(ProfileManager.profile().getAlbumUploadUrl()));
					Log.i("devLog", "上传拼接url：" + url);
					// 服务器端ip和端口
					InetSocketAddress isa = new InetSocketAddress(
							url.getHost(), url.getPort());
					socket = new Socket();
					socket.connect(isa, 5000);
					socket.setTcpNoDelay(true);
					// Each blocking read that waits longer than 40 seconds throws, which also ends
					// in onError.
					socket.setSoTimeout(40000); // 设置40秒

					// 获取写入流
					out = socket.getOutputStream();
					// 把流状态切换至PrintStream
					PrintStream ps = new PrintStream(out, true, "UTF-8");

					String paramsStr = "?userid=" +userid + "&t=" + t + "&rc="+crc;

					ps.println("POST " + ProfileManager.profile().getAlbumUploadPost() + paramsStr
							+ " HTTP/1.1");
					ps.println("Content-Type: application/octet-stream");
					// The declared length is the file size measured here, and the loop below sends
					// the file's bytes.
					ps.println("Content-Length: " + file.length());
					// The extra CRLF plus println's own line end gives the empty line that
					// separates the headers from the body.
					ps.println("Host: "+ECloudApp.getInstance().GetProperURL(ProfileManager.profile().getUploadHost())+"\r\n");

					// 要上传的文件流
					fs = new FileInputStream(file);

					int len;
					// 读取缓冲区
					byte[] buf = new byte[1024];
					long sendcount = 0;
					while ((len = fs.read(buf)) != -1) {
						// 往服务器器端写文件流
						out.write(buf, 0, len);
						sendcount = sendcount + len;
						// Progress is a whole percentage, so 512 of 2048 bytes reports 25. An
						// empty file never enters the loop, so there is no division by zero.
						listener.onTransferred((int) (((float) sendcount / totalSize) * 100));
					}
					out.flush();

					is = socket.getInputStream();
					String line;
					// 读响应头
					line = readLine(is, 0);
					System.out.print(line);
					// Any first line that starts with "HTTP/1.1" and contains "200" anywhere
					// counts as success.
					if (line.startsWith("HTTP/1.1") && line.contains("200")) {
						do {
							line = readLine(is, 0);
							System.out.print(line);
							// The Content-Length value is parsed but not kept. A non-numeric value
							// throws, and the catch turns that into onError.
							if (line.startsWith("Content-Length"))
								Integer.parseInt(line.split(":")[1]
										.trim());
						} while (!line.equals("\r\n"));
						// The listener gets the fixed text "success", not data taken from the
						// response.
						listener.onSuccess("success");
					} else {
						listener.onError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError();
				} finally {
					// 关闭
					if (out != null)
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					// 关闭
					if (fs != null)
						try {
							fs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					// 关闭
					if (is != null)
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					// 关闭
					if (socket != null)
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		};
		uploadThread.start();
	}
}
