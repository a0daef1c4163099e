/*
 * Receives a platform sync notice whose whole body is XML text. On delivery, the text is parsed
 * with Platform.parse, and the list handed to that call is forwarded to onPlatformSync together
 * with the version it returns.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.text.TextUtils;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.ec.model.Platform;

import java.util.ArrayList;

/**
 * 
 * @Description: 平台同步通知
 */
public class In0098 extends IncomingMessage {

    private String xml;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        if (!TextUtils.isEmpty(xml)) {
            ArrayList<Platform> sysPlates = new ArrayList<Platform>();
            int version = Platform.parse(xml, sysPlates);
            // A returned version of 0 is not forwarded, so the messenger hears nothing for that
            // notice.
            if (version != 0) {
                messenger.onPlatformSync(version, sysPlates);
            }
        }
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        // A null body leaves xml null, which messageReceived treats like empty text and skips.
        if (this.body != null) {
            this.xml = new String(this.body).trim();
        }
    }
}
