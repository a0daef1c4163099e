/*
 * Routes incoming messages to consumers by the command number in their V3Head. Command numbers map
 * to consumer classes in a static table. getConsumer creates each consumer on first use and caches
 * it in a second static table, so all recognizers share one consumer per command. notify passes
 * the service, the head and the JSON to that consumer and drops commands that have no mapping.
 */
package com.evlenor.ecloud.expand;

import android.util.SparseArray;

import com.evlenor.ecloud.expand.consumer.IConsumer;
import com.evlenor.ecloud.expand.consumer.PlatformConsumer;
import com.evlenor.ecloud.model.V3Head;
import com.evlenor.ecloud.service.CommunicationService;

public class ExpandRecognizer {

    private static SparseArray<Class<? extends IConsumer>> mRecognizeArray = new SparseArray<>();

    private static SparseArray<IConsumer> mConsumerArray;

    static{
        mRecognizeArray.put(CMD.PLATFORM, PlatformConsumer.class);
        mConsumerArray = new SparseArray<>();
    }

    private CommunicationService mService;

    public ExpandRecognizer(CommunicationService context){
        mService = context;
    }

    /**
     * 消息分发
     */
    public void notify(V3Head head, String json){
        IConsumer consumer = getConsumer(head.getnCmd());
        if(consumer != null) {
            consumer.consume(mService, head, json);
        }
    }

    private IConsumer getConsumer(int cmd){
        IConsumer consumer = mConsumerArray.get(cmd);
        if(consumer == null){
            Class<? extends IConsumer> consumerClass = mRecognizeArray.get(cmd);
            if(consumerClass != null){
                try {
                    // Needs an accessible no-arg constructor; if creation fails, nothing is cached
                    // and the next message with this command tries again.
                    consumer = consumerClass.newInstance();
                    mConsumerArray.put(cmd, consumer);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return consumer;
    }

    /**
     * 将需要解析的命令加入此接口
     */
    public interface CMD{
        /**
         * A head whose command is 0 is routed to PlatformConsumer; a new command needs a constant
         * here and an entry in the static block.
         */
        int PLATFORM = 0;
    }
}
