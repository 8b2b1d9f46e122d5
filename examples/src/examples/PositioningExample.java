/*
 * Runs the SDK under Robolectric against a local server stub. It fakes a connected Wi-Fi network
 * with one access point and three motion sensors, then starts positioning. It feeds made-up sensor
 * readings while pumping the main looper, stops, then calibrates and prints how many calibration
 * samples the stub received. The listener prints each callback and sets the shared done flag on
 * stop or calibration finish, so each stopPositioning or calibrate call is followed by one
 * waitUntilDone.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alrirex.android.AlriRex;
import com.alrirex.android.AlriRexFactory;
import com.alrirex.android.AlriRexListener;
import com.alrirex.android.ServiceState;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import stubs.PositioningServerStub;

/**
 * An app using the SDK: Robolectric plays the device and the stand-in in stubs/ plays the server.
 * It positions while walking for a few seconds, stops, then calibrates at a place.
 * Run: mvn -q test -Dtest=PositioningExample
 */
@RunWith(RobolectricTestRunner.class)
public class PositioningExample {
    /**
     * Volatile so a write made by whichever thread runs a listener callback is seen by the polling
     * loop in waitUntilDone.
     */
    private volatile boolean done;

    private final AlriRexListener listener = new AlriRexListener() {
        public void onServiceInitializing() { System.out.println("initializing the session..."); }
        public void onServiceInitialized() { System.out.println("session open, positioning"); }
        public void onServiceFailure(String reason) { System.out.println("failure: " + reason); }
        public void onServiceUpdate(ServiceState state) {
            System.out.printf("update: x %.2f m, y %.2f m, lat %.6f, lon %.6f, heading %.1f deg, probability %.2f%n",
                    state.getMetricPoint().getX(), state.getMetricPoint().getY(), state.getGeoPoint().getLatitude(),
                    state.getGeoPoint().getLongitude(), state.getHeadingDegrees(), state.getProbability());
        }
        // Setting done ends the waitUntilDone that follows stopPositioning.
        public void onServiceStopped() { System.out.println("positioning stopped"); done = true; }
        // Setting done ends the waitUntilDone that follows calibrate.
        public void onCalibrationFinished() { System.out.println("calibration finished"); done = true; }
    };

    @Test
    public void run() throws Exception {
        PositioningServerStub server = new PositioningServerStub("example-key", "example-secret");
        server.start(0);
        // Set before createAlriRex runs, so the stub's base URL is already in place when the SDK
        // is built.
        System.setProperty("alrirex.server.url", server.baseUrl());

        // The device: Wi-Fi connected, one access point in range, three motion sensors.
        Application app = RuntimeEnvironment.getApplication();
        // The arguments are the detailed state, the network type, subtype 0, available and
        // connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Registered both by type and as the active network, so either lookup finds the connected
        // Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        ScanResult accessPoint = new ScanResult();
        accessPoint.BSSID = "0a:1b:2c:3d:4e:5f";
        // The receiver in the SDK strips the colons and lowercases this BSSID to 0a1b2c3d4e5f, and
        // stores -55 as the signal strength.
        accessPoint.level = -55;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(accessPoint));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
            // send looks sensors up with getDefaultSensor, so these three types must be registered
            // before any walk.
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }

        AlriRex alriRex = AlriRexFactory.createAlriRex(app, listener, "example-key", "example-secret");
        alriRex.startPositioning("example-building", "ground-floor", "floor-plan");
        walk(sensors, 500);
        // Announces that scan results are ready, so a receiver registered for this action can read
        // the single access point set above.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        walk(sensors, 3500);
        alriRex.stopPositioning();
        // Returns when onServiceStopped sets done, or after 15 seconds.
        waitUntilDone();

        System.out.println("calibrating at 60.1699, 24.9384: turn the device for ten seconds");
        alriRex.calibrate(60.1699, 24.9384);
        // Walks for 10.5 seconds, a little longer than the announced ten-second turn.
        walk(sensors, 10500);
        waitUntilDone();
        System.out.println("the server received " + server.calibrationSamples() + " calibration samples");
        server.stop();
    }

    /** Feeds walking-like accelerometer and gyroscope readings and a compass turning slowly. */
    private void walk(SensorManager sensors, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each pass takes at least 25 ms, so 500 ms gives at most about 20 passes.
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            double turn = i * 0.002;
            // At i = 0 this gives (0, 0.3, 10.81), and the x and z values swing by ±1 around 0 and
            // 9.81.
            send(sensors, Sensor.TYPE_ACCELEROMETER, (float) Math.sin(i * 0.3), 0.3f, 9.81f + (float) Math.cos(i * 0.3));
            send(sensors, Sensor.TYPE_GYROSCOPE, 0.01f, 0.02f, 0.05f);
            // The horizontal field keeps a magnitude of 30 while its angle grows by 0.002 rad per
            // pass, for example 2 rad after 1000 passes.
            send(sensors, Sensor.TYPE_MAGNETIC_FIELD, (float) (30 * Math.cos(turn)), (float) (30 * Math.sin(turn)), -40f);
            // Runs the tasks queued on the main looper, so the SDK's main-thread work and
            // callbacks proceed during the walk.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private void send(SensorManager sensors, int type, float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(new float[]{x, y, z})
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
    }

    private void waitUntilDone() throws InterruptedException {
        // When 15 seconds pass without the flag, the loop ends silently and the test goes on.
        for (long end = System.currentTimeMillis() + 15000; !done && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Cleared so the next wait needs a fresh callback.
        done = false;
    }
}
