/*
 * Holds the notice that a red packet was taken: who took it, whose packet it was and which packet.
 * Gson fills its five String fields through RedPacketConfig.Json key constants. getFunctionType
 * reports RED_PACKET_ACTION, so message code can route this notice apart from the packet message
 * itself.
 */
package com.evlenor.ecloud.function.redpacket.model;

import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.redpacket.RedPacketConfig;
import com.google.gson.annotations.SerializedName;

/**
 * 领取红包的通知（type redPacketAction）：领取人、发红包的人和红包 id
 */
public class RedPacketActionModel implements FunctionModel {
    /**
     * type is read from JSON but has no effect on getFunctionType, which always returns the same
     * constant.
     */
    @SerializedName(RedPacketConfig.Json.TYPE)
    private String type;
    /**
     * The ids here are Strings, not numbers, so comparing them with the int user ids used
     * elsewhere needs a conversion first.
     */
    @SerializedName(RedPacketConfig.Json.GUEST_ID)
    private String guestId;
    @SerializedName(RedPacketConfig.Json.GUEST_NAME)
    private String guestName;
    @SerializedName(RedPacketConfig.Json.HOST_ID)
    private String hostId;
    @SerializedName(RedPacketConfig.Json.RED_PACKET_ID)
    private String redPacketId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGuestId() {
        return guestId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getRedPacketId() {
        return redPacketId;
    }

    public void setRedPacketId(String redPacketId) {
        this.redPacketId = redPacketId;
    }

    @Override
    public int getFunctionType() {
        return RED_PACKET_ACTION;
    }
}
