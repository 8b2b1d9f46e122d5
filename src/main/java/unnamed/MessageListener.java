package unnamed;

/**
 * Told of each reply that a SendThread has handled.
 */
public interface MessageListener {
    void onMessageHandled(ServiceResponse response);
}
