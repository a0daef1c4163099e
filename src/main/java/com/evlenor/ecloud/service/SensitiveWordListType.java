/*
 * Subclassing TypeToken captures ArrayList<SensitiveWordResultBean> as a full generic type that
 * Gson can deserialize into. The service field is not used here.
 */
package com.evlenor.ecloud.service;

import com.evlenor.ecloud.http.request.bean.SensitiveWordResultBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SensitiveWordListType extends TypeToken<ArrayList<SensitiveWordResultBean>> {
    final CommunicationService communicationService;

    SensitiveWordListType(CommunicationService communicationService) {
        this.communicationService = communicationService;
    }
}
