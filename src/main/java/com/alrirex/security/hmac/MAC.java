package com.alrirex.security.hmac;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import unnamed.HmacSha256Encoder;

/**
 * Signs requests: the method, content type, body hash, date, path and query, joined by newlines,
 * are signed with HMAC-SHA256 keyed by the secret key.
 */
public final class MAC {
    private final IEncoder encoder = new HmacSha256Encoder();

    public MAC() {
    }

    /**
     * Signs one request and puts Authorization, Date and Content-SHA256 into headers as well. The
     * body hash is taken from body, or from bodyStream when body is null.
     */
    public ResultHeaders signRequest(Date date, String method, String contentType,
                                     Map<String, Object> headers, byte[] body, String path,
                                     String query, String apiKey, String secretKey,
                                     InputStream bodyStream) throws Exception {
        ResultHeaders result = new ResultHeaders();
        if (body != null) {
            result.content = encoder.calculateSHA256(body);
        } else if (bodyStream != null) {
            result.content = encoder.calculateSHA256(bodyStream);
        } else {
            result.content = encoder.calculateSHA256(new byte[0]);
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        result.date = format.format(date);

        String stringToSign = method + "\n" + contentType + "\n" + result.content + "\n"
                + result.date + "\n" + path + "\n" + (query == null ? "" : query);
        String signature = encoder.calculateHMAC(secretKey, stringToSign);
        if (signature == null) {
            throw new IllegalArgumentException("Signing failed");
        }
        result.auth = "HMAC " + apiKey + ":" + signature;

        headers.put("Authorization", result.auth);
        headers.put("Date", result.date);
        headers.put("Content-SHA256", result.content);
        return result;
    }
}
