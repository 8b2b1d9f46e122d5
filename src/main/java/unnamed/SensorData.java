/*
 * Field holder: a start timestamp, a first float value, and two int arrays.
 */
package unnamed;

public final class SensorData {
    public long timestamp = 0;
    public float firstValue = 0;
    public int[] valueDeltas;
    public int[] timestampDeltas;
}
