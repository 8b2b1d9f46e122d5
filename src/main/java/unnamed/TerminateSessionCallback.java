/*
 * Finishes session termination whatever the server does. A completed request, a timeout and a
 * failure each call service.finishTermination, so termination completes even when no valid answer
 * comes back. The status code, response body and stream are never read. Request start only builds
 * a log string and changes no state.
 */
package unnamed;

import java.io.InputStream;

final class TerminateSessionCallback implements ResponseCallback {
    private PositioningService service;

    TerminateSessionCallback(PositioningService service) {
        this.service = service;
    }

    @Override // unnamed.RequestListener
    public final void onRequestStarted(String url) {
        new StringBuilder("terminateServerSession Initialization onRequestStarted : url = ").append(url);
    }

    @Override // unnamed.RequestListener
    public final void onRequestComplete(String url, int code, String result, InputStream inputStream, String detail) {
        new StringBuilder("terminateServerSession onRequestComplete: url = ").append(url);
        this.service.finishTermination();
    }

    @Override // unnamed.RequestListener
    public final void onRequestTimeout(int i) {
        new StringBuilder("terminateServerSession Initialization: onRequestTimeout ").append(0);
        this.service.finishTermination();
    }

    @Override // unnamed.RequestListener
    public final void onRequestFailed(int i, String result, String detail) {
        new StringBuilder("terminateServerSession Initialization: onRequestFailed ").append(i).append(", result = ").append(result);
        this.service.finishTermination();
    }
}
