/*
 * Runnable that, on each run, logs a test message and then calls refresh on the fragment given at
 * construction.
 */
package com.evlenor.ecloud.im.fragment;

import com.evlenor.ecloud.utils.LogHelper;

class RefreshConversationTask implements Runnable {
 

    final ConversationFragment fragment;


    RefreshConversationTask(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        LogHelper.test("bus--刷新会话列表");
        // No null check; the constructor must receive a non-null fragment.
        fragment.refresh();

    }

}
