/*
 * Pairs a nail string and a src string with plain accessors and no checks, so either may be null.
 */
package com.evlenor.ecloud.model;

public class MultiImageModel {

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
