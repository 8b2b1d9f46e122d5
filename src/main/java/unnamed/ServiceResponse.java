package unnamed;

import com.alrirex.communication.ServerMessages;

/**
 * Result of one request round trip: status, message, the reply and the queued request it answers.
 */
public final class ServiceResponse {
    /** server response after communication */
    ResponseStatus status;
    /** description */
    String message = "";
    /** timestamp handed on with the resulting service state */
    long timestamp = -1;
    /** the reply that was received */
    ServerMessages.LocationMessage reply;
    /** queued message holding the original request for this response */
    QueuedMessage pendingRequest;

    /** original message for which this response was made */
    ServerMessages.LocationMessage locationMessage;
}
