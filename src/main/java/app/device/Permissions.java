/*
 * Checks and requests the storage, audio and location runtime permissions. Each has/request pair
 * works alike. The has method asks PermissionChecker about one permission from the group. The
 * request method acts only from API level M on, and asks for the whole group when that check
 * fails, tagged with its own request code.
 */
package app.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

public class Permissions {
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    public static final String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    public static boolean hasStoragePermission(Context context) {
        // Only the write permission is checked, though the request asks for both read and write.
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission(context)) {
                // The context must be an Activity or the cast throws ClassCastException; 103 comes
                // back in the permission result to identify this request.
                ActivityCompat.requestPermissions((Activity) context, storagePermissions,
                        103);
            }
        }
    }

    public static boolean hasAudioPermission(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestAudioPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasAudioPermission(context)) {
                // Request code 101 marks the audio request in the permission result.
                ActivityCompat.requestPermissions((Activity) context, audioPermissions,
                        101);
            }
        }
    }

    public static boolean hasCoarseLocationPermission(Context context) {
        // Coarse permission alone counts as having location access; fine location is requested
        // alongside it.
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasCoarseLocationPermission(context)) {
                ActivityCompat.requestPermissions((Activity) context, locationPermissions,
                        104);
            }
        }
    }
}
