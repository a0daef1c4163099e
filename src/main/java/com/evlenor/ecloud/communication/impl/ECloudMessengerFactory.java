/*
 * Runs the start-up handshake with the master server. initService opens a TCP socket to the
 * profile's master domain and port, sends an Out0009 request carrying the app version and login
 * name, reads one length-prefixed reply and decodes it into an In0010. The decoded upgrade and
 * service-address fields are copied into the app object and shared preferences, and the getters
 * later read them from that same In0010. One socket, its streams and the read buffers are instance
 * fields shared by openSocketChannel, recvBytes and closeSocketChannel, so initService calls on
 * the singleton must not overlap.
 */
package com.evlenor.ecloud.communication.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.protocol.incoming.In0010;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0009;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 服务器信息维护
 */
public final class ECloudMessengerFactory {

	private static String httpHeader = "req";
	private static String TAG = "ECloudMessengerFactory";

	/**
	 * Replaced on every initService call. The getters other than getUpgradeVer dereference it, so
	 * initService must run first.
	 */
	private In0010 upgradeInfo;

	/**
	 * Set by setUser, or filled from the app's login info when it is empty.
	 */
	private String username;

	private final String Content_Length = "Content-Length: ";

	/**
	 * Reused for reply bodies of up to 2000 bytes; a larger body gets a new array of exactly its
	 * size.
	 */
	private final byte[] _packet = new byte[2000];

	private byte[] packetContent;
	private final int bufferLength = 512;
	private final byte[] buffer = new byte[bufferLength];
	private InputStream input = null;
	private OutputStream output = null;
	private Socket socketClient = null;

	private SharedPreferences mPrefs;

	/***
	 * 提取content-length
	 */
	private int headerLen = 0;
	private int contentLen = 0;

	private static class MessengerFactoryHolder {
		private static final ECloudMessengerFactory INSTANCE = new ECloudMessengerFactory();
	}

	private ECloudMessengerFactory() {
	}

	public static ECloudMessengerFactory getInstance() {
		return MessengerFactoryHolder.INSTANCE;
	}

	public boolean initService(Context context)
	{
		mPrefs = ECloudApp.i().getSharedPreferences(
				ECloudApp.i().getResources()
						.getString(R.string.packagename), Context.MODE_PRIVATE);
		SharedPreferences.Editor userEdit = mPrefs.edit();
		boolean status = false;

		final int DEFAULT_MAXIMUM_COUNT = 2;

		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		String masterDomain = ProfileManager.profile().getMasterDomain();
		String masterport = ProfileManager.profile().getMasterPort();
		int count = 0;

		upgradeInfo = new In0010();

		try {
			// Up to two attempts. An exception inside the loop jumps to the outer catch, which
			// ends all remaining attempts and returns false.
			while (count < DEFAULT_MAXIMUM_COUNT) {
				if (openSocketChannel(masterDomain,
						Integer.valueOf(masterport))) {
					String optVertion = ECloudApp.i()
							.getOptVersion();

					// 得到LoginName
					if (this.username == null || this.username.length() == 0) {
						username = ECloudApp.i().getLoginInfo()
								.getLoginName();
					}
					Out0009 out0009;
					// 优先使用已保存的升级版本号
					if (optVertion != null && optVertion.length() != 0) {
						out0009 = new Out0009(optVertion, new String(username
								.getBytes("UTF-8")));
					} else {
						out0009 = new Out0009(ECloudApp.i()
								.getCurrentVersion(), new String(username
								.getBytes("UTF-8")));
					}

					output.write(out0009.encode());
					byte[] retParamInfo = new byte[2];
					int r = recvBytes(2, retParamInfo);
					if (r == 2) {

						// The first two bytes are a big-endian unsigned length that counts
						// themselves. The second byte is made unsigned, and a negative result is
						// folded back into 0..65535. Bytes 0x01,0x2C give 256|44 = 300, so 298
						// body bytes follow. Bytes 0x80,0x00 give -32768, which is corrected to
						// 32768.
						int i = retParamInfo[1];
						if (i < 0) {
							i = (i + 256) & 0xFF;
						}
						r = (retParamInfo[0] << 8) | i;
						if (r < 0) {
							r = (r + 65536) & 0xFFFF;
						}

						int packetcontentlen = r;
						byte[] packet = (packetcontentlen - 2) > this._packet.length
								? new byte[packetcontentlen - 2] : this._packet;
						r = recvBytes(r - 2, packet);
						// A short read leaves status false, so the socket is closed and the next
						// attempt runs.
						if (r == (packetcontentlen - 2)) {
							upgradeInfo.decode(packet);
							ECloudApp
									.i()
									.setOptVersion(upgradeInfo.latestVersion);
							if (!TextUtils.isEmpty(upgradeInfo.versionURL)) {
								ECloudApp.i().setOptVersionURL(
										upgradeInfo.versionURL);
							}
							ECloudApp.i().setOptVersionDesc(
									upgradeInfo.versionDesc);

							// upgradeType 1 sets need-upgrade and 3 sets has-upgrade; any other
							// value clears both.
							ECloudApp
									.i()
									.setNeedUpgrade(
											upgradeInfo.upgradeType == 1 ? true
													: false);
							ECloudApp
									.i()
									.setHasUpgrade(
											upgradeInfo.upgradeType == 3 ? true
													: false);
							// The service address is saved only when the reply has a non-empty IP,
							// while the version and upgrade URL are written every time.
							if (!TextUtils.isEmpty(getServiceip())) {
								userEdit.putString("serviceip", getServiceip());
								userEdit.putInt("serviceport", getServiceport());
							}
							userEdit.putString("version", getUpgradeVer());
							userEdit.putString("upgradeurl", getUpgradeUrl());
							userEdit.commit();
							DBLog.writeLoseMesage("initService: "
									+ getServiceip() + getServiceport());
							status = true;
						}
					}
				}

				// The zero-based attempt index becomes the current domain.
				if (status) {
					mPrefs.edit().putInt("current_domain_index", count).commit();
					ECloudApp.i().SetCurrentDomain(count);
					break;
				}
				closeSocketChannel();
				masterDomain = ProfileManager.profile().getMasterDomain();
				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The finally block also runs after a successful break, and on success it is the
				// only place the socket gets closed.
				closeSocketChannel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * Connects with a 30 second timeout and sets keep-alive, no-delay, a 64 KB receive buffer and
	 * a 5 second linger. It stores the socket and its streams in the shared fields, and reports
	 * any failure as false instead of throwing it.
	 */
	private boolean openSocketChannel(String serviceip, int serviceport) {

		try {
			InetSocketAddress isa = new InetSocketAddress(serviceip, serviceport);
			socketClient = new Socket();
			socketClient.connect(isa, 30000);
			socketClient.setKeepAlive(true);
			socketClient.setReceiveBufferSize(65536);
			socketClient.setTcpNoDelay(true);
			socketClient.setSoLinger(true, 5);

			/***
			 * 通信超时10秒
			 */
			socketClient.setSoTimeout(10 * 1000);
			input = socketClient.getInputStream();
			output = socketClient.getOutputStream();
			DBLog.writeLoseMesage(TAG + " openSocketChannel serviceip:"
					+ serviceip);
			DBLog.writeLoseMesage(TAG + " openSocketChannel serviceport:"
					+ serviceport);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Exception:" + e.getMessage());
			DBLog.writeLoseMesage(TAG + "Exception:" + e.getMessage());
		}
		return false;
	}

	private void closeSocketChannel() {
		try {
			input.close();
			output.close();
			socketClient.close();
			socketClient = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}



	/***
	 * 读取数据
	 * 
	 * @param len
	 * @param result
	 * @return
	 * @throws IOException
	 */
	private int recvBytes(int len, byte[] result) throws IOException {
		// Collects len bytes in reads of at most 512, and i tracks how many are still owed because
		// a read may return fewer. Before each read it checks that the chunk fits in result, or it
		// throws IOException. On end of stream the count comes back below len: 100 bytes followed
		// by the end gives 99. A read timeout is rethrown to the caller.
		int r = 0;
		int bytesRead;
		try {
			for (int i = len; i > 0;) {
				if (r + Math.min(bufferLength, i) > result.length) {
					throw new IOException("length exceeds buffer: " + len);
				}
				bytesRead = input.read(buffer, 0, Math.min(bufferLength, i));
				if (bytesRead == -1) {
					// 流结束时返回值减一
					r += bytesRead;
					break;
				}
				System.arraycopy(buffer, 0, result, r, bytesRead);
				r += bytesRead;
				i -= bytesRead;
			}
		} catch (Throwable throwable) {
			throw throwable;
		}
		return r;
	}

	/**
	 * 解析出Http的封包头
	 * 
	 * @param retHttpHeader
	 */
	private void fliteHttpHeader(byte[] retHttpHeader) {
		// Looks for the blank line that ends the header and parses all text after "Content-Length:
		// " up to that line as an integer. For "HTTP/1.1 200 OK\r\nContent-Length: 120\r\n\r\n"
		// the blank line is at index 36, so headerLen is 40 and contentLen is 120. Content-Length
		// must therefore be the last header line, or valueOf throws NumberFormatException. A
		// missing blank line, or one at index 0, leaves both values zero.
		String header = new String(retHttpHeader);
		headerLen = 0;
		contentLen = 0;
		int i = header.indexOf("\r\n\r\n");
		if (i > 0) {
			headerLen = i + "\r\n\r\n".length();
			header = header.substring(0, i);

			i = header.indexOf(Content_Length);
			contentLen = Integer.valueOf(header.substring(i
					+ Content_Length.length()));
		} else {
			Log.i(TAG, "Http Header解析失败");
		}
	}

	/* 是否升级的标识 */
	public int getNeedUpgrade() {
		return upgradeInfo.upgradeType;
	}

	/* 最新升级版本 */
	public String getUpgradeVer() {

		return upgradeInfo == null ? "" : upgradeInfo.latestVersion;
	}

	/* 升级对应url地址 */
	public String getUpgradeUrl() {
		return upgradeInfo.versionURL;
	}

	/* 服务器ip */
	public String getServiceip() {
		return upgradeInfo.serverIP;
	}

	public int getServiceport() {
		return upgradeInfo.serverPort;
	}

	public int getAccessResult() {
		return upgradeInfo.result;
	}

	public void setUser(String username) {
		this.username = username;
	}
}
