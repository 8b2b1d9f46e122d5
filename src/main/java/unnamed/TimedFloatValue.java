package unnamed;

public final class TimedFloatValue extends OneValueSample
{

    public TimedFloatValue(float f, long l)
    {
        // Sets the inherited fields. The no-arg constructor leaves them at their defaults.
        value = f;
        timestamp = l;
    }

    public TimedFloatValue()
    {
    }
}
