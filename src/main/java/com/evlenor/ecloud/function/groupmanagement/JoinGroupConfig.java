/*
 * Turns a join-group application payload into a JoinGroupBean and defines its key names and action
 * strings. Parsing follows the same rules as InviteGroupConfig.fromJson: blank input, text not
 * wrapped in braces, or a Gson failure all yield null.
 */
package com.evlenor.ecloud.function.groupmanagement;

import android.text.TextUtils;

import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.groupmanagement.bean.JoinGroupBean;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;

public class JoinGroupConfig {
    public interface Json extends FunctionConfig.Json {
        /**
         * Same value as GroupAuditModel.JOIN_GROUP.
         */
        String JOIN_GROUP = "joinGroup";
        String APPLICANT_ID = "applicantid";
        String APPLICANT = "applicant";
        String GROUP_NAME = "groupname";
        String GROUP_ID = "groupid";
        // 请求的msgid
        String REQUEST_ID = "requestid";

        String ACTION = "action";
        String REASONS = "reasons";

        // 管理员同意入群
        String ADMIN_AGREE_ACTION = "adminAgree";
        // 管理员拒绝入群
        String ADMIN_REFUSE_ACTION = "adminRefuse";
        //  管理员忽略入群
        String ADMIN_INGRONE_ACTION = "adminIgnore";
        //  用户申请入群
        String USER_REQUEST_ACTION = "userRqeust";
    }

    public static JoinGroupBean fromJson(String json) {
        if (!TextUtils.isEmpty(json) && json.startsWith("{") && json.endsWith("}")) {
            JoinGroupBean joinGroupBean = null;
            try {
                joinGroupBean = new Gson().fromJson(json, JoinGroupBean.class);
            } catch (Exception e) {
                LogHelper.e(json);
                e.printStackTrace();
            }
            // Still null here if Gson threw; the payload has already been logged, so null covers
            // both bad shape and bad JSON.
            return joinGroupBean;
        }
        return null;
    }
}
