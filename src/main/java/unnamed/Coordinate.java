/*
 * Holds an x and y pair that only the constructor sets, and exposes it through the MetricPoint
 * getters.
 */
package unnamed;

import com.alrirex.android.MetricPoint;

public final class Coordinate implements MetricPoint {
    private double x;
    private double y;

    public Coordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final double getX() {
        return x;
    }

    @Override
    public final double getY() {
        return y;
    }
}
