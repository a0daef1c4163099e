package com.evlenor.ecloud.service;

/**
 * Refreshes one chat's group info with mode 2; it differs from RefreshChatGroupInfoTask only by this
 * constant.
 */
class RefreshFixedGroupInfoTask implements Runnable {
    final CommunicationService communicationService;
    final String chatid;

    RefreshFixedGroupInfoTask(CommunicationService communicationService, String chatid) {
        this.communicationService = communicationService;
        this.chatid = chatid;
    }

    @Override
    public void run() {
        communicationService.refreshGroupInfo(chatid, 2);
    }
}
