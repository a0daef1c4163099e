/*
 * Wraps a list of SynsConversationMsgBean entries under conversations; the list is null until set.
 */
package com.evlenor.ecloud.http.request.bean;

import java.util.ArrayList;

public class SyncConversationsListBean {

    private ArrayList<SynsConversationMsgBean> conversations;

    public ArrayList<SynsConversationMsgBean> getConversations() {
        return conversations;
    }

    public void setConversations(ArrayList<SynsConversationMsgBean> conversations) {
        this.conversations = conversations;
    }

}
