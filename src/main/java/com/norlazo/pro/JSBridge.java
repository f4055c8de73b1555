/*
 * Connects the script running in the LayaAir engine to native Android features. Each public static
 * entry point takes a JSON string from the script and parses it on the main thread. It then passes
 * the values to a manager singleton for voice, storage, DNS, ads, payments, capture, video or the
 * live dialog. Results go back through callJSMethod and its two variants, which post to the same
 * handler and call ExportJavaFunction.CallBackToJS with a method name and a JSON string. Nothing
 * is sent back until initShell sets bInit, and most handlers dereference mMainActivity, so it must
 * be assigned first.
 */
package com.norlazo.pro;

import live.LiveDialog;

import app.captcha.CaptchaManager;

import app.crop.ImageCropper;
import app.crop.ImagePicker;

import Ilil.ShareManager;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norlazo.pro.aliyun.dnsresolver.DNSResolveBatchReq;
import com.norlazo.pro.aliyun.dnsresolver.DNSResolveBatchRes;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.ui.StringRes;

import app.device.LocationHelper;
import app.device.BatteryMonitor;
import app.device.DeviceUtils;
import app.device.UserIdStore;
import app.device.BitmapUtils;
import app.device.AppVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import player.VideoPlayerView;

import app.voice.GmeVoiceManager;

import oss.OssManager;

import app.util2.CacheUtils;

import share.ImageSharer;

import app.httpdns.HttpDnsResolver;

import ads.AdSdkManager;

import app.update.NetworkMonitor;

import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import layaair.game.conch.LayaConch5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {
    public static final String TAG = "JSBridge";
    /**
     * Every entry point and every callback to the script is posted here, so they run one at a time
     * on the main thread, in the order they were posted.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Most handlers below dereference this without a null check, so it has to be assigned before
     * any of them runs.
     */
    public static MainActivity mMainActivity = null;
    /**
     * Gate for all three callJSMethod variants. Only initShell sets it and nothing here resets it,
     * so callbacks issued before initShell are dropped rather than queued.
     */
    private static boolean bInit = false;
    /**
     * live_start replaces this on every successful start, and the activity pause and resume hooks
     * use it; they skip it while it is null.
     */
    public static LiveDialog mLiveDialog = null;

    /**
     * The single shared player. vedioShow creates it lazily, and its own Close callback sets it
     * back to null, so the next vedioShow builds a fresh one.
     */
    private static VideoPlayerView mVideoPlayer = null;

    /**
     * Takes alternating keys and values, so ("state", 0, "time", 12.0) becomes
     * {"state":0,"time":12.0}. Keys go through toString, and putOpt skips any pair whose value is
     * null.
     */
    public static void callJSMethod(String method, Object... params) {
        if (!bInit)
            return;
        m_Handler.post(() -> {
            String paramsStr;
            JSONObject obj = new JSONObject();
            try {
                // With an odd argument count the last params[i + 1] throws and the catch returns.
                // The finally block still runs, so the pairs added so far are sent anyway.
                for (int i = 0; i < params.length; i += 2) {
                    Object key = params[i];
                    Object value = params[i + 1];
                    obj.putOpt(key.toString(), value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                // The callback is issued from finally, so the script is called even when building
                // the object failed part way.
                paramsStr = obj.toString();
                Log.d(TAG, ">>> Call method: " + method + ", params: " + paramsStr);
                ExportJavaFunction.CallBackToJS(JSBridge.class, method, paramsStr);
            }
        });
    }

    /**
     * Same key and value pairing as callJSMethod, but the map is serialised by Gson, so object
     * values are turned into nested JSON by reflection rather than by org.json rules.
     */
    public static void callJSMethodUseGson(String method, Object... params) {
        if (!bInit)
            return;
        m_Handler.post(() -> {
            // This stays "{}" if anything in the try throws, because it is replaced only after the
            // whole map is built and serialised; the finally block then sends that empty object.
            String str = "{}";
            Map<String, Object> map = new HashMap<>();
            try {
                for (int i = 0; i < params.length; i += 2) {
                    Object key = params[i];
                    Object value = params[i + 1];
                    map.put(key.toString(), value);
                }
                Gson gsonObj = new Gson();
                str = gsonObj.toJson(map);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.d(TAG, ">>> Call method: " + method + ", params: " + str);
                ExportJavaFunction.CallBackToJS(JSBridge.class, method, str);
            }
        });
    }

    /**
     * Sends an already serialised string unchanged, with no parsing or validation here.
     */
    public static void callJSMethodWithJson(String method, String json) {
        if (!bInit)
            return;
        m_Handler.post(() -> {
            Log.d(TAG, ">>> Call method: " + method + ", params: " + json);
            ExportJavaFunction.CallBackToJS(JSBridge.class, method, json);
        });
    }

    //初始化GME引擎
    public static void initGME(String paramsStr) {
        // Bad JSON or a missing openId leaves openId empty, and init still runs, with an empty
        // string.
        m_Handler.post(() -> {
            String openId = "";
            try {
                JSONObject obj = new JSONObject(paramsStr);
                openId = obj.optString("openId");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                GmeVoiceManager.getInstance().init(openId);
            }
        });
    }

    //进入房间
    public static void enterRoom(String paramsStr) {
        // Both fields default to empty strings, so enterRoom is still called when the argument is
        // not valid JSON or lacks the keys.
        m_Handler.post(() -> {
            String roomIdStr = "";
            String authBufferStr = "";
            try {
                JSONObject obj = new JSONObject(paramsStr);
                roomIdStr = obj.optString("roomId");
                authBufferStr = obj.optString("authBuffer");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                GmeVoiceManager.getInstance().enterRoom(roomIdStr, authBufferStr);
            }
        });
    }

    //退出房间
    public static void exitRoom(String param) {
        m_Handler.post(() -> {
            GmeVoiceManager.getInstance().exitRoom();
        });
    }

    //禁播某个人
    public static void banUserVoice(String strjson) {
        // getString throws on a missing openId before ban is read, so setAudioBlackList then gets
        // an empty id and false. A present openId with no ban key also gives false, from
        // optBoolean.
        m_Handler.post(() -> {
            boolean isBan = false;
            String roomOpenId = "";
            try {
                JSONObject obj = new JSONObject(strjson);
                roomOpenId = obj.getString("openId");
                isBan = obj.optBoolean("ban");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                GmeVoiceManager.getInstance().setAudioBlackList(roomOpenId, isBan);
            }
        });
    }

    //关闭扬声器
    public static void enableSpeaker(String strjson) {
        // A missing enable key or bad JSON leaves enable false, so enableSpeaker(false) is called.
        m_Handler.post(() -> {
            boolean enable = false;
            try {
                JSONObject obj = new JSONObject(strjson);
                enable = obj.optBoolean("enable");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                GmeVoiceManager.getInstance().enableSpeaker(enable);
            }
        });
    }

    //关闭麦克风
    public static void enableMic(String strjson) {
        // Same rule as enableSpeaker: a missing key or bad JSON passes false to enableMic.
        m_Handler.post(() -> {
            boolean enable = false;
            try {
                JSONObject obj = new JSONObject(strjson);
                enable = obj.optBoolean("enable");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                GmeVoiceManager.getInstance().enableMic(enable);
            }
        });
    }

    //释放GME
    public static void uninitGME(String param) {
        m_Handler.post(() -> {
            GmeVoiceManager.getInstance().release();
        });
    }

    //开始录音
    public static void recordStart(String strjson) {
        // hasPermission(202) is checked first. Without it the script receives oTj_OnMic with state
        // 0 and no recording starts.
        m_Handler.post(() -> {
            if (GmeVoiceManager.getInstance().hasPermission(202)) {
                // The 20 survives only when parsing throws. optInt returns 0 for a missing
                // maxTime, so {} starts recording with a limit of 0.
                int limitTime = 20;
                try {
                    JSONObject obj = new JSONObject(strjson);
                    limitTime = obj.optInt("maxTime");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    GmeVoiceManager.getInstance().startRecording(limitTime);
                }
            } else {
                callJSMethod("oTj_OnMic", "state", 0);
            }
        });
    }

    //停止录音
    public static void recordStop(String strjson) {
        // Only cancel equal to 1 maps to true. Any other number, a missing key or bad JSON stops
        // with false.
        m_Handler.post(() -> {
            boolean cancel = false;
            try {
                JSONObject obj = new JSONObject(strjson);
                cancel = obj.optInt("cancel") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                GmeVoiceManager.getInstance().stopRecording(cancel);
            }
        });
    }

    //播放录音
    public static void ps_Mic(String strjson) {
        // The url, empty after bad input, is always handed to downloadRecord; nothing here keeps
        // an empty value from reaching it.
        m_Handler.post(() -> {
            String url = "";
            try {
                JSONObject obj = new JSONObject(strjson);
                url = obj.optString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                GmeVoiceManager.getInstance().downloadRecord(url);
            }
        });
    }

    public static void setTips(JSONArray lisJson) {
        m_Handler.post(() -> {
            try {
                String[] strings = new String[lisJson.length()];
                for (int i = 0; i < lisJson.length(); i++) {
                    String json = lisJson.getString(i);
                    strings[i] = json;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }


    public static void setLiveDialog(LiveDialog liveDialog) {
        mLiveDialog = liveDialog;
    }

    public static void live_stop() {

    }

    //初始化
    public static void initShell(String param) {
        // bInit is set before posting so that the callJSMethod calls inside the runnable are not
        // dropped. Each of them posts again, so they reach the script after this runnable returns,
        // in the order written.
        bInit = true;

        m_Handler.post(() -> {
            MainActivity.startupChecker.dismissDelayed(false);
            boolean isEmulator = DeviceUtils.isEmulator(mMainActivity);
            // The emulator flag is sent as 1 or 0, not as a boolean.
            callJSMethod("oTj_SetShell", "ver", AppVersion.getVersion(), "isMnq", isEmulator ? 1 : 0);
            callJSMethod("oTj_OnNetMac", "mac", UserIdStore.getUserId(mMainActivity));
            callJSMethod("oTj_TabSys", "v", 1);
            // A network type of -1 skips reportNetState; any other value triggers it.
            int type = NetworkMonitor.getInstance().getNetworkType();
            if (type != -1)
                mMainActivity.reportNetState();
        });
    }

    public static void updateRes(String zipurl) {
    }

    public static void loading(double pr) {

        m_Handler.post(() -> {
        });
    }

    public static void setFontColor(String fcolor) {
        m_Handler.post(() -> {
        });
    }

    public static void bgColor(String bgcolor) {
        m_Handler.post(() -> {
        });
    }

    public static void showTextInfo(boolean bHasCritial) {
        m_Handler.post(() -> {
        });
    }

    public static void hideSplash() {
        m_Handler.post(() -> {
        });
    }

    /**
     * The url is opened only when present. Bad JSON or an empty url does nothing beyond printing
     * the stack trace.
     */
    public static void openWeb(String strjson) {
        m_Handler.post(() -> {
            String url = "";
            try {
                JSONObject json = new JSONObject(strjson);
                url = json.optString("url");
                if (!url.isEmpty()) {
                    DeviceUtils.openUrl(mMainActivity, url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The argument is not read. The engine refresh runs and any open player is closed, but
     * mVideoPlayer is not cleared here; only the Close callback created in vedioShow sets it to
     * null.
     */
    public static void reload(String strjson) {
        m_Handler.post(() -> {
            LayaConch5.GetInstance().game_plugin_onUrlRefresh();
            if (mVideoPlayer != null) {
                mVideoPlayer.close();
            }
        });
    }

    /**
     * Overload that reloads only after initShell has set bInit.
     */
    public static void reload() {
        if (bInit) {
            reload("");
        }
    }

    //[获取Dns]
    public static void reqDnsIp(String strjson) {
        // optString gives "" for a missing host, but getInt throws for a missing or non-numeric
        // timeout. In that case host keeps what was already read and time stays 3000, so
        // {"host":"x"} resolves x with 3000.
        m_Handler.post(() -> {
            String url = "";
            int time = 3000;
            try {
                JSONObject json = new JSONObject(strjson);
                url = json.optString("host");
                time = json.getInt("timeout");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The resolved ip comes back through the resolver's callback and is reported as
                // oTj_OnDnsIp; callJSMethod reposts it to the main thread whatever thread the
                // callback used.
                HttpDnsResolver.resolveAsync(url, time, ip -> {
                    callJSMethod("oTj_OnDnsIp", "ip", ip);
                });
            }
        });
    }

    //[获取DNSList]
    public static void reqDnsLists(String strjson) {
        m_Handler.post(() -> {
            try {
                // Null input makes GsonUtils return null, and the handler returns silently.
                // Malformed input throws JsonSyntaxException, which is caught; other exceptions
                // are not caught here.
                DNSResolveBatchReq req = GsonUtils.fromJson(strjson, DNSResolveBatchReq.class);
                if (req == null)
                    return;
                // op and lists are captured so the completion callback can echo them. res.lists is
                // the same List object passed to resolveIps, not a copy, so the script receives
                // whatever that list holds when the callback fires.
                String op = req.op;
                List<DNSResolveBatchReq.Entry> lists = req.lists;
                HttpDnsResolver.resolveIps(lists, req.timeout, () -> {
                    DNSResolveBatchRes res = new DNSResolveBatchRes();
                    res.op = op;
                    res.lists = lists;
                    String jsonStr = GsonUtils.toJson(res);
                    // callJSMethodWithJson is used because the body is already JSON; callJSMethod
                    // would nest it as a string value.
                    callJSMethodWithJson("oTj_OnDnsLists", jsonStr);
                });
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        });

    }

    //[复制]
    public static void doCopy(String strjson) {
        // The clipboard write sits in finally, so bad JSON copies an empty string rather than
        // skipping the copy.
        m_Handler.post(() -> {
            String text = "";
            try {
                JSONObject json = new JSONObject(strjson);
                text = json.optString("v");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                DeviceUtils.copyText(mMainActivity, text);
            }
        });
    }

    //清除缓存
    public static void deleteCache(String strjson) {
        // Any exception from the delete is caught and only printed; the script gets no reply
        // either way.
        m_Handler.post(() -> {
            String cachePath = GameEngine.getCachePath();
            try {
                CacheUtils.delete(cachePath, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //获取缓存大小
    public static void getCacheSize(String strjson) {
        // The size is computed synchronously on the main thread and sent under the key size.
        m_Handler.post(() -> {
            String cachePath = GameEngine.getCachePath();
            callJSMethod("oTj_CacheSize", "size", CacheUtils.getSize(cachePath));
        });
    }

    //获取手机信息
    public static void getHead(String strjson) {
        m_Handler.post(() -> {
            // Whole seconds, rounded down, so 12345678 ms becomes 12345. The battery level is sent
            // under the key batter as written.
            long seconds = (long) Math.floor(System.currentTimeMillis() / 1000.0);
            int level = BatteryMonitor.getBatteryLevel();
            int charging = BatteryMonitor.getChargingFlag();
            callJSMethod("oTj_Head", "timestamp", seconds, "batter", level, "charging", charging);
        });
    }

    //上传头像设置
    public static void uploadIcon(String strjson) {
        // The 200x200 and 0.7 defaults hold only if parsing throws. With valid JSON, missing keys
        // become 0, 0 and NaN from optInt and optDouble.
        m_Handler.post(() -> {
            int width = 200;
            int height = 200;
            double quality = 0.7;
            try {
                JSONObject json = new JSONObject(strjson);
                width = json.optInt("width");
                height = json.optInt("height");
                quality = json.optDouble("quality");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // On an emulator, StringRes.emulatorNotSupported goes to ToastUtils.showShort and no
                // crop starts, so the script gets no oTj_UploadIcon reply.
                if (DeviceUtils.isEmulator(mMainActivity)) {
                    ToastUtils.showShort(StringRes.emulatorNotSupported);
                } else {
                    ImageCropper.cropImage(mMainActivity, width, height, quality, base64 -> {
                        callJSMethod("oTj_UploadIcon", "imgBase64", base64);
                    });
                }
            }
        });
    }

    //振动
    public static void shake(String strjson) {
        // As in recordStart, 200 is kept only on a parse failure; {} vibrates for 0.
        m_Handler.post(() -> {
            int time = 200;
            try {
                JSONObject json = new JSONObject(strjson);
                time = json.optInt("time");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                DeviceUtils.vibrate(mMainActivity, time);
            }
        });
    }

    //本地拷贝
    public static void ossCopyUser(String strJson) {
        // Both names default to empty strings, and copyObject runs whether or not they were found.
        m_Handler.post(() -> {
            String orgName = "";
            String tarName = "";
            try {
                JSONObject json = new JSONObject(strJson);
                orgName = json.optString("orgName");
                tarName = json.optString("tarName");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                OssManager.getInstance().copyObject(orgName, tarName);
            }
        });
    }

    public static void reqGps(String strjson) {
        // Unlike most entry points this is not posted to m_Handler, so requestLocation runs on
        // whatever thread calls reqGps.
        LocationHelper.startLocationUpdates(mMainActivity);
    }

    //身份验证
    public static void Ct4_Show(String strjson) {
        m_Handler.post(() -> CaptchaManager.getInstance().show());
    }

    //按场景身份验证
    public static void Ct4_Show2(String strjson) {
        // showScene always runs, with an empty scene id if EncryptedSceneId is missing or the JSON
        // is bad.
        m_Handler.post(() -> {
            String sceneId = "";
            try {
                JSONObject json = new JSONObject(strjson);
                sceneId = json.optString("EncryptedSceneId");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                CaptchaManager.getInstance().showScene(sceneId);
            }
        });
    }

    //刘海屏信息
    public static void initDev() {
        // Builds a fixed object with all three Notch fields set to 0 and assigns it to
        // window.DevVo by running script text. It then returns the same text through the initDev
        // callback, calling CallBackToJS directly, so bInit does not gate it.
        m_Handler.post(() -> {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("Notch_Is", 0);
                obj.putOpt("Notch_Th", 0);
                obj.putOpt("Notch_Fh", 0);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            } finally {
                String str = obj.toString();
                // String concatenation calls obj.toString(), so the executed text is window.DevVo
                // = {"Notch_Is":0,"Notch_Th":0,"Notch_Fh":0}, with keys in JSONObject's output
                // order.
                ConchJNI.RunJS("window.DevVo = " + obj);
                ExportJavaFunction.CallBackToJS(JSBridge.class, "initDev", str);
            }
        });
    }

    //oss上传资源
    public static void exUpload(String strJson) {
        // setBucket is called only for a non-empty bucket. upload runs in every case, including
        // with an empty name or base64 when parsing failed.
        m_Handler.post(() -> {
            String bucket = "";
            String name = "";
            String base64 = "";
            try {
                JSONObject json = new JSONObject(strJson);
                bucket = json.optString("bucket");
                name = json.optString("name");
                base64 = json.optString("base64");
                json.optString("mime");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (!bucket.isEmpty())
                    OssManager.getInstance().setBucket(bucket);
                OssManager.getInstance().upload(name, base64);
            }
        });
    }

    //oss删除文件
    public static void delFile(String strJson) {
        // The object key comes from the path field, and the bucket rule is the same as in
        // exUpload.
        m_Handler.post(() -> {
            String bucket = "";
            String path = "";
            try {
                JSONObject json = new JSONObject(strJson);
                bucket = json.optString("bucket");
                path = json.optString("path");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (!bucket.isEmpty())
                    OssManager.getInstance().setBucket(bucket);
                OssManager.getInstance().deleteObject(path);
            }
        });
    }

    //初始化oss
    public static void setOss(String strJson) {
        // configure always runs, with empty strings for any missing field, and it also receives
        // mMainActivity.
        m_Handler.post(() -> {
            String accessKeyId = "";
            String accessKeySecret = "";
            String endpoint = "";
            String bucket = "";
            try {
                JSONObject json = new JSONObject(strJson);
                accessKeyId = json.optString("accessKeyId");
                accessKeySecret = json.optString("accessKeySecret");
                endpoint = json.optString("endpoint");
                bucket = json.optString("bucket");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                OssManager.getInstance().configure(mMainActivity, accessKeyId, accessKeySecret, endpoint, bucket);
            }
        });
    }

    //打开视频
    public static void vedioShow(String strjson) {
        // Nothing happens for an empty url. jt is multiplied by 1000 before setVideo, so jt 90
        // passes 90000.
        m_Handler.post(() -> {
            String url = "";
            int jt = 0;
            try {
                JSONObject json = new JSONObject(strjson);
                url = json.optString("url", "");
                json.optBoolean("canSeek", false);
                jt = json.optInt("jt", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (!url.isEmpty()) {
                    // The player is created and added to the activity only once. Later calls while
                    // it exists just call setVideo on the same instance.
                    if (mVideoPlayer == null) {
                        mVideoPlayer = new VideoPlayerView(mMainActivity, (state, data) -> {
                            // Each state is reported as its enum ordinal, with data divided by
                            // 1000 and floored, so 65432 becomes 65.0. Reordering PlaybackState
                            // changes the numbers the script sees.
                            callJSMethod("oTj_vdoUpdate", "state", state.ordinal(), "time", Math.floor(data / 1000.f));
                            //关闭则清除对象
                            if (state == VideoPlayerView.PlaybackState.Close)
                                mVideoPlayer = null;
                        });
                        mMainActivity.addSubView(mVideoPlayer);
                    }
                    mVideoPlayer.setVideo(url, jt * 1000);
                }
            }
        });
    }

    /**
     * Closes the player, whose Close update (the position divided by 1000 and floored) also clears
     * mVideoPlayer. It sends nothing when no player exists.
     */
    public static void vedioClose(String strjson) {
        m_Handler.post(() -> {
            if (mVideoPlayer != null) {
                mVideoPlayer.close();
            }
        });
    }

    //支付宝支付
    public static void aliPay(String data) {
        // The raw string is forwarded unparsed, as in callWXCS, wxPay and shareUrl.
        m_Handler.post(() -> {
            ShareManager.getInstance().submitOrder(data);
        });

    }

    //调起微信小程序
    public static void callWXCS(String data) {
        m_Handler.post(() -> {
            ShareManager.getInstance().launchMiniProgram(data);
        });
    }

    //微信支付
    public static void wxPay(String params) {
        m_Handler.post(() -> {
            ShareManager.getInstance().sendOrder(params);
        });
    }

    //广告
    public static void showAd(String strjson) {
        // type defaults to 0 through optInt, and userId and extra default to empty strings through
        // their explicit fallbacks.
        m_Handler.post(() -> {
            int type = 0;
            String postId = "";
            String userId = "";
            String extra = "";
            try {
                JSONObject json = new JSONObject(strjson);
                type = json.optInt("type");
                postId = json.optString("postId");
                userId = json.optString("userId", "");
                extra = json.optString("extra", "");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // postId is reassigned inside the try, so the lambda needs this effectively final
                // copy.
                String finalPostId = postId;
                AdSdkManager.getInstance().loadAd(type, postId, userId, extra, (state, data) -> {
                    // A null data map from the ad callback is replaced by one holding only postId,
                    // so every report carries at least that field.
                    if (data == null) {
                        data = new HashMap<>();
                        data.put("postId", finalPostId);
                    }
                    String dataStr;
                    try {
                        dataStr = new Gson().toJson(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dataStr = "{}";
                    }
                    // dataStr goes in as a string value, so the script receives data as JSON text
                    // inside the outer object, for example
                    // {"state":1,"data":"{\"postId\":\"p\"}"}.
                    callJSMethod("oTj_showAd", "state", state, "data", dataStr);
                });
            }
        });
    }

    //谷歌内购 创建订单
    public static void gpPay(String data) {
        // ShareManager.share is called only when productId is non-empty; userId and order may
        // still be empty.
        m_Handler.post(() -> {
            String productId = "";
            String order = "";
            String userId = "";
            try {
                JSONObject obj = new JSONObject(data);
                productId = obj.optString("productId");
                userId = obj.optString("userId");
                order = obj.optString("order");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (!productId.isEmpty())
                    ShareManager.getInstance().share(mMainActivity, productId, userId, order);
            }
        });
    }

    //消耗谷歌的购买的商品
    public static void gpOrderConsume(String data) {
        // onResult is called only for a non-empty token.
        m_Handler.post(() -> {
            String token = "";
            try {
                JSONObject obj = new JSONObject(data);
                token = obj.optString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (!token.isEmpty())
                    ShareManager.getInstance().onResult(token);
            }
        });
    }

    //获取google未完成订单
    public static void gpGetUnOk(String data) {
        // The argument is not read; the call goes straight to ShareManager.release.
        m_Handler.post(() -> {
            ShareManager.getInstance().release();
        });
    }

    //分享图片
    public static void shareImg(String strjson) {
        m_Handler.post(() -> {
            String img64 = "";
            String title = "";
            try {
                JSONObject json = new JSONObject(strjson);
                img64 = json.optString("img64");
                title = json.optString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The decoded bitmap is written to MediaStore images with no title or description.
                // The returned path string is parsed into the Uri that ImageSharer shares along
                // with title; when the insert fails there is no path, and nothing is shared.
                Bitmap bitmap = DeviceUtils.decodeBase64Bitmap(img64);
                if (bitmap != null) {
                    // 将 Bitmap 插入到 MediaStore 并获取 Uri
                    ContentResolver contentResolver = mMainActivity.getContentResolver();
                    String imagePath = MediaStore.Images.Media.insertImage(contentResolver, bitmap, null, null);
                    if (imagePath != null) {
                        Uri imageUri = Uri.parse(imagePath);
                        ImageSharer.shareImage(mMainActivity, imageUri, title);
                    }
                } else {
                    // When decodeBase64 returns null, StringRes.imageDecodeFailed is passed to
                    // ToastUtils.showShort and nothing is shared.
                    ToastUtils.showShort(StringRes.imageDecodeFailed);
                }
            }
        });
    }

    //分享
    public static void shareUrl(String data) {
        m_Handler.post(() -> {
            ShareManager.getInstance().shareByJson(data);

        });
    }

    //图片操作 图片裁剪
    public static void imageOp(String paramsJson) {
        // All four numbers default to 0 for missing keys or bad JSON, and they are still passed to
        // the picker.
        m_Handler.post(() -> {
            int maxWidth = 0;
            int maxHeight = 0;
            int opIdx = 0;
            int thumb = 0;
            try {
                JSONObject json = new JSONObject(paramsJson);
                maxWidth = json.optInt("mw");
                maxHeight = json.optInt("mh");
                opIdx = json.optInt("opIdx");
                thumb = json.optInt("thumb");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // 获取图片选择器实例
                ImagePicker imagePicker = ImagePicker.getInstance();
                // 创建裁剪选项（最大宽高和缩略图）
                ImagePicker.CropOptions options = (new ImagePicker.CropOptions()).setSize(maxWidth, maxHeight).setThumbnailSize(thumb);
                // 设置裁剪完成的回调
                int finalOpIdx = opIdx;
                // The reply echoes this request's opIdx alongside the width, height, image and
                // thumb from the result.
                imagePicker.pickImageWithCrop(options, result -> {
                    callJSMethod("oTj_imageOpReslt", "w", result.getWidth(), "h", result.getHeight(), "opIdx", finalOpIdx, "img", result.getEncodedImage(), "thumb", result.getEncodedThumbnail());
                });
            }
        });
    }

    public static void onActivityStop() {
    }

    //切出去
    public static void onActivityPause() {
        // Called directly rather than posted, so it runs on the caller's thread. Each pause is
        // skipped when its object is null.
        if (mLiveDialog != null) {
            mLiveDialog.pause();
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    /**
     * Only the live dialog is resumed; a paused video player stays paused here.
     */
    public static void onActivityResume() {
        if (mLiveDialog != null) {
            mLiveDialog.resume();
        }
    }

    //播放直播视频
    public static void live_start(String data) {
        // Each non-empty url builds a new LiveDialog and overwrites mLiveDialog, so the field
        // always refers to the newest dialog. TextUtils.isEmpty also treats a null url as empty.
        m_Handler.post(() -> {
            String url = "";
            try {
                JSONObject obj = new JSONObject(data);
                url = obj.optString("vidUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (!TextUtils.isEmpty(url)) {
                    mLiveDialog = new LiveDialog(url);
                    mLiveDialog.show();
                } else {
                    ToastUtils.showShort(StringRes.liveUrlEmpty);
                }
            }
        });
    }

    /**
     * Empty methods whose names match the method strings passed to CallBackToJS elsewhere in this
     * class; invoked as Java they do nothing.
     */
    public static void oTj_UploadResult() {}
    public static void oTj_upProgress() {}
    public static void oTj_vdoUpdate() {}
    public static void oTj_Ct4_Ok() {}
    public static void oTj_Ct4_Err() {}
    public static void oTj_imageOpReslt() {}
    public static void oTj_UploadIcon() {}
    public static void oTj_TabSys() {}
    public static void oTj_SetShell() {}
    public static void oTj_OnDnsIp() {}
    public static void oTj_OnDnsLists() {}
    public static void oTj_OnGps() {}
    public static void oTj_OnNetIp() {}
    public static void oTj_OnNetMac() {}
    public static void oTj_OnNetState() {}
    public static void oTj_CacheSize() {}
    public static void oTj_Head() {}
    public static void oTj_OnMic() {}
    public static void oTj_MicPlay() {}
    public static void oTj_BanUserVoice() {}
    public static void oTj_EnableSpeaker() {}
    public static void oTj_EnableMic() {}
    public static void oTj_ExitRoom() {}
    public static void oTj_EnterRoom() {}
    public static void oTj_OnWXPay() {}
    public static void oTj_OnAliPay() {}
    public static void oTj_OnGpOrder() {}
    public static void oTj_RoomUserUpdate() {}
    public static void oTj_showAd() {}

    public static void live_stop(String param) {}
}
