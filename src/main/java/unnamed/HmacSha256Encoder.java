/*
 * Computes Base64-encoded HMAC-SHA256 signatures and SHA-256 digests, either over a byte array or
 * over everything an input stream yields. No method throws a checked exception: on failure each
 * prints the stack trace and returns null, so callers must check for null.
 */
package unnamed;

import com.alrirex.security.hmac.IEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public final class HmacSha256Encoder implements IEncoder {
    @Override
    public final String calculateHMAC(String key, String data) {
        try {
            // Only the data is trimmed. Leading or trailing whitespace in the data does not change
            // the signature, but the key is used exactly as given.
            byte[] dataBytes = data.trim().getBytes("UTF-8");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);
            // The 32-byte MAC becomes a 44-character Base64 string, because 32 bytes need 11
            // groups of 4 characters, the last one padded.
            return new String(Base64.encodeBase64(mac.doFinal(dataBytes)));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final String calculateSHA256(byte[] input) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(input);
            return new String(Base64.encodeBase64(sha.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final String calculateSHA256(InputStream stream) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // Reads one byte per call until read returns -1, so the digest covers everything from
            // the stream's current position to its end. The stream is not closed here.
            while (true) {
                int read = stream.read();
                if (read == -1) {
                    break;
                }
                sha.update((byte) read);
            }
            return new String(Base64.encodeBase64(sha.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
