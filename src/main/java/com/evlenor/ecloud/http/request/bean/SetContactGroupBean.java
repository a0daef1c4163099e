/*
 * Wraps a list of ContactGroupBean as data; the list may be null until set.
 */
package com.evlenor.ecloud.http.request.bean;

import java.util.ArrayList;

public class SetContactGroupBean {

    private ArrayList<ContactGroupBean> data;

    public ArrayList<ContactGroupBean> getData() {
        return data;
    }

    public void setData(ArrayList<ContactGroupBean> data) {
        this.data = data;
    }

}
