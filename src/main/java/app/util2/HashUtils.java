package app.util2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashUtils {
    /** The MD5 of the text's UTF-8 bytes in lowercase hex. */
    public static String hash(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }
}
