/*
 * Loads, for one selection kind (activity "ACT", questionnaire "Q" or vote "V"), the office tree
 * the stored user is authorised for, and flattens it into one of three shared static maps from
 * office id to enabled flag. The request is asynchronous, so the map is filled and the callback
 * fired only when the response arrives. Node reads these maps when it counts or records checked
 * users, so they filter nothing until a successful call for that kind has come back.
 */
package com.briroza.platform.framework.view.tree;

import com.alibaba.fastjson.JSON;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.BaseModel;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;

public class BdoManage {

    public static String BDO_ACTIVITY_TYPE = "type"; //活动、问卷、表决
    public static String BDO_ACTIVITY = "ACT"; //活动
    public static String BDO_QUESTION = "Q"; //问卷
    public static String BDO_VOTE = "V"; //表决

    /**
     * Each map is keyed by office id and holds true unless that office's enable value is "0";
     * while a map is empty, every lookup returns null.
     */
    public static HashMap<String, Boolean> officeTreeMap_ACT = new HashMap<>(); //活动bdo过滤部门树
    public static HashMap<String, Boolean> officeTreeMap_Q = new HashMap<>(); //问卷bdo过滤部门树
    public static HashMap<String, Boolean> officeTreeMap_V = new HashMap<>(); //表决bdo过滤部门树

    /**
     * Returns at once; the userId sent comes from MFSPHelper's stored values and the type selects
     * which map is rebuilt.
     */
    public static void getOfficeTree(final String type, final CallBack callBack) {
        OkHttpUtils.getWithToken().url(CommConstants.AUTHORIED_OFFICE_TREE)
                .addParams("userId", MFSPHelper.getString("userId"))
                .addParams("type", type)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // On failure the maps keep their previous contents, but the UI is still asked to
                // refresh.
                if (callBack != null) {
                    callBack.refreshUI();
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {
                BaseModel baseMode = JSON.parseObject(response, BaseModel.class);
                // A reply that is null or not ok leaves the maps alone and does not invoke the
                // callback.
                if (baseMode != null && baseMode.getOk()) {
                    ArrayList<OrgModel> orgModels = (ArrayList) JSON.parseArray(baseMode.getObjValue().toString(), OrgModel.class);
                    // A type other than the three constants updates no map, yet the callback below
                    // still fires.
                    if (type.equals(BDO_ACTIVITY)) {
                        // Clearing first drops offices the server no longer returns instead of
                        // leaving stale entries.
                        officeTreeMap_ACT.clear();
                        fillOfficeTreeMap(orgModels, officeTreeMap_ACT);
                    } else if (type.equals(BDO_QUESTION)) {
                        officeTreeMap_Q.clear();
                        fillOfficeTreeMap(orgModels, officeTreeMap_Q);
                    } else if (type.equals(BDO_VOTE)) {
                        officeTreeMap_V.clear();
                        fillOfficeTreeMap(orgModels, officeTreeMap_V);
                    }
                    if (callBack != null) {
                        callBack.refreshUI();
                    }
                }
            }
        });
    }

    /**
     * Walks the tree depth first, so nested offices land in the same flat map; a repeated id keeps
     * the last value, and an enable of null or "1" maps to true while "0" maps to false.
     */
    private static void fillOfficeTreeMap(ArrayList<OrgModel> orgModels, HashMap<String, Boolean> map) {
        for (OrgModel orgModel : orgModels) {
            map.put(orgModel.getId(), !"0".equals(orgModel.getEnable()));
            if (orgModel.getChildren() != null) {
                fillOfficeTreeMap(orgModel.getChildren(), map);
            }
        }
    }

    public interface CallBack {
        void refreshUI();
    }
}
