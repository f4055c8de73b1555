/*
 * Loads one interstitial ad through KsAdSDK and shows it at once on the given activity. loadAd
 * builds a scene with the base-class helper, marks the loader as loading and requests ads. The
 * load callback clears that flag and passes the first ad to showAd. showAd attaches an interaction
 * listener that turns playback, click, skip and dismissal callbacks into numeric codes through
 * notifyEvent, then starts display with sound on and landscape off.
 */
package ads;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

import adcore.AdListener;

public class InterstitialLoader extends BaseAdLoader {
    public InterstitialLoader(String prCode, AdListener prListener) {
        super(prCode, prListener);
    }

    /**
     * A finishing activity returns with no event at all, so the listener hears nothing more for
     * this load. A null ad reports 2, the same code loadAd uses for an empty result.
     */
    private void showAd(final Activity prActivity, final KsInterstitialAd prAd) {
        if (prActivity.isFinishing()) {
            return;
        }
        if (prAd == null) {
            notifyEvent(2);
            return;
        }

        // 视频播放配置
        KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                .videoSoundEnable(true) // 带声音播放广告
                // showLandscape(false) 让广告不旋转
                .showLandscape(false)
                .build();

        //设置广告互动事件
        prAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {

            @Override
            public void onAdClicked() {
                // 广告被点击
                notifyEvent(7);
            }

            // Closing itself sends no event; the page dismissal callback below reports 4 instead.
            @Override
            public void onAdClosed() {
                // 广告被关闭
            }

            @Override
            public void onAdShow() {
                // 广告展示(曝光)
            }

            @Override
            public void onPageDismiss() {
                // 页面销毁
                notifyEvent(4);
            }

            @Override
            public void onSkippedAd() {
                // 跳过广告
                notifyEvent(6);
            }

            @Override
            public void onVideoPlayEnd() {
                // 视频播放完
                notifyEvent(3);
            }

            // The SDK's play error code itself becomes the event code, and extra is dropped.
            @Override
            public void onVideoPlayError(int code, int extra) {
                // 视频播放出错
                notifyEvent(code);
            }

            @Override
            public void onVideoPlayStart() {
                // 视频播放开始
                notifyEvent(0);
            }
        });
        prAd.showInterstitialAd(prActivity, videoPlayConfig);
    }

    @Override
    public void loadAd(final Activity prActivity) {
        // 构造广告请求参数
        KsScene.Builder sceneBuilder = createSceneBuilder();
        if (sceneBuilder == null) {
            return;
        }

        // Set only after the scene builder is valid, so a bad code id never leaves the loader
        // marked as loading; both load callbacks clear it again.
        loading = true;

        KsAdSDK.getLoadManager().loadInterstitialAd(sceneBuilder.build(), new KsLoadManager.InterstitialAdListener() {

            @Override
            public void onError(int code, String msg) {
                // 请求失败回调
                loading = false;
                // The SDK's request error code is passed straight through as the event code.
                notifyEvent(code);
            }

            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> ads) {
                // 网络请求成功回调
                loading = false;
                // A null or empty list reports 2; otherwise only the first ad is shown and the
                // rest are ignored.
                if (ads == null || ads.isEmpty()) {
                    notifyEvent(2);
                } else {
                    KsInterstitialAd ad = ads.get(0);
                    showAd(prActivity, ad);
                }
            }

            @Override
            public void onRequestResult(int adNumber) {
            }
        });
    }
}
