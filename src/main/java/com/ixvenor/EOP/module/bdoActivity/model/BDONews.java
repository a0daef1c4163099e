/*
 * Plain serializable bean for one announcement entry, holding its id, subject, creation date,
 * creator and pinned flag. All fields are strings, read and written only through getters and
 * setters.
 */
package com.ixvenor.EOP.module.bdoActivity.model;

import java.io.Serializable;

/**
 * 公告动态
 */
public class BDONews implements Serializable {

    private String id;
    private String docsubject;
    /**
     * Kept as the server's string form; no date parsing happens in this class.
     */
    private String doccreatedate;
    private String doccreateuser;
    /** "1" 置顶 */
    private String istop;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocsubject() {
        return docsubject;
    }

    public void setDocsubject(String docsubject) {
        this.docsubject = docsubject;
    }

    public String getDoccreatedate() {
        return doccreatedate;
    }

    public void setDoccreatedate(String doccreatedate) {
        this.doccreatedate = doccreatedate;
    }

    public String getDoccreateuser() {
        return doccreateuser;
    }

    public void setDoccreateuser(String doccreateuser) {
        this.doccreateuser = doccreateuser;
    }

    public String getIstop() {
        return istop;
    }

    public void setIstop(String istop) {
        this.istop = istop;
    }
}
