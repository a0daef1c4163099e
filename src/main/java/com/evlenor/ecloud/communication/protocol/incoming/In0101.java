/*
 * Receives a platform message as JSON text and routes it by its MsgType field. A schedule message
 * goes to the messenger as the raw JSON string; any other type is first turned into a
 * PlatformMessage by PlatformMessage.parseJson.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.text.TextUtils;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.ec.model.PlatformMessage;
import com.evlenor.ecloud.utils.LogHelper;

import org.json.JSONObject;

/**
 * 平台消息（0101）
 */
public class In0101 extends IncomingMessage {
    /**
     * Json内容
     */
    private String json;

    private long messageid;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        LogHelper.test("In0101---messageReceived,json=" +json);
        if(!TextUtils.isEmpty(json)) {
            // A body that is not valid JSON, or that lacks MsgType so getString throws, is caught
            // below and only printed; nothing reaches the messenger in that case.
            try {
                JSONObject obj = new JSONObject(json);
                String msgtype = obj.getString("MsgType");
                if("schedule".equals(msgtype)) {
                    messenger.onPlatformScheduleMessageNotice(json);
                } else {
                    PlatformMessage platfrom = PlatformMessage.parseJson(json);
                    // A null parse result is dropped without any callback.
                    if (platfrom != null) {
                        messenger.onPlatformMessageNotice(platfrom);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);

        if (this.body != null) {
            // Unlike the fixed-width messages, this text is not trimmed, so the JSON is passed on
            // exactly as decoded.
            this.json = new String(this.body);
        }
    }
}
