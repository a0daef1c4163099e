package com.evlenor.ecloud.model;

/*
 * 描述：新闻列表
*/
public class NewsListModel {

}
