/*
 * Requests runtime permissions and then runs an action. requestIfNeeded picks the permission set
 * for the OS version and keeps only those still denied. It then either runs the action at once or
 * hands the permissions to a headless retained fragment. That fragment stores the action and runs
 * it once when the result for request code 800 arrives, whatever the user chose. checkAndRun and
 * requestPermissions both go through requestIfNeeded.
 */
package ads;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public abstract class PermissionHelper {
    public static class PermissionFragment extends Fragment {
        private Runnable callback;

        /**
         * A fragment found by tag is reused, so repeated requests share one instance.
         * executePendingTransactions attaches a newly added fragment before requestPermissions is
         * called on it. A later call replaces any callback still waiting. Below API 23 nothing is
         * requested here, but requestIfNeeded already runs the action directly on those versions.
         */
        public static void request(Activity prActivity, String[] prPermissions, Runnable prCallback) {
            FragmentManager fm = prActivity.getFragmentManager();
            PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag("PermissionHelperFragment");
            if (fragment == null) {
                fragment = new PermissionFragment();
                fm.beginTransaction().add(fragment, "PermissionHelperFragment").commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            fragment.callback = prCallback;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fragment.requestPermissions(prPermissions, 800);
            }
        }

        @Override
        public void onCreate(Bundle prSavedInstanceState) {
            super.onCreate(prSavedInstanceState);
            // Retaining the instance keeps the stored callback across activity recreation while
            // the permission dialog is open.
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int prRequestCode, String[] prPermissions, int[] prGrantResults) {
            if (prRequestCode != 800) {
                return;
            }

            if (callback != null) {
                // The field is cleared before running, so a repeated result for the same code
                // cannot run the action twice.
                Runnable cb = callback;
                callback = null;
                cb.run();
            }
        }
    }

    /**
     * Two passes are made. The first counts denied permissions so the array is sized exactly, and
     * the second fills it in input order. For example, three permissions with only read storage
     * denied give a one-element array. Below API 23 every permission counts as granted.
     */
    private static String[] filterUngranted(Activity prActivity, String[] prPermissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[0];
        }
        int count = 0;
        for (String p : prPermissions) {
            if (ContextCompat.checkSelfPermission(prActivity, p) == PackageManager.PERMISSION_DENIED) {
                count++;
            }
        }
        String[] result = new String[count];
        int idx = 0;
        for (String p : prPermissions) {
            if (ContextCompat.checkSelfPermission(prActivity, p) == PackageManager.PERMISSION_DENIED) {
                result[idx++] = p;
            }
        }
        return result;
    }

    private static String[] requiredPermissions() {
        // 按系统版本决定需要申请的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CHANGE_NETWORK_STATE,
                    Manifest.permission.POST_NOTIFICATIONS,
            };
        } else {
            return new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CHANGE_NETWORK_STATE,
            };
        }
    }

    public static void requestPermissions(Activity prActivity, Runnable prGranted) {
        checkAndRun(prActivity, prGranted, null);
    }

    public static void requestIfNeeded(Activity prActivity, Runnable prRunnable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            prRunnable.run();
            return;
        }
        String[] requests = filterUngranted(prActivity, requiredPermissions());
        if (requests.length == 0) {
            prRunnable.run();
            return;
        }
        PermissionFragment.request(prActivity, requests, prRunnable);
    }

    /**
     * Runs prGranted once the request flow completes, or immediately when nothing needs asking.
     */
    public static void checkAndRun(Activity prActivity, Runnable prGranted, Runnable prDenied) {
        requestIfNeeded(prActivity, prGranted);
    }
}
