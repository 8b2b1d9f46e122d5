/*
 * Single temperature reading and timestamp, stored in inherited OneValueSample fields.
 */
package unnamed;

public final class TemperatureSample extends OneValueSample
{

    public TemperatureSample(float f, long l)
    {
        value = f;
        timestamp = l;
    }

    public TemperatureSample()
    {
    }
}
