package com.alrirex.android;

/**
 * One position update: where the device is, which way it heads and how sure the estimate is.
 */
public interface ServiceState {
    double getHeadingDegrees();

    double getProbability();

    long getRoundtrip();

    int getMessagesInQueue();

    MetricPoint getMetricPoint();

    ImagePoint getImagePoint();

    GeoPoint getGeoPoint();
}
