package unnamed;

/**
 * One access point seen in one Wi-Fi scan, waiting for the next positioning request.
 */
public final class PendingRequest {
    /** bare hex digits, e.g. "0a1b2c3d4e5f" */
    public String bssid;
    public long scanId;
    public long timestamp;
    public int signalStrength;
}
