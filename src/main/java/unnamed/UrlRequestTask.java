package unnamed;

import java.util.List;

/**
 * A runnable which is used to report that a URL request has started
 */
final class UrlRequestTask implements Runnable {
    private Channel owner;

    UrlRequestTask(Channel channel) {
        this.owner = channel;
    }

    /**
     * Calls the start callback
     */
    public final void run() {
        // Once the channel is cancelled nothing is reported, else onRequestStarted gets only the
        // channel's URL.
        if (!this.owner.isCancelled()) {
            ResponseCallback callback = this.owner.callback;
            int type = this.owner.type;
            String url = this.owner.url;
            List headers = this.owner.headers;
            callback.onRequestStarted(url);
            return;
        }
    }
}
