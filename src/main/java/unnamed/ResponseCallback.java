package unnamed;

import java.io.InputStream;

/**
 * Callbacks for one HTTP exchange: started, then completed, timed out or failed.
 */
public interface ResponseCallback {
    void onRequestStarted(final String url);
    void onRequestComplete(final String url, final int code,
                           final String cookie, final InputStream stream,
                           final String message);
    void onRequestTimeout(final int code);
    void onRequestFailed(final int code, final String error, final String detail);
};
