package com.evlenor.ecloud.service;

/**
 * Refreshes one chat's group info with mode 2; it differs from RefreshGroupInfoTask1 only by this
 * constant.
 */
class RefreshGroupInfoTask2 implements Runnable {
    final CommunicationService communicationService;
    final String chatid;

    RefreshGroupInfoTask2(CommunicationService communicationService, String chatid) {
        this.communicationService = communicationService;
        this.chatid = chatid;
    }

    @Override
    public void run() {
        communicationService.refreshGroupInfo(chatid, 2);
    }
}
