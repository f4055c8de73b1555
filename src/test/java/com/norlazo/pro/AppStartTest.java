/*
 * Drives MainActivity from the launcher intent through AppHost and covers several paths: the
 * privacy screen's agree, exit and link paths, the no-network alert, the script's initShell
 * handshake, lifecycle forwarding to the engine and the script, and the bridge's simpler calls.
 * Most tests reach the game through AppHost.startGame or startShell, which tap agree, wait for the
 * game and then call initShell in the order the app needs. Results are read from the script calls
 * recorded under each callback name, from the engine's reflected state, and from the shadows
 * Robolectric keeps for started activities and the clipboard.
 */
package com.norlazo.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import app.ui.PrivacyDialog;
import app.ui.StringRes;
import app.util2.UserDataPrefs;

import java.util.concurrent.TimeUnit;

import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;
import layaair.game.conch.LayaConch5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start chain and the bridge's own jobs, from the launcher intent on. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clearing the gate's statics also clears the recorded script calls, so sent(...).get(0)
        // in each test sees only that test's calls.
        AppHost.resetGate();
    }

    /**
     * Reads MainActivity's private gamePlugin field by reflection; its options, state and view are
     * what the tests check, and a renamed field makes every caller throw.
     */
    private static GameEngine engine(AppHost host) throws Exception {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("gamePlugin");
        f.setAccessible(true);
        return (GameEngine) f.get(host.activity);
    }

    /**
     * On a first start the privacy screen shows and the game waits. Only the agree tap saves
     * PRIVACY_AGREE_MARK, readies the services and starts the engine in state init, with the game
     * URL and its view inside the game container.
     */
    @Test
    public void firstStartAgreeSavesTheChoiceAndLoadsTheGame() throws Exception {
        AppHost host = AppHost.start();
        assertTrue(host.find("idPrivacyRoot").isShown());
        assertFalse(host.activity.gameStarted);
        host.tap("idPrivacyAgree");
        // waitFor rather than idle: gameStarted may be set only after other work, and waitFor
        // idles the looper in 20 ms steps until it holds.
        host.waitFor(() -> host.activity.gameStarted);
        assertTrue(UserDataPrefs.getBoolean(app, "PRIVACY_AGREE_MARK", false));
        assertTrue(host.activity.servicesReady);
        GameEngine engine = engine(host);
        assertEquals("http://res.game.example/index.js", engine.options.get("gameUrl"));
        assertEquals("init", engine.state);
        // find returns null for an id that isn't shown, hence the check before the cast;
        // indexOfChild gives -1 when the engine view sits elsewhere.
        assertTrue(host.find("idGameContainer") != null
                && ((android.view.ViewGroup) host.find("idGameContainer")).indexOfChild(engine.game_plugin_get_view()) >= 0);
    }

    /**
     * A saved agreement skips the privacy screen. Clearing it and starting a second activity shows
     * the screen again, where exit finishes without starting the game.
     */
    @Test
    public void secondStartGoesStraightOnAndExitFinishes() {
        UserDataPrefs.save(app, "PRIVACY_AGREE_MARK", true);
        AppHost host = AppHost.start();
        assertFalse(host.find("idPrivacyRoot").isShown());
        host.waitFor(() -> host.activity.gameStarted);

        // Each start builds a new activity from the same launcher intent, so the second one reads
        // the mark just set to false.
        UserDataPrefs.save(app, "PRIVACY_AGREE_MARK", false);
        AppHost again = AppHost.start();
        again.tap("idPrivacyExit");
        assertTrue(again.activity.isFinishing());
        assertFalse(again.activity.gameStarted);
    }

    /**
     * The privacy text carries exactly two clickable spans, and each opens an activity whose data
     * is the matching URL string resource, in span order.
     */
    @Test
    public void privacyLinksOpenTheirUrls() {
        AppHost host = AppHost.start();
        TextView text = (TextView) host.find("idPrivacyText");
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        // getNextStartedActivity takes the intent off the shadow's list, so the next assert reads
        // the second link's intent and not this one again.
        assertEquals(app.getString(StringRes.stringPrivacyUrl1), shadowOf(host.activity).getNextStartedActivity().getDataString());
        links[1].onClick(text);
        assertEquals(app.getString(StringRes.stringPrivacyUrl2), shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    /**
     * With no active network, agreeing shows an alert with the network message. Its positive
     * button opens system settings for a result, and the services stay off until that result
     * arrives (here with code 0), after which the start goes on.
     */
    @Test
    public void noNetworkSettingsThenBackRunsTheServices() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost host = AppHost.start();
        host.tap("idPrivacyAgree");
        AlertDialog dialog = (AlertDialog) AppHost.topDialog();
        assertEquals(app.getString(StringRes.stringNetworkMessage), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 and button2 are the framework ids of an AlertDialog's positive and negative
        // buttons; find falls back to the android package to resolve them.
        host.tap("button1");
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        assertFalse(host.activity.servicesReady);
        shadowOf(host.activity).receiveResult(settings.intent, 0, null);
        host.waitFor(() -> host.activity.gameStarted);
        assertTrue(host.activity.servicesReady);
    }

    /**
     * The negative button instead closes the privacy dialog held in MainActivity.startupChecker
     * and finishes the activity.
     */
    @Test
    public void noNetworkCancelClosesThePrivacyDialogAndFinishes() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost host = AppHost.start();
        host.tap("idPrivacyAgree");
        host.tap("button2");
        assertFalse(MainActivity.startupChecker.isShowing());
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void initShellClosesTheSplashAndSendsTheShell() throws Exception {
        AppHost host = AppHost.startGame();
        PrivacyDialog splash = MainActivity.startupChecker;
        host.call("initShell", "");
        // Idling with a duration advances the looper clock, so a splash close posted with a delay
        // of up to two seconds has run by the assert.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(splash.isShowing());
        assertEquals("{\"ver\":\"1.0\",\"isMnq\":0}", AppHost.sent("oTj_SetShell").get(0));
        // The mac value is only checked for its length, 32 characters, since it is an id and not a
        // fixed string.
        assertEquals(32, new org.json.JSONObject(AppHost.sent("oTj_OnNetMac").get(0)).getString("mac").length());
        assertEquals("{\"v\":1}", AppHost.sent("oTj_TabSys").get(0));
    }

    /**
     * Pause and resume each reach the engine state and the script's TabSys. The expected list is v
     * 1 from initShell, 0 on pause, then 1 on resume, in that order.
     */
    @Test
    public void lifecycleReachesTheEngineAndTheScript() throws Exception {
        AppHost host = AppHost.startShell();
        GameEngine engine = engine(host);
        host.controller.pause();
        host.idle();
        assertEquals("pause", engine.state);
        host.controller.resume();
        host.idle();
        assertEquals("resume", engine.state);
        assertEquals(java.util.Arrays.asList("{\"v\":1}", "{\"v\":0}", "{\"v\":1}"), AppHost.sent("oTj_TabSys"));

        // A copy of the current configuration, so nothing in it changes; the resize message still
        // goes out, with isFlop false.
        host.activity.onConfigurationChanged(new Configuration(host.activity.getResources().getConfiguration()));
        host.idle();
        assertTrue(AppHost.sent("oTj_WinResize").get(0).contains("\"isFlop\":false"));

        // The count is taken first because earlier steps in this test may already have refreshed;
        // the switch to multi-window adds exactly one.
        int refreshes = LayaConch5.GetInstance().refreshes;
        host.activity.onMultiWindowModeChanged(true);
        host.idle();
        assertEquals(refreshes + 1, LayaConch5.GetInstance().refreshes);

        // The controller steps through pause and stop before destroy, as a real lifecycle does.
        host.controller.pause().stop().destroy();
        assertEquals("destroy", engine.state);
    }

    @Test
    public void bridgeBasics() throws Exception {
        AppHost host = AppHost.startShell();
        host.call("initDev", "");
        // The newest evaluated script is the last entry of ConchJNI.scripts. initDev both sets
        // window.DevVo there and sends the same JSON, with all notch values 0.
        assertEquals("window.DevVo = {\"Notch_Is\":0,\"Notch_Th\":0,\"Notch_Fh\":0}", ConchJNI.scripts.get(ConchJNI.scripts.size() - 1));
        assertEquals("{\"Notch_Is\":0,\"Notch_Th\":0,\"Notch_Fh\":0}", AppHost.sent("initDev").get(0));

        int refreshes = LayaConch5.GetInstance().refreshes;
        host.call("reload", "{}");
        assertEquals(refreshes + 1, LayaConch5.GetInstance().refreshes);

        host.call("openWeb", "{\"url\":\"https://norlazo.example/news\"}");
        Intent web = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://norlazo.example/news", web.getDataString());

        host.call("doCopy", "{\"v\":\"room 42\"}");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * copyTextAndExit copies the stringCopyText resource, dismisses the given dialog and finishes.
     * exitOnCancel only dismisses and finishes, and it gets a second host because the first
     * activity is already finishing.
     */
    @Test
    public void exitHelpersFinish() {
        AppHost host = AppHost.startGame();
        AlertDialog dialog = new AlertDialog.Builder(host.activity).setMessage("x").show();
        MainActivity.copyTextAndExit(host.activity, dialog, 0);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(StringRes.stringCopyText), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
        assertTrue(host.activity.isFinishing());

        AppHost other = AppHost.startGame();
        AlertDialog second = new AlertDialog.Builder(other.activity).setMessage("y").show();
        MainActivity.exitOnCancel(other.activity, second, 0);
        assertFalse(second.isShowing());
        assertTrue(other.activity.isFinishing());
    }
}
