/*
 * encode returns null, so this message produces no bytes of its own.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public final class Out0040 extends OutgoingMessage {

	@Override
	public byte[] encode() {
		
		return null;
		
	}

}
