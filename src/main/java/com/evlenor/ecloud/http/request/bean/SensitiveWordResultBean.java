/*
 * One sensitive word with its numeric id, an element of the list returned for sensitiveWordsReq;
 * both fields are plain mutable values.
 */
package com.evlenor.ecloud.http.request.bean;

/**
 * 敏感词：id 和词
 */
public class SensitiveWordResultBean {
    private int id;
    private String word;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
