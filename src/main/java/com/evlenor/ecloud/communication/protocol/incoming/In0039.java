/*
 * Incoming message type adding nothing beyond what IncomingMessage provides.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.protocol.IncomingMessage;

public final class In0039 extends IncomingMessage {
}
