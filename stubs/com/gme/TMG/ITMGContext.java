/*
 * Stand-in for the GME voice SDK (not served by any registry) and for the microphone: no voice
 * service is reached. Calls answer 0 and their events wait in a queue until Poll hands them to the
 * delegate. The "microphone" records silence, 8 bytes a millisecond, into the file it is given;
 * uploads are kept in memory under a new file id; speech-to-text answers with no text, since no
 * recogniser runs here. It keeps the id it was initialised with, the room it is in and the black
 * list.
 */
package com.gme.TMG;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ITMGContext {
    public enum ITMG_MAIN_EVENT_TYPE {
        ITMG_MAIN_EVENT_TYPE_ENTER_ROOM,
        ITMG_MAIN_EVENT_TYPE_EXIT_ROOM,
        ITMG_MAIN_EVNET_TYPE_USER_UPDATE,
        ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE
    }

    public static class ITMGDelegate {
        public void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        }
    }

    private static ITMGContext instance;
    private final List<Object[]> events = new ArrayList<>();
    private ITMGDelegate delegate;
    private boolean paused;
    private final PTT ptt = new PTT();
    private final AudioCtrl audioCtrl = new AudioCtrl();
    public String openId;
    public String roomId;

    /** Made on the first call with a context; null before that. */
    public static ITMGContext GetInstance(Context context) {
        if (instance == null && context != null) instance = new ITMGContext();
        return instance;
    }

    private void post(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        synchronized (events) {
            events.add(new Object[]{type, data});
        }
    }

    private static Intent result(int code) {
        return new Intent().putExtra("result", code);
    }

    /** While paused, events wait until Resume. */
    public void Poll() {
        if (paused) return;
        List<Object[]> due;
        synchronized (events) {
            due = new ArrayList<>(events);
            events.clear();
        }
        for (Object[] e : due) {
            if (delegate != null) delegate.OnEvent((ITMG_MAIN_EVENT_TYPE) e[0], (Intent) e[1]);
        }
    }

    public void SetTMGDelegate(ITMGDelegate delegate) { this.delegate = delegate; }
    public int Init(String appId, String openId) { this.openId = openId; return 0; }
    /**
     * Uninit in this stub keeps openId, roomId, the black list, the delegate and any queued
     * events.
     */
    public int Uninit() { return 0; }
    public int Pause() { paused = true; return 0; }
    public int Resume() { paused = false; return 0; }
    public PTT GetPTT() { return ptt; }
    public AudioCtrl GetAudioCtrl() { return audioCtrl; }

    /**
     * Entry succeeds at once with result 0 whatever the room type or auth buffer; the real SDK
     * checks the auth buffer with its service and can report a failed entry.
     */
    public int EnterRoom(String roomId, int roomType, byte[] authBuffer) {
        this.roomId = roomId;
        post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, result(0));
        return 0;
    }

    public int ExitRoom() {
        roomId = null;
        post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, result(0));
        return 0;
    }

    public class AudioCtrl {
        private int micState;
        private int speakerState;
        public final Set<String> blackList = new HashSet<>();

        public int AddAudioBlackList(String openId) { blackList.add(openId); return 0; }
        public int RemoveAudioBlackList(String openId) { blackList.remove(openId); return 0; }
        public int GetMicState() { return micState; }
        public int GetSpeakerState() { return speakerState; }

        public int EnableSpeaker(boolean enable) {
            speakerState = enable ? 1 : 0;
            return 0;
        }

        public int EnableMic(boolean enable) {
            micState = enable ? 1 : 0;
            return 0;
        }
    }

    public class PTT {
        private static final int BYTES_PER_MS = 8;
        private final Map<String, byte[]> uploads = new HashMap<>();
        private String recordPath;
        private long recordStart;
        private int maxLength;
        private int micVolume = 100;

        public int ApplyPTTAuthbuffer(byte[] authBuffer) { return 0; }
        public int SetMicVolume(int volume) { micVolume = volume; return 0; }
        public int SetSpeakerVolume(int volume) { return 0; }
        public int GetMicVolume() { return micVolume; }
        /** A fixed level: the silence has no loudness to measure. */
        public int GetMicLevel() { return 50; }
        public int SetMaxMessageLength(int ms) { maxLength = ms; return 0; }

        public int StartRecording(String path) {
            recordPath = path;
            recordStart = SystemClock.uptimeMillis();
            return 0;
        }

        public int StopRecording() {
            if (recordPath == null) return -1;
            long ms = Math.min(SystemClock.uptimeMillis() - recordStart, maxLength);
            String path = recordPath;
            recordPath = null;
            int code = write(path, new byte[(int) ms * BYTES_PER_MS]) ? 0 : -1;
            post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE, result(code).putExtra("file_path", path));
            return 0;
        }

        public int CancelRecording() {
            recordPath = null;
            return 0;
        }

        public int UploadRecordedFile(String path) {
            String fileId = UUID.randomUUID().toString();
            int code;
            try {
                uploads.put(fileId, Files.readAllBytes(new File(path).toPath()));
                code = 0;
            } catch (Exception e) {
                code = -1;
            }
            post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE,
                    result(code).putExtra("file_path", path).putExtra("file_id", fileId));
            return 0;
        }

        public int SpeechToText(String fileId) {
            post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE,
                    result(uploads.containsKey(fileId) ? 0 : -1).putExtra("file_id", fileId).putExtra("text", ""));
            return 0;
        }

        public int DownloadRecordedFile(String fileId, String path) {
            byte[] data = uploads.get(fileId);
            int code = data != null && write(path, data) ? 0 : -1;
            post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE, result(code).putExtra("file_path", path));
            return 0;
        }

        /** Milliseconds of the recorded file. */
        public int GetVoiceFileDuration(String path) {
            // The duration comes from the byte count alone, so it matches only files this stub
            // wrote at 8 bytes per millisecond, unlike the real SDK, which reads the length from
            // the audio itself.
            return (int) (new File(path).length() / BYTES_PER_MS);
        }

        public int PlayRecordedFile(String path) {
            post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, result(0).putExtra("file_path", path));
            return 0;
        }

        private boolean write(String path, byte[] data) {
            try {
                Files.write(new File(path).toPath(), data);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
