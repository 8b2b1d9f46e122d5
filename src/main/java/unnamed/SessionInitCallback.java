/*
 * Handles the server's answer to the session-initialization request. On success it parses the
 * response, sizes the sensor queues, records the session id and cookie, and posts
 * SessionInitSuccessTask to the main handler to finish setup. A timeout, an HTTP failure or an
 * unreadable response each turn into a notifyFailure message.
 */
package unnamed;

import com.alrirex.communication.ServerMessages.InitializationResponse;
import com.alrirex.communication.ServerMessages.LocationMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

final class SessionInitCallback implements ResponseCallback {
    /**
     * Package-visible so that SessionInitSuccessTask can reach the service through this callback.
     */
    final PositioningService service;

    SessionInitCallback(PositioningService service) {
        this.service = service;
    }

    @Override // unnamed.RequestListener
    public final void onRequestStarted(String url) {
        new StringBuilder("initializeServerSession Initialization onRequestStarted : url = ").append(url);
        // Clearing sessionId here keeps an earlier session's id from staying visible while this
        // request is in flight.
        this.service.sessionId = "";
        this.service.alriRexListener.onServiceInitializing();
    }

    @Override // unnamed.RequestListener
    public final void onRequestComplete(String url, int code, String result, InputStream inputStream, String detail) {
        new StringBuilder("initializeServerSession Initialization onRequestComplete: url = ").append(url).append(", cookie i.e. result = ").append(result);
        // A response that arrives after a stop was requested, or when positioning was not
        // requested, is ignored entirely and no failure is reported.
        if (!this.service.stopRequested && this.service.positioningRequested) {
            try {
                LocationMessage message = LocationMessage.parseFrom(inputStream);
                InitializationResponse initResponse = message.getInitResponse();
                String sessionId = initResponse.getSessionId();
                new StringBuilder("initializeServerSession Initialization onRequestComplete, pos init, sessionId = ").append(sessionId);
                initResponse.getFeedback();
                this.service.changeState(12);
                // Queue sizes are set before the session id is published, so sample lists created
                // from then on use the new capacity.
                SensorDefaults.defaultCapacity = this.service.mSensorQueueSize;
                this.service.requestThread.setQueueSize(this.service.mSensorQueueSize);
                this.service.sessionId = sessionId;
                // The cookie comes from the request's result string, not from the parsed message.
                this.service.cookie = result;
                this.service.mainHandler.post(new SessionInitSuccessTask(this));
            } catch (IOException e) {
                this.service.notifyFailure("Session initialization failed.");
            }
        }
    }

    @Override // unnamed.RequestListener
    public final void onRequestTimeout(int i) {
        new StringBuilder("initializeServerSession Initialization: onRequestTimeout ").append(0);
        this.service.notifyFailure("Start positioning failed, network request timed out.");
    }

    @Override // unnamed.RequestListener
    public final void onRequestFailed(int i, String result, String detail) {
        new StringBuilder("initializeServerSession Initialization: onRequestFailed ").append(i).append(", result = ").append(result);
        // Any status other than 401 reports its number; for example, 503 gives "Start positioning
        // failed, status code = 503".
        if (i == HttpURLConnection.HTTP_UNAUTHORIZED) {
            this.service.notifyFailure("Start positioning failed: Connection refused.");
        } else {
            this.service.notifyFailure(new StringBuilder("Start positioning failed, status code = ").append(i).toString());
        }
    }
}
