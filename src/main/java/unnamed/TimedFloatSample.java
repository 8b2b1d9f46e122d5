package unnamed;

public final class TimedFloatSample extends OneValueSample
{

    public TimedFloatSample(float f, long l)
    {
        // Sets the inherited fields. The no-arg constructor leaves them at their defaults.
        value = f;
        timestamp = l;
    }

    public TimedFloatSample()
    {
    }
}
