/*
 * Switches the service to a high-priority mobile route in the background and applies the outcome
 * once that finishes. doInBackground retries service.tryHipriChange until one attempt succeeds or
 * five have failed. onPostExecute then holds service.lock and either backs out when a stop was
 * requested, or, if an attempt succeeded and mobile data is connected, sets hipriEnabled,
 * reapplies the network mode and restarts positioning.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

public final class ChangeToHipriModeTask extends AsyncTask<Void, Void, Void> {
    /**
     * Each attempt writes this field and the loop checks it before every try, so the first success
     * ends the retries; onPostExecute reads the final value.
     */
    private boolean mResult = false;
    private PositioningService service;

    public ChangeToHipriModeTask(PositioningService service) {
        this.service = service;
    }

    private Void changeToHipriMode() {
        // At most five tries. A failed try sleeps 50 ms, and that includes the fifth, so five
        // failures spend about 250 ms sleeping.
        for (int i = 0; !this.mResult && i < 5; i++) {
            this.mResult = this.service.tryHipriChange(this.service.requestUrl, this.service.hipriTransport);
            new StringBuilder("ChangeToHIPRIModeTask.doInBackground: try ").append(i + 1).append(", mResult = ").append(this.mResult);
            if (!this.mResult) {
                try {
                    Thread.sleep(50);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    protected final void onPreExecute() {
    }

    protected final void onPostExecute(Void result) {
        synchronized (this.service.lock) {
            // A pending stop wins over any result, so the high-priority flag is cleared even when
            // an attempt succeeded.
            if (this.service.stopRequested) {
                this.service.hipriEnabled = false;
                this.service.applyNetworkMode(false);
                return;
            }
            NetworkInfo wifiInfo = this.service.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = this.service.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean mobileConnected = false;
            // getNetworkInfo can return null for a network type the device lacks, and that counts
            // as not connected.
            if (mobileInfo != null) {
                mobileConnected = mobileInfo.isConnected();
            }
            boolean wifiConnected = false;
            if (wifiInfo != null) {
                wifiConnected = wifiInfo.isConnected();
            }
            new StringBuilder("ChangeToHIPRIModeTask.onPostExecute : mobileConnected = ").append(mobileConnected);
            new StringBuilder("ChangeToHIPRIModeTask.onPostExecute : wifiConnected = ").append(wifiConnected);
            // If every attempt failed or mobile data is down, no service field changes.
            if (this.mResult && mobileConnected) {
                this.service.hipriEnabled = true;
                this.service.applyNetworkMode(false);
                this.service.restartPositioning();
            }
        }
    }

    protected final Void doInBackground(Void... params) {
        return changeToHipriMode();
    }
}
