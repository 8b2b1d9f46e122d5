package unnamed;

public final class SensorDefaults {
    /** initial capacity of each new sample list */
    public static int defaultCapacity = 100;
}
