/*
 * Exercises Channel over real HTTP against PositioningServerStub, and with sockets that never
 * answer or refuse. Each test starts a Channel whose Recorder turns every callback into a short
 * string in events, then pumps the main looper until a start event and one outcome have arrived.
 * The tests then check the exact event list. The stub checks each request against the key pair it
 * was built with. The signed-session test also parses the returned protobuf to check that the
 * answer is computed from the sensor data sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.alrirex.android.AlriRexFactory;
import com.alrirex.communication.ServerMessages.Initialization;
import com.alrirex.communication.ServerMessages.LocationMessage;
import com.alrirex.communication.ServerMessages.Position;
import com.alrirex.communication.ServerMessages.Request;
import com.alrirex.communication.ServerMessages.Response;
import com.alrirex.communication.cmn.EncodedThreeValuedSignal;
import com.alrirex.communication.cmn.OnlineMeasurement;
import com.alrirex.security.hmac.MAC;
import com.alrirex.security.hmac.ResultHeaders;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PositioningServerStub;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private static final byte[] INIT = LocationMessage.newBuilder()
            .setInitialization(Initialization.newBuilder()).build().toByteArray();

    private final List<String> events = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PositioningServerStub stub;
    private InputStream body;

    @Before
    public void setUp() throws Exception {
        // Registers the key pair through the factory before each test; the stub below holds the
        // same pair, so requests from Channel pass its check.
        AlriRexFactory.createAlriRex(RuntimeEnvironment.getApplication(), new PositioningServiceTest.Events(), "key", "secret");
        stub = new PositioningServerStub("key", "secret");
        stub.start(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void signedRequestsAreAcceptedAndAnsweredFromTheirData() throws Exception {
        send(new Channel(handler, stub.baseUrl() + "/positioning", INIT, null, new Recorder()));
        // Recorder.onRequestComplete stored the reply stream in body; the session id read from it
        // must match the cookie reported in the completion event.
        String id = LocationMessage.parseFrom(body).getInitResponse().getSessionId();
        assertEquals("[started, stream 200 session=" + id + "]", events.toString());

        // Magnetometer along +y, accelerometer spanning 2 s in 3 samples: 2 m north.
        OnlineMeasurement data = OnlineMeasurement.newBuilder()
                .setMgn(EncodedThreeValuedSignal.newBuilder().setFirstX(0.1f).setFirstY(1).addTs(20).addX(-200).addY(0))
                .setAcc(EncodedThreeValuedSignal.newBuilder().setFirstTs(5).addTs(1500).addTs(500)).build();
        // Sequence number 7 must come back both as the response's seqNum and as the control's last
        // stored seqNum.
        byte[] request = LocationMessage.newBuilder().setRequest(Request.newBuilder()
                .setSessionId(id).setSeqNum(7).setEncodedSensorData(data)).build().toByteArray();
        // Clears the init events so that send() again waits for two new ones.
        events.clear();
        send(new Channel(handler, stub.baseUrl() + "/positioning", request, "session=" + id, new Recorder()));
        Response response = LocationMessage.parseFrom(body).getResponse();
        Position position = response.getPosition(0);
        assertEquals(7, response.getSeqNum());
        assertEquals(7, response.getControl().getLastStoredSeqNum());
        // A heading of pi/2 radians follows from the magnetometer pointing along +y.
        assertEquals(Math.PI / 2, position.getHeadingRad(), 1e-6);
        assertEquals(0, position.getPositionX(), 1e-6);
        assertEquals(2, position.getPositionY(), 1e-6);
        // The latitude shift is the 2 m northward distance divided by 111320 m per degree, about
        // 1.8e-5.
        assertEquals(2 / 111320.0, position.getPositionLat(), 1e-9);
        assertEquals(3 / 50f, position.getProbability(), 1e-6);
    }

    @Test
    public void wrongSecretReachesOnError401() throws Exception {
        // Restarts the stub with a different secret, so its check of the request fails and Channel
        // reports 401 through onRequestFailed.
        stub.stop();
        stub = new PositioningServerStub("key", "other secret");
        stub.start(0);
        send(new Channel(handler, stub.baseUrl() + "/positioning", INIT, null, new Recorder()));
        assertEquals("[started, error 401 Unauthorized]", events.toString());
    }

    @Test
    public void anotherBodyOrPathIsRefused() throws Exception {
        // Differs from INIT only by a latitude, giving a second body that can be sent against
        // INIT's signature.
        byte[] other = LocationMessage.newBuilder().setInitialization(
                Initialization.newBuilder().setPositionLat(1)).build().toByteArray();
        // The check covers both the body and the path: changing either one after signing yields
        // 401.
        assertEquals(200, post("/positioning", "/positioning", INIT, INIT));
        assertEquals(401, post("/positioning", "/positioning", INIT, other));
        assertEquals(401, post("/calibration", "/positioning", INIT, INIT));
    }

    @Test
    public void malformedUrlIsReported() throws Exception {
        send(new Channel(handler, "no url", INIT, null, new Recorder()));
        // The started event still comes first, so onRequestStarted fires even when the URL cannot
        // be parsed.
        assertEquals("[started, error -1 Malformed URL]", events.toString());
    }

    @Test
    public void silentServerTimesOut() throws Exception {
        // A socket that is never accepted from: connections wait in the backlog of 5, but no reply
        // is ever sent.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Channel channel = new Channel(handler, "http://127.0.0.1:" + silent.getLocalPort() + "/positioning",
                    INIT, null, new Recorder());
            // Shortens the channel's timeout so that the timeout callback arrives before send()
            // gives up.
            channel.timeout = 300;
            send(channel);
        }
        assertEquals("[started, code 0]", events.toString());
    }

    @Test
    public void refusedConnectionIsAnIoFailure() throws Exception {
        int port;
        // Opens and closes a socket to get a port that nothing listens on, so the connection is
        // refused.
        try (ServerSocket closed = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        send(new Channel(handler, "http://127.0.0.1:" + port + "/positioning", INIT, null, new Recorder()));
        // A refused connection goes to onRequestFailed with code 0 and a null error text, unlike
        // the timeout path.
        assertEquals("[started, error 0 null]", events.toString());
    }

    /** Starts the channel and runs the main looper until the outcome has arrived. */
    private void send(Channel channel) throws InterruptedException {
        // Callbacks reach Recorder through handler on the main looper, which Robolectric runs only
        // when idled, so the loop idles it every 10 ms.
        channel.start();
        long deadline = System.currentTimeMillis() + 5000;
        // Two events, the start plus one outcome, end the wait; after 5000 ms the loop gives up
        // and the assertion fails on the partial list.
        while (events.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs signedPath and signedBody with the right keys, then sends sentBody to sentPath. */
    private int post(String signedPath, String sentPath, byte[] signedBody, byte[] sentBody) throws Exception {
        // Signs with the same key pair the stub holds, so any 401 comes only from the path or body
        // mismatch.
        ResultHeaders signed = new MAC().signRequest(new Date(), "POST", Channel.CONTENT_TYPE,
                new HashMap<String, Object>(), signedBody, signedPath, null, "key", "secret", null);
        HttpURLConnection conn = (HttpURLConnection) new URL(stub.baseUrl() + sentPath).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("content-type", Channel.CONTENT_TYPE);
        // These three headers carry the signature parts returned by signRequest.
        conn.setRequestProperty("Authorization", signed.auth);
        conn.setRequestProperty("Date", signed.date);
        conn.setRequestProperty("Content-SHA256", signed.content);
        conn.getOutputStream().write(sentBody);
        // Returns the stub's HTTP status without reading the response body.
        return conn.getResponseCode();
    }

    /**
     * Records each Channel callback as a string in events and keeps the reply stream in body for
     * parsing.
     */
    private final class Recorder implements ResponseCallback {
        public void onRequestStarted(String url) {
            events.add("started");
        }

        public void onRequestComplete(String url, int code, String cookie, InputStream stream, String status) {
            body = stream;
            events.add("stream " + code + " " + cookie);
        }

        public void onRequestTimeout(int code) {
            events.add("code " + code);
        }

        public void onRequestFailed(int code, String error, String detail) {
            events.add("error " + code + " " + error);
        }
    }
}
