package app.util2;

import androidx.core.util.Consumer;

import app.device.MainHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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

    /**
     * Computes the file's MD5 in lowercase hex off the main thread and hands it back on the main
     * thread; null when the file cannot be read.
     */
    public static void computeMd5(File file, Consumer<String> callback) {
        new Thread(() -> {
            String md5;
            try (InputStream in = new FileInputStream(file)) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) digest.update(buf, 0, n);
                md5 = hex(digest.digest());
            } catch (Exception e) {
                md5 = null;
            }
            String result = md5;
            MainHandler.mainHandler.post(() -> callback.accept(result));
        }).start();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }
}
