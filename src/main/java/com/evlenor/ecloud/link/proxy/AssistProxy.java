package com.evlenor.ecloud.link.proxy;

import com.evlenor.ecloud.link.model.AssistMessage;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AssistProxy {

	public interface OnNewMessageListener {
		/**
		 * 提示有新未读消息
		 */
		void onNewMessage();
	}
	
	private List<OnNewMessageListener> messageListeners = new LinkedList<>();
	
	public List<AssistMessage> queryAssistMessage() {
		return new ArrayList<AssistMessage>(Arrays.asList(new AssistMessage(1, 1L, "测试信息1"), new AssistMessage(2, 2L, "测试信息2"), new AssistMessage(3, 3L, "测试信息3"), new AssistMessage(4, 4L, "测试信息4", "https://www.baidu.com")));
	}

	public boolean addOnNewMsgListener(OnNewMessageListener listener) {
		return messageListeners.add(listener);
	}

	public boolean removeOnNewMsgListener(OnNewMessageListener listener) {
		return messageListeners.remove(listener);
	}

	/**
	 * 通知未读消息变更
	 */
	public void notifyNewMessage() {
		for (OnNewMessageListener listener : messageListeners) {
			listener.onNewMessage();
		}
	}

	/**
	 * 通知所有消息已读
	 */
	public void notifyAllRead() {
		LogHelper.test("通知所有消息已读");
	}

	/**
	 * 通知某条消息已读
	 */
	public void notifyMessageRead(long msgID) {
		LogHelper.test("通知消息已读: " + msgID);
	}
}
