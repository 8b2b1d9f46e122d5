/*
 * Single proximity reading and timestamp, stored in inherited OneValueSample fields.
 */
package unnamed;

public final class ProximitySample extends OneValueSample
{

    public ProximitySample(float f, long l)
    {
        value = f;
        timestamp = l;
    }

    public ProximitySample()
    {
    }
}
