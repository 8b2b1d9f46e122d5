/*
 * Single light reading and timestamp, stored in inherited OneValueSample fields.
 */
package unnamed;

public final class LightSample extends OneValueSample
{

    public LightSample(float f, long l)
    {
        value = f;
        timestamp = l;
    }

    public LightSample()
    {
    }
}
