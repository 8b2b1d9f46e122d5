package com.alrirex.sensor;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.PendingRequest;
import unnamed.WifiScanReceiver;
import unnamed.WifiScanResultPoller;

/**
 * Runs Wi-Fi scans while started and queues each completed scan's access points as
 * PendingRequest entries for the next positioning request.
 */
public final class WifiScanBroadcastReceiver {
    /** Told by WifiScanReceiver that scan results are available. */
    public interface Listener {
        void onScanCompleted();
    }

    public WifiManager wifiManager;
    /** Reads the results into the queue unless replaced. */
    public Listener listener = this::readScanResults;
    /** Wall-clock ms of the last results read. */
    public volatile long lastScanResultsTime;
    /** Wall-clock ms of the last scan request. */
    public volatile long lastScanRequestTime;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final WifiScanReceiver receiver = new WifiScanReceiver(this);
    private WifiScanResultPoller poller;
    private boolean started;
    private long scanId;
    private ConcurrentLinkedQueue<PendingRequest> queue = new ConcurrentLinkedQueue<>();

    public WifiScanBroadcastReceiver(Context context, WifiManager wifiManager) {
        this.context = context;
        this.wifiManager = wifiManager;
    }

    /** Registers for scan results, starts the poller on the main thread and requests a scan. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mainHandler.post(this::startPoller);
        lastScanRequestTime = System.currentTimeMillis();
        wifiManager.startScan();
    }

    /** Unregisters the receiver and cancels the poller. Queued entries stay for takeQueued. */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        context.unregisterReceiver(receiver);
        if (poller != null) {
            poller.cancel();
            poller = null;
        }
    }

    /** Returns the entries queued since the last call, in scan order. */
    public synchronized ConcurrentLinkedQueue<PendingRequest> takeQueued() {
        ConcurrentLinkedQueue<PendingRequest> taken = queue;
        queue = new ConcurrentLinkedQueue<>();
        return taken;
    }

    private synchronized void startPoller() {
        if (started && poller == null) {
            poller = new WifiScanResultPoller(this, Long.MAX_VALUE, 3000);
            poller.start();
        }
    }

    /** Queues the current scan results under a new scan id; BSSIDs become bare lowercase hex. */
    private synchronized void readScanResults() {
        long now = System.currentTimeMillis();
        lastScanResultsTime = now;
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null || results.isEmpty()) {
            return;
        }
        scanId++;
        for (ScanResult result : results) {
            if (result.BSSID == null) {
                continue;
            }
            PendingRequest entry = new PendingRequest();
            entry.bssid = result.BSSID.replace(":", "").toLowerCase(Locale.ROOT);
            entry.scanId = scanId;
            entry.timestamp = now;
            entry.signalStrength = result.level;
            queue.add(entry);
        }
    }
}
