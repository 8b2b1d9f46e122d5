package unnamed;

import java.io.InputStream;

/**
 * Callbacks for one HTTP exchange: message text, response stream, status code or error.
 */
public interface ResponseCallback {
    void onMessage(final String msg);
    void onStream(final String method, final int code,
                  final String name, final InputStream stream,
                  final String status);
    void onCode(final int code);
    void onError(final int code, final String error, final String detail);
};
