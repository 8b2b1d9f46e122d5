/*
 * Timestamps and values of a single-valued signal, kept as two public arrays.
 */
package unnamed;

public final class OneValueSignal {
    public long[] timestamps;
    public float[] values;
}
