package com.alrirex.android;

/**
 * The SDK's handle: starts and stops positioning and calibrates the device's compass at a place.
 */
public interface AlriRex {
    void startPositioning(String buildingId, String levelId, String graphicsId);

    void stopPositioning();

    void calibrate(double latitude, double longitude);
}
