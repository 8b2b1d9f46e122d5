/*
 * Sends location messages to a server in ascending sequence order through a fixed thread pool.
 * enqueue puts each message into a priority queue. The run loop waits until fewer than threadCount
 * tasks are in flight, takes the lowest sequence number, and submits an HttpSendTask when that
 * number is above lastStoredSequence. decrementTaskCount frees a slot and wakes the loop, and
 * shutdown ends it. A static listener list shared by all instances receives each handled response.
 */
package unnamed;

import com.alrirex.communication.ServerMessages;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

public final class SendThread extends Thread {
    /**
     * Ordered by SequenceComparator, so take() returns the lowest sequence number first; 10 is
     * only the initial capacity, the queue grows, and put never blocks.
     */
    private PriorityBlockingQueue<QueuedMessage> pendingQueue;
    private boolean running;
    private ExecutorService executor;
    private String serverUrl;
    private int threadCount = 1;
    /**
     * run skips messages whose sequence number is not above this value, and enqueue drops requests
     * whose index is below it.
     */
    private long lastStoredSequence = 0L;
    private int connectTimeout = 2000;
    private int readTimeout = 4000;
    public static int defaultQueueSize = 10;
    private PositioningService config = null;
    /**
     * Tasks submitted to the executor and not yet released by decrementTaskCount; changed only
     * under this monitor.
     */
    private int taskCount;
    /**
     * Static, so listeners added through any instance hear handled messages from all instances;
     * every access locks the list itself.
     */
    private static final ArrayList<MessageListener> listeners = new ArrayList<MessageListener>();

    public SendThread(String url, int threads, PositioningMode mode,
                      PositioningService config) {
        lastStoredSequence = 0L;
        serverUrl = url;
        this.config = config;
        connectTimeout = 2000;
        readTimeout = 2000;
        config.setUpdateInterval(1000);
        config.setMaxQueueSize(defaultQueueSize);
        pendingQueue = new PriorityBlockingQueue<QueuedMessage>(10,
                new SequenceComparator(this));
        threadCount = threads;
        (new StringBuilder("Creating execution pool with N = "))
                .append(threadCount).append(" threads.");
        executor = Executors.newFixedThreadPool(threadCount);
    }

    public final void updateLastStoredSequence(int sequence) {
        // Only raises the value: after 7, a call with 5 leaves it at 7.
        if (sequence > lastStoredSequence) {
            (new StringBuilder(
                    "updateServerLastStoredSequence, updating to "))
                    .append(sequence);
            lastStoredSequence = sequence;
        }
    }

    public final synchronized void start() {
        // Set before the thread starts, so the loop's first check of running already sees true.
        running = true;
        super.start();
    }

    public final void run() {
        while (running) {
            // Any exception, including the InterruptedException from take() after shutdown, is
            // swallowed, and the loop then rechecks running.
            try {
                waitForCapacity();
                final QueuedMessage message = pendingQueue
                        .take();
                (new StringBuilder(
                        "SendThread_TAG, got message from queue reqID "))
                        .append(
                                message.message.getRequest().getSeqNum());
                // With lastStoredSequence 7, a message with sequence 7 is skipped and one with 8
                // is sent.
                if (message.message.getRequest().getSeqNum() > lastStoredSequence) {
                    // Counted before submit, so waitForCapacity already sees the slot as taken on
                    // the next pass.
                    incrementTaskCount();
                    executor
                            .submit(new HttpSendTask(message, serverUrl,
                                    connectTimeout, readTimeout));
                } else {
                    (new StringBuilder(
                            "SendThread_TAG, NOT sending message reqID "))
                            .append(
                                    message.message.getRequest().getSeqNum());
                }
            } catch (Exception e) {
            }
        }
    }

    public final synchronized void shutdown() {
        running = false;
        executor.shutdownNow();
        // Wakes the loop if it is blocked in waitForCapacity or take() so it sees running is false.
        notifyAll();
        interrupt();
    }

    public final synchronized void enqueue(ServerMessages.LocationMessage message,
                                           ServiceRequest serviceRequest) {
        // Strictly below, so a request whose index equals lastStoredSequence is still queued.
        if (serviceRequest.index < lastStoredSequence) {
            (new StringBuilder(
                    "SendThread.addLocationService(): skipping message, already sent to server: serviceRequest.getIndex() = "))
                    .append(serviceRequest.index)
                    .append(", getLastStoredSequenceAtServer() = ")
                    .append(lastStoredSequence);
        } else {
            QueuedMessage msg = new QueuedMessage();
            msg.message = message;
            msg.sendThread = this;
            msg.request = serviceRequest;
            pendingQueue.put(msg);
        }
    }

    private synchronized void incrementTaskCount() {
        taskCount++;
    }

    public final synchronized void decrementTaskCount() {
        taskCount--;
        (new StringBuilder(
                "SendThread_TAG : decreaseCount() SendTasks in queue: "))
                .append(pendingQueue.size()).append(", tasks = ")
                .append(taskCount);
        // Wakes the run loop if it is waiting in waitForCapacity because every slot was busy.
        notify();
    }

    // Blocks until fewer tasks are running than the pool has threads
    private synchronized void waitForCapacity() {
        // Example: with threadCount 2 and two tasks in flight, the loop waits until one task calls
        // decrementTaskCount; running going false also ends the wait.
        while (taskCount >= threadCount && running) {
            try {
                (new StringBuilder(
                        "SendThread_TAG : SendTasks in queue: "))
                        .append(pendingQueue.size())
                        .append(", going to wait(), tasks = ")
                        .append(taskCount);
                wait();
            } catch (InterruptedException e) {
                // only shutdown interrupts: keep the flag so that take() ends the loop too
                interrupt();
            }
        }

    }

    public static void removeListener(MessageListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public static void addListener(MessageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void notifyMessageHandled(ServiceResponse serviceResponse) {
        (new StringBuilder(
                "SendThread.messageHandled, items in queue = "))
                .append(pendingQueue.size());
        // notify listeners
        synchronized (listeners) {
            // Listeners run on the caller's thread while the list is locked, so addListener and
            // removeListener from other threads wait until all have been called.
            for (MessageListener listener : listeners) {
                listener.onMessageHandled(serviceResponse);
            }
        }
    }
}
