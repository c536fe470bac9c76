/*
 * Holds static helpers: two fixed salt strings and an HMAC-MD5 function that returns lowercase
 * hex.
 */
package app.tracking3;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.tracking2.Logger;

public final class SecurityUtils {
    public static final String TAG = "SeSecurityUtils";

    /**
     * A new String is built from the byte array on every call.
     */
    public static String getSaltA() {
        return new String(new byte[]{'S', 'A', 'L', 'T', '_', 'A', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'});
    }

    public static String getSaltB() {
        return new String(new byte[]{'S', 'A', 'L', 'T', '_', 'B', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'});
    }

    public static String hmacMd5Hex(String content, String cryptKey) {
        try {
            // The key is encoded as UTF-8, but the content is encoded as US-ASCII, so non-ASCII
            // characters in content do not keep their own bytes.
            SecretKeySpec secretKey = new SecretKeySpec(cryptKey.getBytes(StandardCharsets.UTF_8), "HmacMD5");
            Mac hmacMd5 = Mac.getInstance("HmacMD5");
            hmacMd5.init(secretKey);
            byte[] res = hmacMd5.doFinal(content.getBytes(StandardCharsets.US_ASCII));

            StringBuilder sb = new StringBuilder();
            for (byte b : res) {
                // Masking with 0xFF stops sign extension. A byte of 0x0A gives "a", which is
                // padded to "0a", so the 16-byte MAC always becomes 32 characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            Logger.error(TAG,"get h mac failed");
            return null;
        }
    }

}
