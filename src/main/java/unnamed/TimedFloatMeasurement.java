package unnamed;

public final class TimedFloatMeasurement extends OneValueSample
{

    public TimedFloatMeasurement(float f, long l)
    {
        // Sets the inherited fields. The no-arg constructor leaves them at their defaults.
        value = f;
        timestamp = l;
    }

    public TimedFloatMeasurement()
    {
    }
}
