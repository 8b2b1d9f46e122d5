package unnamed;

public final class SensorFrame {
    public long timestamp = 0;
    /**
     * Orientation starts as three zeros, and the four int arrays start null.
     */
    public float[] orientation = {0,0,0};
    public int[] counts;
    public int[] offsets;
    public int[] sizes;
    public int[] ids;
}
