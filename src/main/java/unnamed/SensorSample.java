package unnamed;

/**
 * One three-axis reading; timestamp is in nanoseconds since the recording's base time.
 */
public class SensorSample {
    public float x;
    public float y;
    public float z;
    public long timestamp;
    public float accuracy;

    public SensorSample(float x, float y, float z, long timestamp, float accuracy) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
        this.accuracy = accuracy;
    }
}
