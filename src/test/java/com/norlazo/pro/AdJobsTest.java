package com.norlazo.pro;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The showAd job from the app's start, with the host granting what PermissionHelper asks. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    @Before
    public void setUp() throws Exception {
        AppHost.resetGate();
        AppHost.clearStatic("ads.AdSdkManager", "instance");
        AppHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Each oTj_showAd state, checking that data carries the post id. */
    private static List<Integer> states(String postId) throws Exception {
        List<Integer> out = new ArrayList<>();
        for (String s : AppHost.sent("oTj_showAd")) {
            JSONObject o = new JSONObject(s);
            assertEquals("{\"postId\":\"" + postId + "\"}", o.getString("data"));
            out.add(o.getInt("state"));
        }
        return out;
    }

    @Test
    public void rewardedAdSendsEachEventWithTheReward() throws Exception {
        AppHost host = AppHost.startShell();
        host.call("showAd", "{\"type\":0,\"postId\":\"9001\",\"userId\":\"u1\"}");
        assertEquals(Arrays.asList(0, 3, 1, 4), states("9001"));
    }

    @Test
    public void interstitialAdsSendTheirEvents() throws Exception {
        AppHost host = AppHost.startShell();
        host.call("showAd", "{\"type\":1,\"postId\":\"9002\"}");
        host.call("showAd", "{\"type\":2,\"postId\":\"9002\"}");
        assertEquals(Arrays.asList(0, 3, 4, 0, 3, 4), states("9002"));
    }

    @Test
    public void badPostIdUnknownTypeAndBusyRequests() throws Exception {
        AppHost host = AppHost.startShell();
        host.call("showAd", "{\"type\":7,\"postId\":\"9003\"}");
        assertEquals(Arrays.asList(2), states("9003"));
        layaair.game.browser.ExportJavaFunction.calls.clear();

        host.call("showAd", "{\"type\":0,\"postId\":\"ad-x\"}");
        assertEquals(Arrays.asList(5), states("ad-x"));
        layaair.game.browser.ExportJavaFunction.calls.clear();

        // The second request comes while the first still loads: it is dropped.
        JSBridge.showAd("{\"type\":1,\"postId\":\"9004\"}");
        JSBridge.showAd("{\"type\":1,\"postId\":\"9004\"}");
        host.idle();
        assertEquals(Arrays.asList(0, 3, 4), states("9004"));
    }

    @Test
    public void requestBeforeTheSdkStartsSendsTwo() throws Exception {
        AppHost host = AppHost.start();
        host.call("initShell", "");
        host.call("showAd", "{\"type\":0,\"postId\":\"9005\"}");
        assertEquals(Arrays.asList(2), states("9005"));
    }
}
