/*
 * Handles the string response of a group-list request and replaces the locally stored group list
 * for the service's userid with it. The response is parsed in two layers: first an outer object
 * whose dataind must be "1", then a result string holding a data array that Gson turns into
 * ContactGroupBean objects. Only when that list is non-empty are the stored groups deleted and
 * each bean's id and name saved in order. An empty, invalid or failed response therefore leaves
 * the old list untouched.
 */
package com.evlenor.ecloud.service;

import com.evlenor.ecloud.Const;
import com.evlenor.ecloud.http.request.bean.ContactGroupBean;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class ContactGroupSyncCallback implements Callback<String> {
    final CommunicationService communicationService;

    ContactGroupSyncCallback(CommunicationService communicationService) {
        this.communicationService = communicationService;
    }

    @Override
    public void callback(String responseResult) {
        if (ValidUtils.isValid(responseResult)) {
            JSONObject jsonObject;
            try {
                LogHelper.test("获取常用讨论组HandlerThread----GetContactGroupRequest---responseResult=" + responseResult);
                jsonObject = new JSONObject(responseResult);
                String dataind = jsonObject.optString("dataind");
                // optString gives an empty string for a missing key, so a missing dataind, or any
                // value other than "1", ends processing silently.
                if (ValidUtils.isValid(dataind) && "1".equals(dataind)) {
                    String result = jsonObject.optString("result");
                    if (ValidUtils.isValid(result)) {
                        jsonObject = new JSONObject(result);
                        String data = jsonObject.optString("data");
                        LogHelper.test("获取常用讨论组HandlerThread----GetContactGroupRequest---data=" + data);
                        Gson gson = new Gson();
                        ArrayList<ContactGroupBean> contactGroupBeans = gson.fromJson(data, new TypeToken<ArrayList<ContactGroupBean>>() {
                        }.getType());
                        if (ValidUtils.isValid(contactGroupBeans) && contactGroupBeans.size() > 0) {
                            OrganizationDAO.getInstance().deleteAllCGroup(communicationService.userid);
                            for (ContactGroupBean groupBean : contactGroupBeans) {
                                // Const.is_debug only gates the extra chat_get_info bus post for
                                // each id; the group is saved either way.
                                if (Const.is_debug) {
                                    Bus.post("chat_get_info", groupBean.getId());
                                }
                                OrganizationDAO.getInstance().saveCommongroup(communicationService.userid, groupBean.getId(), groupBean.getName());
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // All JSON parsing happens before the delete, so malformed JSON only prints a
                // stack trace and stored groups stay as they were.
                e.printStackTrace();
            }

        }
    }
}
