package com.evlenor.ecloud.model;

/**
 * 公众号详情（sub/account/get）结果
 */
public class ResultBean {
}
