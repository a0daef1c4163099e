/*
 * Checked exception for an outgoing message that could not be sent; it keeps the message and its
 * function number so a handler can tell which request failed.
 */
package com.evlenor.ecloud.communication.exception;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class MessageNotSendException extends Exception {

    private static final long serialVersionUID = 8725418614354830155L;
    private String mMessage;
    private final OutgoingMessage eCloudmessage;
    private final int functionNo;

    public MessageNotSendException(String message, OutgoingMessage eCloudmessage) {
        super(message);
        this.mMessage = message;
        this.eCloudmessage = eCloudmessage;
        // The number is read once here, so the message must be non-null, and later changes to the
        // message do not alter getFunctionNo.
        this.functionNo = eCloudmessage.getFunctionNo();
    }

    public int getFunctionNo() {
        return functionNo;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public OutgoingMessage getECloudMessage() {
        return eCloudmessage;
    }
}
