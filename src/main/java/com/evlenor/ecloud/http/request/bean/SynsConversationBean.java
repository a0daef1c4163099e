/*
 * Paging request for conversation sync: userid, a start time kept as a string, a page number and a
 * page size. RequestFactory.syncConversationReq sends this bean's JSON as its body.
 */
package com.evlenor.ecloud.http.request.bean;

/**
 * 同步会话列表的请求：起始时间、页号、每页条数
 */
public class SynsConversationBean {
    private int userid;
    private String time;
    private int page;
    private int num;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
