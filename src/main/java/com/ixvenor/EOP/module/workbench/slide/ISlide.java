package com.ixvenor.EOP.module.workbench.slide;

/**
 * 滑动Item回调函数，调用方实现
 */
public interface ISlide {

    /**
     * 由item打开
     */
    void slideOpen();

    /**
     * 由item关闭
     */
    void slideClose();
}
