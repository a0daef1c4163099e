/*
 * Fetches lists of posts from the server and asks it to change a post's status, both through
 * authenticated HTTP calls. The JSON replies to both go through one shared callback adapter.
 * Callers receive either a parsed list or a failure notice.
 */
package com.briroza.platform.sc.manager;

import android.content.Context;

import com.briroza.platform.common.api.IZoneManager;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.sc.module.zone.entities.ZoneMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import okhttp3.Call;

/**
 * 说说的读取与管理
 */
public class ZoneManager implements IZoneManager {

    private Context context;

    public interface ZoneListCallback {
        void onZoneList(List<ZoneMessage> messages);

        void onFailed();
    }

    public ZoneManager(Context context) {
        this.context = context;
    }

    /**
     * 某人的说说（userId 非空）或某一状态的说说（status > 0）
     */
    public void getZoneList(String userId, int status, final ZoneListCallback callback) {
        // An absent filter leaves its parameter empty: userId null and status 1 give
        // userId=&status=1.
        String url = CommConstants.URL_EOP_API + "/r/zone/list?userId=" + (userId == null ? "" : userId)
                + "&status=" + (status > 0 ? String.valueOf(status) : "");
        HttpManager.getJsonWithToken(url, listCallback(callback));
    }

    /**
     * 改变说说的状态（管理：标为异常、隔离、恢复），回调为同状态下的新列表
     */
    public void changeStatus(String id, int fromStatus, int toStatus, final ZoneListCallback callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
            param.put("fromStatus", fromStatus);
            param.put("status", toStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply to a status change is parsed the same way as the reply to a list request.
        HttpManager.postJsonWithToken(CommConstants.URL_EOP_API + "/r/zone/changeStatus", param.toString(), listCallback(callback));
    }

    /**
     * Network errors, and replies whose ok flag is false or missing, both end in onFailed; a body
     * that cannot be parsed throws JSONException out of onResponse instead.
     */
    private StringCallback listCallback(final ZoneListCallback callback) {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                callback.onFailed();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject object = new JSONObject(response);
                if (object.optBoolean("ok")) {
                    // A missing objValue becomes an empty string, which Gson turns into null and
                    // arrayZoneMessageFromData turns into an empty list.
                    callback.onZoneList(ZoneMessage.arrayZoneMessageFromData(object.optString("objValue")));
                } else {
                    callback.onFailed();
                }
            }
        };
    }
}
