package unnamed;

/**
 * One single-valued reading; timestamp is in nanoseconds since the recording's base time.
 */
public class OneValueSample {
    public float value;
    public long timestamp;
}
