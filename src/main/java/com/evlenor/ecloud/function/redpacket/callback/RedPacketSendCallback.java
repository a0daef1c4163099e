/*
 * Callback type passed to the send methods; it declares no methods.
 */
package com.evlenor.ecloud.function.redpacket.callback;

public interface RedPacketSendCallback {
}
