/*
 * Encodes an outgoing heartbeat frame built with transaction id 42, checks it is 12 bytes, and
 * decodes those same bytes with the incoming In0028 decoder, which must read back function number
 * 27 and the same transaction id.
 */
package com.evlenor.ecloud.communication;

import static org.junit.Assert.assertEquals;

import com.evlenor.ecloud.communication.protocol.incoming.In0028;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0027;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolFrameTest {

    @Test
    public void heartbeatHeaderReadsBackThroughTheIncomingDecoder() {
        Out0027 out = new Out0027(42);
        byte[] bytes = out.encode();
        assertEquals(12, bytes.length);

        In0028 in = new In0028();
        in.decode(bytes);
        assertEquals(27, in.getFunctionNo());
        assertEquals(out.getTransactionId(), in.getTransactionId());
    }
}
