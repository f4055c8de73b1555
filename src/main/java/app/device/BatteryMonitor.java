/*
 * Tracks the battery charge as a percentage and whether the device is charging, in static fields
 * shared by every caller. register installs a receiver and reads the sticky intent that
 * registerReceiver returns, so the values are filled before the first broadcast arrives. Later
 * broadcasts update the same fields, and unregister removes the receiver. getInstance lazily
 * creates one shared monitor object.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryMonitor {
    static class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percentage: level 3 on scale 4 gives 300 / 4 = 75, and a missing level
                // counts as 0.
                batteryLevel = level * 100 / scale;

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery status is reported as charging too.
                charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL;
            }
        }
    }
    private BatteryReceiver receiver;

    private static BatteryMonitor instance;
    private static int batteryLevel;
    private static boolean charging;
    private static boolean registered;

    public void register(Context ctx) {
        registered = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The receiver is kept in a field so unregister removes this same instance.
        Intent batteryIntent = ctx.registerReceiver(receiver = new BatteryReceiver(), filter);
        updateFromIntent(batteryIntent);
    }

    public void unregister(Context ctx) {
        // The flag turns a second unregister, or one with no earlier register, into a no-op.
        if (registered) {
            registered = false;
            try {
                ctx.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void updateFromIntent(Intent batteryIntent) {
        // A null intent leaves the stored values unchanged.
        if (batteryIntent == null) return;

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        batteryLevel = level * 100 / scale;

        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static int getChargingFlag() {
        return charging ? 1 : 0;
    }

    public static BatteryMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

}
