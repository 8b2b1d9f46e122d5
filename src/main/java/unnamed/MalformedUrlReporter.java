package unnamed;

import java.util.List;

/**
 * A runnable which is used to report URL connection that failed due to malformed URL
 */
final class MalformedUrlReporter implements Runnable {
    private Channel owner;

    MalformedUrlReporter(Channel channel) {
        this.owner = channel;
    }

    /**
     * Calls the error callback
     */
    public final void run() {
        // Skipped once the channel is cancelled. Otherwise it reports code -1, message "Malformed
        // URL" and an empty detail string.
        if (!this.owner.isCancelled()) {
            ResponseCallback callback = this.owner.callback;
            int type = this.owner.type;
            String url = this.owner.url;
            List headers = this.owner.headers;
            callback.onRequestFailed(-1, "Malformed URL", "");
            return;
        }
    }
}
