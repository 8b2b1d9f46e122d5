/*
 * When run, delivers a stored failure to a Channel's response callback, passing the code, message
 * and detail captured at construction, unless the channel has been cancelled by then.
 */
package unnamed;

import java.util.List;

/**
 * A runnable which is used to report a failed URL request
 */
final class RequestFailureReporter implements Runnable {
    private Channel owner;
    private final int code;
    private final String message;
    private final String detail;

    RequestFailureReporter(Channel channel, int code, String message, String detail) {
        this.owner = channel;
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    /**
     * Calls the error callback
     */
    public final void run() {
        // Cancellation is checked at run time, not at construction, so a failure queued before
        // cancel is dropped without any callback.
        if (!this.owner.isCancelled()) {
            ResponseCallback callback = this.owner.callback;
            int type = this.owner.type;
            String url = this.owner.url;
            int code = this.code;
            String message = this.message;
            List headers = this.owner.headers;
            callback.onRequestFailed(code, message, detail);
            return;
        }
    }
}
