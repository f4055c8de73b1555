/*
 * Turns JSON payloads into calls on the WeChat and Alipay helpers: sharing a web page, paying an
 * order, or opening customer service. Each method reads its keys with the opt getters and makes
 * its helper call in a finally block. So missing keys arrive as "" or 0, and malformed JSON still
 * triggers the call with the initial defaults. One lazily created shared instance is returned by
 * getInstance.
 */
package Ilil;

import app.pay.AliPayHelper;
import app.wechat.WeChatHelper;

import android.app.Activity;

import com.norlazo.pro.MainActivity;
import com.norlazo.pro.laya.GameUrlInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {

    private static ShareManager instance = null;
    public ShareManager() {

    }

    /**
     * The null test is repeated inside the lock so two threads that both pass the first test still
     * create only one instance.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    // Fields that could not be parsed are passed on as their empty defaults.
    public void shareByJson(String jsonData){
        int platform = 0;
        String url = "";
        String title = "";
        String desc = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // optInt yields 0 for a missing or non-numeric "platform", so {"url":"x"} shares with
            // platform 0.
            platform = jsonObject.optInt("platform");
            url = jsonObject.optString("url");
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            WeChatHelper.getInstance().shareWebpage(MainActivity.getInstance().getApplicationContext(), platform,
                    url, title,desc);
        }
    }
    public void onResult(String result){

    }
    public void init(Activity activity){}
    public void share(Activity activity, String content, String stamp, String signature){}
    public GameUrlInfo getUrlInfo() {
        return null;
    }
    public void submitOrder(String json){
        String order = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            order = jsonObject.optString("order");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Alipay receives the activity itself rather than its application context, and an
            // empty order when parsing failed.
            AliPayHelper.pay(MainActivity.getInstance(), order);
        }
    }
    public void sendOrder(String json){
        String order = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            order = jsonObject.optString("order");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            WeChatHelper.getInstance().pay(order);
        }
    }
    public void launchMiniProgram(String json){
        String corpId = "";
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            corpId = jsonObject.optString("corpId");
            url = jsonObject.optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            // Each key defaults separately, so a payload with only "url" still calls with an empty
            // corpId.
            WeChatHelper.getInstance().openCustomerService(corpId, url);
        }
    }
    public void release() {
    }
}
