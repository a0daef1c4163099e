/*
 * Keeps one TCP connection for messaging, framing each outgoing message and decoding each incoming
 * frame. start opens the socket and, only when the session goes from unavailable to available,
 * launches three threads: MsgSender drains a queue filled by write, MsgReceiver reads frames and
 * hands decoded messages to msgDispatcher, and MsgDispatcher is started alongside them. Every
 * frame has a 5-byte prefix, one type byte plus a 4-byte length that counts the prefix itself, and
 * the body is encrypted through the native DataProvider except for function 182. Function 21 is
 * encrypted with two values read from preferences, which the receiver stores when a type 99 frame
 * arrives. close signals the threads to stop before closing the streams they share.
 */
package com.evlenor.ecloud.communication.net;

import android.content.SharedPreferences;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.exception.MessageNotSendException;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.communication.protocol.incoming.In0107;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.sxit.lib.DataProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

/**
 * 基于TCP/IP Socket通信。以应用层字节流方式实现。
 */

public final class SocketSession extends Session {

	private static final String TAG = "SocketSession";

	/**
	 * Native encrypt/decrypt helper, replaced on each start and used by both the sender and the
	 * receiver thread.
	 */
	private DataProvider dataProvider;

	static {
		// Loads the native library once per class load, before any DataProvider call runs.
		System.loadLibrary("com_sxit_lib_DataProvider");
	}

	/**
	 * Shared by start (userRelogin), sendMessage (reads rsaa/rsab) and the receiver thread (writes
	 * them on a type 99 frame).
	 */
	private SharedPreferences mPrefs;


	/**
	 * Format template with a session id (%s) and body length (%d); the binary framing below sends
	 * no such header.
	 */
	private static final String httpHeader = "POST / HTTP/1.1\r\n" + "SESSIONID: %s\r\n" + "Content-Length: %d\r\n\r\n";

	/**
	 * Kept so openSocketChannel connects to the address last passed to start.
	 */
	private String serviceip;
	private int serviceport;

 
	
	/**
	 * 打开连接
	 */
	@Override
	public boolean start(String serviceip, int serviceport) {

		dataProvider = new DataProvider();

		mPrefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename),
				0);

		// Defaults to true when never stored, which leaves an open connection in place.
		boolean isuserRelogin = mPrefs.getBoolean("userRelogin", true);

		this.serviceip = serviceip;
		this.serviceport = serviceport;

		// With userRelogin false, an open session is torn down so the code below reconnects fresh.
		if (!isuserRelogin && isAvailable)
			close();

		// Captured after the optional close, so threads start only on a transition to available;
		// start on a live session opens no second socket and spawns no duplicate threads.
		boolean wasAvailable = isAvailable;

		if (!isAvailable)
		{
			isAvailable = openSocketChannel();
		}

			if (isAvailable && !wasAvailable) {
				// New thread objects each time, because a finished Thread cannot be restarted.
				msgSender = new MsgSender();
				msgSender.start();

				msgReceiver = new MsgReceiver();
				msgReceiver.start();

				msgDispatcher = new MsgDispatcher();
				msgDispatcher.start();
			}

		return isAvailable;
	}

	/**
	 * 关闭连接
	 */
	@Override
	public void close() {
		// Threads are told to stop before the socket closes, so the receiver's IOException from
		// the closed stream finds isRunning false and reports no disconnect.
		if (msgSender != null) {
			msgSender.stopSend();
		}
		if (msgReceiver != null) {
			msgReceiver.stopReceive();
		}
		if (msgDispatcher != null) {
			msgDispatcher.stopDispatcher();
		}
		closeSocketChannel();

		msgSender = null;
		msgReceiver = null;

		// write then reports messageError and sendMessage refuses instead of touching closed
		// streams.
		isAvailable = false;

	}


	private MsgSender msgSender = null;
	private MsgReceiver msgReceiver = null;

	/**
	 * Owned by socketClient; output is used by the sender thread, input by the receiver thread.
	 */
	private InputStream input = null;
	private OutputStream output = null;
	private Socket socketClient = null;

	@Override
	public void write(OutgoingMessage message) {
		// Only enqueues; the socket write happens later on MsgSender, so its failures surface
		// through fireExceptionCaught, not to this caller.
		if (isAvailable) {
			if (msgSender != null)
				msgSender.sendMessage(message);
			else // 如果msgSender为null,表示SocketSession已经关闭
			{
				DBLog.writeLoseMesage("SocketSession write(): msgSender=null");
			}
		} else {
			DBLog.writeLoseMesage("SocketSession write(): isAvailable=false");
			this.sessionListener.messageError(message);
		}
	}

	private boolean openSocketChannel() {
		try {
			DBLog.writeLoseMesage("SocketSession openSocketChannel() serviceip:" + serviceip + " serviceport:" + serviceport);

			// Connect waits up to 15000 ms, and the equal read timeout makes each blocking read in
			// MsgReceiver throw SocketTimeoutException after 15 s of silence; close may linger 5
			// s, small frames go out without delay, and the receive buffer is 1 MiB.
			InetSocketAddress isa = new InetSocketAddress(serviceip, serviceport);
			socketClient = new Socket();
			socketClient.connect(isa, 15000);
			socketClient.setKeepAlive(false);
			socketClient.setReceiveBufferSize(1 * 1024 * 1024);
			socketClient.setTcpNoDelay(true);
			socketClient.setSoLinger(true, 5);
			socketClient.setSoTimeout(15000);

			input = socketClient.getInputStream();
			output = socketClient.getOutputStream();

			return true;
		} catch (Exception ex) {
			// Any failure returns false, so start launches no threads.
			DBLog.writeLoseMesage("SocketSession openSocketChannel() Exception:" + ex.getMessage());
			ex.printStackTrace();
			return false;
		}
	}

	private void closeSocketChannel() {
		try {
			// Nulling socketClient makes a repeated close a no-op.
			if (socketClient != null) {
				input.close();
				output.close();
				socketClient.close();
				socketClient = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 实际发送数据
	 * 
	 * @param message
	 *            待发送的消息对象
	 * @throws MessageNotSendException
	 *             消息未发送异常
	 */
	private synchronized void sendMessage(OutgoingMessage message) throws MessageNotSendException {
		// Synchronized on the session so two frames never interleave on the stream; any exception
		// is rethrown as MessageNotSendException for MsgSender to report.
		try {

			if (!isAvailable) {
				DBLog.writeLoseMesage("SocketSession: isAvailable=false, 发送失败,与服务端失去连接");
				throw new MessageNotSendException("发送失败,与服务端失去连接", message);
			}

			byte[] _datas = message.encode();

			byte[] content = new byte[_datas.length];
			System.arraycopy(_datas, 0, content, 0, _datas.length);

			if (message.getFunctionNo() != 27) {
				LogHelper.test(TAG + String.format("发送消息功能号：%d", message.getFunctionNo()));
			}

			// 加密
			byte[] bOut = new byte[content.length + 20 + 128];

			// outLen[0] receives the ciphertext length from the native call; bOut leaves 148 bytes
			// (20 + 128) of room beyond the plaintext.
			int[] outLen = new int[1];

			if (message.getFunctionNo() == 21) {
				// If no values were stored, the empty default makes Long.valueOf throw
				// NumberFormatException, which the catch below turns into MessageNotSendException.
				String rsaa = mPrefs.getString("rsaa","");
				String rsab = mPrefs.getString("rsab","");
				long rsa1 = Long.valueOf(rsaa);
				long rsa2 = Long.valueOf(rsab);
				dataProvider.EncryptLoginData(content, content.length, bOut, outLen, rsa1, rsa2);

				int olen = outLen[0];

				// 增加包头101
				byte[] body = new byte[olen + 5];
				// Frame is type byte, then a 4-byte length counting the 5 prefix bytes plus
				// ciphertext; e.g. olen 100 gives a 105-byte frame with length field 105.
				byte[] _type = { (byte) 101 };
				System.arraycopy(_type, 0, body, 0, 1);
				byte[] parameter = ByteBufferUtils.intToBytes4(olen + 5);
				System.arraycopy(parameter, 0, body, 1, 4);
				System.arraycopy(bOut, 0, body, 5, olen);

				output.write(body);

			} else if(message.getFunctionNo() == 182){
				//不加密
				byte[] body = new byte[_datas.length + 5];
				// Function 182 goes out unencrypted, with type 105 around the raw encoded bytes.
				byte[] _type = { (byte) 105 };
				System.arraycopy(_type, 0, body, 0, 1);
				byte[] parameter = ByteBufferUtils.intToBytes4(_datas.length + 5);
				System.arraycopy(parameter, 0, body, 1, 4);
				System.arraycopy(_datas, 0, body, 5, _datas.length);

				output.write(body);
			}else{
				// Every other function number is AES-encrypted and framed as type 103.
				dataProvider.AesEncrypt(content, content.length, bOut, outLen);

				int olen = outLen[0];

				// 增加包头103
				byte[] body = new byte[olen + 5];
				byte[] _type = { (byte) 103 };
				System.arraycopy(_type, 0, body, 0, 1);
				byte[] parameter = ByteBufferUtils.intToBytes4(olen + 5);
				System.arraycopy(parameter, 0, body, 1, 4);
				System.arraycopy(bOut, 0, body, 5, olen);

				output.write(body);
			}
			
			output.flush();

			// Only login, heartbeat and time-check sends reach DBLog.
			if (message.getFunctionNo() == 21) {
				DBLog.writeLoseMesage("SocketSession sendMessage()：登录请求已发送");// 21登录
			} else if (message.getFunctionNo() == 27) {
				DBLog.writeLoseMesage("SocketSession sendMessage()：心跳请求已发送");// 27心跳
			} else if (message.getFunctionNo() == 83) {
				DBLog.writeLoseMesage("SocketSession sendMessage()：时间校验请求已发送");// 83时间
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			DBLog.writeLoseMesage("SocketSession: iException, 发送失败,与服务端失去连接" + ex.getMessage());
			LogHelper.test("SocketSession: iException, 发送失败,与服务端失去连接" + ex.getMessage());

			LogHelper.test("发送失败,与服务端失去连接, fire disconnected");
			throw new MessageNotSendException("发送失败,与服务端失去连接", message);
		}
	}

	/**
	 * 消息发送线程类
	 */
	private class MsgSender extends Thread {
		/**
		 * FIFO queue whose monitor also carries the wait/notifyAll between write callers and this
		 * thread.
		 */
		Vector<OutgoingMessage> queue = new Vector<OutgoingMessage>();

		boolean isRunning = true;

		void stopSend() {
			isRunning = false;
			// interrupt wakes the thread from queue.wait so it exits even with an empty queue.
			interrupt();
			LogHelper.test("SocketSession消息发送停止");
		}

		@Override
		public void run() {
			while (isRunning) {
				OutgoingMessage message = null;
				synchronized (queue) {
					if (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
					// After a wake-up, an empty queue ends the thread rather than waiting again.
					if (queue.isEmpty())
						break;
					message = queue.remove(0);
				}

				try {
					// The listener hears of the message before it is written, so this notice does
					// not imply delivery.
					fireMessageSent(message);
					SocketSession.this.sendMessage(message);
				} catch (MessageNotSendException ex) {
					LogHelper.test("SocketSession" + " 发送异常," + ex.getMessage());
					DBLog.writeLoseMesage("SocketSession" + " 发送异常," + ex.getMessage());
					fireExceptionCaught(ex);
				}
			}
		}


		void sendMessage(OutgoingMessage message) {
			synchronized (queue) {
				queue.add(message);
				// Wakes the sender if it is waiting on an empty queue.
				queue.notifyAll();
			}
		}
	}

	/**
	 * 消息接收线程类
	 */
	private class MsgReceiver extends Thread {
		
		
		public MsgReceiver(){
			// Holds exactly the 5-byte frame prefix read before each body.
			_httpHeader = new byte[MAX_HTTPHEADER];
		}
		
		private final String Content_Length = "Content-Length: ";
		private final int MAX_HTTPHEADER = 5;

		private final int bufferLength = 512;
		private final byte[] buffer = new byte[bufferLength];

		/**
		 * Reused body buffer for frames up to 2500 bytes; larger frames get a one-off array.
		 */
		private final byte[] _packet = new byte[2500];
		private final byte[] _httpHeader;
		
		private boolean isRunning = true;
		private int headerLen = 0;
		private int contentLen = 0;
		private byte[] packetContent;

		void stopReceive() {

			isRunning = false;
			interrupt();
			LogHelper.test("SocketSession消息接收停止");
		}

		@Override
		public void run() {
			while (isRunning) {
				try {


					int offset = recvBytes(MAX_HTTPHEADER, _httpHeader);
					if (offset == MAX_HTTPHEADER) {
						// 解析包头：1字节类型 + 4字节长度
						byte[] _type = new byte[1];
						System.arraycopy(_httpHeader, 0, _type, 0, _type.length);
						int type = _type[0];
						
						byte[] parameter = new byte[4];
						System.arraycopy(_httpHeader, 1, parameter, 0, 4);
						// The length field counts the prefix, so subtracting 5 leaves the body
						// size; e.g. 105 gives 100. A field of 5 or less reads no body and the
						// loop reads the next prefix.
						contentLen = ByteBufferUtils.bytes4ToInt(parameter);
						
						contentLen = contentLen - MAX_HTTPHEADER;

						if (contentLen > 0) {
							int recvLen = contentLen;
							byte[] packet = recvLen > _packet.length ? new byte[recvLen] : _packet;
							offset = recvBytes(recvLen, packet);
							// A short body is dropped and the loop reads the next prefix.
							if (offset < recvLen) // 数据长度不足
							{
								LogHelper.test(TAG + String.format("接收数据长度不足,contentLen=%d,_packet=%d", contentLen, offset));
								continue;
							}

							byte[] body = new byte[recvLen];
							System.arraycopy(packet, 0, body, 0, recvLen);

							// Decrypt output with 10 bytes spare beyond the ciphertext.
							byte[] content = new byte[recvLen + 10];
							int[] outLen = new int[1];

							if (type == 102) { // 登陆接收
								dataProvider.DecryptLoginData(body, body.length, content, outLen);

							} else if (type == 99) { // 登陆记录RSA 
								
								
								// Body carries two 10-byte text fields, trimmed and saved as rsaa
								// and rsab for the next function 21 send.
								byte[] _rsaa = new byte[10];
								System.arraycopy(body, 0, _rsaa, 0, 10);
								String rsaa = new String(_rsaa).trim();
								byte[] _rsab = new byte[10];
								System.arraycopy(body, 10, _rsab, 0, 10);
								String rsab = new String(_rsab).trim();
								SharedPreferences.Editor editor = mPrefs.edit();
								editor.putString("rsaa", rsaa);
								editor.putString("rsab", rsab);
								editor.commit();
							} else if(type == 107){
								// Unencrypted body decoded straight into In0107, skipping
								// recognizeMessage.
								In0107 in0107 = new In0107();
								in0107.decode(body);
								msgDispatcher.dispacthMsg(in0107);
								continue;
							}else {

								dataProvider.AesDecrypt(body, body.length, content, outLen);
							}

							IncomingMessage message = recognizeMessage(content);

							// A null result is dropped without dispatch.
							if (message != null)
								msgDispatcher.dispacthMsg(message);
						}
					} else {
						LogHelper.test(String.format("MsgReceiver: %s, %s", offset, input.available()));
						// A short prefix with nothing buffered is treated as a lost connection.
						if (input.available() == 0) {
							LogHelper.test("unavailable, fire disconnected");
							DBLog.writeLoseMesage("unavailable, fire disconnected");
							fireDisconnected();// 如果取得可用数据为0，则当做与服务端断开连接
						}
					}

				} catch (SocketTimeoutException timeout) {

				} catch (IOException ex) {

					// Read timeouts are ignored above so the loop re-checks isRunning; other
					// errors report a disconnect only if not already stopped, then end the loop.
					LogHelper.test("MsgReceiver-IOException:" + ex.getMessage());
					DBLog.writeLoseMesage("MsgReceiver-IOException:" + ex.getMessage());
					if (isRunning)
						fireDisconnected();
					isRunning = false;
					ex.printStackTrace();
				} catch (Exception ex) {
					DBLog.writeLoseMesage("MsgReceiver--Exception:" + ex.getMessage());
					if (isRunning)
						fireDisconnected();
					isRunning = false;
					ex.printStackTrace();
				}
			}

		}

		/**
		 * 从网络流接收一定长度字节数据
		 * 
		 * @param length
		 * @param ret
		 * @return 实际收到的长度（流结束时再减1）
		 * @throws IOException
		 */
		private int recvBytes(int length, byte[] ret) throws IOException {
			// Reads at most 512 bytes at a time through buffer until length bytes are in ret; e.g.
			// length 5 with reads of 3 then -1 returns 3 + (-1) = 2.
			int readed = 0;
			int offset = 0;
			int left = length;
			while (left > 0) {
				readed = input.read(buffer, 0, Math.min(bufferLength, left));
				if (readed != -1) {
					System.arraycopy(buffer, 0, ret, offset, readed);
					offset += readed;
					left -= readed;
				} else {
					offset += readed;
					left -= readed;
					break;
				}
			}
			return offset;
		}

		/**
		 * 解析http header
		 * 
		 * @param data
		 */
		private void fliteHttpHeader(byte[] data) {
			final String Content_Length = "Content-Length: ";
			String httpHeader = new String(data);
			headerLen = 0;
			contentLen = 0;
			// headerLen covers the header plus the 4 terminator bytes; contentLen parses
			// everything after the label up to the blank line, so that field must come last, e.g.
			// "POST / HTTP/1.1\r\nContent-Length: 12\r\n\r\n" gives 12.
			int len = httpHeader.indexOf("\r\n\r\n"); // 末尾是两个换行符,作为结束
			if (len > 0) {
				headerLen = len + 4;
				httpHeader = httpHeader.substring(0, len);
				len = httpHeader.indexOf(Content_Length);
				contentLen = Integer.valueOf(httpHeader.substring(len + Content_Length.length()));
			} else {
				// Without a terminator both lengths stay 0.
				Log.i("SocketSession", "Http Header解析失败:" + httpHeader);
			}
		}
		 
	}
}
