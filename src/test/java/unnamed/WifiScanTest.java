/*
 * Follows Wi-Fi scans and sensor events into one request body. WifiScanBroadcastReceiver collects
 * scan results from broadcasts until stop is called, and takeQueued hands over its queue and
 * empties it. A SensorRecorder batch and those scans then go through RestPositionManager to a
 * local HttpServer that keeps the raw body. The test parses that body and checks the encoded
 * accelerometer, compass and Wi-Fi data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alrirex.android.AlriRexFactory;
import com.alrirex.communication.ServerMessages.LocationMessage;
import com.alrirex.communication.cmn.OnlineMeasurement;
import com.alrirex.communication.cmn.WifiMeasurement;
import com.alrirex.communication.cmn.WifiScan;
import com.alrirex.sensor.WifiScanBroadcastReceiver;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scansAndSensorEventsReachTheRequest() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Every broadcast yields this same list of two access points, at levels -50 and -70.
        shadowOf(wifi).setScanResults(Arrays.asList(result("0A:1B:2C:3D:4E:5F", -50), result("00:11:22:33:44:55", -70)));
        WifiScanBroadcastReceiver scanner = new WifiScanBroadcastReceiver(app, wifi);
        scanner.start();
        shadowOf(Looper.getMainLooper()).idle();
        // Taking these entries empties the queue, so the four counted below all arrive after this
        // point.
        assertFalse(scanner.takeQueued().isEmpty()); // the scans start() and the poller requested
        broadcastScanResults();
        broadcastScanResults();
        scanner.stop();
        broadcastScanResults(); // no longer received
        ConcurrentLinkedQueue<PendingRequest> queued = scanner.takeQueued();
        assertEquals(4, queued.size());
        assertTrue(scanner.takeQueued().isEmpty());

        SensorManager sensors = SensorRecorderTest.addSensors(1, 2, 4);
        SensorRecorder recorder = new SensorRecorder(sensors, null);
        recorder.startPositioning();
        SensorRecorderTest.send(sensors, 1, 0, 1, 2, 3);
        SensorRecorderTest.send(sensors, 4, 0, 4, 5, 6);
        recorder.batchTime -= 1000;
        SensorRecorderTest.send(sensors, 2, 3, 7, 8, 9);

        // Sends the closed batch together with the scans taken above and parses what the server
        // received.
        OnlineMeasurement data = send(recorder.batchQueue.poll(), queued).getRequest().getEncodedSensorData();
        assertEquals(1, data.getAcc().getFirstX(), 0);
        assertEquals(7, data.getMgn().getFirstX(), 0);
        WifiMeasurement wifiData = data.getWifiMeasurement();
        assertEquals(2, wifiData.getApCount());
        // Each BSSID text is read as a 48-bit number: "0A:1B:2C:3D:4E:5F" gives 0x0a1b2c3d4e5f.
        assertEquals(0x0a1b2c3d4e5fL, wifiData.getAp(0).getBssid());
        assertEquals(0x001122334455L, wifiData.getAp(1).getBssid());
        // Repeated scans of the same access points share one ap list; each scan refers to an
        // access point by its index in it.
        assertEquals(2, wifiData.getWifiScanCount());
        WifiScan scan = wifiData.getWifiScan(1);
        assertEquals(2, scan.getScanCount());
        // Entry 1 of the second scan points at access point 1, the one at -70.
        assertEquals(1, scan.getScan(1).getAccessPointNum());
        assertEquals(-70, scan.getScan(1).getSignalStrength());
        // Scan timestamps are wall-clock milliseconds.
        assertTrue(Math.abs(System.currentTimeMillis() - scan.getTimestamp()) < 10000);
    }

    private void broadcastScanResults() {
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one request through RestPositionManager and returns the message the server got. */
    private LocationMessage send(SensorBatch batch, ConcurrentLinkedQueue<PendingRequest> wifi) throws Exception {
        BlockingQueue<byte[]> bodies = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(exchange.getRequestBody().readAllBytes());
            // The server answers 500 with no body; only the body it received matters here.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        PositioningService service = (PositioningService) AlriRexFactory.createAlriRex(app,
                new PositioningServiceTest.Events(), "key", "secret");
        RestPositionManager manager = new RestPositionManager("http://127.0.0.1:" + server.getAddress().getPort()
                + "/positioning", 1, PositioningMode.UNKNOWN, service);
        manager.start();
        try {
            manager.sendRequest(new ServiceRequest(batch, wifi, null, "session", null, null, null,
                    new PositioningServiceTest.Events(), 1, "graphics", service));
            // Waits up to 5 s for the server to receive the body.
            return LocationMessage.parseFrom(bodies.poll(5, TimeUnit.SECONDS));
        } finally {
            // The manager and the server are stopped even if the wait or the parsing fails.
            manager.stop();
            server.stop(0);
        }
    }

    private static ScanResult result(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.level = level;
        return result;
    }
}
