/*
 * Holds a title and a selection flag for one selectable list entry, exposed through getters and
 * setters; the class holds no view references.
 */
package com.evlenor.ecloud.ec.activity.adapter.holder;

public class SelectItemHolder {
    /**
     * 暴露给Adapter使用
     */
    protected String title;

    private boolean isSelected;

    public SelectItemHolder(String s, boolean isSelected) {
        this.title = s;
        this.isSelected = isSelected;
    }

    public boolean getSelected(){
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
