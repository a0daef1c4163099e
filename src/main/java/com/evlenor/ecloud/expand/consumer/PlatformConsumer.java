/*
 * Handles an incoming platform message. The JSON body is parsed into a PlatformModel, and only
 * when it parses and is valid does the code store the sender, the chat rows and the raw content,
 * then notify each registered conversation listener with the first article's title. Invalid or
 * unparsable bodies are dropped with no storage and no notification. A nested holder class
 * supplies one shared ListenerHelper instance.
 */
package com.evlenor.ecloud.expand.consumer;

import android.os.RemoteException;

import com.evlenor.ecloud.expand.ExpandConfig;
import com.evlenor.ecloud.expand.platform.PlatformModel;
import com.evlenor.ecloud.model.V3Head;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.evlenor.ecloud.store.expand.TDPlatformContent;
import com.evlenor.ecloud.store.expand.TDPlatformUser;

public class PlatformConsumer implements IConsumer {

    /**
     * Resolved from Holder when this class initializes; getListenerHelper returns this same
     * instance.
     */
    public static final ListenerHelper inst = Holder.holder;


    @Override
    public void consume(CommunicationService service, V3Head header,String content) {
        // The sender ID is also the user ID saved as the platform user below.
        int switchID = header.getSrcID();

        PlatformModel model = ExpandConfig.fromJson(content, PlatformModel.class);

        if(model != null && model.isValid()) {

            TDPlatformUser.saveUser(switchID, model.getName(), 0, 0);

            // Only the first article is used; its title becomes the conversation preview text.
            PlatformModel.Article article = model.getArticles().get(0);

            ChatDAO.getInstance().saveOrUpdateWXChat(header.getDstID(), article.getTitle(), header.getTime());
            TDPlatformChat.saveChat(header.getSrcID(), header.getDstID(), article.getTitle(), header.getTime(), 0);

            TDPlatformContent.saveContent(header.getDwMsgID(), header.getSrcID(), header.getDstID(), content, header.getTime());


            //显示通知
            int listenerCount = service.conversationCallback.beginBroadcast();
            try {
                for (int i = 0; i < listenerCount; i++) {
                    // Each listener call is caught separately, so a RemoteException from one
                    // listener does not skip the rest.
                    try {
                        (service.conversationCallback.getBroadcastItem(i)).onChatArrived("1000000000000000000", article.getTitle(), header.getTime(), 6, header.getTime());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                if (listenerCount > 0) {
                    service.conversationCallback.finishBroadcast();
                }
            }
        }

    }


    private static class ListenerHelper{}
    public static ListenerHelper getListenerHelper() {
        return inst;
    }
    private static final class Holder {
        private static final ListenerHelper holder = new ListenerHelper();
    }

}
