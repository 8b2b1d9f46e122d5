package unnamed;

/**
 * Plain mutable holder. The arrays stay null until a caller assigns them.
 */
public final class SensorData {
    public long timestamp = 0;
    public float scale = 0;
    public int[] counts;
    public int[] values;
}
