/*
 * Contract for handling one received message from its service, parsed header and raw body text.
 */
package com.evlenor.ecloud.expand.consumer;

import com.evlenor.ecloud.model.V3Head;
import com.evlenor.ecloud.service.CommunicationService;

public interface IConsumer {

    void consume(CommunicationService service, V3Head head,String content);

}
