/*
 * Drives the voice SDK's Poll call about every 33 ms on the Looper of the thread that first calls
 * start. start creates the single instance only once. The task reschedules itself on every run,
 * and the static flag set by pausePolling and resumePolling only decides whether Poll is called.
 */
package app.voice;

import android.os.Handler;

import com.gme.TMG.ITMGContext;

public class GmePoller {

    private static GmePoller instance;
    private Handler handler = new Handler();
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if(pollingEnabled) {
                if (ITMGContext.GetInstance(null) != null) {
                    ITMGContext.GetInstance(null).Poll();
                }
            }
            handler.postDelayed(pollTask, 33); // 30 fps
        }
    };

    private static boolean pollingEnabled = true;

    GmePoller() {}

    public static void start() {
        if (instance == null) {
            instance = new GmePoller();
            instance.schedulePoll();
        }
    }

    private void schedulePoll() {
        handler.postDelayed(pollTask, 33); // 30 fps
    }

    public static void pausePolling() {
        pollingEnabled = false;
    }

    public static void resumePolling() {
        pollingEnabled = true;
    }
}
