/*
 * Request body for reporting conversation settings. It holds who reports (userid, usercode,
 * terminal), the kind of change in type, a total, and the conversation list.
 * RequestFactory.reportConversationReq takes this bean's JSON as its body.
 */
package com.evlenor.ecloud.http.request.bean;

import java.util.List;

/**
 * 上报会话设置的请求
 */
public class ReportConversationReqBean {
    private int userid;
    private String usercode;
    private String terminal;
    private int type;
    /**
     * Stored separately from conversations; nothing here keeps it equal to the list size.
     */
    private int total;
    private List<ConversationBean> conversations;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ConversationBean> getConversations() {
        return conversations;
    }

    public void setConversations(List<ConversationBean> conversations) {
        this.conversations = conversations;
    }
}
