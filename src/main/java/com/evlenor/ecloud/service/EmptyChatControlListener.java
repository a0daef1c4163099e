/*
 * Gives ChatControlRequest a listener that ignores both outcomes. The success or error message is
 * dropped, and the stored service reference is never read.
 */
package com.evlenor.ecloud.service;

import com.evlenor.ecloud.http.request.ChatControlRequest;

class EmptyChatControlListener implements ChatControlRequest.ChatControlListener {
    final CommunicationService communicationService;

    EmptyChatControlListener(CommunicationService communicationService) {
        this.communicationService = communicationService;
    }

    @Override
    public void onSuccess(String msg) {

    }

    @Override
    public void onError(String msg) {

    }
}
