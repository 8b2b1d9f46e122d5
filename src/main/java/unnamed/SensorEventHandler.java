/*
 * Turns raw sensor callbacks into the shared state of a SensorRecorder. Each event is throttled by
 * a per-type nanosecond interval, and an accepted event's values are stored in the recorder's
 * fields. While recording, a sample stamped relative to baseTime is appended to that type's list.
 * Magnetometer events also schedule calibration fixes and end an armed session after ten seconds.
 * After each event, the current sample lists may be handed to batchQueue as one SensorBatch, with
 * fresh lists put in their place.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

final class SensorEventHandler implements SensorEventListener {
    /**
     * The recorder owns every counter, timestamp, flag and sample list; this handler reads and
     * writes them directly and takes no lock of its own.
     */
    private SensorRecorder recorder;

    SensorEventHandler(SensorRecorder recorder) {
        this.recorder = recorder;
    }

    @Override // android.hardware.SensorEventListener
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent sensorEvent) {
        // One monotonic reading per event serves both the throttle check and the sample timestamp,
        // so the two always agree.
        long nanoTime = System.nanoTime();
        // Counted before any filtering, so dropped events and unhandled sensor types are included.
        this.recorder.eventCount++;
        int type = sensorEvent.sensor.getType();
        // an event arriving within its sensor's interval is dropped without reaching the batching below
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // The comparison is strict. With an interval of 20,000,000 ns, an event 15 ms after
            // the last accepted one is dropped, and so is one exactly 20 ms later; it takes 20 ms
            // plus at least one nanosecond to pass. lastAccelTime moves only on accepted events,
            // and every sensor type below follows the same rule.
            if (nanoTime - this.recorder.lastAccelTime > this.recorder.accelIntervalNs) {
                this.recorder.lastAccelTime = nanoTime;
                this.recorder.accelX = sensorEvent.values[0];
                this.recorder.accelY = sensorEvent.values[1];
                this.recorder.accelZ = sensorEvent.values[2];
                if (this.recorder.recording) {
                    // The timestamp is in nanoseconds since baseTime. For example, a baseTime of
                    // 1,000,000,000 and an accepted reading at 1,500,000,000 give 500,000,000,
                    // which is half a second.
                    AccelerometerSample accelerometerSample = new AccelerometerSample(this.recorder.accelX, this.recorder.accelY, this.recorder.accelZ, this.recorder.lastAccelTime - this.recorder.baseTime);
                    this.recorder.accelSamples.add(accelerometerSample);
                }
            } else {
                return;
            }
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD || type == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) {
            if (nanoTime - this.recorder.lastMagTime > this.recorder.magIntervalNs) {
                this.recorder.lastMagTime = nanoTime;
                this.recorder.magX = sensorEvent.values[0];
                this.recorder.magY = sensorEvent.values[1];
                this.recorder.magZ = sensorEvent.values[2];
                // highAccuracy overrides the accuracy the sensor reports, so both the stored
                // samples and the calibration check below see the high value.
                if (this.recorder.highAccuracy) {
                    this.recorder.mAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
                } else {
                    this.recorder.mAccuracy = sensorEvent.accuracy;
                }
                // Both branches reduce to mAccuracy == 3, since highAccuracy forces that value. A
                // fix is scheduled only while not armed and calibrating.
                if (!this.recorder.armed && this.recorder.calibrating) {
                    if (!this.recorder.highAccuracy && this.recorder.mAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                        SensorRecorder.scheduleFix(this.recorder);
                    } else if (this.recorder.highAccuracy) {
                        SensorRecorder.scheduleFix(this.recorder);
                    }
                }
                // Unlike the other sensors, magnetic samples are kept while armed, even when not
                // recording.
                if (this.recorder.recording || this.recorder.armed) {
                    MagneticSample magneticSample = new MagneticSample(this.recorder.magX, this.recorder.magY, this.recorder.magZ, this.recorder.lastMagTime - this.recorder.baseTime, this.recorder.mAccuracy);
                    this.recorder.magSamples.add(magneticSample);
                }
                // The ten-second limit is checked only here, on accepted magnetometer events. An
                // armed session ends at the first such event more than 10,000 ms after armedAt,
                // and it stays armed if none arrive.
                if (System.currentTimeMillis() - this.recorder.armedAt > 10000 && this.recorder.armed) {
                    if (this.recorder.timer != null) {
                        this.recorder.timer.endTime = System.currentTimeMillis();
                    }
                    // Both flags are cleared before stopPositioning, and an exception from it is
                    // only printed, so calibrating is still cleared and notifyStopped still runs.
                    this.recorder.armed = false;
                    this.recorder.recording = false;
                    try {
                        this.recorder.stopPositioning();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.recorder.calibrating = false;
                    if (this.recorder.timer != null) {
                        this.recorder.timer.endTime = System.currentTimeMillis();
                    }
                    this.recorder.callback.notifyStopped();
                }
            } else {
                return;
            }
        } else if (type == Sensor.TYPE_PRESSURE) {
            // Pressure, proximity, temperature and light each read only values[0] and keep their
            // own interval and last-accepted time.
            if (nanoTime - this.recorder.lastPressureTime > this.recorder.pressureIntervalNs) {
                this.recorder.lastPressureTime = nanoTime;
                this.recorder.pressure = sensorEvent.values[0];
                if (this.recorder.recording) {
                    PressureSample pressureSample = new PressureSample(this.recorder.pressure, this.recorder.lastPressureTime - this.recorder.baseTime);
                    this.recorder.pressureSamples.add(pressureSample);
                }
            } else {
                return;
            }
        } else if (type == Sensor.TYPE_GYROSCOPE) {
            if (nanoTime - this.recorder.lastGyroTime > this.recorder.gyroIntervalNs) {
                this.recorder.lastGyroTime = nanoTime;
                this.recorder.gyroX = sensorEvent.values[0];
                this.recorder.gyroY = sensorEvent.values[1];
                this.recorder.gyroZ = sensorEvent.values[2];
                if (this.recorder.recording) {
                    GyroscopeSample gyroscopeSample = new GyroscopeSample(this.recorder.gyroX, this.recorder.gyroY, this.recorder.gyroZ, this.recorder.lastGyroTime - this.recorder.baseTime);
                    this.recorder.gyroSamples.add(gyroscopeSample);
                }
            } else {
                return;
            }
        } else if (type == Sensor.TYPE_PROXIMITY) {
            if (nanoTime - this.recorder.lastProximityTime > this.recorder.proximityIntervalNs) {
                this.recorder.lastProximityTime = nanoTime;
                this.recorder.proximity = sensorEvent.values[0];
                if (this.recorder.recording) {
                    ProximitySample proximitySample = new ProximitySample(this.recorder.proximity, this.recorder.lastProximityTime - this.recorder.baseTime);
                    this.recorder.proximitySamples.add(proximitySample);
                }
            } else {
                return;
            }
        } else if (type == Sensor.TYPE_AMBIENT_TEMPERATURE) {
            if (nanoTime - this.recorder.lastTemperatureTime > this.recorder.temperatureIntervalNs) {
                this.recorder.lastTemperatureTime = nanoTime;
                this.recorder.temperature = sensorEvent.values[0];
                if (this.recorder.recording) {
                    TemperatureSample temperatureSample = new TemperatureSample(this.recorder.temperature, this.recorder.lastTemperatureTime - this.recorder.baseTime);
                    this.recorder.temperatureSamples.add(temperatureSample);
                }
            } else {
                return;
            }
        } else if (type == Sensor.TYPE_LIGHT) {
            if (nanoTime - this.recorder.lastLightTime > this.recorder.lightIntervalNs) {
                this.recorder.lastLightTime = nanoTime;
                this.recorder.light = sensorEvent.values[0];
                if (this.recorder.recording) {
                    LightSample lightSample = new LightSample(this.recorder.light, this.recorder.lastLightTime - this.recorder.baseTime);
                    this.recorder.lightSamples.add(lightSample);
                }
            } else {
                return;
            }
        }
        // Events of any other sensor type reach here without storing anything. Batching happens
        // only while recording and not calibrating. The current lists go into the batch and are
        // replaced with new lists, so later samples go into the new lists.
        if (this.recorder.recording && !this.recorder.calibrating && this.recorder.shouldBatch()) {
            // batchTime is stamped in wall-clock milliseconds at the moment the lists are handed
            // over.
            this.recorder.batchTime = System.currentTimeMillis();
            ConcurrentLinkedQueue<SensorBatch> concurrentLinkedQueue = this.recorder.batchQueue;
            SensorRecorder sensorRecorder = this.recorder;
            SensorBatch source = new SensorBatch();
            source.accelerometer = sensorRecorder.accelSamples;
            source.gyroscope = sensorRecorder.gyroSamples;
            source.magnetometer = sensorRecorder.magSamples;
            source.pressure = sensorRecorder.pressureSamples;
            source.proximity = sensorRecorder.proximitySamples;
            source.light = sensorRecorder.lightSamples;
            source.temperature = sensorRecorder.temperatureSamples;
            SensorBatch destination = new SensorBatch(source);
            // The new lists take SensorDefaults.defaultCapacity as their initial capacity, which
            // SessionInitCallback sets from the service's sensor queue size when a session starts.
            sensorRecorder.gyroSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
            sensorRecorder.accelSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
            sensorRecorder.magSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
            sensorRecorder.pressureSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
            sensorRecorder.lightSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
            sensorRecorder.proximitySamples = new ArrayList<>(SensorDefaults.defaultCapacity);
            sensorRecorder.temperatureSamples = new ArrayList<>(SensorDefaults.defaultCapacity);
            // batchQueue is a ConcurrentLinkedQueue, so this add needs no lock even while another
            // thread polls the queue.
            concurrentLinkedQueue.add(destination);
        }
    }
}
