/*
 * Holds one positioning result as a value: the constructor copies round-trip time, queue length,
 * probability, geo, image and metric coordinates and heading. The getters return these values, and
 * the point getters wrap each coordinate pair in a new object on every call.
 */
package unnamed;

import com.alrirex.android.GeoPoint;
import com.alrirex.android.ImagePoint;
import com.alrirex.android.MetricPoint;
import com.alrirex.android.ServiceState;

public final class ServiceStateImpl implements ServiceState {
    private long roundtrip;
    private int messagesInQueue;
    private float probability;
    private double latitude;
    private double longitude;
    private int imageX;
    private int imageY;
    private double metricX;
    private double metricY;
    private float heading;

    public ServiceStateImpl(long roundtrip, int messagesInQueue, long time, double geoX, double geoY, int pixelX, int pixelY, double metricX, double metricY, float heading, float probability ) {
        this.messagesInQueue = 0;
        this.probability = -1.0F;
        latitude = 0.0D;
        longitude = 0.0D;
        imageX = 0;
        imageY = 0;
        this.metricX = 0.0D;
        this.metricY = 0.0D;
        this.heading = 0.0F;
        this.roundtrip = roundtrip;
        this.messagesInQueue = messagesInQueue;
        this.probability = probability;
        // Latitude comes from geoX and longitude from geoY.
        latitude = geoX;
        longitude = geoY;
        imageX = pixelX;
        imageY = pixelY;
        this.metricX = metricX;
        this.metricY = metricY;
        this.heading = heading;
    }

    public final double getHeadingDegrees() {
        double heading = this.heading;
        // The heading is taken as radians and brought into the range minus pi to pi, then
        // converted to degrees with negatives shifted by 360. Example: 7.0 becomes 0.7168 and
        // about 41.07 degrees, and -1.0 gives -57.30 and then 302.70.
        while(heading > 3.1415926535897931D)
            heading -= 6.2831853071795862D;
        while(heading < -3.1415926535897931D)
            heading += 6.2831853071795862D;
        double headingInDegs = (180D*heading)/3.1415927410125732D;
        if(headingInDegs < 0.0D)
            headingInDegs += 360D;
        return headingInDegs;
    }

    public final double getProbability() {
        return probability;
    }

    public final long getRoundtrip() {
        return roundtrip;
    }

    public final int getMessagesInQueue() {
        return messagesInQueue;
    }

    public final MetricPoint getMetricPoint() {
        // Metric coordinates are narrowed from double to float here.
        return new Coordinate((float)metricX, (float)metricY);
    }

    public final ImagePoint getImagePoint() {
        return new PixelImagePoint(imageX, imageY);
    }

    public final GeoPoint getGeoPoint() {
        return new LatLngPoint(latitude, longitude);
    }
}
