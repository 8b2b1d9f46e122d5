package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds the sensor state that SensorEventHandler fills: throttle intervals, latest values, the
 * sample lists and the queue of finished batches. Events arrive on the main thread.
 */
public final class SensorRecorder {
    /** Sensor types SensorEventHandler handles; both magnetic field types feed the magnetometer. */
    static final int[] SENSOR_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_PRESSURE,
            Sensor.TYPE_PROXIMITY, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_LIGHT};

    /** Minimum spacing of accepted events per sensor, in ns. */
    long accelIntervalNs = 20000000L;
    long magIntervalNs = 20000000L;
    long gyroIntervalNs = 20000000L;
    long pressureIntervalNs = 100000000L;
    long proximityIntervalNs = 100000000L;
    long temperatureIntervalNs = 100000000L;
    long lightIntervalNs = 100000000L;

    /** System.nanoTime() of the last accepted event per sensor. */
    long lastAccelTime;
    long lastMagTime;
    long lastGyroTime;
    long lastPressureTime;
    long lastProximityTime;
    long lastTemperatureTime;
    long lastLightTime;

    float accelX, accelY, accelZ;
    float magX, magY, magZ;
    float gyroX, gyroY, gyroZ;
    float pressure;
    float proximity;
    float temperature;
    float light;

    volatile boolean recording;
    /** Set by scheduleFix for the ten-second calibration recording. */
    volatile boolean armed;
    /** Wall-clock ms at which the calibration recording was armed. */
    long armedAt;
    /** Calibration mode: a compass accuracy of 3 arms a recording, and no batches are made. */
    volatile boolean calibrating;
    /** Treats every magnetic event as accuracy 3. */
    volatile boolean highAccuracy;
    int mAccuracy;
    long eventCount;
    /** System.nanoTime() at start; sample times count from it. */
    long baseTime;
    /** Calibration span: time is the start in ms, endTime the end in ms. */
    Sample timer;

    List<SensorSample> accelSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
    List<SensorSample> gyroSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
    List<SensorSample> magSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
    List<OneValueSample> pressureSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
    List<OneValueSample> proximitySamples = new ArrayList<>(SensorDefaults.defaultCapacity);
    List<OneValueSample> temperatureSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
    List<OneValueSample> lightSamples = new ArrayList<>(SensorDefaults.defaultCapacity);

    /** Finished batches, taken by the service. */
    final ConcurrentLinkedQueue<SensorBatch> batchQueue = new ConcurrentLinkedQueue<>();
    /** Wall-clock ms of the last batch. */
    long batchTime;
    /** Batch period in ms; the service sets it. */
    volatile long updateInterval = 1000;

    final PositioningService callback;
    private final SensorManager sensorManager;
    private SensorEventHandler handler;

    public SensorRecorder(SensorManager sensorManager, PositioningService callback) {
        this.sensorManager = sensorManager;
        this.callback = callback;
    }

    /** True once a full update interval has passed since the last batch. */
    boolean shouldBatch() {
        return System.currentTimeMillis() - batchTime >= updateInterval;
    }

    /**
     * Clears the lists and the queue, starts recording and registers one SensorEventHandler for
     * each handled sensor the device has. Calling it again while started only restarts recording.
     */
    public synchronized void startPositioning() {
        baseTime = System.nanoTime();
        batchTime = System.currentTimeMillis();
        accelSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
        gyroSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
        magSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
        pressureSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
        proximitySamples = new ArrayList<>(SensorDefaults.defaultCapacity);
        temperatureSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
        lightSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
        batchQueue.clear();
        recording = true;
        if (handler != null) {
            return;
        }
        handler = new SensorEventHandler(this);
        for (int type : SENSOR_TYPES) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(handler, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /** Unregisters the handler from every sensor and stops recording. */
    public synchronized void stopPositioning() {
        recording = false;
        if (handler != null) {
            sensorManager.unregisterListener(handler);
            handler = null;
        }
    }

    /**
     * Arms the ten-second calibration recording that SensorEventHandler ends; does nothing while
     * already armed. The motion lists restart so they hold only the armed span.
     */
    static void scheduleFix(SensorRecorder recorder) {
        if (recorder.armed) {
            return;
        }
        long now = System.currentTimeMillis();
        recorder.timer = new Sample();
        recorder.timer.time = now;
        recorder.armedAt = now;
        recorder.accelSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
        recorder.gyroSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
        recorder.magSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
        recorder.recording = true;
        recorder.armed = true;
    }
}
