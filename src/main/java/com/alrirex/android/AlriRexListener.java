package com.alrirex.android;

/**
 * Receives the SDK's state changes and position updates.
 */
public interface AlriRexListener {
    void onServiceInitializing();

    void onServiceInitialized();

    void onServiceFailure(String reason);

    void onServiceUpdate(ServiceState state);

    void onServiceStopped();

    void onCalibrationFinished();
}
