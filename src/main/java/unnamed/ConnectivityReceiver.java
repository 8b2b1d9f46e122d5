/*
 * Reacts to connectivity broadcasts on behalf of a PositioningService, doing all its work under
 * the service's lock. It records whether Wi-Fi is connected and wakes a thread waiting on that
 * lock. If the service is listening for network changes, it may start positioning once the active
 * network is connected and matches the network kind the service is set to use.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

final class ConnectivityReceiver extends BroadcastReceiver
{
    private PositioningService alriRex;

    ConnectivityReceiver(PositioningService alriRex)
    {
        this.alriRex = alriRex;
    }

    public final void onReceive(Context context, Intent intent)
    {
        // The lock guards the shared flags, and Object.notify throws IllegalMonitorStateException
        // unless the caller owns this monitor.
        synchronized(alriRex.lock)
        {
            boolean wifiEnabled = ((WifiManager)alriRex.appContext.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
            (new StringBuilder("AlriRexImpl: mConnReceiver.onReceive()  : wifiEnabled = ")).append(wifiEnabled);
            // Either info may be null when the device lacks that network.
            NetworkInfo wifiInfo = alriRex.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = alriRex.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(mobileInfo != null)
            {
                boolean mobileConnected = mobileInfo.isConnected();
                boolean mobileConnectedOrConnecting = mobileInfo.isConnectedOrConnecting();
                (new StringBuilder("AlriRexImpl: mConnReceiver.onReceive()  : mobileConnected = ")).append(mobileConnected);
                (new StringBuilder("AlriRexImpl: mConnReceiver.onReceive()  : mobileConnectedOrConnecting = ")).append(mobileConnectedOrConnecting);
            }
            if(wifiInfo != null)
            {
                boolean wifiConnected = wifiInfo.isConnected();
                // Both branches notify, so a thread waiting on the lock rechecks wifiConnected
                // whether Wi-Fi came up or dropped; notify wakes only one waiter.
                if(wifiConnected)
                {
                    alriRex.wifiConnected = true;
                    alriRex.lock.notify();
                } else
                {
                    alriRex.wifiConnected = false;
                    alriRex.lock.notify();
                }
                boolean wifiConnectedOrConnecting = wifiInfo.isConnectedOrConnecting();
                (new StringBuilder("AlriRexImpl: mConnReceiver.onReceive()  : isConnectedOrConnecting = ")).append(wifiConnected).append(", isConnectedOrConnecting = ").append(wifiConnectedOrConnecting);
            }
            if(alriRex.listenForNetworkChanges)
            {
                (new StringBuilder("AlriRexImpl: mConnReceiver.onReceive()  mListenForNetworkChanges = ")).append(alriRex.listenForNetworkChanges);
                boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
                String reason = intent.getStringExtra("reason");
                boolean isFailover = intent.getBooleanExtra("isFailover", false);
                (new StringBuilder("noConnectivity  = ")).append(noConnectivity).append(", reason = ").append(reason).append(", isFailover = ").append(isFailover);
                NetworkInfo activeNetwork = alriRex.connectivityManager.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active, and then nothing is
                // started.
                if(activeNetwork != null)
                {
                    boolean activeConnected = activeNetwork.isConnected();
                    (new StringBuilder("Connectivity changed, activeNetwork != null, isConnected == ")).append(activeConnected).append(", mInitializingPositioning = ").append(alriRex.initializingPositioning).append(", activeNetwork.getType() (mobile==0) = ").append(activeNetwork.getType());
                    // With useMobileNetwork true, only a connected TYPE_MOBILE network starts
                    // positioning; the Wi-Fi branch below is the mirror case for useMobileNetwork
                    // false. Both branches are skipped while an init is in progress.
                    if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE && activeConnected && !alriRex.initializingPositioning && alriRex.useMobileNetwork)
                    {
                        // The flag is set before initPositioning(false), so a broadcast arriving
                        // during setup fails the !initializingPositioning check and starts nothing
                        // twice.
                        alriRex.initializingPositioning = true;
                        alriRex.initPositioning(false);
                        alriRex.onMobileNetworkConnected();
                    } else
                    if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeConnected && !alriRex.initializingPositioning && !alriRex.useMobileNetwork)
                    {
                        // The flag is set here as well, because this branch can confirm Wi-Fi even
                        // when the TYPE_WIFI info above was null.
                        alriRex.wifiConnected = true;
                        alriRex.lock.notify();
                        alriRex.initializingPositioning = true;
                        alriRex.initPositioning(false);
                    }
                }
            } else
            {
                (new StringBuilder("Connectivity changed, mListenForNetworkChanges = ")).append(alriRex.listenForNetworkChanges).append(" --> do not care.");
            }
        }
    }
}
