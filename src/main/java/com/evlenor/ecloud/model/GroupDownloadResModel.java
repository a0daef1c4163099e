/*
 * Holds the parsed reply of the group download call; status and dataind stay strings exactly as
 * sent, and result carries the group list, which stays null whenever it is never set.
 */
package com.evlenor.ecloud.model;

/**
 * 下载常用群组的结果（group/downsyncgroup）：{"status":"0","dataind":"1","result":{"data":[{"id","name"}]}}
 */
public class GroupDownloadResModel {
    private String status;
    private String dataind;
    private GroupListModel result;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDataind() {
        return dataind;
    }

    public void setDataind(String dataind) {
        this.dataind = dataind;
    }

    public GroupListModel getResult() {
        return result;
    }

    public void setResult(GroupListModel result) {
        this.result = result;
    }
}
