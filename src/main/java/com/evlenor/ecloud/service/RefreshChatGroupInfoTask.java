package com.evlenor.ecloud.service;

/**
 * Refreshes one chat's group info with mode 1; it differs from RefreshFixedGroupInfoTask only by this
 * constant.
 */
class RefreshChatGroupInfoTask implements Runnable {
    final CommunicationService communicationService;
    final String chatid;

    RefreshChatGroupInfoTask(CommunicationService communicationService, String chatid) {
        this.communicationService = communicationService;
        this.chatid = chatid;
    }

    @Override
    public void run() {
        communicationService.refreshGroupInfo(chatid, 1);
    }
}
