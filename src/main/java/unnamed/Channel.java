package unnamed;

import android.os.Handler;

import com.alrirex.security.hmac.MAC;
import com.alrirex.security.hmac.ResultHeaders;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One signed HTTP POST sent off the main thread. Its outcome reaches the callback on the given
 * handler: UrlRequestTask when it starts, then one of StreamSendTask (2xx), RequestFailureReporter
 * (other status), ResetTask (timeout), MalformedUrlReporter or ClearTask (other failure).
 */
final class Channel {
    static final String CONTENT_TYPE = "application/x-protobuf";

    ResponseCallback callback;
    /** request kind handed to the runnables; 0, a POST, is the only one */
    int type;
    String url;
    /** the request headers sent, as "name: value" lines */
    List<String> headers = new ArrayList<String>();
    /** connect and read timeout in milliseconds */
    int timeout = 5000;

    private final Handler handler;
    private final byte[] body;
    private final String cookie;

    Channel(Handler handler, String url, byte[] body, String cookie, ResponseCallback callback) {
        this.handler = handler;
        this.url = url;
        this.body = body;
        this.cookie = cookie;
        this.callback = callback;
    }

    /** Sends the request on a new thread. */
    void start() {
        new Thread(this::send, "Channel").start();
    }

    /** The runnables skip a cancelled channel's outcome; nothing cancels a channel. */
    boolean isCancelled() {
        return false;
    }

    private void send() {
        handler.post(new UrlRequestTask(this));
        URL target;
        try {
            target = new URL(url);
        } catch (MalformedURLException e) {
            handler.post(new MalformedUrlReporter(this));
            return;
        }
        HttpURLConnection conn = null;
        try {
            ClientOptions credentials = PositioningService.getCredentials();
            Map<String, Object> signed = new HashMap<String, Object>();
            ResultHeaders rheaders = new MAC().signRequest(new Date(), "POST", CONTENT_TYPE, signed,
                    body, target.getPath(), target.getQuery(),
                    credentials.apiKey, credentials.secretKey, null);

            conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(false);
            setHeader(conn, "content-type", CONTENT_TYPE);
            setHeader(conn, "Authorization", rheaders.auth);
            setHeader(conn, "Date", rheaders.date);
            setHeader(conn, "Content-SHA256", rheaders.content);
            if (cookie != null) {
                setHeader(conn, "Cookie", cookie);
            }
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body == null ? new byte[0] : body);
            out.close();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();
            if (code >= 200 && code < 300) {
                byte[] data = readAll(conn.getInputStream());
                handler.post(new StreamSendTask(this, code, conn.getHeaderField("Set-Cookie"),
                        new ByteArrayInputStream(data), message));
            } else {
                byte[] data = readAll(conn.getErrorStream());
                handler.post(new RequestFailureReporter(this, code, message, new String(data, "UTF-8")));
            }
        } catch (SocketTimeoutException e) {
            handler.post(new ResetTask(this));
        } catch (Exception e) {
            handler.post(new ClearTask(this));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void setHeader(HttpURLConnection conn, String name, String value) {
        conn.setRequestProperty(name, value);
        headers.add(name + ": " + value);
    }

    /** Reads a stream to its end and closes it; null gives no bytes. */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null) {
            return bytes.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
