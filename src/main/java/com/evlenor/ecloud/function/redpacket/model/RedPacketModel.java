/*
 * Holds a red packet message. Gson binds id, the sender's userId and greeting through
 * RedPacketConfig.Json constants, and shares the TYPE key with RedPacketActionModel.
 * getFunctionType reports RED_PACKET.
 */
package com.evlenor.ecloud.function.redpacket.model;

import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.redpacket.RedPacketConfig;
import com.google.gson.annotations.SerializedName;

/**
 * 红包消息（type redPacket）：红包 id、发送人和祝福语
 */
public class RedPacketModel implements FunctionModel {
    @SerializedName(RedPacketConfig.Json.TYPE)
    private String type;
    /**
     * id stays the String received; it is neither parsed nor checked.
     */
    @SerializedName(RedPacketConfig.Json.ID)
    private String id;
    @SerializedName(RedPacketConfig.Json.USER_ID)
    private String userId;
    /**
     * greeting is null when the JSON omits it. Nothing here supplies default text.
     */
    @SerializedName(RedPacketConfig.Json.GREETING)
    private String greeting;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    @Override
    public int getFunctionType() {
        return RED_PACKET;
    }
}
