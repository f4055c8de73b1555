/*
 * Starts the app through startShell for each job and checks what the script receives for battery
 * and time, GPS fixes and permission answers, vibration, engine cache size and clearing, the
 * device id and network changes. Device state is set up first through Robolectric shadows or a
 * sticky broadcast. Each test then calls the bridge method and reads the callback JSON back with
 * AppHost.sent.
 */
package com.norlazo.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.widget.TextView;

import app.ui.StringRes;

import java.io.File;
import java.nio.file.Files;

import layaair.game.Market.GameEngine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Device and storage jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.resetGate();
    }

    @Test
    public void getHeadSendsTimeBatteryAndCharging() throws Exception {
        // The broadcast is sticky and sent before start, so it is already there when getHead reads
        // it. Battery is level scaled to 100: 45 of a scale of 50 gives 90, and status CHARGING
        // gives charging 1.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        AppHost host = AppHost.startShell();
        long before = System.currentTimeMillis() / 1000;
        host.call("getHead", "{}");
        JSONObject head = new JSONObject(AppHost.sent("oTj_Head").get(0));
        assertEquals(90, head.getInt("batter"));
        assertEquals(1, head.getInt("charging"));
        // The timestamp is in seconds and the call may cross one second boundary, hence the
        // tolerance of 1.
        assertTrue(Math.abs(head.getLong("timestamp") - before) <= 1);
    }

    @Test
    public void reqGpsAsksThenSendsTheFirstFixOnly() throws Exception {
        AppHost host = AppHost.startShell();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.call("reqGps", "{}");
        host.idle();
        // The location permission request comes back with code 104 and stays pending until
        // answerPermission replies to it.
        assertEquals(104, host.pendingPermissionRequest());
        host.answerPermission(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        shadowOf(lm).simulateLocation(fix);
        host.idle();
        assertEquals("{\"latitude\":31.5,\"longitude\":121.25}", AppHost.sent("oTj_OnGps").get(0));
        Location next = new Location(LocationManager.GPS_PROVIDER);
        next.setLatitude(1);
        shadowOf(lm).simulateLocation(next);
        host.idle();
        // Only the first fix after a request is sent: the second simulated location adds nothing.
        assertEquals(1, AppHost.sent("oTj_OnGps").size());

        // The script asks twice from the engine's thread: still one fix, sent once.
        Thread engine = new Thread(() -> {
            JSBridge.reqGps("{}");
            JSBridge.reqGps("{}");
        });
        engine.start();
        // Joining before idle makes sure both calls from the other thread have posted their work
        // to the main looper before it runs.
        engine.join();
        host.idle();
        shadowOf(lm).simulateLocation(fix);
        host.idle();
        shadowOf(lm).simulateLocation(next);
        host.idle();
        // The two requests together let through one more fix, not two, so the total is 2.
        assertEquals(2, AppHost.sent("oTj_OnGps").size());
    }

    /**
     * Denying shows the app's alert with stringLocationDenied in the view named dialogMessage, and
     * no fix is sent.
     */
    @Test
    public void reqGpsDeniedShowsThePermissionAlert() throws Exception {
        AppHost host = AppHost.startShell();
        host.call("reqGps", "{}");
        host.idle();
        host.answerPermission(false);
        assertEquals(app.getString(StringRes.stringLocationDenied), ((TextView) host.find("dialogMessage")).getText().toString());
        assertTrue(AppHost.sent("oTj_OnGps").isEmpty());
    }

    @Test
    public void shakeVibratesForTheGivenTime() throws Exception {
        AppHost host = AppHost.startShell();
        host.call("shake", "{\"time\":350}");
        // The time field is in milliseconds and reaches the vibrator unchanged: 350 in, 350 ms
        // out.
        assertEquals(350, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * Cache size is the byte total of all files under the engine cache, nested ones included: 1000
     * + 24 = 1024. Deleting empties the folder but keeps the folder itself.
     */
    @Test
    public void cacheSizeAndDeleteCacheWorkOnTheEngineCache() throws Exception {
        AppHost host = AppHost.startShell();
        File cache = new File(GameEngine.getCachePath());
        File sub = new File(cache, "res/img");
        assertTrue(sub.mkdirs());
        Files.write(new File(cache, "index.js").toPath(), new byte[1000]);
        Files.write(new File(sub, "a.png").toPath(), new byte[24]);
        host.call("getCacheSize", "{}");
        assertEquals("{\"size\":1024}", AppHost.sent("oTj_CacheSize").get(0));
        host.call("deleteCache", "{}");
        assertTrue(cache.isDirectory());
        assertEquals(0, cache.list().length);
    }

    @Test
    public void netMacIsTheSameIdOnEveryStartAndNetChangesAreSent() throws Exception {
        AppHost.startShell();
        String first = AppHost.sent("oTj_OnNetMac").get(0);
        AppHost host = AppHost.startShell();
        // resetGate ran once for both starts, so the second start's id sits at index 1, and it
        // must equal the first.
        assertEquals(first, AppHost.sent("oTj_OnNetMac").get(1));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network, followed by a connectivity broadcast, sends state 1.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        assertTrue(AppHost.sent("oTj_OnNetState").contains("{\"state\":1}"));
    }
}
