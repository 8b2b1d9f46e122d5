/*
 * Holds one GPS fix as public fields: a timestamp, latitude, longitude and altitude.
 */
package unnamed;

public final class GpsSample {
    public long timestamp;
    public double latitude;
    public double longitude;
    public double altitude;
}
