/*
 * Single pressure reading and timestamp, stored in inherited OneValueSample fields.
 */
package unnamed;

public final class PressureSample extends OneValueSample
{

    public PressureSample(float f, long l)
    {
        value = f;
        timestamp = l;
    }

    public PressureSample()
    {
    }
}
