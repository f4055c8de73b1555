/*
 * Checks against Robolectric's application that BatteryMonitor turns a battery-changed broadcast
 * into a percent and a charging flag.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The rules the device jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the battery-changed intent with the level, scale and status extras that the monitor
     * reads.
     */
    private static Intent battery(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void batteryPercentAndChargingFollowTheBroadcast() {
        // Registering before the broadcast is what lets the receiver hear it.
        BatteryMonitor.getInstance().register(context);
        context.sendBroadcast(battery(1, 3, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The receiver runs on the main looper, so it must be idled before the values are read.
        ShadowLooper.idleMainLooper();
        // Level 1 of scale 3 is 33.3 percent, asserted as 33.
        assertEquals(33, BatteryMonitor.getBatteryLevel());
        // A discharging status must give flag 0.
        assertEquals(0, BatteryMonitor.getChargingFlag());
        // Unregistering keeps this receiver from hearing broadcasts in later tests.
        BatteryMonitor.getInstance().unregister(context);
    }
}
