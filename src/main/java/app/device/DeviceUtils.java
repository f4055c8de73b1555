/*
 * Groups independent static helpers over Android services. They launch the package installer or a
 * URL viewer, decode a Base64 image, vibrate, copy text to the clipboard, make compact UUIDs and
 * detect emulators. The class keeps no fields, so each call depends only on its arguments and the
 * system. isEmulator reads a kernel property through getSystemProperty, which runs the getprop
 * shell command.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Vibrator;
import android.util.Base64;

import app.fileutil.FileUriUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtils {
    public static boolean isAllowed(Context context) {
        return !isSupported();
    }

    public static final boolean isSupported() {
        return true;
    }

    /**
     * Makes the file readable by everyone, writable and executable by its owner only, before
     * handing its URI to the installer. Failures are printed, and the install is still attempted.
     */
    public static void installApk(Activity activity, File file) {
        try {
            file.setExecutable(true, true);
            file.setReadable(true, false);
            file.setWritable(true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        // NEW_TASK starts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The URI and the package-archive MIME type are set on the intent through FileUriUtils
        // before the installer starts.
        Uri uri = FileUriUtils.getUriForFile(activity, file);
        FileUriUtils.setIntentData(intent, uri, "application/vnd.android.package-archive", true);
        activity.startActivity(intent);
    }

    public static boolean openUrl(Activity activity, String url) {
        // Any exception, such as no app being able to view the URL, is swallowed and reported as
        // false.
        boolean urlOpened = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
            urlOpened = true;
        } catch (Exception ex) {
        }
        return urlOpened;
    }

    private static final String getSystemProperty(String name) {
        try {
            // Runs getprop as a child process and joins every output line with no separator; an
            // IOException gives an empty string, which isEmulator treats as no match.
            InputStream inputStream = Runtime.getRuntime().exec("getprop " + name).getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null)
                    return stringBuffer.toString();
                stringBuffer.append(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static Bitmap decodeBase64Bitmap(String base64) {
        Bitmap bitmap = null;
        try {
            // Bad Base64 throws and is caught, and bytes that are not an image make
            // decodeByteArray return null, so both cases return null.
            byte[] decodedString = Base64.decode(base64, Base64.NO_WRAP);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * millis is the vibration length in milliseconds.
     */
    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millis);
    }

    public static String generateUuid() {
        // The 36-character UUID text minus its four hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * True on the usual emulators: QEMU's kernel flag, or a generic build, model or hardware.
     */
    public static boolean isEmulator(Context context) {
        // getprop is evaluated first, so a child process runs on every call, even when a Build
        // field alone would match.
        return "1".equals(getSystemProperty("ro.kernel.qemu"))
                || Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed, and only the text varies.
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", text));
    }

    /** The UTF-8 bytes of the text. */
    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
