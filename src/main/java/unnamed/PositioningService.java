package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.alrirex.android.AlriRex;
import com.alrirex.android.AlriRexListener;
import com.alrirex.communication.ServerMessages;
import com.alrirex.sensor.WifiScanBroadcastReceiver;
import com.google.protobuf.SensorCodec;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's AlriRex: opens a positioning session with the server, streams the recorded sensor
 * batches and Wi-Fi scans to it, closes the session, and uploads calibration sets.
 */
public final class PositioningService implements AlriRex {
    /** System property holding the positioning server's base URL, e.g. http://127.0.0.1:8080 */
    public static final String SERVER_URL_PROPERTY = "alrirex.server.url";

    private static ClientOptions credentials;

    final Object lock = new Object();
    Context appContext;
    AlriRexListener alriRexListener;
    ConnectivityManager connectivityManager;
    Handler mainHandler;
    /** URL of every LocationMessage: session start and stop, and positioning requests */
    String requestUrl;
    /** the transport that traffic moves to when only the mobile network is connected */
    int hipriTransport = NetworkCapabilities.TRANSPORT_CELLULAR;

    boolean listenForNetworkChanges;
    boolean initializingPositioning;
    boolean useMobileNetwork;
    boolean wifiConnected;
    boolean hipriEnabled;
    boolean positioningRequested;
    boolean stopRequested;

    String sessionId = "";
    String cookie;
    int mSensorQueueSize = 50;
    PositionRequestThread requestThread;
    AsyncTask<Void, Void, Void> startTask;

    private String calibrationUrl;
    private WifiManager wifiManager;
    private SensorRecorder sensorRecorder;
    private WifiScanBroadcastReceiver wifiScanner;
    private ConnectivityReceiver connectivityReceiver;
    private ScheduledExecutorService batchPump;
    private String buildingId;
    private String levelId;
    private String graphicsId;
    private int sequence;
    private int state;
    private Sample calibrationPoint;

    public static ClientOptions getCredentials() {
        return credentials;
    }

    /**
     * Keeps the keys, the context, the listener and the system services. Returns an error text
     * for an empty key or secret, otherwise null.
     */
    public String initialize(Context context, AlriRexListener listener, ClientOptions options) {
        if (options.apiKey == null || options.apiKey.isEmpty()) {
            return "Api key is empty.";
        }
        if (options.secretKey == null || options.secretKey.isEmpty()) {
            return "Secret key is empty.";
        }
        credentials = options;
        appContext = context.getApplicationContext();
        alriRexListener = listener;
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        mainHandler = new Handler(Looper.getMainLooper());
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        requestUrl = serverUrl + "/positioning";
        calibrationUrl = serverUrl + "/calibration";
        sensorRecorder = new SensorRecorder((SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE), this);
        return null;
    }

    @Override
    public void startPositioning(String buildingId, String levelId, String graphicsId) {
        synchronized (lock) {
            this.buildingId = buildingId;
            this.levelId = levelId;
            this.graphicsId = graphicsId;
            positioningRequested = true;
            stopRequested = false;
        }
        mainHandler.post(new StartBackgroundTaskRunnable(this));
    }

    @Override
    public void stopPositioning() {
        synchronized (lock) {
            stopRequested = true;
            positioningRequested = false;
        }
        new PerformStopTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Records ten seconds of sensor data once the compass reports accuracy 3, then uploads it with
     * the given position as a calibration set.
     */
    @Override
    public void calibrate(double latitude, double longitude) {
        calibrationPoint = new Sample(System.currentTimeMillis(), latitude, longitude, 0);
        if (!sensorRecorder.recording) {
            sensorRecorder.startPositioning();
            sensorRecorder.recording = false;
        }
        sensorRecorder.calibrating = true;
    }

    /**
     * Runs under lock on a background thread. On Wi-Fi the session starts at once, on mobile only
     * after the traffic has moved there, and with no network when ConnectivityReceiver sees one.
     */
    void performStart() {
        listenForNetworkChanges = true;
        initializingPositioning = false;
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver(this);
            appContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifiConnected = wifiInfo != null && wifiInfo.isConnected();
        useMobileNetwork = !wifiConnected && mobileInfo != null && mobileInfo.isConnected();
        if (wifiConnected) {
            initializingPositioning = true;
            initPositioning(false);
        } else if (useMobileNetwork) {
            onMobileNetworkConnected();
        }
    }

    /**
     * Opens a new session: sends LocationMessage{initialization}; SessionInitCallback takes the
     * answer. restart is not read: every call opens a new session.
     */
    void initPositioning(boolean restart) {
        requestThread = new PositionRequestThread(50, 25, 4, this);
        ServerMessages.Initialization.Builder init = ServerMessages.Initialization.newBuilder()
                .setDeviceModel(Build.MODEL)
                .setIdaUuid(SensorCodec.createIDAUID(credentials.apiKey, deviceId()));
        if (buildingId != null) {
            init.addBuildingId(buildingId);
        }
        if (levelId != null) {
            init.addLevelId(levelId);
        }
        if (graphicsId != null) {
            init.addGraphicsId(graphicsId);
        }
        ServerMessages.LocationMessage message = ServerMessages.LocationMessage.newBuilder()
                .setInitialization(init).build();
        new Channel(mainHandler, requestUrl, message.toByteArray(), null, new SessionInitCallback(this)).start();
    }

    void onMobileNetworkConnected() {
        new ChangeToHipriModeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Starts the session over the network the traffic has just moved to, unless one is opening. */
    void restartPositioning() {
        if (!initializingPositioning) {
            initializingPositioning = true;
            initPositioning(false);
        }
    }

    /** Binds the process to a connected network of the given transport; url is only logged. */
    boolean tryHipriChange(String url, int transport) {
        new StringBuilder("tryHipriChange: url = ").append(url);
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            NetworkInfo info = connectivityManager.getNetworkInfo(network);
            if (capabilities != null && capabilities.hasTransport(transport) && info != null && info.isConnected()) {
                return connectivityManager.bindProcessToNetwork(network);
            }
        }
        return false;
    }

    /** Keeps the process on the mobile network while hipri is on, else lets the system choose. */
    void applyNetworkMode(boolean wifiOnly) {
        if (!hipriEnabled || wifiOnly) {
            connectivityManager.bindProcessToNetwork(null);
        }
    }

    void changeState(int state) {
        this.state = state;
    }

    /** On the main thread once the session is open: sensors, Wi-Fi scans and requests start. */
    void completeSessionInit() {
        initializingPositioning = false;
        sequence = 0;
        sensorRecorder.startPositioning();
        wifiScanner = new WifiScanBroadcastReceiver(appContext, wifiManager);
        wifiScanner.start();
        requestThread.startService(requestUrl, PositioningMode.UNKNOWN);
        batchPump = Executors.newSingleThreadScheduledExecutor();
        batchPump.scheduleWithFixedDelay(this::dispatchBatches, 100, 100, TimeUnit.MILLISECONDS);
    }

    /** Each recorded batch, with the Wi-Fi entries queued since the last one, becomes a request. */
    private void dispatchBatches() {
        SensorBatch batch;
        while ((batch = sensorRecorder.batchQueue.poll()) != null) {
            ServiceRequest request = new ServiceRequest(batch, wifiScanner.takeQueued(), credentials, sessionId,
                    cookie, requestUrl, null, alriRexListener, ++sequence, graphicsId, this);
            try {
                requestThread.enqueue(request);
            } catch (Exception e) {
                notifyFailure(e.getMessage());
            }
        }
    }

    /** Runs under lock on a background thread: stops recording and sending, then the session. */
    void performStop() {
        listenForNetworkChanges = false;
        initializingPositioning = false;
        if (connectivityReceiver != null) {
            appContext.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (batchPump != null) {
            batchPump.shutdownNow();
            batchPump = null;
        }
        sensorRecorder.stopPositioning();
        if (wifiScanner != null) {
            wifiScanner.stop();
            wifiScanner = null;
        }
        if (requestThread != null && requestThread.isRunning()) {
            requestThread.shutdown();
        }
        hipriEnabled = false;
        applyNetworkMode(false);
        if (sessionId.isEmpty()) {
            finishTermination();
            return;
        }
        ServerMessages.LocationMessage message = ServerMessages.LocationMessage.newBuilder()
                .setStop(ServerMessages.StopPositioning.newBuilder().setSessionId(sessionId)).build();
        new Channel(mainHandler, requestUrl, message.toByteArray(), cookie, new TerminateSessionCallback(this)).start();
    }

    void finishTermination() {
        sessionId = "";
        cookie = null;
        mainHandler.post(new StopServiceRunnable(this));
    }

    void notifyFailure(String message) {
        initializingPositioning = false;
        alriRexListener.onServiceFailure(message);
    }

    /**
     * Called when SensorEventHandler ends the armed recording: the samples and the calibration
     * position become a calibration set, posted to the server.
     */
    void notifyStopped() {
        Sample timer = sensorRecorder.timer;
        timer.x = calibrationPoint.x;
        timer.y = calibrationPoint.y;
        try {
            byte[] body = SensorCodec.calibrationSetToProtoBuffer(timer, credentials.apiKey, deviceId(), Build.MODEL,
                    sensorRecorder.accelSamples, sensorRecorder.gyroSamples, sensorRecorder.magSamples).toByteArray();
            new Channel(mainHandler, calibrationUrl, body, null, new CalibrationPostCallback(this)).start();
        } catch (Exception e) {
            handleCalibrationFailure();
        }
    }

    void handleCalibrationFailure() {
        alriRexListener.onServiceFailure("Calibration failed.");
    }

    boolean isActive() {
        return positioningRequested && !stopRequested;
    }

    boolean isEnabled() {
        return !stopRequested;
    }

    Date getServerTime() {
        return new Date();
    }

    void setUpdateInterval(int millis) {
        sensorRecorder.updateInterval = millis;
    }

    void setMaxQueueSize(int size) {
        mSensorQueueSize = size;
    }

    private String deviceId() {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
