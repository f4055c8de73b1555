/*
 * Runs the payment and share bridge calls through the app shell, then checks the messages the
 * script receives and the intents the app starts. Each test first resets the gate and starts a
 * fresh shell. Share checks read the started activity from the shadow application or activity. The
 * image share needs MediaStoreHost installed so that storing an image returns a content URI.
 */
package com.norlazo.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import app.ui.StringRes;

import com.alipay.sdk.app.PayTask;
import com.norlazo.pro.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Payment and sharing jobs from the app's start; WeChat is not installed here. */
@RunWith(RobolectricTestRunner.class)
public class PayShareJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        AppHost.resetGate();
        host = AppHost.startShell();
    }

    @Test
    public void aliPayEndsUnpaid() throws Exception {
        host.call("aliPay", "{\"order\":\"app_id=1&biz_content=x\"}");
        // The reply is awaited before it is read, so the check does not depend on when the pay
        // call reports.
        host.waitForSent("oTj_OnAliPay", 1);
        // The script gets ret 6001 with an empty jsStr, and the order string reaches PayTask
        // unchanged.
        assertEquals("{\"ret\":\"6001\",\"jsStr\":\"\"}", AppHost.sent("oTj_OnAliPay").get(0));
        assertEquals("app_id=1&biz_content=x", PayTask.lastOrder);
    }

    @Test
    public void weChatPayResponseReachesTheScript() throws Exception {
        // WeChat's part: it sends its pay response to the app's pay entry the way the SDK's own
        // channel does.
        PayResp resp = new PayResp();
        // errCode 0 here must reach the script as ret 0.
        resp.errCode = 0;
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target names the app's pay entry activity, so send starts that activity with the
        // response and token in its bundle.
        args.targetPkgName = "com.norlazo.pro";
        args.targetClassName = "com.norlazo.pro.wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        assertTrue(MMessageActV2.send(app, args));
        // The intent that send started is replayed into a real WXPayEntryActivity, which must
        // finish itself once it has passed the response on.
        Intent fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();
        host.idle();
        assertTrue(entry.isFinishing());
        assertEquals("{\"ret\":0}", AppHost.sent("oTj_OnWXPay").get(0));
    }

    @Test
    public void wxPayWithoutWeChatSendsMinusOne() throws Exception {
        // With the app not installed, the call answers with ret -1 and starts nothing that this
        // test waits for.
        host.call("wxPay", "{\"order\":\"{}\"}");
        assertEquals("{\"ret\":-1}", AppHost.sent("oTj_OnWXPay").get(0));
    }

    @Test
    public void callWxcsWithoutWeChatShowsTheFailureToast() throws Exception {
        // With the app not installed, callWXCS ends with the stringPayFailed toast.
        host.call("callWXCS", "{\"corpId\":\"c1\",\"url\":\"https://work.example/kf\"}");
        assertEquals(app.getString(StringRes.stringPayFailed), AppHost.lastToast());
    }

    @Test
    public void shareUrlHandsTheWebPageToTheSdk() throws Exception {
        // platform 1 is sent with scene 0. url, title and desc travel as the SDK's extras, and a
        // non-empty thumbnail is attached.
        host.call("shareUrl", "{\"platform\":1,\"url\":\"https://norlazo.example/s\",\"title\":\"t\",\"desc\":\"d\"}");
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("https://norlazo.example/s", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("t", toWeChat.getStringExtra("_wxobject_title"));
        assertEquals("d", toWeChat.getStringExtra("_wxobject_description"));
        assertEquals(0, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(toWeChat.getByteArrayExtra("_wxobject_thumbdata").length > 0);
    }

    /**
     * An 8x8 PNG, encoded with NO_WRAP so the base64 has no line breaks inside the JSON string.
     */
    private static String png64() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void shareImgStoresTheImageAndOpensTheChooser() throws Exception {
        MediaStoreHost.install();
        host.call("shareImg", "{\"img64\":\"" + png64() + "\",\"title\":\"分享到\"}");
        // The chooser carries the given title and wraps an ACTION_SEND whose stream is the stored
        // image.
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
    }

    @Test
    public void shareImgWithBadBase64ShowsTheToastAndSharesNothing() throws Exception {
        // A string that does not decode to an image shows imageDecodeFailed and starts no
        // activity.
        host.call("shareImg", "{\"img64\":\"not an image\",\"title\":\"t\"}");
        assertEquals(app.getString(StringRes.imageDecodeFailed), AppHost.lastToast());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        // A media store that takes no image: nothing to share.
        Robolectric.setupContentProvider(MediaStoreHost.Refusing.class, MediaStore.AUTHORITY);
        // A valid image with a store whose insert returns null leaves nothing to share, so no
        // activity starts.
        host.call("shareImg", "{\"img64\":\"" + png64() + "\",\"title\":\"t\"}");
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }
}
