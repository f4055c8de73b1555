/*
 * Checks the update flow that runs after the privacy agreement. An OssServer on port 8765 serves
 * version.json and the APK from a folder, and agree then ends with either the UpgradeDialog or a
 * started game. setUp clears the updater's cached version info so each test fetches it again, and
 * tearDown stops the server so the next test can bind the same port.
 */
package com.norlazo.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import app.ui.StringRes;
import app.util2.StoragePaths;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import ossserver.OssServer;
import update.UpgradeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update check from the app's start, with the update server's plain files on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    /**
     * The APK in the stubs folder; tests compare downloaded bytes with it and copy it into their
     * own server folders.
     */
    private static final File STUB_APK = new File("stubs/update/norlazo-2.apk");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private OssServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.resetGate();
        // Each test is a new process on a device: the updater holds no earlier version file.
        java.lang.reflect.Field f = update.AppUpdater.class.getDeclaredField("versionInfo");
        f.setAccessible(true);
        f.set(update.AppUpdater.getInstance(), null);
    }

    @After
    public void tearDown() {
        // server is null when a test stopped and cleared it itself, so it is not stopped twice.
        if (server != null) server.stop();
    }

    /** Serves the update files that config.ini's ApkUpdateUrl names. */
    private void serve(File root) throws Exception {
        server = new OssServer(root, 8765, null);
    }

    /** A server folder with its own version file beside the stub APK. */
    private File folder(String versionJson) throws Exception {
        // Files go under update/ and the folder root is returned, so the server path
        // /update/norlazo-2.apk matches the url fields the tests write.
        File dir = new File(tmp.getRoot(), "update");
        dir.mkdirs();
        Files.write(new File(dir, "version.json").toPath(), versionJson.getBytes(StandardCharsets.UTF_8));
        Files.copy(STUB_APK.toPath(), new File(dir, "norlazo-2.apk").toPath());
        return tmp.getRoot();
    }

    private static UpgradeDialog dialog() {
        Dialog d = AppHost.topDialog();
        return d instanceof UpgradeDialog ? (UpgradeDialog) d : null;
    }

    /**
     * Waits until the upgrade dialog is on top or the game has started, the two ways the check can
     * end.
     */
    private static AppHost agree() {
        AppHost host = AppHost.start();
        host.tap("idPrivacyAgree");
        host.waitFor(() -> dialog() != null || host.activity.gameStarted);
        return host;
    }

    private String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private Intent waitForStarted(AppHost host) {
        // A one-element array carries the intent out of the lambda, which cannot assign a local;
        // each poll takes the next started activity.
        Intent[] started = new Intent[1];
        host.waitFor(() -> (started[0] = shadowOf(host.activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void newerVersionDownloadsVerifiesAndInstalls() throws Exception {
        serve(new File("stubs"));
        AppHost host = agree();
        assertTrue(dialog().isShowing());
        assertFalse(host.activity.gameStarted);
        // The size text is apkSizeFormat applied to the stub's byte length plus "B"; for example,
        // 2048 bytes gives the format filled with "2048B".
        assertEquals(String.format(app.getString(StringRes.apkSizeFormat), STUB_APK.length() + "B"), text(host, "sizeText"));
        host.tap("confirmButton");
        // Confirm downloads to upgrade_apk/upgrade.apk in the storage dir and starts an install
        // intent for it through the file provider's content URI, with progress shown at 100%.
        Intent install = waitForStarted(host);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.norlazo.pro.fileprovider/cache/upgrade_apk/upgrade.apk", install.getDataString());
        assertEquals("100%", text(host, "progressText"));
        File apk = new File(StoragePaths.getStorageDir() + "upgrade_apk/upgrade.apk");
        assertArrayEquals(Files.readAllBytes(STUB_APK.toPath()), Files.readAllBytes(apk.toPath()));
        // No other app may change the package before the installer reads it.
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void anApkTheServerDoesNotHaveShowsTheFailedState() throws Exception {
        // The version file points at an APK the server does not have, so the download fails and
        // the message text becomes updateFailed.
        serve(folder("{\"version\":2,\"url\":\"http://127.0.0.1:8765/update/missing.apk\",\"md5\":\"x\",\"apkSize\":\"1KB\"}"));
        AppHost host = agree();
        host.tap("confirmButton");
        host.waitFor(() -> app.getString(StringRes.updateFailed).equals(text(host, "messageText")));
    }

    @Test
    public void md5MismatchShowsTheFailedStateWhoseButtonOpensTheUrl() throws Exception {
        // The listed md5 does not match the downloaded bytes, so the failed state shows and the
        // confirm button, relabelled downloadManually, opens the APK url.
        serve(folder("{\"version\":2,\"url\":\"http://127.0.0.1:8765/update/norlazo-2.apk\",\"md5\":\"00000000000000000000000000000000\",\"apkSize\":\"1KB\"}"));
        AppHost host = agree();
        host.tap("confirmButton");
        host.waitFor(() -> app.getString(StringRes.updateFailed).equals(text(host, "messageText")));
        assertEquals(app.getString(StringRes.downloadManually), ((Button) host.find("confirmButton")).getText().toString());
        host.tap("confirmButton");
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8765/update/norlazo-2.apk", browser.getDataString());
    }

    @Test
    public void anApkAlreadyThereIsCheckedFirstAndDownloadedAgainOnMismatch() throws Exception {
        serve(new File("stubs"));
        AppHost host = agree();
        File apk = new File(StoragePaths.getStorageDir() + "upgrade_apk/upgrade.apk");
        apk.getParentFile().mkdirs();
        // Wrong bytes are placed where the download goes; after confirm the file holds the stub's
        // bytes, so a file already there is checked and replaced.
        Files.write(apk.toPath(), "left from an earlier try".getBytes(StandardCharsets.UTF_8));
        host.tap("confirmButton");
        Intent install = waitForStarted(host);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(STUB_APK.toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void skipClosesTheDialogAndTheGameLoads() throws Exception {
        serve(new File("stubs"));
        AppHost host = agree();
        UpgradeDialog upgrade = dialog();
        // Skipping closes the dialog and lets the game start.
        host.tap("cancelButton");
        assertFalse(upgrade.isShowing());
        assertTrue(host.activity.gameStarted);
    }

    @Test
    public void forcedUpdateButtonExitsTheApp() throws Exception {
        // force true relabels the cancel button as exitApp and makes it exit the app.
        serve(folder("{\"version\":2,\"url\":\"http://127.0.0.1:8765/update/norlazo-2.apk\",\"md5\":\"x\",\"force\":true,\"apkSize\":\"1KB\"}"));
        AppHost host = agree();
        assertEquals(app.getString(StringRes.exitApp), ((Button) host.find("cancelButton")).getText().toString());
        // The current manager is kept and restored in finally, so later code runs without the exit
        // trap.
        SecurityManager before = System.getSecurityManager();
        int[] exitStatus = {-1};
        // checkPermission allows everything so that only checkExit acts: it records the status and
        // throws, so System.exit returns to the test instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            host.tap("cancelButton");
        } catch (SecurityException expected) {
            // System.exit was called.
        } finally {
            System.setSecurityManager(before);
        }
        // Status 0, a finishing activity and no game show the button exits without loading.
        assertEquals(0, exitStatus[0]);
        assertTrue(host.activity.isFinishing());
        assertFalse(host.activity.gameStarted);
    }

    @Test
    public void noNewerVersionNoServerOrABadFileLoadTheGame() throws Exception {
        // Version 1 is not treated as newer, so the game loads with no dialog.
        serve(folder("{\"version\":1,\"url\":\"http://127.0.0.1:8765/update/norlazo-2.apk\",\"md5\":\"x\"}"));
        AppHost host = agree();
        assertTrue(host.activity.gameStarted);
        assertNull(dialog());
        server.stop();

        // With server null, tearDown skips stop and agree reaches no server; the game must still
        // load.
        server = null;
        AppHost noServer = agree();
        assertTrue(noServer.activity.gameStarted);
        assertNull(dialog());

        File bad = new File(tmp.newFolder("bad"), "update");
        bad.mkdirs();
        // A version file holding HTML instead of JSON also ends in loading the game.
        Files.write(new File(bad, "version.json").toPath(), "<html>not json</html>".getBytes(StandardCharsets.UTF_8));
        serve(bad.getParentFile());
        AppHost badFile = agree();
        assertTrue(badFile.activity.gameStarted);
        assertNull(dialog());
    }
}
