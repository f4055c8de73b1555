/*
 * A lazily created singleton initializes KsAdSDK with the activity and AdCustomController, then
 * starts the SDK once init succeeds. Only a successful start sets initialized. loadAd checks that
 * flag and the current loader's loading state, then runs the permission flow. After that it
 * creates a loader for the ad type, which starts loading at once on the stored activity.
 */
package ads;

import com.norlazo.pro.MainActivity;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.SdkConfig;

import adcore.AdListener;
import adcore.AdLoader;

public class AdSdkManager {
    private MainActivity activity = null;
    private boolean initialized = false;

    private AdLoader currentLoader = null;

    private static AdSdkManager instance;

    /**
     * Types 1 and 2 both give an interstitial loader, and 0 gives a rewarded one. Other types
     * clear currentLoader, and the listener gets 2.
     */
    private void createLoader(int adType, String codeId, String theirUserId, String theirExtraData, AdListener listener) {
        switch (adType) {
            case 1:
            case 2:
                currentLoader = new InterstitialLoader(codeId, listener);
                break;
            case 0:
                currentLoader = new RewardVideoLoader(codeId, listener, theirUserId, theirExtraData);
                break;
            default:
                currentLoader = null;
                break;
        }

        if (currentLoader != null) {
            currentLoader.loadAd(activity);
        } else {
            if (listener != null) {
                listener.onEvent(2, null);
            }
        }
    }

    public static AdSdkManager getInstance() {
        if (instance == null) {
            instance = new AdSdkManager();
        }
        return instance;
    }

    public void init(MainActivity prActivity) {
        activity = prActivity;
        KsAdSDK.init(prActivity, new SdkConfig.Builder()
                .appId("YOUR_KS_APP_ID")
                .customController(AdCustomController.getInstance())
                .debug(false)// 是否开启debug模式
                .setInitCallback(new KsInitCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                    }

                    @Override
                    public void onSuccess() {

                        // 初始化成功后启动SDK
                        KsAdSDK.start();
                    }
                })// 初始化结果回调
                .setStartCallback(new KsInitCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                    }

                    @Override
                    public void onSuccess() {
                        initialized = true;
                    }
                })// 启动结果回调
                .build());
    }

    public void loadAd(int adType, String codeId, String theirUserId, String theirExtraData, AdListener listener) {
        // Until the start callback succeeds, every request reports 2 at once, and so do failed
        // init or start, since they never set the flag.
        if (!initialized) {
            if (listener != null) {
                listener.onEvent(2, null);
            }
            return;
        }

        // A request made while the loader is still loading reports 2 and leaves that load alone.
        if (null != currentLoader && currentLoader.isLoading()) {
            if (listener != null) {
                listener.onEvent(2, null);
            }
            return;
        }

        // createLoader runs from the permission callback, either immediately or after the
        // permission dialog result arrives.
        PermissionHelper.requestPermissions(activity, () -> {
            createLoader(adType, codeId, theirUserId, theirExtraData, listener);
        });
    }
}
