/*
 * GeoPoint holding a latitude and longitude fixed at construction; the constructor takes latitude
 * first, then longitude.
 */
package unnamed;

import com.alrirex.android.GeoPoint;

public final class LatLngPoint
    implements GeoPoint
{

    private double latitude;
    private double longitude;

    public LatLngPoint(double d, double d1)
    {
        latitude = d;
        longitude = d1;
    }

    public final double getLatitude()
    {
        return latitude;
    }

    public final double getLongitude()
    {
        return longitude;
    }
}
