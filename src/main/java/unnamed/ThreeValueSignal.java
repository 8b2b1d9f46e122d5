/*
 * A three-axis signal as public arrays: timestamps plus x, y and z values.
 */
package unnamed;

public final class ThreeValueSignal {
    public long[] timestamps;
    public float[] x;
    public float[] y;
    public float[] z;
}
