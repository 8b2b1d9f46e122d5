/*
 * Declares a geographic point read as latitude and longitude doubles.
 */
package com.alrirex.android;

public interface GeoPoint {
    double getLatitude();

    double getLongitude();
}
