/*
 * Counts down a recording and, on every tick, reports the mic level and whole elapsed seconds to
 * the manager's listener. When time runs out it stops the recording, keeping the clip rather than
 * cancelling it.
 */
package app.voice;

import android.os.CountDownTimer;

class RecordCountdown extends CountDownTimer {

    final GmeVoiceManager manager;
    final long durationMs;

    RecordCountdown(GmeVoiceManager manager, long millisInFuture, long countDownInterval, long durationMs) {
        super(millisInFuture, countDownInterval);

        this.manager = manager;
        this.durationMs = durationMs;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        double percentage = (double) manager.gmeContext.GetPTT().GetMicLevel()
                / manager.gmeContext.GetPTT().GetMicVolume();
        // For example, durationMs 60000 with 45300 left gives 14 seconds, truncated.
        int elapsed = (int)((durationMs - millisUntilFinished) / 1000);

        if(manager.listener != null) {
            manager.listener.onMicLevel(percentage * 2, elapsed);
        }
    }

    @Override
    public void onFinish() {
        manager.stopRecording(false);
    }
}
