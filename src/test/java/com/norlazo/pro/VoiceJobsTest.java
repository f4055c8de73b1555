/*
 * Drives the voice jobs through the shell's call entry point under Robolectric and checks two
 * things: the messages the app sends back, looked up by name through AppHost.sent, and the state
 * left in the voice service stub. setUp runs before every test. It resets AppHost's gate, clears
 * the static singletons so a new poller and a new service are made, starts the shell and calls
 * initGME as player1. Events the service queues reach the app only when poll advances the main
 * looper, so room, record and play replies are asserted after a poll. Microphone tests either
 * grant RECORD_AUDIO first or answer the pending permission request.
 */
package com.norlazo.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.widget.TextView;

import app.ui.StringRes;
import app.voice.GmeVoiceManager;

import com.gme.TMG.ITMGContext;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Voice chat jobs from the app's start and initGME, on the voice service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        AppHost.resetGate();
        // Each test is a new process on a device: a new poller and a new voice service.
        AppHost.clearStatic("app.voice.GmePoller", "instance");
        // Clearing this field makes the next GetInstance call with a context build a fresh
        // service, so openId, roomId, the black list and the event queue do not carry over from
        // another test.
        AppHost.clearStatic("com.gme.TMG.ITMGContext", "instance");
        host = AppHost.startShell();
        // initGME runs before every test, so each test sees a service already initialised with
        // openId player1, which enterAndExitRoom checks first.
        host.call("initGME", "{\"openId\":\"player1\"}");
    }

    /** Lets the voice poller hand over the service's events. */
    private void poll(long ms) {
        // Advancing the main looper by ms runs whatever the app has scheduled in that span. The
        // poller is expected to call Poll in that time, which is the only moment the stub hands
        // its queued events to the delegate.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static int state(String json) throws Exception {
        return new JSONObject(json).getInt("state");
    }

    private static ITMGContext voice() {
        // With a null context GetInstance never creates a service; it only returns the one the app
        // made, or null if the app never made one.
        return ITMGContext.GetInstance(null);
    }

    @Test
    public void enterAndExitRoom() throws Exception {
        assertEquals("player1", voice().openId);
        host.call("enterRoom", "{\"roomId\":\"r1\",\"authBuffer\":\"key\"}");
        poll(100);
        // The reply is read only after poll, because the stub's EnterRoom answers 0 at once but
        // queues the room event until Poll.
        assertEquals("{\"ret\":0}", AppHost.sent("oTj_EnterRoom").get(0));
        assertEquals("r1", voice().roomId);
        host.call("exitRoom", "{}");
        poll(100);
        assertEquals("{\"ret\":0}", AppHost.sent("oTj_ExitRoom").get(0));
    }

    @Test
    public void banUserAndSpeaker() throws Exception {
        host.call("banUserVoice", "{\"openId\":\"player2\",\"ban\":true}");
        // No poll is needed here: the black list call returns without queueing any event, so the
        // reply is already sent when call returns.
        assertEquals("{\"ret\":0}", AppHost.sent("oTj_BanUserVoice").get(0));
        assertEquals(java.util.Collections.singleton("player2"), voice().GetAudioCtrl().blackList);
        host.call("banUserVoice", "{\"openId\":\"player2\",\"ban\":false}");
        assertTrue(voice().GetAudioCtrl().blackList.isEmpty());
        host.call("enableSpeaker", "{\"enable\":true}");
        assertEquals("{\"ret\":0,\"enable\":true}", AppHost.sent("oTj_EnableSpeaker").get(0));
    }

    @Test
    public void enableMicAsksAndTurnsOnWhenGranted() throws Exception {
        host.call("enableMic", "{\"enable\":true}");
        // Request code 201 belongs to the mic permission, and no EnableMic reply is sent until the
        // request is answered.
        assertEquals(201, host.pendingPermissionRequest());
        assertTrue(AppHost.sent("oTj_EnableMic").isEmpty());
        host.answerPermission(true);
        assertEquals("{\"ret\":0,\"enable\":true}", AppHost.sent("oTj_EnableMic").get(0));
    }

    @Test
    public void enableMicDeniedSendsErrorAndShowsTheAlert() throws Exception {
        host.call("enableMic", "{\"enable\":true}");
        host.answerPermission(false);
        assertEquals("{\"ret\":1,\"enable\":false}", AppHost.sent("oTj_EnableMic").get(0));
        assertEquals(app.getString(StringRes.micPermissionMessage), ((TextView) host.find("dialogMessage")).getText().toString());
    }

    @Test
    public void recordStartWithoutPermissionAsksAndADenialLetsTheMicAskAgain() throws Exception {
        host.call("recordStart", "{\"maxTime\":10}");
        assertEquals("{\"state\":0}", AppHost.sent("oTj_OnMic").get(0));
        assertEquals(202, host.pendingPermissionRequest());
        host.answerPermission(false);
        assertEquals(app.getString(StringRes.permissionMessage), ((TextView) host.find("dialogMessage")).getText().toString());
        host.call("enableMic", "{\"enable\":true}");
        assertEquals(201, host.pendingPermissionRequest());
    }

    @Test
    public void recordSendsLevelsThenTheRecordedFileAsText() throws Exception {
        AppHost.grant(Manifest.permission.RECORD_AUDIO);
        host.call("recordStart", "{\"maxTime\":10}");
        poll(1000);
        List<String> mic = AppHost.sent("oTj_OnMic");
        assertTrue(mic.size() > 3);
        assertEquals(1, state(mic.get(0)));
        // The stub's mic level is fixed at 50, and the app is expected to report it as 0.5.
        assertEquals(0.5, new JSONObject(mic.get(0)).getDouble("v1"), 1e-9);
        host.call("recordStop", "{\"cancel\":0}");
        poll(200);
        mic = AppHost.sent("oTj_OnMic");
        JSONObject text = new JSONObject(mic.get(mic.size() - 1));
        assertEquals(2, text.getInt("state"));
        assertTrue(text.getString("v1").length() > 0);
        // v2 is empty because the stub's speech-to-text always answers with empty text; v1 carries
        // the id that playAKeptRecordAndAnUnknownOne later plays.
        assertEquals("", text.getString("v2"));
    }

    @Test
    public void recordStopWithCancelSendsNothingMore() throws Exception {
        AppHost.grant(Manifest.permission.RECORD_AUDIO);
        host.call("recordStart", "{\"maxTime\":10}");
        poll(300);
        host.call("recordStop", "{\"cancel\":1}");
        int sent = AppHost.sent("oTj_OnMic").size();
        poll(2000);
        // Cancelling clears the stub's record path, so no record-complete event is queued and two
        // more seconds of polling add no message.
        assertEquals(sent, AppHost.sent("oTj_OnMic").size());
    }

    @Test
    public void recordStopsItselfAtTheTimeLimit() throws Exception {
        AppHost.grant(Manifest.permission.RECORD_AUDIO);
        host.call("recordStart", "{\"maxTime\":1}");
        poll(1500);
        List<String> mic = AppHost.sent("oTj_OnMic");
        // With maxTime 1 and 1500 ms of polling, the app must stop the recording itself, so the
        // last message is the finished state 2 without any recordStop call.
        assertEquals(2, state(mic.get(mic.size() - 1)));
    }

    @Test
    public void playAKeptRecordAndAnUnknownOne() throws Exception {
        AppHost.grant(Manifest.permission.RECORD_AUDIO);
        host.call("recordStart", "{\"maxTime\":10}");
        poll(500);
        host.call("recordStop", "{\"cancel\":0}");
        poll(200);
        List<String> mic = AppHost.sent("oTj_OnMic");
        String fileId = new JSONObject(mic.get(mic.size() - 1)).getString("v1");

        host.call("ps_Mic", "{\"url\":\"" + fileId + "\"}");
        poll(200);
        List<String> play = AppHost.sent("oTj_MicPlay");
        assertEquals(Arrays.asList(1, 2), Arrays.asList(state(play.get(0)), state(play.get(1))));
        // The stub writes 8 bytes per elapsed millisecond and reads the duration back as length /
        // 8, so about 500 ms of recording gives a time near 500; the bound of 400 leaves room for
        // timing.
        assertTrue(new JSONObject(play.get(0)).getInt("time") >= 400);

        host.call("ps_Mic", "{\"url\":\"no-such-record\"}");
        poll(200);
        // For an id never uploaded, the stub's download answers -1, and the app reports state 0
        // with time 0 as the third play message.
        assertEquals("{\"state\":0,\"time\":0}", AppHost.sent("oTj_MicPlay").get(2));
    }

    @Test
    public void pauseHoldsEventsUntilResumeAndUninitReleases() throws Exception {
        // Pausing is expected to reach the stub's Pause, which holds queued events, so the
        // enter-room reply appears only after resume and a further poll.
        host.controller.pause();
        host.call("enterRoom", "{\"roomId\":\"r1\",\"authBuffer\":\"key\"}");
        poll(200);
        assertTrue(AppHost.sent("oTj_EnterRoom").isEmpty());
        host.controller.resume();
        poll(200);
        assertEquals("{\"ret\":0}", AppHost.sent("oTj_EnterRoom").get(0));

        host.call("uninitGME", "{}");
        assertNull(GmeVoiceManager.getInstance().userId);
    }
}
