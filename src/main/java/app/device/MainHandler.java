/*
 * Shares one Handler bound to the main looper for posting work to the UI thread.
 */
package app.device;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
}
