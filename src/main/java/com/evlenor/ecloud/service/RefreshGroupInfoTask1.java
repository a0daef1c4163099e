package com.evlenor.ecloud.service;

/**
 * Refreshes one chat's group info with mode 1; it differs from RefreshGroupInfoTask2 only by this
 * constant.
 */
class RefreshGroupInfoTask1 implements Runnable {
    final CommunicationService communicationService;
    final String chatid;

    RefreshGroupInfoTask1(CommunicationService communicationService, String chatid) {
        this.communicationService = communicationService;
        this.chatid = chatid;
    }

    @Override
    public void run() {
        communicationService.refreshGroupInfo(chatid, 1);
    }
}
