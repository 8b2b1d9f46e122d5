package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Every sleepMillis it passes at most one queued request to a RestPositionManager. It runs until
 * the provider reports inactive or shutdown is called.
 */
public final class PositionRequestThread extends Thread {
    private static String logTag = "RequestManager";

    /**
     * keep track of the state of the thread
     */
    private volatile boolean running;
    private RestPositionManager restManager;
    private ConcurrentLinkedQueue<ServiceRequest> pendingRequests =
        new ConcurrentLinkedQueue<ServiceRequest>();
    private int maxBufferSize = 50;
    private int retryCount = 4;
    private int sleepMillis = 25;

    private PositioningService config = null;

    /**
     * Failures from sendRequest are swallowed and true is always returned, so one bad request
     * never stops the loop.
     */
    private boolean tryDispatch(final ServiceRequest req) {
        try {
            restManager.sendRequest(req);
        } catch (Exception ex) {
        }
        return true;
    }

    @Override
    public void run() {
        while (true) {
            try {

                // The loop ends only here; interrupts are ignored.
                if (!running || !config.isActive()) {
                    break;
                }
                if (pendingRequests.size() > 0) {
                    tryDispatch(pendingRequests.poll());
                }
                Thread.sleep(sleepMillis);
            } catch (InterruptedException ex) {

            }
        }

    }

    /**
     * Once 50 requests are queued, or after shutdown, new ones are rejected with an exception
     * rather than silently dropped, so the caller sees the overflow.
     */
    public void enqueue(final ServiceRequest req) throws Exception {
        if (pendingRequests != null && pendingRequests.size() < maxBufferSize) {
            pendingRequests.add(req);
        } else {
            throw new Exception("RequestManager.dispatch():"
                + " pose request buffer overflow");
        }
    }

    /**
     * The manager is started before the thread, so the first dispatched request finds it ready.
     * Callable once only, since a second Thread.start throws.
     */
    public void startService(final String theUrl, final PositioningMode mode) {
        this.restManager = new RestPositionManager(theUrl, retryCount, mode, config);
        restManager.start();
        running = true;
        super.start();
    }

    public void shutdown() {
        running = false;
        if (restManager != null) {
            restManager.stop();
            restManager = null;
        }
        if (pendingRequests != null) {
            pendingRequests.clear();
            pendingRequests = null;
        }

    }

    public boolean isRunning() {
        return running;
    }

    public void setQueueSize(final int size) {
        maxBufferSize = size;
    }

    public int getPendingCount() {
        return restManager == null ? 0 : restManager.getPendingCount();
    }

    // Buffer size and sleep interval stay at their defaults; only the tries and the provider are taken.
    public PositionRequestThread(final int maxBufferSize, final int sleepMs,
                                 final int tries, final PositioningService c) {
        this.retryCount = tries;
        config = c;
    }

}
