package app.device;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

/**
 * The microphone permission, asked with the caller's request code so the answer reaches the
 * activity's onRequestPermissionsResult under that code.
 */
public class PermissionUtils {
    public static boolean isGranted(Context context) {
        return Permissions.hasAudioPermission(context);
    }

    public static void requestPermission(Context context, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, Permissions.audioPermissions, requestCode);
    }
}
