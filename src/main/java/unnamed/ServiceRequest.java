/*
 * Carries one request's data between classes of this package; the fields are package-private and
 * read directly, and index is what SendThread.enqueue compares with the last stored sequence.
 */
package unnamed;

import com.alrirex.android.AlriRexListener;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class ServiceRequest {
    AlriRexListener listener;
    int index;
    SensorBatch client;
    ConcurrentLinkedQueue<PendingRequest> messageQueue;
    String payload;
    String sessionId;
    String cookie;
    PositioningService config = null;

    public ServiceRequest(SensorBatch batch,
                          ConcurrentLinkedQueue<PendingRequest> queue,
                          ClientOptions clientOptions, String propertyId, String cookie,
                          String serviceURL, String wifiScanData,
                          AlriRexListener listener, int index,
                          String payload, PositioningService config) {
        // sessionId is filled from the propertyId argument.
        this.sessionId = propertyId;
        this.cookie = cookie;
        this.listener = listener;
        this.client = batch;
        this.index = index;
        this.messageQueue = queue;
        this.payload = payload;
        this.config = config;
    }
}
