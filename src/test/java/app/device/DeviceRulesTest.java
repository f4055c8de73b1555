package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

import app.util2.CacheUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/** The rules the device jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Intent battery(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void batteryPercentAndChargingFollowTheBroadcast() {
        context.sendStickyBroadcast(battery(45, 50, BatteryManager.BATTERY_STATUS_FULL));
        BatteryMonitor.getInstance().register(context);
        assertEquals(90, BatteryMonitor.getBatteryLevel());
        assertEquals(1, BatteryMonitor.getChargingFlag());
        context.sendBroadcast(battery(1, 3, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals(33, BatteryMonitor.getBatteryLevel());
        assertEquals(0, BatteryMonitor.getChargingFlag());
        BatteryMonitor.getInstance().unregister(context);
    }

    @Test
    public void cacheSizeCountsNestedFoldersAndDeleteEmptiesTheRoot() throws Exception {
        File root = new File(context.getCacheDir(), "engine");
        File deep = new File(root, "a/b");
        assertTrue(deep.mkdirs());
        Files.write(new File(root, "x.bin").toPath(), new byte[100]);
        Files.write(new File(deep, "y.bin").toPath(), new byte[23]);
        assertEquals(123, CacheUtils.getSize(root.getPath()));
        CacheUtils.delete(root.getPath(), true);
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);
    }

    @Test
    public void emulatorCheckReadsTheBuild() {
        assertFalse(DeviceUtils.isEmulator(context));
        ShadowBuild.setFingerprint("generic_x86/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertTrue(DeviceUtils.isEmulator(context));
        ShadowBuild.reset();
        ShadowBuild.setHardware("ranchu");
        assertTrue(DeviceUtils.isEmulator(context));
    }

    @Test
    public void userIdIsKeptAcrossStarts() {
        String id = UserIdStore.getUserId(context);
        assertEquals(32, id.length());
        assertEquals(id, UserIdStore.getUserId(context));
    }
}
