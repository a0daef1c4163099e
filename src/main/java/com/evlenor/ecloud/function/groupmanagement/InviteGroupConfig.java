/*
 * Turns an invite-to-group payload into an InviteGroupBean and defines the key names and action
 * strings used in that payload. fromJson returns a bean, or null for blank text, for text not
 * wrapped in braces, or for text Gson cannot parse.
 */
package com.evlenor.ecloud.function.groupmanagement;

import android.text.TextUtils;

import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.groupmanagement.bean.InviteGroupBean;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;

public class InviteGroupConfig {
    /**
     * The action values here match those in JoinGroupConfig.Json, and INVITE_GROUP has the same
     * value as GroupAuditModel.INVITE_GROUP.
     */
    public interface Json extends FunctionConfig.Json {
        String INVITE_GROUP = "inviteGroup";
        String INVITER_ID = "inviterid";
        String INVITER_NAME = "invitername";
        String BEINVITER = "beinviterid";
        String BEINVITER_NAME = "beinvitername";
        String GROUP_NAME = "groupname";
        String GROUP_ID = "groupid";
        String REQUEST_ID = "requestid";

        String ACTION = "action";
        String REASONS = "reasons";

        // 管理员同意入群
        String ADMIN_AGREE_ACTION = "adminAgree";
        // 管理员拒绝入群
        String  ADMIN_REFUSE_ACTION  = "adminRefuse";
        //  管理员忽略入群
        String ADMIN_INGRONE_ACTION  = "adminIgnore";
        //  用户申请入群
        String USER_REQUEST_ACTION   = "userRqeust";
    }
    public static InviteGroupBean fromJson(String json) {
        // This shape check runs before any parsing: " {...}" with a leading space, or a JSON
        // array, returns null without reaching Gson.
        if (!TextUtils.isEmpty(json) && json.startsWith("{") && json.endsWith("}")) {
            InviteGroupBean groupAssistantBean = null;
            try {
                groupAssistantBean = new Gson().fromJson(json, InviteGroupBean.class);
            } catch (Exception e) {
                LogHelper.e(json);
                e.printStackTrace();
            }
            return groupAssistantBean;
        }
        return null;
    }
}
