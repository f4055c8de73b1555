/*
 * Drives MainActivity through AppHost under Robolectric and checks the licence dialog. On a fresh
 * install it shows the device code, short keys are rejected before any check, and a full key fails
 * with no server and stores nothing. Malformed or wrongly signed offline codes are rejected, and a
 * passed expiry or a clock run backwards ends in a toast, zeroed stored times, a finishing
 * activity and the gate shown again.
 */
package com.dorvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norlazo.pro.AppHost;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The licence gate over MainActivity's start: it stays shut with no licence server and no key. */
@RunWith(RobolectricTestRunner.class)
public class LicenseGuardTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before any prefs are seeded, since the expiry and clock tests write their values
        // after it and before start.
        AppHost.resetGate();
    }

    private void start() {
        activity = AppHost.start().activity;
    }

    /**
     * Searches depth first and returns the first match in child order; a null text matches any
     * view of the type. The text check casts to TextView, so type must be TextView or a subclass,
     * as every caller passes.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Matches the exact Dialog class, so dialog subclasses are skipped; when several plain dialogs
     * were shown, the last one wins.
     */
    private static Dialog gateDialog() {
        Dialog gate = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getClass() == Dialog.class) gate = d;
        }
        return gate;
    }

    /**
     * Fails the test unless the gate is up, then returns its decor view for searching.
     */
    private View gate() {
        Dialog d = gateDialog();
        assertTrue(d != null && d.isShowing());
        return d.getWindow().getDecorView();
    }

    @Test
    public void freshInstallShowsGateWithDeviceCode() {
        start();
        View g = gate();
        // The device code must be shown exactly as LicNet.deviceId returns it.
        assertTrue(find(g, TextView.class, LicNet.deviceId(activity)) != null);
        assertTrue(find(g, TextView.class, "本机设备码") != null);
    }

    @Test
    public void shortKeyIsNeverSent() {
        start();
        View g = gate();
        // A four-character key is too short to count as a full key.
        find(g, EditText.class, null).setText("ab12");
        find(g, Button.class, "激活").performClick();
        assertTrue(find(g, TextView.class, "请输入完整卡密") != null);
        // No verify started: the button never went to its waiting state.
        Button b = find(g, Button.class, "激活");
        assertTrue(b != null && b.isEnabled());
    }

    @Test
    public void fullKeyIsRefusedWithNoServer() throws Exception {
        start();
        View g = gate();
        find(g, EditText.class, null).setText("abcd-1234-efgh-5678");
        find(g, Button.class, "激活").performClick();
        // After the click the button must read 验证中… and be disabled; if it kept its old label,
        // find would return null and this line would throw.
        assertFalse(find(g, Button.class, "验证中…").isEnabled());
        // Polls every 100 ms for up to 60 s of wall time, idling the paused main looper each pass
        // so posted results run, until the failure text appears.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        TextView msg = null;
        while (msg == null && System.nanoTime() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // Matched by prefix because the message goes on past this text.
            msg = findPrefix(g, "网络连接失败");
        }
        assertTrue("the reason is shown", msg != null);
        assertTrue(gateDialog().isShowing());
        // A failed verify must leave no stored code and a last-ok time of 0.
        assertEquals("", LicNet.code(activity));
        assertEquals(0L, LicNet.lastOk(activity));
    }

    private static TextView findPrefix(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findPrefix(((ViewGroup) v).getChildAt(i), prefix);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void malformedOrWronglySignedOfflineCodesAreNotOfflineCodes() {
        start();
        // Wrong length, a V1 and a V3 code with a signature that does not match.
        assertNull(OfflineLic.check(activity, "DZX-1234"));
        assertNull(OfflineLic.check(activity, "DZX-000000-991231-ABCDEF"));
        assertNull(OfflineLic.check(activity, "DZX3-000000-S-0100-0010-ABCDEFGH"));
        // A code with no valid signature leaves the stored expiry as it is.
        assertEquals(1234L, OfflineLic.calibrate(activity, "DZX3-000000-S-0100-0010-ABCDEFGH", 1234L));
    }

    @Test
    public void passedExpiryEndsInLockdown() {
        long now = System.currentTimeMillis();
        // The stored expiry is 1 s in the past and the last success 2 s in the past, so the stored
        // licence has already run out at start.
        LicNet.sp(RuntimeEnvironment.getApplication()).edit().putString("code", "ABCD-1234").putLong("expire_at", now - 1000)
                .putLong("last_ok", now - 2000).commit();
        start();
        // Advances the paused main looper by 16 s so posted and delayed work in that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);
        assertLockdown("授权已到期，游戏已停止");
    }

    @Test
    public void clockRunBackwardsEndsInLockdown() {
        long now = System.currentTimeMillis();
        // last_seen lies 30 minutes ahead of now, so the device clock looks to have gone back by
        // that much.
        LicNet.sp(RuntimeEnvironment.getApplication()).edit().putLong("last_seen", now + 30 * 60 * 1000L).commit();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);
        assertLockdown("系统时间异常，授权已停止");
    }

    private void assertLockdown(String reason) {
        assertEquals(reason, ShadowToast.getTextOfLatestToast());
        // The default of -1 makes a missing key fail; lockdown must write both times as 0, not
        // remove them.
        assertEquals(0L, LicNet.sp(activity).getLong("last_ok", -1));
        assertEquals(0L, LicNet.sp(activity).getLong("expire_at", -1));
        // Finishing is only checked after a further 3 s of looper time has run.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        // After lockdown the gate is shown again with this message.
        assertTrue(find(gate(), TextView.class, "授权已失效，请重新激活") != null);
    }

    @Test
    public void exitClosesGateAndFinishes() {
        start();
        Dialog d = gateDialog();
        // Exit is a TextView, found by its text and clicked.
        find(gate(), TextView.class, "退出").performClick();
        assertFalse(d.isShowing());
        assertTrue(activity.isFinishing());
    }
}
