package unnamed;

public final class TimedFloatReading extends OneValueSample
{

    public TimedFloatReading(float f, long l)
    {
        // Sets the inherited fields. The no-arg constructor leaves them at their defaults.
        value = f;
        timestamp = l;
    }

    public TimedFloatReading()
    {
    }
}
