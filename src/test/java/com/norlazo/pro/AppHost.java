package com.norlazo.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvalix.LicenseGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import layaair.game.browser.ExportJavaFunction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the host's part for the tests and the start command: starts MainActivity from the
 * launcher intent that the manifest declares, as a device would, calls JSBridge as the game
 * script does, and answers taps, permission requests and pickers.
 */
public final class AppHost {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private AppHost(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The licence gate keeps its state in statics for the life of the process: start it anew. */
    public static void resetGate() throws Exception {
        for (String f : new String[]{"hbHandler", "hbAct", "dialog", "msgView", "submitBtn", "input", "hostAct"}) set(f, null);
        for (String f : new String[]{"lastNetCheck", "warnedFor"}) set(f, 0L);
        set("lockedDown", false);
        set("checking", false);
        ExportJavaFunction.calls.clear();
    }

    private static void set(String name, Object value) throws Exception {
        Field f = LicenseGuard.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Empties a static field, as a new process would find it. */
    public static void clearStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.norlazo.pro");
    }

    /**
     * The host's part that Robolectric lacks: the largest texture the GPU takes, which the image
     * cropper asks EGL for.
     */
    public static void hostGpu() throws Exception {
        Field f = Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize");
        f.setAccessible(true);
        f.setInt(null, 4096);
    }

    public static AppHost start() {
        // Nothing here may reach past this machine: HTTPS (the licence client, the WeChat SDK's own
        // check with its servers) goes to a closed port on the loopback address.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        // utilcode's provider does this when the app starts on a device; Robolectric starts no
        // providers, and each test has a new Application.
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        // FileProvider keeps the folders it resolved for the life of the process; each test's app
        // has folders of its own.
        try {
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Intent launch = launcherIntent();
        return new AppHost(Robolectric.buildActivity(MainActivity.class, launch).setup());
    }

    /** Starts the app, agrees to the privacy terms and waits until the game view is up. */
    public static AppHost startGame() {
        AppHost host = start();
        host.tap("idPrivacyAgree");
        host.waitFor(() -> host.activity.gameStarted);
        return host;
    }

    /** Starts the game and lets the script call initShell, which opens the way for its callbacks. */
    public static AppHost startShell() throws Exception {
        AppHost host = startGame();
        host.call("initShell", "");
        return host;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; other threads may be working meanwhile. A
     * minute is only the upper bound, so that a loaded machine doesn't fail the suite.
     */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Calls a JSBridge method as the game script does. */
    public void call(String method, String json) throws Exception {
        for (Method m : JSBridge.class.getMethods()) {
            if (!m.getName().equals(method)) continue;
            if (m.getParameterCount() == 0) m.invoke(null);
            else if (m.getParameterTypes()[0] == String.class) m.invoke(null, json);
            else continue;
            idle();
            return;
        }
        throw new IllegalArgumentException("no JSBridge method " + method);
    }

    /** The JSON of each call to the script under that name, oldest first. */
    public static List<String> sent(String method) {
        List<String> out = new ArrayList<>();
        synchronized (ExportJavaFunction.calls) {
            for (String c : ExportJavaFunction.calls) {
                if (c.startsWith(method + " ")) out.add(c.substring(method.length() + 1));
            }
        }
        return out;
    }

    public void waitForSent(String method, int count) {
        waitFor(() -> sent(method).size() >= count);
    }

    /** The windows that are showing, the activity's first and the newest dialog last. */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        out.add(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) out.add(d.getWindow().getDecorView());
        }
        return out;
    }

    public View find(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", "com.norlazo.pro");
        if (id == 0) id = activity.getResources().getIdentifier(idName, "id", "android");
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = id == 0 ? null : ws.get(i).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /** Taps the view with that id name, in the top window that holds one, or else with that text. */
    public void tap(String name) {
        View v = find(name);
        if (v == null) {
            List<View> ws = windows();
            for (int i = ws.size() - 1; i >= 0 && v == null; i--) v = withText(ws.get(i), name);
        }
        if (v == null) throw new IllegalArgumentException("nothing to tap: " + name);
        v.performClick();
        idle();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The text of the newest toast, or null when none showed. */
    public static String lastToast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : textOf(t);
    }

    /** The toast's own text: its view's, or the text it was made with. */
    static String textOf(android.widget.Toast t) {
        if (t.getView() != null) return textIn(t.getView());
        return org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(t), "text");
    }

    static String textIn(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = textIn(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The newest dialog that is showing. */
    public static Dialog topDialog() {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (ds.get(i).isShowing()) return ds.get(i);
        }
        return null;
    }

    /** The pending permission request: the system's request intent, first on the activity's list. */
    private ShadowActivity.IntentForResult permissionRequest() {
        ShadowActivity.IntentForResult req = shadowOf(activity).peekNextStartedActivityForResult();
        return req != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(req.intent.getAction()) ? req : null;
    }

    /**
     * Answers the pending permission request as the system does, the user allowing or denying all
     * that it asks: the request intent's result, which also ends the activity's pending request.
     */
    public void answerPermission(boolean granted) {
        ShadowActivity.IntentForResult req = permissionRequest();
        if (req == null) throw new IllegalStateException("no permission request");
        shadowOf(activity).getNextStartedActivityForResult();
        String[] names = req.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        allow(granted, names);
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) results[i] = activity.checkSelfPermission(names[i]);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** Grants or denies the permission; a pending request that asks for it is answered so. */
    public void answer(String permission, boolean granted) {
        allow(granted, permission);
        ShadowActivity.IntentForResult req = permissionRequest();
        if (req != null && java.util.Arrays.asList(req.intent.getStringArrayExtra(
                PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)).contains(permission)) answerPermission(granted);
    }

    public int pendingPermissionRequest() {
        ShadowActivity.IntentForResult req = permissionRequest();
        return req == null ? -1 : req.requestCode;
    }

    public static void grant(String... permissions) {
        allow(true, permissions);
    }

    private static void allow(boolean granted, String... permissions) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
    }

    /** Answers the pending gallery or content request with the file. */
    public void pick(File file) {
        ShadowActivity.IntentForResult req = shadowOf(activity).getNextStartedActivityForResult();
        if (req == null) throw new IllegalStateException("no pending picker");
        shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Saves what the screen shows: the activity and each dialog over it. */
    public void shot(File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        for (View w : windows()) w.draw(canvas);
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
