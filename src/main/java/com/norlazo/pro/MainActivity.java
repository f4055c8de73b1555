/*
 * Hosts the game engine view and bridges device services to the game's script side through
 * JSBridge calls named "oTj_…". Startup runs as a chain. onCreate loads config and shows the
 * privacy check. If privacy is accepted, checkNetworkThenInit either runs initSdks or shows a
 * network-settings dialog whose result calls initSdks. initSdks starts the service singletons,
 * then checkUpdateThenStart, then continueAfterUpdateCheck, and finally loadGameOrDefault creates
 * the engine. The gameStarted and servicesReady flags record how far that chain got. The lifecycle
 * callbacks check them before touching the engine or the services.
 */
package com.norlazo.pro;

import com.blankj.utilcode.util.ScreenUtils;

import app.update.NetworkMonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.norlazo.pro.laya.GameUrlInfo;
import com.norlazo.pro.upgrade.VersionInfo;
import com.dorvalix.LicenseGuard;

import app.httpdns.HttpDnsResolver;

import ui.GameRuntimeProxy;
import app.ui.PrivacyDialog;
import app.ui.ColorRes;
import app.ui.IdRes;
import app.ui.LayoutRes;
import app.ui.StringRes;

import app.device.LocationHelper;
import app.device.DeviceUtils;
import app.device.BatteryMonitor;
import app.device.AppVersion;

import java.io.InputStream;
import java.util.Arrays;

import update.UpgradeDialog;

import app.voice.GmeVoiceManager;
import app.voice.VoiceEventListener;

import com.blankj.utilcode.util.ColorUtils;
import app.util2.HashUtils;
import app.util2.StoragePaths;
import view.ViewUtils;
import app.captcha.CaptchaManager;
import oss.OssManager;
import app.wechat.WeChatHelper;
import ads.AdSdkManager;
import pay.PayManager;
import Ilil.ShareManager;
import app.dialog2.ConfirmDialog;
import app.crop.ImagePicker;
import update.AppUpdater;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.conch.LayaConch5;
import layaair.game.config.config;

public class MainActivity extends AppCompatActivity implements VoiceEventListener {
    /**
     * Assigned only after the task-root check in onCreate, so an instance that finishes there
     * never replaces it; onDestroy does not clear it.
     */
    private static MainActivity instance = null;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Both are created together when the engine is first built; gameStarted is set only after they
     * are assigned, so code that checks gameStarted can use gamePlugin.
     */
    private IPlugin gamePlugin = null;
    private IPluginRuntimeProxy pluginRuntimeProxy = null;

    /**
     * servicesReady becomes true at the end of initSdks, before the update check, so voice,
     * network and battery teardown happens even if the game never loads.
     */
    boolean servicesReady = false;
    boolean gameStarted = false;

    /**
     * Static and created in onCreate; its isAccepted result decides whether startup continues, and
     * the network dialog's cancel button dismisses it.
     */
    public static PrivacyDialog startupChecker = null;

    /**
     * Handed to WeChatHelper in initSdks, so pay results arrive here as messages; a no-argument
     * Handler binds to the looper of the thread that constructs the activity.
     */
    private final WxPayHandler wxPayHandler = new WxPayHandler();

    // 这里放置我们游戏的视图，一般就是GLsurfaceview
    private RelativeLayout gameContainer = null;
    /**
     * Assigned only in onCreate, which is why addSubView checks it for null.
     */
    private RelativeLayout subViewContainer = null;

    /**
     * Message what 1 forwards the pay result to the script; what 2 shows a failure toast only when
     * arg1 is -1; any other what is ignored.
     */
    private static class WxPayHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0x1: {
                    // msg.obj must be a boxed Integer: another type throws ClassCastException and
                    // null throws NullPointerException on unboxing.
                    int wxPayRet = (int) msg.obj;
                    JSBridge.callJSMethod("oTj_OnWXPay", "ret", wxPayRet);
                }
                break;
                case 0x2: {
                    if (msg.arg1 == -1) {
                        ToastUtils.showShort(StringRes.stringPayFailed);
                    }
                }
                break;
            }
        }
    }

    /**
     * The dialog receives continueAfterUpdateCheck as its callback, so the game loads from this
     * path only when the dialog invokes it.
     */
    private void showUpdateDialog(VersionInfo versionInfo) {
        UpgradeDialog upgradeDialog = new UpgradeDialog(versionInfo, this::continueAfterUpdateCheck);
        upgradeDialog.show();
    }

    /**
     * The dialog is cancelled before the activity finishes; the button index is ignored.
     */
    public static void exitOnCancel(MainActivity activity, DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        activity.finish();
    }

    /**
     * Passes the stringCopyText resource string to DeviceUtils.copyText, then cancels the dialog
     * and finishes the activity; it starts no settings intent.
     */
    public static void copyTextAndExit(MainActivity activity, DialogInterface dialogInterface, int which) {
        DeviceUtils.copyText(activity, activity.getResources().getString(StringRes.stringCopyText));
        dialogInterface.cancel();
        activity.finish();
    }

    /**
     * 更新检查结束后继续启动游戏
     */
    private void continueAfterUpdateCheck() {
        // The single hand-off from the update check to game loading, reached from the upgrade
        // dialog, the no-update branch and the check-disabled branch.
        loadGameOrDefault();
    }

    /**
     * 初始化外部SDK接口
     */
    private void initSdks() {
        WeChatHelper.getInstance().init(this, wxPayHandler);
        // Read from config.ini, which onCreate loads; a missing key defaults to "0", and any other
        // value enables the DNS setup.
        String useHttpDns = config.GetInstance().getProperty("UseHttpDns", "0");
        if (!useHttpDns.equals("0")) {
            // 初始化httpdns
            HttpDnsResolver.init(this);
        }

        CaptchaManager.getInstance().init(this);

        OssManager.getInstance().initOss(this);

        BatteryMonitor.getInstance().register(this);

        NetworkMonitor.getInstance().register(this);
        // On every network change, reportNetState pushes the current network type to the script.
        NetworkMonitor.getInstance().addListener(this::reportNetState);

        // Coordinates reach the script only after location has been started, which happens when
        // permission request 104 is fully granted.
        LocationHelper.setCallback((latitude, longitude) -> JSBridge.callJSMethod("oTj_OnGps", "latitude", latitude, "longitude", longitude));

        // Registers this activity as the VoiceEventListener, so the on* voice callbacks below
        // relay results to the script.
        GmeVoiceManager.getInstance().setup(this, this);

        AdSdkManager.getInstance().init(this);

        PayManager.getInstance().init(this);

        ShareManager.getInstance().init(this);

        servicesReady = true;

        // 在真正启动游戏前，检查更新
        checkUpdateThenStart();
    }

    @Override
    public void onSpeechToText(String text, String recordId) {
        // oTj_OnMic uses state 2 for recognized text, 1 for mic level (onMicLevel) and 0 for
        // record failure, with v1 and v2 carrying that state's payload.
        JSBridge.callJSMethod("oTj_OnMic", "state", 2, "v1", text, "v2", recordId);
    }

    @Override
    public void onSpeakerState(int retCode, boolean bOpen) {
        JSBridge.callJSMethod("oTj_EnableSpeaker", "ret", retCode, "enable", bOpen);
    }

    @Override
    public void onRoomUserUpdate(int eventType, String[] userIDs) {
        // The user array is wrapped by Arrays.asList; a null array throws NullPointerException
        // here.
        JSBridge.callJSMethodUseGson("oTj_RoomUserUpdate", "event", eventType, "users", Arrays.asList(userIDs));
    }

    /**
     * Chooses the URL and cache directories, then either retargets a running engine or builds a
     * new one. A valid info with URL X gives cache dir "res_" plus hash(X) and local cache dir
     * "resTemp"; null or invalid info gives the default URL, an empty cache dir and "res".
     */
    public void loadGame(GameUrlInfo info) {
        String gameUrl;
        String gameCacheDirName;
        String gameLocalCacheDirName;

        if (info == null || !info.isValidUrl()) {
            gameUrl = "http://res.game.example";
            gameCacheDirName = "";
            gameLocalCacheDirName = "res";
        } else {
            gameUrl = info.getUrl();
            // Hashing the URL gives each distinct game URL its own cache directory, and a repeated
            // URL reuses it.
            gameCacheDirName = "res_" + HashUtils.hash(gameUrl);
            gameLocalCacheDirName = "resTemp";
        }

        // 如果已经启动过游戏，则修改引擎的gameUrl参数
        if (gameStarted) {
            String path = StoragePaths.resolvePath(gameUrl, "index.js");
            gamePlugin.game_plugin_set_option("gameUrl", path);
            gamePlugin.game_plugin_set_gameUrl(path);
            gamePlugin.game_plugin_set_cacheDir(gameCacheDirName);
            gamePlugin.game_plugin_set_localCacheDir(gameLocalCacheDirName);
            LayaConch5.GetInstance().game_plugin_onUrlRefresh();
            return;
        }

        // First launch: the runtime proxy must be attached before options and init are applied.
        pluginRuntimeProxy = new GameRuntimeProxy(this);
        gamePlugin = new GameEngine(this);
        gamePlugin.game_plugin_set_runtime_proxy(pluginRuntimeProxy);

        gamePlugin.game_plugin_set_option("localize", "false");
        gamePlugin.game_plugin_set_option("gameUrl", StoragePaths.resolvePath(gameUrl, "index.js"));

        // On this path the cache directory goes in through init; the local cache directory is set
        // afterwards.
        gamePlugin.game_plugin_init(3, gameCacheDirName);
        gamePlugin.game_plugin_set_localCacheDir(gameLocalCacheDirName);

        View loadingView = gamePlugin.game_plugin_get_view();
        // The engine's view is placed in gameContainer, and only then is gameStarted set.
        gameContainer.addView(loadingView);

        gameStarted = true;
    }

    @Override
    public void onRecordFailed() {
        JSBridge.callJSMethod("oTj_OnMic", "state", 0);
    }

    @Override
    public void onAudioBlackListChanged(int retCode, String memId) {
        JSBridge.callJSMethod("oTj_BanUserVoice", "ret", retCode);
    }

    /**
     * When ShareManager has no URL info, the engine is built directly with the default URL and an
     * empty cache dir, and no local cache dir is set; otherwise loadGame handles both first launch
     * and retargeting.
     */
    public void loadGameOrDefault() {
        GameUrlInfo info = ShareManager.getInstance().getUrlInfo();
        if (info == null) {
            pluginRuntimeProxy = new GameRuntimeProxy(this);
            gamePlugin = new GameEngine(this);
            gamePlugin.game_plugin_set_runtime_proxy(pluginRuntimeProxy);

            gamePlugin.game_plugin_set_option("localize", "false");
            gamePlugin.game_plugin_set_option("gameUrl", "http://res.game.example/index.js");
            gamePlugin.game_plugin_init(3, "");

            View loadingView = gamePlugin.game_plugin_get_view();
            gameContainer.addView(loadingView);

            gameStarted = true;
        } else {
            loadGame(info);
        }
    }

    /**
     * The positive button opens system settings for a result; onActivityResult with request code 1
     * then calls initSdks whatever the resultCode, without checking the network again.
     */
    public void showNetworkSettingsDialog(Context context, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(StringRes.stringNetworkTitle).setMessage(StringRes.stringNetworkMessage);
        builder.setPositiveButton(StringRes.stringNetworkSettings, (dialogInterface, i) -> {
            try {
                Intent intent;
                // The SDK string is parsed: above 10 opens the generic settings screen, otherwise
                // the explicit WirelessSettings component; any exception, including a context that
                // is not an Activity, is caught and printed.
                if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }

                ((Activity) context).startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Cancelling dismisses the privacy dialog through startupChecker, which onCreate assigns
        // before this dialog can appear, and then closes the activity.
        builder.setNegativeButton(StringRes.stringNetworkCancel, (dialog, which) -> {
            dialog.cancel();
            startupChecker.dismissDelayed(true);
            finish();
        });

        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onEnterRoom(int result) {
        JSBridge.callJSMethod("oTj_EnterRoom", "ret", result);
    }

    @Override
    public void onMicState(int retCode, boolean bEnabled) {
        JSBridge.callJSMethod("oTj_EnableMic", "ret", retCode, "enable", bEnabled);
    }

    /**
     * 通知网络状态变更
     */
    public void reportNetState() {
        JSBridge.callJSMethod("oTj_OnNetState", "state", NetworkMonitor.getInstance().getNetworkType());
    }

    public void addSubView(View view) {
        if (subViewContainer != null) {
            subViewContainer.addView(view);
        }
    }

    /**
     * 判断网络连接
     */
    public boolean isNetworkAvailable(Context context) {
        // When the config disables the network check, this always reports available.
        if(!config.GetInstance().m_bCheckNetwork) {
            return true;
        }

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The active network must be non-null, available and connected; getActiveNetworkInfo
        // returns null when there is no default network.
        if (connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isAvailable() && connectivity.getActiveNetworkInfo().isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Request code 1 matches the 0x1 case in onActivityResult, which resumes initSdks.
     */
    public void checkNetworkThenInit() {
        if (isNetworkAvailable(this)) {
            initSdks();
        } else {
            // 弹出设置，引导连接网络
            showNetworkSettingsDialog(this, 1);
        }
    }

    public void checkUpdateThenStart() {
        // Any value other than "0" enables the remote check. For example, remote version 12
        // against installed code 11 shows the dialog; an equal version or a null result starts the
        // game directly.
        String isHandleUpdateApk = config.GetInstance().getProperty("IsHandleUpdateAPK", "0");
        if(!isHandleUpdateApk.equals("0")) {
            // 版本更新
            AppUpdater.getInstance().checkForUpdate(versionInfo -> {
                if (versionInfo != null && versionInfo.getVersion() > AppVersion.getVersionCode()) {
                    // 显示更新对话框
                    showUpdateDialog(versionInfo);
                } else {
                    // 没有新版本，直接启动游戏
                    continueAfterUpdateCheck();
                }
            });
        } else {
            // 不进行检查，直接启动游戏
            continueAfterUpdateCheck();
        }
    }

    @Override
    public void onMicLevel(double transformedLevel, int second) {
        JSBridge.callJSMethod("oTj_OnMic", "state", 1, "v1", transformedLevel, "v2", second);
    }

    @Override
    public void onExitRoom(int exitRoomResult) {
        JSBridge.callJSMethod("oTj_ExitRoom", "ret", exitRoomResult);
    }

    @Override
    public void onPttState(int state, int time) {
        JSBridge.callJSMethod("oTj_MicPlay", "state", state, "time", time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x1 comes from the settings intent launched by showNetworkSettingsDialog.
        switch (requestCode) {
            case 0x1:
                initSdks();
                break;
            default:
                break;
        }
    }

    /**
     * 监听游戏窗口大小变化事件
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // isInMultiWindowMode exists from API 24 (N), so resize events are sent only on N and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int width = ScreenUtils.getScreenWidth();
            int height = ScreenUtils.getScreenHeight();
            boolean isFlop = isInMultiWindowMode();
            JSBridge.callJSMethod("oTj_WinResize", "w", width, "h", height, "isFlop", isFlop);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LicenseGuard.guard(this);

        setContentView(LayoutRes.layoutMain);

        subViewContainer = findViewById(IdRes.idSubViewContainer);
        gameContainer = findViewById(IdRes.idGameContainer);

        // 检查不是主task的Activity
        if (!isTaskRoot()) {
            // A launcher MAIN intent on an activity that is not the task root means the app is
            // already running; this copy finishes before instance, JSBridge or config are touched.
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        instance = this;

        // Registers gameContainer with ViewUtils as the root layout.
        ViewUtils.setRootLayout(gameContainer);

        ToastUtils.getDefaultMaker()
                .setGravity(Gravity.CENTER, 0, -200)
                .setBgColor(ColorUtils.getColor(ColorRes.colorToastBackground))
                .setTextColor(ColorUtils.getColor(ColorRes.colorToastText));

        // Storage directories are set before config loading and SDK setup, which may resolve
        // paths.
        StoragePaths.setCacheDir(getCacheDir().getPath());
        StoragePaths.setExternalDir(getExternalFilesDir(null).getAbsolutePath());

        JSBridge.mMainActivity = this;

        AppVersion.loadVersionCode(this);

        // config.ini is read from the classpath assets here, before initSdks and
        // checkUpdateThenStart call getProperty on it.
        InputStream inputStream = this.getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(inputStream);

        onSetupHook();

        ImagePicker.getInstance().register(this);

        startupChecker = new PrivacyDialog(this);
        // If privacy is not yet accepted, onCreate stops here without starting the network check.
        if (startupChecker.showAndCheckAgreed()) {
            // 如果已经接受了隐私，则检查网络
            checkNetworkThenInit();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown is gated by the same flags as startup, so parts that were never initialized are
        // not touched.
        super.onDestroy();

        // 销毁验证SDK
        if (servicesReady) {
            CaptchaManager.getInstance().destroy();
        }

        // 销毁引擎
        if (gameStarted) {
            gamePlugin.game_plugin_onDestory();
        }

        if(servicesReady) {
            // 释放语音、网络状态和电量监听
            GmeVoiceManager.getInstance().cancelTimer();
            NetworkMonitor.getInstance().unregister(this);
            BatteryMonitor.getInstance().unregister(this);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if(servicesReady) {
            // Reloads the bridge on a multi-window change, but only once services are ready.
            JSBridge.reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // oTj_TabSys tells the script v 0 on pause and v 1 in onResume.
        if (gameStarted) {
            gamePlugin.game_plugin_onPause();
            JSBridge.callJSMethod("oTj_TabSys", "v", 0);
        }
        if(servicesReady) {
            GmeVoiceManager.getInstance().pause();
        }
        // Runs regardless of the flags, as does onActivityResume in onResume.
        JSBridge.onActivityPause();
    }

    /**
     * 监听请求权限回调
     * 处理定位和语音权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denied entry clears the flag, and so does an empty grantResults array (a cancelled
        // request).
        boolean bAllGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                bAllGranted = false;
            }
        }

        switch (requestCode) {
            // 104 is the location request; 201 and 202 go to the voice manager together with the
            // request code.
            case 104:
                if (bAllGranted) {
                    LocationHelper.startLocationUpdates(this);
                } else {
                    // 授权失败
                    ConfirmDialog.showAlert(StringRes.stringPermissionTitle, StringRes.stringLocationDenied);
                }
                break;
            case 201:
            case 202:
                GmeVoiceManager.getInstance().onPermissionResult(requestCode, bAllGranted);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gameStarted) {
            gamePlugin.game_plugin_onResume();
            JSBridge.callJSMethod("oTj_TabSys", "v", 1);
        }
        if(servicesReady) {
            GmeVoiceManager.getInstance().resume();
        }
        JSBridge.onActivityResume();
    }

    private void onSetupHook() {

    }
}
