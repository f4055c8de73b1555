/*
 * Runs the showAd job through AppHost and reads each oTj_showAd message the script would get.
 * Rewarded and interstitial ads are covered, along with a bad post id, an unknown type, requests
 * sent while a load is still running and a request made before the SDK starts. Each test starts
 * from a reset gate and a cleared AdSdkManager instance.
 */
package com.norlazo.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The showAd job from the app's start, with the host answering what PermissionHelper asks. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    @Before
    public void setUp() throws Exception {
        AppHost.resetGate();
        // Clearing the static instance keeps state held by AdSdkManager from one test out of the
        // next.
        AppHost.clearStatic("ads.AdSdkManager", "instance");
    }

    /** Calls showAd; the host allows what PermissionHelper asks for, as the user does the first time. */
    private static void showAd(AppHost host, String json) throws Exception {
        host.call("showAd", json);
        // Only a pending request under code 800 is answered; calls that ask nothing are left as
        // they are.
        if (host.pendingPermissionRequest() == 800) host.answerPermission(true);
    }

    /** Each oTj_showAd state, checking that data carries the post id. */
    private static List<Integer> states(String postId) throws Exception {
        List<Integer> out = new ArrayList<>();
        for (String s : AppHost.sent("oTj_showAd")) {
            JSONObject o = new JSONObject(s);
            // data is compared as exact JSON text, so an extra field or a change in field order
            // fails here.
            assertEquals("{\"postId\":\"" + postId + "\"}", o.getString("data"));
            out.add(o.getInt("state"));
        }
        return out;
    }

    @Test
    public void rewardedAdSendsEachEventWithTheReward() throws Exception {
        AppHost host = AppHost.startShell();
        host.call("showAd", "{\"type\":0,\"postId\":\"9001\",\"userId\":\"u1\"}");
        // The first request waits on the permission under code 800 and sends nothing until it is
        // answered.
        assertEquals(800, host.pendingPermissionRequest());
        assertTrue(AppHost.sent("oTj_showAd").isEmpty());
        host.answerPermission(true);
        // The rewarded order has 1 between 3 and 4; the interstitial orders below do not have it.
        assertEquals(Arrays.asList(0, 3, 1, 4), states("9001"));
    }

    @Test
    public void interstitialAdsSendTheirEvents() throws Exception {
        AppHost host = AppHost.startShell();
        showAd(host, "{\"type\":1,\"postId\":\"9002\"}");
        showAd(host, "{\"type\":2,\"postId\":\"9002\"}");
        // Types 1 and 2 both give 0, 3, 4, and the two runs follow each other in the sent list.
        assertEquals(Arrays.asList(0, 3, 4, 0, 3, 4), states("9002"));
    }

    @Test
    public void badPostIdUnknownTypeAndBusyRequests() throws Exception {
        AppHost host = AppHost.startShell();
        showAd(host, "{\"type\":7,\"postId\":\"9003\"}");
        // Unknown type 7 gets a single 2.
        assertEquals(Arrays.asList(2), states("9003"));
        // Clearing the recorded calls lets the next states check see only the new messages.
        layaair.game.browser.ExportJavaFunction.calls.clear();

        // Called without the helper, so no permission is answered; a non-numeric post id gets a
        // single 5.
        host.call("showAd", "{\"type\":0,\"postId\":\"ad-x\"}");
        assertEquals(Arrays.asList(5), states("ad-x"));
        layaair.game.browser.ExportJavaFunction.calls.clear();

        // Requests that come while the first still loads get 2, and that load goes on alone.
        JSBridge.showAd("{\"type\":1,\"postId\":\"9004\"}");
        // All three are sent before the looper idles. The two later ones get 2 at once, while the
        // first request's load events only arrive during idle, so they come after both 2s.
        JSBridge.showAd("{\"type\":1,\"postId\":\"9004\"}");
        JSBridge.showAd("{\"type\":1,\"postId\":\"9004\"}");
        host.idle();
        assertEquals(Arrays.asList(2, 2, 0, 3, 4), states("9004"));
    }

    @Test
    public void requestBeforeTheSdkStartsSendsTwo() throws Exception {
        // Starts without the shell, so the ad SDK is not yet running when initShell and showAd are
        // called.
        AppHost host = AppHost.start();
        host.call("initShell", "");
        host.call("showAd", "{\"type\":0,\"postId\":\"9005\"}");
        // A request before the SDK starts gets a single 2.
        assertEquals(Arrays.asList(2), states("9005"));
    }
}
