/*
 * Holds the same two image strings as MultiImageModel but implements Serializable, so an instance
 * can be placed in an Android Intent extra or Bundle.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;

public class PhotoInfos implements Serializable{

    private String nail;
    private String src;

    public String getNail() {
        return nail;
    }

    public void setNail(String nail) {
        this.nail = nail;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

}
