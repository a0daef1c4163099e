package com.evlenor.ecloud.im.collection;

import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;

import java.util.ArrayList;

/**
 * @desc 收藏屏幕接口
 */
public interface ChatCollectionScreen {
    /**
     * 数据查询异步任务完成
     *
     * @param totalPage 分页总数
     * @param curPage   当前分页
     * @param lst       收藏集合
     */
    void loadComplete(int totalPage, int curPage, ArrayList<ChatFavoriteModel> lst);


}
