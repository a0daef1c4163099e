/*
 * Wraps a socket session so that replies can be matched to the requests they answer by transaction
 * ID. sendAsynchronousMessage stamps a fresh ID on requests that support one and writes them. The
 * listener's messageSent then files each such request in outgoingChain. messageReceived attaches
 * the filed request to a reply carrying the same ID before the reply acts on this session. Errors,
 * exceptions and disconnects go to the messenger while one is set.
 */
package com.evlenor.ecloud.communication.protocol;

import com.evlenor.ecloud.communication.exception.MessageNotSendException;
import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.net.MessageRecognizer;
import com.evlenor.ecloud.communication.net.Session;
import com.evlenor.ecloud.communication.net.SessionListener;
import com.evlenor.ecloud.communication.net.SocketSession;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.HashMap;

public class ECloudSession {
	/**
	 * 指定服务器IP地址的会话信息类
	 */
	private Session session;
	/**
	 * 用于在与服务器会话时，获取当前会话信息
	 */
	private final HashMap<Integer, OutgoingMessage> outgoingChain = new HashMap<Integer, OutgoingMessage>(
			20);
	/**
	 * 事务ID生成器
	 */
	private final TransactionId trId = new TransactionId();
	private ECloudMessenger messenger;

	public ECloudSession(ECloudMessenger messenger) {
		super();
		this.messenger = messenger;
		session = new SocketSession();
		init();
	}

	private void init() {
		session.setMessagerecognizer(MessageRecognizer.getInstance());
		// The listener reads the outer messenger field on each callback, so once destroy sets it
		// to null the callbacks stop forwarding.
		session.setSessionListener(new SessionListener() {

			@Override
			public void exceptionCaught(MessageNotSendException throwable)
					throws Exception {

				if (messenger != null) {
					messenger.fireExceptionCaught(throwable);
				}

			}

			@Override
			public void messageError(OutgoingMessage outgoing) {
				if (messenger != null) {
					messenger.messageError(outgoing);
				}
			}

			@Override
			public void messageReceived(Session session,
					IncomingMessage incoming) throws Exception {
				int trId = incoming.getTransactionId();

				OutgoingMessage outgoing = outgoingChain.get(trId);
				// A reply with no filed request still runs its messageReceived, just with a null
				// outgoing message.
				if (outgoing != null) {
					incoming.setOutgoingMessage(outgoing);
				}
				incoming.messageReceived(ECloudSession.this); // 收到服务器的应答
			}

			@Override
			public void messageSent(OutgoingMessage outgoing) throws Exception {
				if (outgoing.isSupportTransactionId()) {
					outgoingChain.put(outgoing.getTransactionId(), outgoing);
				}
			}

			@Override
			public void disconnected() {
				LogHelper.test("ECloudSession--disconnected");
				DBLog.writeLoseMesage("ECloudSession--disconnected");
				if (messenger != null) {
					messenger.onDisconnected();
				}
			}
		});
	}

	public ECloudMessenger getMessenger() {
		return messenger;
	}

	/**
	 * 
	 * @Title: start
	 * @Description: 启动会话
	 * @param serviceip
	 *            ：IP地址
	 * @param serviceport
	 *            ：端口号
	 * @return 布尔值： false ：会话没成功开启
	 * 
	 *         true：会话成功开启
	 */
	public boolean start(String serviceip, int serviceport) {
		boolean startFlag;
		// After destroy the session is null, so start returns false instead of connecting.
		if (null != session) {
			startFlag = session.start(serviceip, serviceport);
		} else {
			DBLog.writeLoseMesage("ECloudSession null == session 企云失败");
			return false;
		}
		LogHelper.test("ECloudSession--企云启动:" + startFlag);
		DBLog.writeLoseMesage("ECloudSession 企云启动:" + startFlag);
		return startFlag;
	}

	/**
	 * 
	 * @Title: close
	 * @Description: 关闭会话
	 * @return void
	 */
	public void close() {
		session.close();
		outgoingChain.clear();
		DBLog.writeLoseMesage("ECloudSession--close-- 企云停止");
		LogHelper.test("ECloudSession-close--企云停止");
	}

	public void destroy() {
		DBLog.writeLoseMesage("ECloudSession destroy() 企云销毁");
		session = null;
		messenger = null;
	}

	public void setSessionId(int sessionid) {
		this.session.setSessionId(sessionid);
	}

	/**
	 * 异步发送消息
	 * 
	 * @param message
	 */
	public void sendAsynchronousMessage(OutgoingMessage message) {
		// The ID must be set before write so that messageSent can file the request under it;
		// messages without ID support keep their current ID and are never filed.
		if (message.isSupportTransactionId()) {
			message.setTransactionId(trId.nextTransactionId());
		}
		session.write(message);
	}

}
