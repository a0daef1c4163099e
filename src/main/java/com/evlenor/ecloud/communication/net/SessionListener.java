/*
 * Callbacks a Session uses to report received and sent messages, send failures and disconnection.
 * Session's fire methods catch exceptions from the callbacks they call, so a failing listener does
 * not break delivery.
 */
package com.evlenor.ecloud.communication.net;

import com.evlenor.ecloud.communication.exception.MessageNotSendException;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * Socket事件监听
 */
public interface SessionListener {
	void messageReceived(Session session, IncomingMessage msg) throws Exception;
	
	void messageSent(OutgoingMessage msg)throws Exception;
	
	void messageError(OutgoingMessage msg);
	
	void exceptionCaught(MessageNotSendException exception)throws Exception;
	
	void disconnected();
}
