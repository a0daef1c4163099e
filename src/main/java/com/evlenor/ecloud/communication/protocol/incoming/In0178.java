/*
 * Reads one result byte from the start of body and reports it to the messenger's roaming-data edit
 * acknowledgement.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

public class In0178 extends IncomingMessage {

    private int mResult;

    public In0178() {

    }

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onRoamDataEditAck(mResult);
    }

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        int index = 0;

        // Java bytes are signed, so values above 127 come out negative; an empty body makes this
        // read throw.
        mResult = body[index];
        index += 1;
    }

}
