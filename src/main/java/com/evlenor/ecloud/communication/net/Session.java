/*
 * Base for a socket session. Subclasses implement start, write and close, and pass received bytes
 * to recognizeMessageAndDispatch. That method splits the bytes into length-prefixed packets, has
 * messagerecognizer pick and decode a message for each, and queues it on the MsgDispatcher thread.
 * That thread hands messages one at a time to the SessionListener. The recognizer, dispatcher and
 * listener must be set before data arrives.
 */
package com.evlenor.ecloud.communication.net;

import com.evlenor.ecloud.communication.exception.MessageNotSendException;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.Vector;

public abstract class Session {
	private final String TAG = "Session";
	protected SessionListener sessionListener;
	protected MessageRecognizer messagerecognizer = null;
	protected MsgDispatcher msgDispatcher = null;
	protected boolean isAvailable = false;
	protected int sessionid = 0;

	public abstract boolean start(String addresss, int port);

	public abstract void write(OutgoingMessage msg);

	public abstract void close();

	public void setSessionId(int sessionid) {
		this.sessionid = sessionid;
	}

	public void setSessionListener(SessionListener sessionlistener) {
		this.sessionListener = sessionlistener;
	}

	public void setMessagerecognizer(MessageRecognizer messagerecognizer) {
		this.messagerecognizer = messagerecognizer;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * 识别消息并分发
	 * 
	 * @param bytebuffer
	 */
	protected void recognizeMessageAndDispatch(byte[] bytebuffer) {
		if (bytebuffer == null || bytebuffer.length == 0)
			return;
		int byteLen = bytebuffer.length;

		byte[] _dataLen = new byte[2];
		int beginIndex = 0;
		int length = 0;
		// Each packet's first two bytes give its full length, counting themselves. For 30 bytes
		// holding packets of 12 and 18, the first copy is bytes 0..11 and the second is bytes
		// 12..29, leaving byteLen at 0. The loop stops when fewer than 2 bytes remain, when a
		// length is below 4 (too short for the function number), or when a length exceeds the
		// bytes left. Any such trailing bytes are dropped.
		while (byteLen > 0) {
			if (byteLen < 2) {
				break;
			}
			System.arraycopy(bytebuffer, beginIndex, _dataLen, 0, 2);

			length = ByteBufferUtils.bytes2ToInt(_dataLen);
			LogHelper.test("SessionpacketContent.length=" + length);
			if (length < 4 || length > byteLen) {
				break;
			}
			byte[] pContent = new byte[length];
			System.arraycopy(bytebuffer, beginIndex, pContent, 0,
					pContent.length);
			IncomingMessage message = recognizeMessage(pContent);
			if (message != null) {
				msgDispatcher.dispacthMsg(message);
			}
			byteLen = byteLen - length;
			beginIndex = beginIndex + length;
		}
	}

	protected IncomingMessage recognizeMessage(byte[] datas) {
		IncomingMessage message = messagerecognizer.recognize(datas);
		if (message == null) {
			return null;
		}

		message.decode(datas);

		return message;
	}

	protected void fireMessageReceived(IncomingMessage msg) {
		// Listener exceptions are caught so that one failing message does not end the dispatcher
		// thread.
		try {
			sessionListener.messageReceived(this, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void fireMessageSent(OutgoingMessage msg) {
		try {
			sessionListener.messageSent(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void fireExceptionCaught(MessageNotSendException exception) {
		try {
			sessionListener.exceptionCaught(exception);
		} catch (Exception e) {
		}
	}

	protected void fireDisconnected() {

		// Only the first call after the session became available notifies the listener; later
		// calls do nothing until isAvailable is set again.
		if (isAvailable) {
			isAvailable = false;
			try {
				sessionListener.disconnected();
			} catch (Exception ex) {

				ex.printStackTrace();
				 LogHelper.test("fireDisconnected----ex="+ex.getMessage());
			}
		}
	}

	/**
	 * 消息分发线程
	 * 
	 * 
	 */
	protected class MsgDispatcher extends Thread {
		Vector<IncomingMessage> queue = new Vector<IncomingMessage>();
		boolean isRunning = true;

		public void stopDispatcher() {
			LogHelper.test("MsgDispatcher---消息分发线程停止");
			isRunning = false;
			this.interrupt();
			// Messages still queued are delivered on the calling thread, and notifyAll wakes a
			// dispatcher that is waiting.
			synchronized (queue) {
				while (!queue.isEmpty()) {
					IncomingMessage msg = queue.remove(0);
					fireMessageReceived(msg);
				}
				queue.notifyAll();
			}
			LogHelper.test("Session消息分发停止");
		}

		@Override
		public void run() {
			LogHelper.test("MsgDispatcher--消息分发线程启动");
			while (isRunning) {
				IncomingMessage msg = null;
				synchronized (queue) {
					// An interrupt during wait ends the thread. The empty check after waking
					// covers a notifyAll that leaves nothing to take.
					if (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
					if (queue.isEmpty())
						continue;
					msg = queue.remove(0);
				}

				fireMessageReceived(msg);
			}
		}

		void dispacthMsg(IncomingMessage msg) {
			synchronized (queue) {
				queue.add(msg);
				queue.notifyAll();
			}
		}
	}
}
