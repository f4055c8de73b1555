/*
 * Turns JSON string requests into share, corporate-link and order calls. Each parsing handler
 * reads named fields from its argument and hands them to ShareService or OrderSender. A single
 * lazily created instance is reached through getInstance, and the handlers keep no state between
 * calls.
 */
package app.share;

import android.app.Activity;

import com.norlazo.pro.MainActivity;
import com.norlazo.pro.laya.GameUrlInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseActivity;
import app.order.OrderSender;
import app.service.ShareService;

public class ShareBridge {
    private static ShareBridge instance;

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static ShareBridge getInstance() {
        if (instance == null) {
            synchronized (ShareBridge.class) {
                if (instance == null) {
                    instance = new ShareBridge();
                }
            }
        }
        return instance;
    }

    public void onEvent(String str) {

    }

    public void reset() {

    }

    public void setActivity(BaseActivity baseActivity) {

    }

    public GameUrlInfo getGameUrlInfo() {
        return null;
    }

    public void showShare(Activity activity, String str, String str2, String str3) {

    }

    public void shareContent(String param) {

        // These defaults are what gets forwarded when param isn't valid JSON or lacks a key:
        // optInt gives 0 and optString gives an empty string for a missing field.
        int platform = 0;
        String url = "";
        String title = "";
        String content = "";
        try {
            JSONObject object = new JSONObject(param);
            platform = object.optInt("platform");
            url = object.optString("url");
            title = object.optString("title");
            content = object.optString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            ShareService.getInstance().showShare(MainActivity.getInstance().getApplicationContext(), platform, url, title, content);
        }
    }

    public void shareCorpUrl(String param) {
        String corpId = "";
        String url = "";
        try {
            JSONObject object = new JSONObject(param);
            corpId = object.optString("corpId");
            url = object.optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            ShareService.getInstance().shareCorpUrl(corpId, url);
        }
    }

    public void sendOrder(String param) {
        String order = "";
        try {
            JSONObject jsonObject = new JSONObject(param);
            order = jsonObject.optString("order");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // As with sharing, malformed input still sends, with an empty order string.
            OrderSender.send(MainActivity.getInstance(), order);
        }
    }

    public void reportOrder(String param) {
        String order = "";
        try{
            JSONObject jsonObject = new JSONObject(param);
            order = jsonObject.optString("order");
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            ShareService.getInstance().reportOrder(order);
        }
    }
}
