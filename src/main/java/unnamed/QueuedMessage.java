package unnamed;

import com.alrirex.communication.ServerMessages;

/**
 * A location message waiting in a SendThread, with the request it encodes.
 */
public final class QueuedMessage {
    ServerMessages.LocationMessage message;
    SendThread sendThread;
    ServiceRequest request;
}
