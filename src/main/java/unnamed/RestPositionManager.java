/*
 * Turns queued ServiceRequests into protobuf LocationMessages, hands them to a SendThread and
 * turns the server's replies into listener callbacks. start must run before sendRequest,
 * getPendingCount or any reply, because it creates both the pending table and the send thread, and
 * stop discards both. sendRequest encodes sensor and WiFi data, records the request under its
 * index, then enqueues the message. onMessageHandled, called as the MessageListener, forwards
 * stored-sequence feedback, removes the matching entry and reports a position or a failure.
 * latestUpdatedIndex, the calibration flag and the position-change counter are shared across
 * replies and shape what each callback receives.
 */
package unnamed;

import com.google.protobuf.SensorCodec;
import com.alrirex.android.ServiceState;
import com.alrirex.communication.cmn;
import com.alrirex.communication.ServerMessages;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class RestPositionManager implements MessageListener {
    /** worker that sends requests to the server in a separate thread */
    private SendThread sndThread;

    /** requests waiting for a response, keyed by their sequence index */
    private Hashtable<Integer, ServiceRequest> pendingRequests;

    /** number of tries handed to the send thread */
    private int retryCount = 4;

    /** URL handed to the send thread */
    private String serviceUrl;

    /**
     * Highest sequence number whose reply was handled as OK; an OK reply with an equal or lower
     * number makes no callback, so positions are never reported going backwards.
     */
    private long latestUpdatedIndex = 0;
    /**
     * Set when the low-magnetometer-accuracy warning has been sent, so it is sent once per
     * low-accuracy run; it is cleared when a reply arrives with accuracy 3.0 or above.
     */
    private boolean calibrationWarningSent = false;

    /**
     * Grid cell of the last reported position, starting at (0,0); positionChangeCount grows only
     * when a reported cell differs from this one.
     */
    private int lastPositionI = 0;
    private int lastPositionJ = 0;

    /**
     * Number of cell changes seen so far; createServiceState turns it into a position accuracy
     * that ramps up to 1.0 after 15 changes.
     */
    private long positionChangeCount = 0;

    public static boolean enabled = true;

    private PositioningMode positioningMode = PositioningMode.UNKNOWN;

    private PositioningService config = null;

    /**
     * Only stores the settings; the pending table and send thread are created later by start, so
     * the object is unusable until then.
     */
    public RestPositionManager(final String theUrl, final int maxTries,
                                final PositioningMode pMode,
                                final PositioningService c) {
        serviceUrl = theUrl;
        retryCount = maxTries;
        positioningMode = pMode;
        config = c;
    }

    /**
     * Requires start to have run, since sndThread is dereferenced at once. After this,
     * pendingRequests is null, so sendRequest, getPendingCount and onMessageHandled throw
     * NullPointerException until start is called again.
     */
    public final void stop() {
        sndThread.shutdown();
        sndThread.removeListener(this);
        sndThread = null;
        pendingRequests = null;
    }

    /**
     * Each call builds a new pending table and a new send thread, so requests recorded before an
     * earlier stop are not carried over. The listener is registered before the thread is started.
     */
    public final void start() {
        pendingRequests = new Hashtable<Integer, ServiceRequest>();
        sndThread = new SendThread(serviceUrl, retryCount, positioningMode, config);
        sndThread.addListener(this);
        sndThread.start();
    }

    /**
     * Builds one LocationMessage: a request header with session id, sequence number (the request
     * index) and graphics id from the payload, then the encoded sensor measurements, then an
     * optional WiFi measurement.
     */
    private ServerMessages.LocationMessage getServiceRequestEncodedData(final ServiceRequest buffer) {
        // Create the builder.
        ServerMessages.LocationMessage.Builder requestMsg = ServerMessages.LocationMessage.newBuilder();

        ServerMessages.Request.Builder requestBuilder = ServerMessages.Request.newBuilder();
        cmn.OnlineMeasurement.Builder measurementsBuilder
                = cmn.OnlineMeasurement.newBuilder();

        requestBuilder.setSessionId(buffer.sessionId);
        requestBuilder.setSeqNum(buffer.index);
        requestBuilder.setGraphicsId(buffer.payload);

        SensorBatch buf = buffer.client;

        // The three-axis signals are always converted and encoded; the one-valued signals below
        // are encoded only when present with at least one value, otherwise their encoded form
        // stays null and fillSensorData leaves that field unset.
        ThreeValueSignal accSamples = SensorCodec.threeValueSignalToArray(buf.accelerometer);

        ThreeValueSignal gyrSamples = SensorCodec.threeValueSignalToArray(buf.gyroscope);

        StringBuilder sb = null;

        sb = new StringBuilder();
        sb.append("getServiceRequestEncodedData : buf.mGyroSamples.size() = ");
        sb.append(buf.gyroscope.size());


        ThreeValueSignal mgnSamples = SensorCodec.threeValueSignalToArray(buf.magnetometer);
        OneValueSignal pressureSamples = SensorCodec.oneValueSignalToArray(buf.pressure);
        OneValueSignal lightSamples = SensorCodec.oneValueSignalToArray(buf.light);
        OneValueSignal proximitySamples = SensorCodec.oneValueSignalToArray(buf.proximity);
        OneValueSignal temperatureSamples = SensorCodec.oneValueSignalToArray(buf.temperature);

        SensorFrame encAcc = SensorCodec.encodeThreeValuedSignal(accSamples);
        SensorFrame encGyr = SensorCodec.encodeThreeValuedSignal(gyrSamples);

        sb = new StringBuilder();
        sb.append("getServiceRequestEncodedData : encGyr.encodedSignalX.length = ");
        sb.append(encGyr.xDeltas.length);

        SensorFrame encMgn = SensorCodec.encodeThreeValuedSignal(mgnSamples);

        SensorData encPressureSamples = null;
        SensorData encLightSamples = null;
        SensorData encProximitySamples = null;
        SensorData encTemperatureSamples = null;

        if (pressureSamples != null && pressureSamples.values.length > 0) {
            encPressureSamples = SensorCodec.encodeOneValuedSignal(pressureSamples);
        }

        if (lightSamples != null && lightSamples.values.length > 0) {
            encLightSamples = SensorCodec.encodeOneValuedSignal(lightSamples);
        }

        if (proximitySamples != null && proximitySamples.values.length > 0) {
            encProximitySamples = SensorCodec.encodeOneValuedSignal(proximitySamples);
        }

        if (temperatureSamples != null && temperatureSamples.values.length > 0) {
            encTemperatureSamples = SensorCodec.encodeOneValuedSignal(temperatureSamples);
        }

        fillSensorData(measurementsBuilder, encAcc, encGyr, encMgn,
                encPressureSamples, encLightSamples, encProximitySamples,
                encTemperatureSamples, buf.gpsSamples);

        requestBuilder.setEncodedSensorData(measurementsBuilder);

        // WiFi readings are added only when the request carries a non-empty queue; each queue
        // element is one access point reading belonging to a scan.
        ConcurrentLinkedQueue<PendingRequest> wifiQueue = buffer.messageQueue;

        /* Add WiFi measurement */
        if (wifiQueue != null && wifiQueue.size() > 0) {
            cmn.WifiMeasurement.Builder wifiMeasurementBuilder =
                    cmn.WifiMeasurement.newBuilder();

            // Access point BSSID to index mapping.
            Hashtable<String, Integer> apId = new Hashtable<String, Integer>();
            // Each distinct BSSID gets an index in order of first appearance, and scan entries
            // refer to the access point by that index. Example: BSSIDs A, B, A give A=0, B=1 and
            // two AP records.
            int apCount = 0;

            for (PendingRequest request : wifiQueue) {
                String bssid = request.bssid;
                if (!apId.containsKey(bssid)) {
                    cmn.WifiAP.Builder aPBuilder =
                            cmn.WifiAP.newBuilder();
                    // The BSSID string is parsed as a base-16 long, so it must contain hex digits
                    // only; a separator such as a colon makes Long.parseLong throw
                    // NumberFormatException.
                    aPBuilder.setBssid(Long.parseLong(bssid, 16));
                    wifiMeasurementBuilder.addAp(aPBuilder.build());
                    apId.put(bssid, apCount++);
                }
            }
            // Scans are formed from runs of equal scanId in queue order; the first element's
            // scanId and timestamp open the first scan.
            long currentScanNumber = wifiQueue.peek().scanId;
            cmn.WifiScan.Builder wifiScanBuilder =
                    cmn.WifiScan.newBuilder();
            wifiScanBuilder.setTimestamp(wifiQueue.peek().timestamp);

            for (PendingRequest request : wifiQueue) {
                // A change of scanId closes the current scan and opens a new one stamped with this
                // element's timestamp. Example: scanIds 7, 7, 8 give two scans of 2 and 1 entries;
                // 7, 8, 7 give three scans, because only adjacent elements are grouped.
                if (currentScanNumber != request.scanId) {
                    currentScanNumber = request.scanId;
                    wifiMeasurementBuilder.addWifiScan(wifiScanBuilder.build());
                    wifiScanBuilder = cmn.WifiScan.newBuilder();
                    wifiScanBuilder.setTimestamp(request.timestamp);
                }

                // Create a new scan entry.
                cmn.WifiScanEntry.Builder wifiScanEntryBuilder = cmn.WifiScanEntry.newBuilder();
                wifiScanEntryBuilder.setSignalStrength(request.signalStrength);
                wifiScanEntryBuilder.setAccessPointNum(apId.get(request.bssid));
                // Add to list of samples.
                wifiScanBuilder.addScan(wifiScanEntryBuilder.build());

            }
            // The loop adds a scan only when the id changes, so the last open scan must be added
            // here or its entries would be lost.
            wifiMeasurementBuilder.addWifiScan(wifiScanBuilder.build());

            cmn.WifiMeasurement wifiMeasurement =
                    wifiMeasurementBuilder.build();

            measurementsBuilder.setWifiMeasurement(wifiMeasurement);
        }

        // Setting a field from a protobuf builder stores a snapshot built at that moment, so the
        // earlier set does not include the WiFi data; this second set replaces it with a
        // measurement that does.
        requestBuilder.setEncodedSensorData(measurementsBuilder);
        requestMsg.setRequest(requestBuilder);
        requestMsg.setRequest(requestBuilder.build());

        ServerMessages.LocationMessage msg = requestMsg.build();

        sb = new StringBuilder();
        sb.append("getServiceRequestEncodedData() : build message: size in bytes = ");
        sb.append(msg.toByteArray().length);
        sb.append(", acc sample count = ");
        sb.append(accSamples.timestamps.length);

        return msg;
    }

    /**
     * Encoding runs outside the lock; only the table update is synchronized, on the same table
     * that onMessageHandled locks. The request is recorded before the message is enqueued, so a
     * reply can find its entry.
     */
    public final void sendRequest(final ServiceRequest queueObj) {
        ServerMessages.LocationMessage msg = this.getServiceRequestEncodedData(queueObj);
        synchronized(pendingRequests) {

            StringBuilder sb = null;
            sb = new StringBuilder();
            sb.append("RESTManager.handleRequest(): ");
            sb.append("adding request, index = ");
            sb.append(queueObj.index);

            // Keyed by index; a second request with the same index replaces the first in the
            // table.
            pendingRequests.put(queueObj.index, queueObj);
        }

        sndThread.enqueue(msg, queueObj);
    }

    /**
     * Copies an encoded three-axis signal into protobuf. The timestamp and firstValues become the
     * first values, then the four delta arrays are written per index as ts, x, y and z.
     * All four arrays must be at least xDeltas.length long.
     */
    private static cmn.EncodedThreeValuedSignal threeValuedToProto(
            final SensorFrame encoded) {
        cmn.EncodedThreeValuedSignal.Builder builder =
                cmn.EncodedThreeValuedSignal.newBuilder();
        int size = encoded.xDeltas.length;
        builder.setFirstTs(encoded.timestamp);
        builder.setFirstX(encoded.firstValues[0]);
        builder.setFirstY(encoded.firstValues[1]);
        builder.setFirstZ(encoded.firstValues[2]);
        for ( int i = 0 ; i < size ; i++ ) {
            builder.addTs(encoded.timestampDeltas[i]);
            builder.addX(encoded.xDeltas[i]);
            builder.addY(encoded.yDeltas[i]);
            builder.addZ(encoded.zDeltas[i]);
        }
        return builder.build();
    }

    /**
     * Same for one-valued signals: timestamp and firstValue become the first ts and value, then the
     * deltas per index; timestampDeltas must be at least valueDeltas.length long.
     */
    private static cmn.EncodedOneValuedSignal oneValuedToProto(
            final SensorData encoded) {
        cmn.EncodedOneValuedSignal.Builder builder =
                cmn.EncodedOneValuedSignal.newBuilder();
        int size = encoded.valueDeltas.length;
        builder.setFirstTs(encoded.timestamp);
        builder.setFirstVal(encoded.firstValue);

        for ( int i = 0 ; i < size ; i++ ) {
            builder.addTs(encoded.timestampDeltas[i]);
            builder.addVals(encoded.valueDeltas[i]);
        }

        return builder.build();
    }

    /**
     * Accelerometer, gyroscope and magnetometer are always set; each one-valued signal is set only
     * when its encoded form is non-null. GPS samples are appended in list order, and a null list
     * adds none.
     */
    private void fillSensorData(final cmn.OnlineMeasurement.Builder measurementsBuilder, final SensorFrame encAcc,
            final SensorFrame encGyr, final SensorFrame encMgn,
            final SensorData encPressureSamples, final SensorData encLightSamples,
            final SensorData encProximitySamples, final SensorData encTemperatureSamples,
            final List<GpsSample> gpsSamples) {
        measurementsBuilder.setAcc(threeValuedToProto(encAcc));
        cmn.EncodedThreeValuedSignal gyrProto = threeValuedToProto(encGyr);

        StringBuilder sb = null;

        sb = new StringBuilder();
        sb.append("encodedSensorDataToProtobuf: adding gyrosamples gyrProto.getTsCount() = ");
        sb.append(gyrProto.getTsCount());

        measurementsBuilder.setGyro(gyrProto);
        measurementsBuilder.setMgn(threeValuedToProto(encMgn));
        if ( encPressureSamples != null ) {
            measurementsBuilder.setPressure(oneValuedToProto(encPressureSamples));
        }
        if ( encLightSamples != null ) {
            measurementsBuilder.setLight(oneValuedToProto(encLightSamples));
        }
        if ( encProximitySamples != null ) {
            measurementsBuilder.setProximity(oneValuedToProto(
                    encProximitySamples));
        }
        if ( encTemperatureSamples != null ) {
            measurementsBuilder.setTemperature(oneValuedToProto(
                    encTemperatureSamples));
        }

        if ( gpsSamples != null ) {
            for (GpsSample sample : gpsSamples) {
                cmn.GPSSample.Builder gpsSampleBuilder =
                        cmn.GPSSample.newBuilder();
                gpsSampleBuilder.setGpsTimestamp(sample.timestamp);
                gpsSampleBuilder.setLat(sample.latitude);
                gpsSampleBuilder.setLon(sample.longitude);
                gpsSampleBuilder.setAlt(sample.altitude);
                measurementsBuilder.addGpsSamples(gpsSampleBuilder.build());
            }
        }
    }

    /**
     * Number of requests still awaiting a reply; start must have run and stop must not have, or
     * the table is null.
     */
    public final int getPendingCount() {
        return pendingRequests.size();
    }

    /**
     * Prefixes every key with a comma, e.g. keys 3 and 5 give ",5,3" or ",3,5" depending on the
     * Hashtable's enumeration order, and an empty table gives "".
     */
    private static String joinKeys(final Hashtable ht) {
        Enumeration e = ht.keys();
        StringBuilder sb = new StringBuilder();
        while( e.hasMoreElements() ) {
            sb.append(",").append(e.nextElement());
        }
        return sb.toString();
    }

    /**
     * Handles one reply: forwards feedback, drops replies whose request is no longer pending or
     * whose config is disabled, then acts on the status. Only OK with a newer sequence number
     * yields a position update; PROCESSED, PRECONDITION_FAILED and ERROR each produce one failure
     * message.
     */
    public final void onMessageHandled(final ServiceResponse response) {


        StringBuilder sb = null;

        sb = new StringBuilder();
        sb.append("RestManager.status, mLatestUpdatedIndex = ");
        sb.append(latestUpdatedIndex);
        sb.append(", mServiceRequest.keys = ");
        sb.append(joinKeys(pendingRequests));
        sb.append(", index = ");
        sb.append(response.pendingRequest.request.index);

        ServiceRequest current = response.pendingRequest.request;
        // Held for the whole handling, including listener callbacks, so sendRequest blocks on it
        // while a callback runs.
        synchronized(pendingRequests) {
            /* feedback */
            if (
                       response != null
                    && response.reply != null
                    && response.reply.getResponse() != null
                    && response.reply.getResponse().getControl() != null
                    ) {
                // Feedback is forwarded before the pending check, so the send thread learns the
                // last stored sequence number even from a reply whose request was already removed.
                ServerMessages.Feedback fb = response.reply.getResponse().getControl();
                int minN = fb.getLastStoredSeqNum();

                sb = new StringBuilder();
                sb.append("RestManager.status: feedback: ");
                sb.append("fb.getLastStoredSeqNum() = ");
                sb.append(fb.getLastStoredSeqNum());

                sndThread.updateLastStoredSequence(minN);
            }

            // Hashtable.contains compares values, not keys, so this asks whether the request
            // object itself is still pending; the removal below then uses its index as the key.
            if ( !pendingRequests.contains(current)) {
                return;
            }

            ServiceRequest removed = pendingRequests.remove(current.index);
            // A request whose config is disabled is still removed from the table but produces no
            // callback.
            if (!removed.config.isEnabled()) {
                return;
            }

            switch (response.status) {
                case OK:
                    ServerMessages.Response posResponse =
                            response.reply.getResponse();

                    int index = posResponse.getSeqNum();

                    sb = new StringBuilder();
                    sb.append("RestManager.status: ");
                    sb.append(index);
                    sb.append(", mLatestUpdatedIndex = ");
                    sb.append(latestUpdatedIndex );
                    sb.append(", mServiceRequest.keys = ");
                    sb.append(joinKeys(pendingRequests));

                    // Example: with latestUpdatedIndex 10, a reply numbered 9 or 10 is ignored,
                    // while 12 raises it to 12 and is reported.
                    if ( index > latestUpdatedIndex ) {
                        latestUpdatedIndex = index;
                        final List<ServerMessages.Position> positions =
                                posResponse.getPositionList();

                        sb = new StringBuilder();
                        sb.append("RestManager.status: going to call onServiceUpdate for each position, size = ");
                        sb.append(positions.size());

                        // Only the last position in the list is reported, with its heading passed
                        // on as angleRad.
                        if (positions != null && positions.size() > 0) {
                            ServerMessages.Position position =
                                    positions.get(positions.size()-1);

                            float angleRad = position.getHeadingRad();

                            sb = new StringBuilder();
                            sb.append("RestManager.status: got angleRad : ");
                            sb.append(angleRad);

                            sb = new StringBuilder();
                            sb.append("RestManager.status: calling onServiceUpdate with position : ");
                            sb.append(position);

                            SensorBatch client = removed.client;

                            // Heading accuracy comes from the first magnetometer sample of the
                            // request. Below 3.0, the first such reply also sends the calibration
                            // warning and later ones pass that accuracy on; at 3.0 or above, or
                            // without magnetometer samples, 3.0 is passed.
                            if ( client != null && client.magnetometer != null && !client.magnetometer.isEmpty() ) {
                                if (client.magnetometer.get(0).accuracy < 3.0f && !calibrationWarningSent) {
                                    calibrationWarningSent = true;
                                    removed.listener.onServiceFailure("Calibration ongoing, positioning accuracy may be low. It is adviced that you stop positioning and rotate the phone in figure eight motion for a few moments, then starting positioning again.");
                                    removed.listener.onServiceUpdate(createServiceState(position,
                                            angleRad, response.timestamp, index, client.magnetometer.get(0).accuracy));
                                } else if (calibrationWarningSent && client.magnetometer.get(0).accuracy < 3.0f) {
                                    removed.listener.onServiceUpdate(createServiceState(position,
                                            angleRad, response.timestamp, index, client.magnetometer.get(0).accuracy));
                                } else {
                                    calibrationWarningSent = false;
                                    removed.listener.onServiceUpdate(createServiceState(position,
                                            angleRad, response.timestamp, index, 3.0f));
                                }

                            } else {
                                removed.listener.onServiceUpdate(createServiceState(position,
                                        angleRad, response.timestamp, index, 3.0f));
                            }
                        }
                    }
                    break;
                case PROCESSED:

                    sb = new StringBuilder();
                    sb.append("LocationUpdate PROCESSED (means packet received but no location available): ");
                    sb.append(response.message);

                    // PROCESSED means the packet arrived but no position exists yet; the listener
                    // gets a failure message rather than an update.
                    current.listener.onServiceFailure("No position estimate available yet.");
                    break;
                case PRECONDITION_FAILED:

                    sb = new StringBuilder();
                    sb.append("LocationUpdate PRECONDITION_FAILED: ");
                    sb.append(response.message);

                    // Exceptions thrown by the listener are caught here so they do not leave
                    // onMessageHandled.
                    try {
                        current.listener.onServiceFailure("LocationUpdate PRECONDITION_FAILED = " + response.message);
                    } catch (Exception ex) {
                    }
                    break;
                case ERROR:
                    sb = new StringBuilder();
                    sb.append("LocationUpdate failed: ");
                    sb.append(response.message);

                    // Call callback to receive error.
                    try {
                        current.listener.onServiceFailure(
                                "Positioning request failed. Reason = "
                                        + response.message);
                    } catch (Exception ex) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The roundtrip argument receives the reply's sequence number, and the pending count given is
     * taken after this reply's entry was removed.
     */
    private ServiceState createServiceState(final ServerMessages.Position position, final float angleRad,
                                            final long timestamp, final long roundtrip, final float headingAccuracy) {

        // The first reported position counts as a change unless it lies in cell (0,0), since the
        // last cell starts there.
        if (lastPositionI != position.getPositionI() || lastPositionJ != position.getPositionJ()) {
            positionChangeCount++;
            lastPositionI = position.getPositionI();
            lastPositionJ = position.getPositionJ();
        }

        // Example: after 6 cell changes posAccuracy is 6/15 = 0.4; from 15 changes on it stays at
        // 1.0.
        float posAccuracy = positionChangeCount >= 15 ? 1.0f : (float) (positionChangeCount / 15.0f);

        // When heading accuracy is below 3.0 the position accuracy is fixed at 0.1 whatever the
        // change count; otherwise the ramped value is used.
        if (headingAccuracy < 3.0f) {
            return new ServiceStateImpl(
                    (long) timestamp,
                    pendingRequests.size(),
                    roundtrip,
                    position.getPositionLat(),
                    position.getPositionLon(),
                    position.getPositionI(),
                    position.getPositionJ(),
                    position.getPositionX(),
                    position.getPositionY(),
                    angleRad,
                    0.1f
            );
        } else {
            return new ServiceStateImpl(
                    (long) timestamp,
                    pendingRequests.size(),
                    roundtrip,
                    position.getPositionLat(),
                    position.getPositionLon(),
                    position.getPositionI(),
                    position.getPositionJ(),
                    position.getPositionX(),
                    position.getPositionY(),
                    angleRad,
                    posAccuracy
            );
        }
    }
}
