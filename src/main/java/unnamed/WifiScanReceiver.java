/*
 * Forwards every broadcast it receives to the wrapped scanner's listener as a completed Wi-Fi
 * scan, without checking the intent's action. Which broadcasts arrive depends on the filter used
 * when it is registered.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrirex.sensor.WifiScanBroadcastReceiver;

public final class WifiScanReceiver extends BroadcastReceiver {

    private WifiScanBroadcastReceiver scanner;

    public WifiScanReceiver(WifiScanBroadcastReceiver broadcastReceiver) {
        scanner = broadcastReceiver;
    }

    public final void onReceive(Context context, Intent intent) {
        scanner.listener.onScanCompleted();
    }
}
