package unnamed;

public final class Sample {
    public long time = 0;
    public long endTime = 0;
    public double x = 0.0d;
    public double y = 0.0d;

    public Sample() {
    }

    /**
     * extra is ignored, and endTime stays 0 with this constructor.
     */
    public Sample(long time, double x, double y, double extra) {
        this.time = time;
        this.x = x;
        this.y = y;
    }
}
