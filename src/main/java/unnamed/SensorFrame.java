package unnamed;

public final class SensorFrame {
    public long timestamp = 0;
    /**
     * firstValues starts as three zeros, and the four int arrays start null.
     */
    public float[] firstValues = {0,0,0};
    public int[] xDeltas;
    public int[] zDeltas;
    public int[] yDeltas;
    public int[] timestampDeltas;
}
