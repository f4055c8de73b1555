/*
 * Wraps the WeChat Open SDK for sharing webpages, opening a customer-service chat and starting
 * payment. init must run before any other instance call, because it creates and registers the
 * IWXAPI and stores the Handler that receives results. Failures are posted to that Handler instead
 * of being thrown. A message with what 1 carries a pay result code in obj, and a message with what
 * 2 and arg1 -1 signals that the installed WeChat is too old for customer service.
 */
package app.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.ui.DimenRes;

import org.json.JSONObject;

public class WeChatHelper {
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static WeChatHelper instance;
    private IWXAPI api;
    private Handler handler = null;

    private String buildTransaction(String type) {
        // Appends the current millisecond count to the type, so "webpage" becomes "webpage"
        // followed by the digits. A null type yields only the digits.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static WeChatHelper getInstance() {
        if (instance == null) {
            instance = new WeChatHelper();
        }

        return instance;
    }

    public void init(Activity activity, Handler handler) {
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Replaces any earlier handler, so results go only to the most recent one.
        this.handler = handler;
    }

    public void shareWebpage(Context context, int type, String webUrl, String title, String content) {
        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = webUrl;

        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = content;

        Bitmap thumbBitmap = BitmapFactory.decodeResource(context.getResources(), DimenRes.shareThumb);
        message.setThumbImage(thumbBitmap);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = message;

        // A type of 1 sends the page to a chat session, and any other value posts it to the
        // timeline.
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        api.sendReq(req);
    }

    public void openCustomerService(String corpId, String url) {
        // Older WeChat versions cannot open the customer service chat
        if (Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT > api.getWXAppSupportAPI()) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = -1;
            handler.sendMessage(msg);
        } else {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = corpId; // 企业ID
            req.url = url; // 客服URL
            api.sendReq(req);
        }
    }

    /** Hands an intent from WeChat (a response to a request sent here) to the registered API. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        return api != null && api.handleIntent(intent, eventHandler);
    }

    /**
     * Posts what 1 with the code boxed as an Integer in obj. pay uses it internally with -1 and
     * -2.
     */
    public void sendPayResult(int code) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = code;
        handler.sendMessage(msg);
    }

    public void pay(String payload) {
        final boolean installed = api.isWXAppInstalled();

        // Reports -1 when WeChat is not installed or its supported API level is below the one
        // that pays.
        if (!installed || api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            sendPayResult(-1);
        } else {
            // Any exception, including malformed JSON, a missing key or a failure in sendReq, is
            // reported as pay result -2.
            try {
                JSONObject json = new JSONObject(payload);
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.packageValue = json.getString("package");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.sign = json.getString("sign");
                api.sendReq(req);
            } catch (Exception e) {
                sendPayResult(-2);
            }
        }
    }
}
