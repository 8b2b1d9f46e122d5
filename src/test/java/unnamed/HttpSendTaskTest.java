/*
 * Runs HttpSendTask against a local HttpServer that answers with a chosen status. It checks which
 * ResponseStatus reaches SendThread's listeners for each status and whether the message is sent
 * again. setUp creates a PositioningService through AlriRexFactory, starts the server and
 * registers the listener. Each test then creates a fresh SendThread, mostly through send, and
 * tearDown shuts it down. The last test checks that shutdown ends both a SendThread and a
 * PositionRequestThread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrirex.android.AlriRexFactory;
import com.alrirex.communication.ServerMessages.LocationMessage;
import com.alrirex.communication.ServerMessages.Request;
import com.alrirex.communication.ServerMessages.Response;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpSendTaskTest {
    /**
     * The server sends this body only for 200 and 409. Its seqNum 3 lets a test see that the reply
     * was parsed into result.
     */
    private static final byte[] REPLY = LocationMessage.newBuilder()
            .setResponse(Response.newBuilder().setSeqNum(3)).build().toByteArray();

    private final AtomicInteger hits = new AtomicInteger();
    /**
     * volatile because the server's handler reads it on the HttpServer thread while the test
     * thread sets it in send.
     */
    private volatile int status;
    private HttpServer server;
    private PositioningService service;
    private SendThread sendThread;
    private ServiceResponse result;
    private final AtomicInteger handled = new AtomicInteger();
    /**
     * Registered through static SendThread methods, so tearDown removes it again; it records the
     * status and counts deliveries.
     */
    private final MessageListener listener = response -> {
        result = response;
        handled.incrementAndGet();
    };

    @Before
    public void setUp() throws Exception {
        service = (PositioningService) AlriRexFactory.createAlriRex(RuntimeEnvironment.getApplication(),
                new PositioningServiceTest.Events(), "key", "secret");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            // Other statuses are sent with length -1, which HttpServer treats as no response body.
            boolean withBody = status == 200 || status == 409;
            exchange.sendResponseHeaders(status, withBody ? REPLY.length : -1);
            if (withBody) {
                exchange.getResponseBody().write(REPLY);
            }
            exchange.close();
        });
        server.start();
        SendThread.addListener(listener);
    }

    @After
    public void tearDown() {
        SendThread.removeListener(listener);
        // Every test assigns sendThread, either in send or directly, so it is set here.
        sendThread.shutdown();
        server.stop(0);
    }

    @Test
    public void successAndConflictAreOk() {
        assertEquals(ResponseStatus.OK, send(200));
        assertEquals(3, result.reply.getResponse().getSeqNum());
        assertEquals(ResponseStatus.OK, send(409));
    }

    @Test
    public void notAcceptableIsProcessed() {
        assertEquals(ResponseStatus.PROCESSED, send(406));
    }

    @Test
    public void preconditionFailedIsNotRetried() throws Exception {
        assertEquals(ResponseStatus.PRECONDITION_FAILED, send(412));
        // Starting the thread only now lets it work through its queue. After 300 ms the server has
        // still seen only the first request, so a 412 message was not queued for sending again.
        sendThread.start();
        Thread.sleep(300);
        assertEquals(1, hits.get());
    }

    @Test
    public void otherStatusIsAnErrorAndIsSentAgain() throws Exception {
        assertEquals(ResponseStatus.ERROR, send(500));
        sendThread.start();
        // After a 500 the message stays queued: once started, the thread sends it again, and the
        // test waits up to 5 s for that second hit.
        long deadline = System.currentTimeMillis() + 5000;
        while (hits.get() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(hits.get() >= 2);
    }

    @Test
    public void errorWithoutResendingIsHandledOnceAsPreconditionFailed() {
        // With the static flag off, an error is not sent again and reaches the listener exactly
        // once, as PRECONDITION_FAILED. finally restores the flag for the other tests.
        RestPositionManager.enabled = false;
        try {
            assertEquals(ResponseStatus.PRECONDITION_FAILED, send(500));
            assertEquals(1, handled.get());
        } finally {
            RestPositionManager.enabled = true;
        }
    }

    @Test
    public void shutdownEndsTheSendingThreadsOfAnActiveSession() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/positioning";
        sendThread = new SendThread(url, 1, PositioningMode.UNKNOWN, service);
        sendThread.start();
        // The sleep lets the thread block on its empty queue, so shutdown is tested on a waiting
        // thread.
        Thread.sleep(100); // waiting on its empty queue
        sendThread.shutdown();
        sendThread.join(2000);
        assertFalse(sendThread.isAlive());

        // Set so that startService runs inside an active session, and cleared again after the
        // join.
        service.positioningRequested = true;
        PositionRequestThread requests = new PositionRequestThread(50, 25, 4, service);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // A dead thread is not enough: an exception thrown inside it would land here, and the test
        // requires none.
        requests.setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        requests.startService(url, PositioningMode.UNKNOWN);
        requests.shutdown();
        requests.join(2000);
        service.positioningRequested = false;
        assertFalse(requests.isAlive());
        assertNull(crash.get());
    }

    /** Runs one HttpSendTask against the server answering status and returns its result. */
    private ResponseStatus send(int status) {
        this.status = status;
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/positioning";
        sendThread = new SendThread(url, 1, PositioningMode.UNKNOWN, service);
        QueuedMessage queued = new QueuedMessage();
        queued.message = LocationMessage.newBuilder().setRequest(Request.newBuilder().setSeqNum(1)).build();
        queued.sendThread = sendThread;
        // Of the request, only the cookie text, the url, the count 1 and the service are set. The
        // other arguments are null.
        queued.request = new ServiceRequest(null, null, null, null, "session=s", url, null, null, 1, null, service);
        // run executes on the test thread, so the listener has set result by the time it returns.
        new HttpSendTask(queued, url, 2000, 2000).run();
        return result.status;
    }
}
