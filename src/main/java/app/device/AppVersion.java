/*
 * Caches the app's version code and version name, filled in by loadVersionCode from the package
 * manager and then served by static getters; before a successful load they hold -1 and an empty
 * string.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {
    private static int versionCode = -1;
    public static int getVersionCode() {
        return versionCode;
    }

    private static String version = "";
    /** The version name, read with the version code. */
    public static String getVersion() {
        return version;
    }

    public static void loadVersionCode(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            version = packageInfo.versionName;
        } catch (Exception e) {
            // Any failure is only printed, so the values from before the call stay in place.
            e.printStackTrace();
        }
    }

}
