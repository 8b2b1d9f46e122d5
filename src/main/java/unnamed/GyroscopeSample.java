/*
 * Three-axis gyroscope reading and timestamp; the fifth SensorSample argument is always zero.
 */
package unnamed;

public final class GyroscopeSample extends SensorSample
{

    public GyroscopeSample(float f, float f1, float f2, long l)
    {
        super(f, f1, f2, l, 0.0F);
    }

    public GyroscopeSample()
    {
        super(0.0F, 0.0F, 0.0F, 0L, 0.0F);
    }
}
