package com.alrirex.security.hmac;

import java.io.InputStream;

/**
 * Hash functions used to sign requests; each returns Base64 text.
 */
public interface IEncoder {
    /** HMAC-SHA256 of data keyed by key. */
    String calculateHMAC(String key, String data);

    /** SHA-256 of the given bytes. */
    String calculateSHA256(byte[] data);

    /** SHA-256 of everything the stream holds; the stream is read to its end. */
    String calculateSHA256(InputStream data);
}
