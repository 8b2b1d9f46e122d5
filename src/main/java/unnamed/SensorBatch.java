/*
 * Groups the samples of one interval into one list per sensor, plus GPS fixes; the copy
 * constructor shares the source's lists instead of duplicating them.
 */
package unnamed;

import java.util.List;

/**
 * The samples recorded during one update interval.
 */
public final class SensorBatch {
    public List<SensorSample> accelerometer;
    public List<SensorSample> gyroscope;
    public List<SensorSample> magnetometer;
    public List<OneValueSample> pressure;
    public List<OneValueSample> light;
    public List<OneValueSample> proximity;
    public List<OneValueSample> temperature;
    public List<GpsSample> gpsSamples;

    public SensorBatch() {
    }

    /**
     * Copies only the list references, so adding to a list here also changes the source batch.
     */
    public SensorBatch(SensorBatch source) {
        accelerometer = source.accelerometer;
        gyroscope = source.gyroscope;
        magnetometer = source.magnetometer;
        pressure = source.pressure;
        light = source.light;
        proximity = source.proximity;
        temperature = source.temperature;
        gpsSamples = source.gpsSamples;
    }
}
