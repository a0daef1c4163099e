/*
 * A request holder with a single field, ext, that has only a setter.
 */
package com.evlenor.ecloud.http.request.bean;

public class SensitiveWordReqBean {

    private String ext;


    public void setExt(String ext) {
        this.ext = ext;
    }
}
