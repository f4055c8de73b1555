/*
 * Receives room, microphone, speaker, push-to-talk and transcription results from GmeVoiceManager
 * and RecordCountdown, mostly as the SDK's integer result codes.
 */
package app.voice;

public interface VoiceEventListener {

    void onMicLevel(double percent, int second);

    void onSpeechToText(String fileId, String text);

    void onAudioBlackListChanged(int code, String key);

    void onRoomUserUpdate(int eventId, String[] userIds);

    void onEnterRoom(int code);

    void onExitRoom(int code);

    void onMicState(int code, boolean on);
    void onSpeakerState(int code, boolean on);

    void onPttState(int state, int duration);

    void onRecordFailed();
}
