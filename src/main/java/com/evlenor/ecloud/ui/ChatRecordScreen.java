package com.evlenor.ecloud.ui;

/**
 * 
 * <p>
 * Title: 聊天记录界面
 * 
 */
public interface ChatRecordScreen extends Screen {
}
