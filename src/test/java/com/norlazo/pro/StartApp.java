package com.norlazo.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ossserver.OssServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (README): starts the app under Robolectric from its launcher intent, then
 * plays the game script's part from the file named by -Dscript, a line each. It is not one of the
 * tests: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private AppHost host;
    private int toastsSeen;
    private int dialogsSeen;
    private final List<TextureView> surfaced = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "scripts/first-start.txt");
        // The servers the app reaches: the update files and the storage server replacement.
        OssServer update = new OssServer(new File("stubs"), 8765, null);
        File ossFolder = new File("target/oss");
        ossFolder.mkdirs();
        OssServer oss = new OssServer(ossFolder, 8766, null);
        // The host's parts that Robolectric lacks: a media store, a GPU size, and media for every URL.
        MediaStoreHost.install();
        AppHost.hostGpu();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A device with location on: the network and GPS providers, whose fixes the gps line gives.
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        try {
            host = AppHost.start();
            report();
            for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                step(line);
                report();
            }
        } finally {
            update.stop();
            oss.stop();
        }
    }

    private void step(String line) throws Exception {
        int space = line.indexOf(' ');
        String word = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? "" : line.substring(space + 1).trim();
        switch (word) {
            case "tap":
                host.tap(arg);
                break;
            case "grant":
            case "deny":
                host.answer(arg.contains(".") ? arg : "android.permission." + arg, word.equals("grant"));
                break;
            case "gps":
                String[] latLon = arg.split(" +");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(latLon[0]));
                fix.setLongitude(Double.parseDouble(latLon[1]));
                locations().simulateLocation(LocationManager.NETWORK_PROVIDER, fix);
                host.idle();
                locations().simulateLocation(LocationManager.GPS_PROVIDER, fix);
                break;
            case "pick":
                host.pick(new File(arg));
                break;
            case "wait":
                for (long left = Long.parseLong(arg); left > 0; left -= 50) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                    giveSurfaces();
                }
                break;
            case "shot":
                host.shot(new File(arg));
                System.out.println("  saved " + arg);
                break;
            default:
                host.call(word, arg);
        }
        host.idle();
        giveSurfaces();
    }

    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** The host's part: Robolectric gives a TextureView no surface, so hand each new one a surface. */
    private void giveSurfaces() {
        for (View w : host.windows()) giveSurfaces(w);
        host.idle();
    }

    private void giveSurfaces(View v) {
        if (v instanceof TextureView && v.isAttachedToWindow() && !surfaced.contains(v)
                && ((TextureView) v).getSurfaceTextureListener() != null) {
            surfaced.add((TextureView) v);
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) giveSurfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Prints each toast and each dialog shown since the last step. */
    private void report() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("  [toast] " + AppHost.textOf(toasts.get(toastsSeen)));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog d = dialogs.get(dialogsSeen);
            System.out.println("  [dialog] " + d.getClass().getName() + ": " + AppHost.textIn(d.getWindow().getDecorView()));
        }
    }
}
