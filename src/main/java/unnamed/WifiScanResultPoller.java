/*
 * Timer that watches the receiver's last-results time and asks the receiver's WifiManager for a
 * new scan when results stall. It stamps lastScanRequestTime on the receiver before each request.
 */
package unnamed;

import android.os.CountDownTimer;

import com.alrirex.sensor.WifiScanBroadcastReceiver;

/**
 * Fires every 3 seconds and starts a new Wi-Fi scan when no scan results have arrived
 * during the last 3 seconds.
 */
public final class WifiScanResultPoller extends CountDownTimer {
    private WifiScanBroadcastReceiver receiver;

    public WifiScanResultPoller(final WifiScanBroadcastReceiver paramWifiScanBroadcastReceiver, long millisInFuture, long countdownInterval) {
        // A Long.MAX_VALUE ms countdown never realistically reaches onFinish, so ticks continue
        // until the timer is cancelled.
        super(Long.MAX_VALUE, 3000);

        this.receiver = paramWifiScanBroadcastReceiver;
    }

    public final void onFinish() {
    }

    public final void onTick(long millisUntilFinished) {
        long elapsedSinceLastScanResults = System.currentTimeMillis() - receiver.lastScanResultsTime;
        new StringBuilder("mScanResultPoller.onTick(): elapsedSinceLastScanResults = ").append(elapsedSinceLastScanResults);
        // The test is strictly greater, so exactly 3000 ms starts nothing; for example, results at
        // 10000 and a tick at 13001 give 3001, which triggers a scan.
        if (elapsedSinceLastScanResults > 3000L) {
            receiver.lastScanRequestTime = System.currentTimeMillis();
            boolean scanInitiated = receiver.wifiManager.startScan();
            new StringBuilder("mScanResultPoller.onTick(): scanInitiated = ").append(scanInitiated);
        }
    }
}
