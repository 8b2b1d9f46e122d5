package unnamed;

import android.util.Base64;

import com.alrirex.security.hmac.IEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility functions for implementing the IEncoder interface
 */
public final class HashEncoder implements IEncoder {

    /**
     * Calculate the HMAC hash for the given data and key.
     *
     * @param key hash key
     * @param data data to calculate hash for
     * @return calculated hash
     * @throws IllegalArgumentException if an invalid key or other GeneralSecurityException was thrown
     */
    public final String calculateHMAC(String key, String data) throws IllegalArgumentException {
        try {
            // Surrounding whitespace is trimmed first, so " x" and "x" give the same HMAC. Anyone
            // checking a value must hash the trimmed text.
            data = data.trim();

            byte[] dataBytes = data.getBytes("UTF-8");
            SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");

            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secret);

            // NO_WRAP keeps the Base64 of the 32-byte SHA-256 MAC on one line with no trailing
            // newline, which is 44 characters.
            return new String(Base64.encode(mac.doFinal(dataBytes), Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // Any key or algorithm failure surfaces as IllegalArgumentException, without the
            // original cause attached.
            throw new IllegalArgumentException();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calculate the SHA256 hash for the given data.
     *
     * @param data data to calculate hash for
     * @return calculated hash
     */
    public final String calculateSHA256(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(data);

            return new String(Base64.encode(messageDigest.digest(), Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calculate the SHA256 hash for the given data.
     *
     * @param data data to calculate hash for
     * @return calculated hash or null if calculation failed
     */
    public final String calculateSHA256(InputStream data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            int val;

            // Reads one byte at a time until read() returns -1. The stream is left open for the
            // caller to close.
            while ((val = data.read()) != -1) {
                messageDigest.update((byte) val);
            }

            return new String(Base64.encode(messageDigest.digest(), Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
