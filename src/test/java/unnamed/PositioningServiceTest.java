/*
 * End-to-end tests of the SDK through AlriRexFactory. Robolectric supplies connectivity, sensors
 * and the main looper, and a PositioningServerStub on a free local port answers the HTTP calls,
 * its URL passed in through a system property. Tests set network state with connect, push sensor
 * events with feed, and run the main looper with await until the Events listener has recorded an
 * expected call. Events stores each callback as a string, so tests can assert on order and on
 * exact failure texts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alrirex.android.AlriRex;
import com.alrirex.android.AlriRexException;
import com.alrirex.android.AlriRexFactory;
import com.alrirex.android.AlriRexListener;
import com.alrirex.android.ServiceState;
import com.alrirex.communication.be;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import stubs.PositioningServerStub;

/** The SDK through AlriRexFactory, with Robolectric as the device and the stand-in as the server. */
@RunWith(RobolectricTestRunner.class)
public class PositioningServiceTest {
    /**
     * The server is built with this pair, so any other secret fails its signature check.
     */
    static final String KEY = "test-key";
    static final String SECRET = "test-secret";

    /** Every listener call, in order, as text. */
    static final class Events implements AlriRexListener {
        /**
         * A CopyOnWriteArrayList lets await iterate the calls while callbacks, possibly from other
         * threads, add to them.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * volatile for the same reason; it holds the state from the latest update.
         */
        volatile ServiceState lastState;

        public void onServiceInitializing() { calls.add("initializing"); }
        public void onServiceInitialized() { calls.add("initialized"); }
        public void onServiceFailure(String reason) { calls.add("failure: " + reason); }
        public void onServiceUpdate(ServiceState state) { lastState = state; calls.add("update"); }
        public void onServiceStopped() { calls.add("stopped"); }
        public void onCalibrationFinished() { calls.add("calibrated"); }
    }

    PositioningServerStub server;
    Application app;
    ConnectivityManager connectivity;
    ShadowSensorManager sensors;
    Events events = new Events();
    AlriRex alriRex;

    @Before
    public void setUp() throws Exception {
        server = new PositioningServerStub(KEY, SECRET);
        server.start(0);
        // The server gets a new port on every run, so setUp sets the property each time, before
        // any test creates an AlriRex.
        System.setProperty(PositioningService.SERVER_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Only these three sensors exist; no pressure sensor is registered.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
            sensors.addSensor(ShadowSensor.newInstance(type));
        }
    }

    @After
    public void tearDown() throws Exception {
        // the factory keeps one instance for every test: each test leaves it stopped
        if (alriRex != null && !events.calls.contains("stopped")) {
            alriRex.stopPositioning();
            await("stopped");
        }
        server.stop();
    }

    static NetworkInfo network(int type, boolean connected) {
        // A connected network is CONNECTED with isConnected true, otherwise DISCONNECTED; it has
        // subtype 0 and is always marked available.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    void connect(boolean wifi, boolean mobile) {
        NetworkInfo wifiInfo = network(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo mobileInfo = network(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        // Wi-Fi wins when both are up. With neither, there is no active network at all.
        shadowOf(connectivity).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
    }

    /** Runs the main looper until the listener has heard the call, or fails after 15 s. */
    void await(String call) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!events.calls.contains(call)) {
            // The message lists every call heard so far, so a timeout shows what did happen.
            assertTrue("no " + call + " in " + events.calls, System.currentTimeMillis() < deadline);
            // Callbacks posted to the main looper run only when the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    void feed(long millis) throws InterruptedException {
        feed(millis, true);
    }

    /** Sends accelerometer, gyroscope (unless left out) and a constant compass reading every 25 ms. */
    void feed(long millis, boolean gyroscope) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        int i = 0;
        while (System.currentTimeMillis() < end) {
            // Accelerometer x cycles through 0, 0.1, 0.2, 0.3, 0.4 so the signal is not constant.
            // y and z stay at 0.2 and 9.8.
            send(Sensor.TYPE_ACCELEROMETER, 0.1f * (i % 5), 0.2f, 9.8f);
            if (gyroscope) {
                send(Sensor.TYPE_GYROSCOPE, 0.01f, 0.02f, 0.03f * (i % 3));
            }
            // The constant compass reading has mean x 0 and mean y 30, so atan2(30, 0) gives a
            // heading of 90 degrees.
            send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
            shadowOf(Looper.getMainLooper()).idle();
            // About 40 rounds a second: 10.5 s gives roughly 420 samples per sensor, well over the
            // 100 asserted in the calibration tests.
            Thread.sleep(25);
            i++;
        }
    }

    void send(int type, float x, float y, float z) {
        Sensor sensor = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{x, y, z}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
    }

    void start(String secret) throws AlriRexException {
        alriRex = AlriRexFactory.createAlriRex(app, events, KEY, secret);
        alriRex.startPositioning("building", "level", "graphics");
    }

    @Test(expected = AlriRexException.class)
    public void emptyKeyThrows() throws AlriRexException {
        // An empty api key is rejected when the instance is created, before any start.
        AlriRexFactory.createAlriRex(app, events, "", SECRET);
    }

    @Test
    public void startStreamsSensorDataAndStopEndsTheSession() throws Exception {
        connect(true, false);
        start(SECRET);
        await("initialized");
        assertEquals("initializing", events.calls.get(0));
        // 2.5 s of data so that requests carry both accelerometer and compass samples. The server
        // answers 406 to a request missing either.
        feed(2500);
        await("update");
        // the stand-in heads along the mean compass vector (0, 30): 90 degrees, moving along +y
        assertEquals(90.0, events.lastState.getHeadingDegrees(), 0.5);
        // y grows with the accelerometer's time span at 1 m/s, while x stays at 0 because cos 90°
        // is 0.
        assertTrue(events.lastState.getMetricPoint().getY() > 0.5);
        assertEquals(0.0, events.lastState.getMetricPoint().getX(), 0.01);
        assertTrue(events.lastState.getGeoPoint().getLatitude() > 0);

        alriRex.stopPositioning();
        await("stopped");
        // Stopping removes every sensor listener.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void wrongSecretIsRefused() throws Exception {
        connect(true, false);
        start("wrong");
        // The server refuses the signature with 401, and the SDK reports it as exactly this text.
        await("failure: Start positioning failed: Connection refused.");
        assertFalse(events.calls.contains("initialized"));
    }

    @Test
    public void startWithoutNetworkWaitsForWifi() throws Exception {
        connect(false, false);
        start(SECRET);
        // About 400 ms of looper runs in which nothing may be reported, not even initializing.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(events.calls.isEmpty());
        connect(true, false);
        // Only after this connectivity broadcast does the SDK go on and initialize.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("initialized");
    }

    @Test
    public void mobileOnlyStartMovesTrafficToTheMobileNetwork() throws Exception {
        connect(false, true);
        Network cellular = ShadowNetwork.newInstance(42);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Clearing first leaves the cellular network as the only one the SDK can find.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(cellular, network(ConnectivityManager.TYPE_MOBILE, true));
        shadowOf(connectivity).setNetworkCapabilities(cellular, capabilities);
        start(SECRET);
        await("initialized");
        // Initialization binds the whole process to the cellular network.
        assertSame(cellular, connectivity.getBoundNetworkForProcess());
    }

    @Test
    public void calibrationUploadsTenSecondsOfSamplesWithThePosition() throws Exception {
        alriRex = AlriRexFactory.createAlriRex(app, events, KEY, SECRET);
        // Calibration runs without startPositioning and without a call to connect.
        alriRex.calibrate(60.17, 24.94);
        // 10.5 s, so the recording can cover the 10 s span asserted below.
        feed(10500);
        await("calibrated");
        be.CalibrationSet set = server.lastCalibrationSet();
        assertEquals(60.17, set.getPosition().getLatitude(), 1e-9);
        assertEquals(24.94, set.getPosition().getLongitude(), 1e-9);
        assertTrue(set.getMeasurement().getTimeEnd() - set.getMeasurement().getTimeStart() >= 10000);
        assertTrue(set.getMeasurement().getAccSamplesCount() > 100);
        assertTrue(set.getMeasurement().getGyroSamplesCount() > 100);
        // The first compass sample keeps y at exactly 30, and its accuracy is stored as 3, the
        // value of SENSOR_STATUS_ACCURACY_HIGH.
        assertEquals(30f, set.getMeasurement().getMgnSamples(0).getMgnY(), 0f);
        assertEquals(3, set.getMeasurement().getMgnSamples(0).getMgnAccuracy());
        // Calibration removes its sensor listeners when it finishes.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void calibrationWithoutGyroscopeSamplesIsUploaded() throws Exception {
        alriRex = AlriRexFactory.createAlriRex(app, events, KEY, SECRET);
        alriRex.calibrate(60.17, 24.94);
        feed(10500, false);
        await("calibrated");
        // Without gyroscope events the set is still uploaded, with no gyro samples. The server
        // requires compass samples, an id and a position.
        assertEquals(0, server.lastCalibrationSet().getMeasurement().getGyroSamplesCount());
        assertTrue(server.lastCalibrationSet().getMeasurement().getAccSamplesCount() > 100);
    }

    @Test
    public void refusedCalibrationIsAFailure() throws Exception {
        alriRex = AlriRexFactory.createAlriRex(app, events, KEY, "wrong");
        alriRex.calibrate(60.17, 24.94);
        feed(10500);
        // A refused upload is reported with exactly this text, and calibrated is never heard.
        await("failure: Calibration failed.");
        assertFalse(events.calls.contains("calibrated"));
    }
}
