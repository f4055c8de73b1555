/*
 * Wraps the voice SDK context as a process-wide singleton and turns SDK callbacks into
 * VoiceEventListener calls. setup must run first: it stores the Context and listener, fetches the
 * SDK context and installs the delegate, which also starts GmePoller so callbacks get delivered.
 * Before setup, every method that uses gmeContext throws NullPointerException. Push-to-talk
 * recording chains through events: record complete triggers upload, upload complete triggers
 * speech-to-text, and the text reaches the listener. Playback chains a completed download into
 * play, reporting PTT state 1 on start, 2 on finish and 0 on a failed download.
 */
package app.voice;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.gme.TMG.ITMGContext;
import com.gme.av.sig.AuthBuffer;

import app.ui.StringRes;

import app.util2.StoragePaths;
import app.util2.StorageHelper;

import app.device.DeviceUtils;
import app.device.PermissionUtils;

import app.dialog2.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import layaair.game.config.config;

public class GmeVoiceManager {

    private static GmeVoiceManager instance;
    private ITMGContext.ITMGDelegate delegate = null;
    VoiceEventListener listener = null;
    private final String recordDir;
    {
        recordDir = StoragePaths.getRootDir() + "record";
        StorageHelper.prepareDir(recordDir);
    }

    private GmeVoiceManager() {
        delegate = new ITMGContext.ITMGDelegate() {
            @Override
            public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE type, Intent data) {
                // A missing result extra reads as -2, which the PTT handlers treat as failure
                // because they test for 0.
                int code = data.getIntExtra("result", -2);

                switch (type) {

                    case ITMG_MAIN_EVENT_TYPE_ENTER_ROOM:
                        handleEnterRoom(code);
                        break;

                    case ITMG_MAIN_EVENT_TYPE_EXIT_ROOM:
                        handleExitRoom(code);
                        break;

                    case ITMG_MAIN_EVNET_TYPE_USER_UPDATE:
                        handleUserUpdate(data);
                        break;

                    case ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE:
                        handleRecordComplete(code, data);
                        break;

                    case ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE:
                        handleUploadComplete(code, data);
                        break;

                    case ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE:
                        handleSpeechToText(data);
                        break;

                    case ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE:
                        handleDownloadComplete(code, data);
                        break;

                    case ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE:
                        handlePlayComplete(data);
                        break;

                    default:
                        break;
                }

                // The base delegate still receives every event, whether handled above or not.
                super.OnEvent(type, data);
            }
        };
    }

    ITMGContext gmeContext = null;

    public static GmeVoiceManager getInstance() {
        if (instance == null) {
            instance = new GmeVoiceManager();
        }
        return instance;
    }

    private Context context;

    private CountDownTimer countdown = null;
    public String userId = null;

    /**
     * On success the recorded file is uploaded, continuing the chain in handleUploadComplete; a
     * failure code ends the chain with onRecordFailed.
     */
    private void handleRecordComplete(int code, Intent data) {
        if (code == 0) {
            String filePath = data.getStringExtra("file_path");

            gmeContext.GetPTT().UploadRecordedFile(filePath);
        } else {
            notifyFailure();
        }
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onRecordFailed();
        }
    }

    private void handleSpeechToText(Intent data) {
        String fileId = data.getStringExtra("file_id");
        String text = data.getStringExtra("text");

        if (listener != null) {
            listener.onSpeechToText(fileId, text);
        }
    }

    private void handleUploadComplete(int code, Intent data) {
        if (code == 0) {
            String fileId = data.getStringExtra("file_id");
            String filePath = data.getStringExtra("file_path");

            StorageHelper.markFile(filePath);

            gmeContext.GetPTT().SpeechToText(fileId);
        } else {
            notifyFailure();
        }
    }

    /**
     * A successful download first reports state 1 with the file's duration, then starts playback;
     * a failure logs and reports state 0 with no duration.
     */
    private void handleDownloadComplete(int code, Intent data) {
        if (code == 0) {
            String filePath = data.getStringExtra("file_path");

            int duration = gmeContext.GetPTT().GetVoiceFileDuration(filePath);
            notifyPttState(1, duration);

            gmeContext.GetPTT().PlayRecordedFile(filePath);
        } else {
            Log.e("GMEHelper", ">>> [GME] Download record failed with err: " + code);
            notifyPttState(0, 0);
        }
    }

    private void handlePlayComplete(Intent data) {

        String filePath = data.getStringExtra("file_path");
        if (filePath != null && !filePath.isEmpty()) {
            StorageHelper.markFile(filePath);
        }

        // State 2 is reported even when the event carries no file path.
        notifyPttState(2, 0);
    }

    private void handleUserUpdate(Intent data) {
        int eventId = data.getIntExtra("event_id", 0);
        String[] userList = data.getStringArrayExtra("user_list");

        Log.e("GMEHelper", ">>> onEventRoomUpdate: " + eventId + ", users: " + Arrays.toString(userList));

        if (listener != null) {
            listener.onRoomUserUpdate(eventId, userList);
        }
    }

    public void downloadRecord(String fileId) {
        String filePath = newRecordPath();
        gmeContext.GetPTT().DownloadRecordedFile(fileId, filePath);
    }

    /**
     * The same seconds value sets both the SDK limit in milliseconds and the countdown. For
     * example, 60 gives a 60000 ms limit and a 60 s timer ticking every 100 ms. Values above
     * 2147483 overflow the int multiplication.
     */
    public void startRecording(int second) {
        int maxTime = second * 1000;

        gmeContext.GetPTT().SetMaxMessageLength(maxTime);
        gmeContext.GetPTT().StartRecording(newRecordPath());

        startCountdown(second);
    }

    public void stopRecording(boolean cancel) {
        // The timer is cancelled first so its onFinish cannot later call stopRecording on a
        // recording already ended here.
        cancelTimer();

        if (cancel) {
            gmeContext.GetPTT().CancelRecording();
        } else {
            gmeContext.GetPTT().StopRecording();
        }
    }

    /**
     * Names files by local time to the second, so two paths made within the same second are
     * identical.
     */
    private String newRecordPath() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = dateFormat.format(now);

        return recordDir + "/" + fileName + ".ptt";
    }

    private void handleEnterRoom(int code) {
        if (listener != null)
            listener.onEnterRoom(code);
    }

    private void handleExitRoom(int code) {

        if (listener != null)
            listener.onExitRoom(code);
    }

    /**
     * Requires setup first, since Init and all the PTT calls go through gmeContext.
     */
    public void init(String userId) {
        this.userId = userId;

        int sdkAppId = Integer.parseInt(config.GetInstance().getProperty("GmeAppId"));
        String openId = userId;
        String accountType = "0";
        String authKey = config.GetInstance().getProperty("GmeAuthKey");

        gmeContext.Init(String.valueOf(sdkAppId), userId);
        AuthBuffer authBuffer = AuthBuffer.getInstance();
        byte[] authBufferBytes = authBuffer.genAuthBuffer(sdkAppId, accountType, openId, authKey);
        gmeContext.GetPTT().ApplyPTTAuthbuffer(authBufferBytes);

        gmeContext.GetPTT().SetMicVolume(200);
        gmeContext.GetPTT().SetSpeakerVolume(200);
    }

    /**
     * The poller flag and the SDK state are switched together, so Poll is not called while the SDK
     * context is paused.
     */
    public void resume() {
        GmePoller.resumePolling();
        gmeContext.Resume();
    }

    public void pause() {
        GmePoller.pausePolling();
        gmeContext.Pause();
    }

    /**
     * The SDK result code goes to the listener whether the add or remove succeeded or not.
     */
    public void setAudioBlackList(String openId, boolean add) {
        int code;

        if (add) {
            code = gmeContext.GetAudioCtrl().AddAudioBlackList(openId);
        } else {
            code = gmeContext.GetAudioCtrl().RemoveAudioBlackList(openId);
        }

        if (listener != null) {
            listener.onAudioBlackListChanged(code, openId);
        }
    }

    /**
     * A non-zero return is reported at once through handleExitRoom; on 0 the listener hears only
     * when the SDK later sends the exit event.
     */
    public void exitRoom() {
        int code = gmeContext.ExitRoom();
        if (code != 0) {
            handleExitRoom(code);
        }
    }

    public void cancelTimer() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    /**
     * GmePoller.start does nothing after its first call, so calling this again only re-sets the
     * delegate.
     */
    public void installDelegate() {
        GmePoller.start();

        gmeContext.SetTMGDelegate(delegate);
    }

    public void enterRoom(String roomId, String roomKey) {
        byte[] userGroupRoomKey = DeviceUtils.toBytes(roomKey);

        int roomType = 1;
        // As with exitRoom, an immediate non-zero code is reported directly; success is reported
        // later by the enter-room event.
        int code = gmeContext.EnterRoom(roomId, roomType, userGroupRoomKey);
        if (code != 0) {
            handleEnterRoom(code);
        }
    }

    public void setup(Context context, VoiceEventListener listener) {
        this.context = context;
        this.listener = listener;

        gmeContext = ITMGContext.GetInstance(context);
        installDelegate();
    }

    /**
     * Clears the user and uninitialises the SDK context; the listener, delegate and poller are
     * left as they are.
     */
    public void release() {
        userId = null;

        gmeContext.Uninit();
    }

    private void notifyPttState(int state, int duration) {
        if(listener != null) {
            listener.onPttState(state, duration);
        }
    }

    /**
     * cancelTimer always leaves countdown null, so every call builds a fresh RecordCountdown. The
     * total duration serves both as the timer length and as the base for elapsed seconds.
     */
    void startCountdown(int second) {
        cancelTimer();

        if(countdown == null) {
            final long totalMs = second * 1000L;
            countdown = new RecordCountdown(this, totalMs, 100, totalMs);
            countdown.start();
        }
    }

    public void onPermissionResult(int requestCode, boolean granted) {
        // 201 is the request code used when enabling the microphone
        if (requestCode == 201) {
            // On a grant, enabling is retried, and enableMic's own permission check now passes.
            if (granted) {
                enableMic(true);
            } else {
                if(listener != null) {
                    // A denial reports error 1 together with the current mic state, then shows an
                    // alert.
                    int err = 1;
                    listener.onMicState(err,
                            gmeContext.GetAudioCtrl().GetMicState() != 0
                    );
                }

                ConfirmDialog.showAlert(
                        StringRes.permissionAlertTitle,
                        StringRes.micPermissionMessage
                );
            }

        } else if (requestCode == 202) {
            // For 202, only a denial has an effect: it shows an alert.
            if (!granted) {
                ConfirmDialog.showAlert(
                        StringRes.permissionAlertTitle,
                        StringRes.permissionMessage
                );
            }

        }
    }

    public void enableMic(boolean enable) {
        // Without permission this only requests it and returns. The result reaches
        // onPermissionResult with 201, which calls enableMic(true) again. Turning the mic off
        // needs no permission.
        if (enable && !hasPermission(201)) {
            return;
        }

        int code = gmeContext.GetAudioCtrl().EnableMic(enable);
        if (listener != null) {
            boolean state = gmeContext.GetAudioCtrl().GetMicState() != 0;
            listener.onMicState(code, state);
        }

        if (code != 0) {
            Log.e("GMEHelper", ">>> enableMic failed: " + code);
        }
    }

    public void enableSpeaker(boolean enable) {
        // The result code goes to the listener whether or not it succeeded; only non-zero codes
        // are logged.
        int code = gmeContext.GetAudioCtrl().EnableSpeaker(enable);
        if (listener != null) {
            listener.onSpeakerState(code,
                    gmeContext.GetAudioCtrl().GetSpeakerState() != 0
            );
        }

        if (code != 0) {
            Log.e("GMEHelper", ">>> enableSpeaker failed: " + code);
        }
    }

    /**
     * Returns false right after firing the request, without waiting. The answer arrives later
     * through onPermissionResult with the same request code.
     */
    public boolean hasPermission(int requestCode) {
        if (PermissionUtils.isGranted(context)) {
            return true;
        } else {
            PermissionUtils.requestPermission(context, requestCode);
            return false;
        }
    }
}
