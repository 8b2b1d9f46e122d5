/*
 * Drives SensorRecorder through Robolectric's ShadowSensorManager, pushing events straight to the
 * registered listeners. Package-visible fields of the recorder are read directly, or moved back in
 * time to force a batch or a new sample without waiting. The static helpers addSensors and send
 * are shared with WifiScanTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorRecorderTest {
    private SensorManager sensorManager;

    @Before
    public void setUp() {
        // Android's sensor type numbers for accelerometer, magnetic field, gyroscope and pressure.
        sensorManager = addSensors(1, 2, 4, 6);
    }

    @Test
    public void acceptedEventsBecomeOneBatchAndEarlyOnesAreDropped() {
        SensorRecorder recorder = new SensorRecorder(sensorManager, null);
        recorder.startPositioning();
        send(sensorManager, 1, 0, 1, 2, 3);
        send(sensorManager, 1, 0, 4, 5, 6); // inside the accelerometer's 20 ms
        send(sensorManager, 4, 0, 7, 8, 9);
        send(sensorManager, 2, 1, 10, 11, 12);
        // No batch yet: the events came too soon after the recorder started.
        assertTrue(recorder.batchQueue.isEmpty());
        // Moving batchTime back 1000 makes the next event, the pressure reading, both get recorded
        // and close the batch.
        recorder.batchTime -= 1000;
        send(sensorManager, 6, 0, 1013);
        // Measured after the last event, this is an upper bound for the recorded timestamps, which
        // count from baseTime and not from the event's own timestamp.
        long elapsed = System.nanoTime() - recorder.baseTime;

        SensorBatch batch = recorder.batchQueue.poll();
        assertEquals(1, batch.accelerometer.size());
        SensorSample acc = batch.accelerometer.get(0);
        assertEquals("1.0 2.0 3.0", acc.x + " " + acc.y + " " + acc.z);
        assertEquals(7, batch.gyroscope.get(0).x, 0);
        assertEquals(10, batch.magnetometer.get(0).x, 0);
        assertEquals(1013, batch.pressure.get(0).value, 0);
        assertTrue(acc.timestamp > 0);
        // Timestamps rise in the order the events were sent, even though every event carries
        // timestamp 1.
        assertTrue(acc.timestamp < batch.gyroscope.get(0).timestamp);
        assertTrue(batch.gyroscope.get(0).timestamp < batch.magnetometer.get(0).timestamp);
        assertTrue(batch.magnetometer.get(0).timestamp < batch.pressure.get(0).timestamp);
        assertTrue(batch.pressure.get(0).timestamp <= elapsed);
        // Closing the batch moves the accelerometer buffer into it and empties the buffer.
        assertTrue(recorder.accelSamples.isEmpty());

        recorder.stopPositioning();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void highAccuracyStoresAccuracyThree() {
        SensorRecorder recorder = new SensorRecorder(sensorManager, null);
        recorder.startPositioning();
        send(sensorManager, 2, 1, 0, 40, 0);
        // Moving lastMagTime back keeps the second, identical event from being dropped as too soon
        // after the first.
        recorder.lastMagTime -= 100000000L;
        recorder.highAccuracy = true;
        send(sensorManager, 2, 1, 0, 40, 0);
        assertEquals(1, recorder.magSamples.get(0).accuracy, 0);
        // The event reports accuracy 1, but with highAccuracy on the recorder stores 3.
        assertEquals(3, recorder.magSamples.get(1).accuracy, 0);
    }

    /** The application's SensorManager, with no listeners and a sensor of each type. */
    static SensorManager addSensors(int... types) {
        // reset clears the sensors and listeners left in the shared manager by earlier tests.
        ShadowSensorManager.reset();
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        for (int type : types) {
            shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
        }
        return manager;
    }

    /** Delivers one event to the listeners registered for the sensor of that type. */
    static void send(SensorManager manager, int type, int accuracy, float... values) {
        Sensor sensor = manager.getDefaultSensor(type);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setAccuracy(accuracy).setTimestamp(1).build(), sensor);
    }
}
