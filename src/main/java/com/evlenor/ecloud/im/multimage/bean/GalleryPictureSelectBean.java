/*
 * Mutable holder that pairs one chat message with two display flags for a grid cell. The class
 * does not link the flags: turning show off leaves selected as it was, so callers keep the two
 * consistent.
 */
package com.evlenor.ecloud.im.multimage.bean;

import com.evlenor.ecloud.model.ChatContentModel;

/**
 * 聊天图片/视频总览中的一格：对应的消息，是否选中，是否处于多选状态（显示选择框）
 */
public class GalleryPictureSelectBean {
    private ChatContentModel model;
    private boolean selected;
    /**
     * Whether the cell is in multi-select mode with its box visible; it is separate from the
     * selected state.
     */
    private boolean show;

    public GalleryPictureSelectBean(ChatContentModel model, boolean selected, boolean show) {
        this.model = model;
        this.selected = selected;
        this.show = show;
    }

    public ChatContentModel getModel() {
        return model;
    }

    public void setModel(ChatContentModel model) {
        this.model = model;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
