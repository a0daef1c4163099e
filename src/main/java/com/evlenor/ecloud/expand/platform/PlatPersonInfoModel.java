/*
 * Gson-mapped wrapper around the list of PlatInfoModel entries under the officialMsg key; isValid
 * is true only when that list is present and non-empty, so an empty array is treated the same as a
 * missing one.
 */
package com.evlenor.ecloud.expand.platform;

import com.evlenor.ecloud.expand.IExpandModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlatPersonInfoModel  implements IExpandModel {

    @SerializedName(Json.OFFICIALMSG)
    List<PlatInfoModel> officialMsg;

    public List<PlatInfoModel> getOfficialMsg() {
        return officialMsg;
    }

    public void setOfficialMsg(List<PlatInfoModel> officialMsg) {
        this.officialMsg = officialMsg;
    }

    @Override
    public boolean isValid() {
        return officialMsg != null && !officialMsg.isEmpty();
    }

    public static interface Json extends IExpandModel.Json {

        String OFFICIALMSG = "officialMsg";
    }
}
