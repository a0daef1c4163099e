/*
 * Callback for a tap on a chat avatar. ChatAdapter passes type 1 when the message's rsflag is 1,
 * and 0 otherwise.
 */
package com.briroza.platform.im.base;

import com.briroza.platform.common.entities.MessageBean;

/**
 * 聊天记录里点头像。type 0 为左边（对方），1 为右边（自己）
 */
public interface ChatClickListener {

	void onAvatarClickListener(MessageBean message, int type);
}
