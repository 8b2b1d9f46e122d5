package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.alrirex.android.AlriRexFactory;
import com.alrirex.communication.be.CalibrationSet;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import stubs.PositioningServerStub;

@RunWith(RobolectricTestRunner.class)
public class SensorRecorderTest {
    private SensorManager sensorManager;

    @Before
    public void setUp() {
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
        assertTrue(recorder.batchQueue.isEmpty());
        recorder.batchTime -= 1000;
        send(sensorManager, 6, 0, 1013);
        long elapsed = System.nanoTime() - recorder.baseTime;

        SensorBatch batch = recorder.batchQueue.poll();
        assertEquals(1, batch.accelerometer.size());
        SensorSample acc = batch.accelerometer.get(0);
        assertEquals("1.0 2.0 3.0", acc.x + " " + acc.y + " " + acc.z);
        assertEquals(7, batch.gyroscope.get(0).x, 0);
        assertEquals(10, batch.magnetometer.get(0).x, 0);
        assertEquals(1013, batch.pressure.get(0).value, 0);
        assertTrue(acc.timestamp > 0);
        assertTrue(acc.timestamp < batch.gyroscope.get(0).timestamp);
        assertTrue(batch.gyroscope.get(0).timestamp < batch.magnetometer.get(0).timestamp);
        assertTrue(batch.magnetometer.get(0).timestamp < batch.pressure.get(0).timestamp);
        assertTrue(batch.pressure.get(0).timestamp <= elapsed);
        assertTrue(recorder.accelSamples.isEmpty());

        recorder.stopPositioning();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void highAccuracyStoresAccuracyThree() {
        SensorRecorder recorder = new SensorRecorder(sensorManager, null);
        recorder.startPositioning();
        send(sensorManager, 2, 1, 0, 40, 0);
        recorder.lastMagTime -= 100000000L;
        recorder.highAccuracy = true;
        send(sensorManager, 2, 1, 0, 40, 0);
        assertEquals(1, recorder.magSamples.get(0).accuracy, 0);
        assertEquals(3, recorder.magSamples.get(1).accuracy, 0);
    }

    @Test
    public void armedRecordingEndsAfterTenSecondsAsACalibrationSet() throws Exception {
        PositioningServerStub stub = new PositioningServerStub("key", "secret");
        stub.start(0);
        System.setProperty(PositioningService.SERVER_URL_PROPERTY, stub.baseUrl());
        try {
            PositioningService service = (PositioningService) AlriRexFactory.createAlriRex(
                    RuntimeEnvironment.getApplication(), new ChannelTest.QuietListener(), "key", "secret");
            service.calibrate(60.25, 24.5);
            Field field = PositioningService.class.getDeclaredField("sensorRecorder");
            field.setAccessible(true);
            SensorRecorder recorder = (SensorRecorder) field.get(service);

            send(sensorManager, 2, 3, 0, 40, 0); // compass accuracy 3 arms the recording
            assertTrue(recorder.armed);
            send(sensorManager, 1, 0, 0, 0, 9.8f);
            send(sensorManager, 4, 0, 0.1f, 0, 0);
            recorder.armedAt -= 10000;
            recorder.lastMagTime -= 100000000L;
            send(sensorManager, 2, 3, 0, 41, 0); // first magnetic event after ten seconds
            assertTrue(shadowOf(sensorManager).getListeners().isEmpty());

            long deadline = System.currentTimeMillis() + 5000;
            while (stub.lastCalibrationSet() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            CalibrationSet set = stub.lastCalibrationSet();
            assertEquals(60.25, set.getPosition().getLatitude(), 0);
            assertEquals(2, set.getMeasurement().getMgnSamplesCount());
            assertEquals(1, set.getMeasurement().getAccSamplesCount());
            assertEquals(1, set.getMeasurement().getGyroSamplesCount());
            assertTrue(set.getMeasurement().getTimeEnd() >= set.getMeasurement().getTimeStart());
        } finally {
            System.clearProperty(PositioningService.SERVER_URL_PROPERTY);
            stub.stop();
        }
    }

    /** The application's SensorManager, with no listeners and a sensor of each type. */
    static SensorManager addSensors(int... types) {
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
