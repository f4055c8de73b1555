/*
 * Loads and shows a rewarded video ad through KsAdSDK. The constructor keeps a user id and an
 * extra data string, and loadAd attaches them to the scene as reward-callback extra data before
 * requesting. On load, showRewardAd takes the first ad, checks that it is enabled, wires both
 * listeners through setListeners and shows it in portrait. Listener callbacks become notifyEvent
 * codes, with the reward itself reported as 1, and SDK error codes passed through unchanged.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInnerAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adcore.AdListener;

public class RewardVideoLoader extends BaseAdLoader {
    private String userId;
    private String extraData;

    public RewardVideoLoader(String prCode, AdListener prListener, String prUserId, String prExtraData) {
        super(prCode, prListener);
        userId = prUserId;
        extraData = prExtraData;
    }

    /**
     * A finishing activity returns silently. A null or empty list, a null first ad, or one whose
     * isAdEnable is false all report 2, so the caller always gets either a shown ad or that code.
     */
    private void showRewardAd(List<KsRewardVideoAd> prAds, Activity prActivity) {
        if (prActivity.isFinishing()) {
            return;
        }
        if (prAds == null || prAds.isEmpty()) {
            notifyEvent(2);
        } else {
            KsRewardVideoAd rewardVideoAd = prAds.get(0);
            if (null != rewardVideoAd && rewardVideoAd.isAdEnable()) {
                setListeners(rewardVideoAd);
                //横竖屏
                KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().
                        showLandscape(false)
                        .build();
                rewardVideoAd.showRewardVideoAd(prActivity, config);
            } else {
                notifyEvent(2);
            }
        }
    }

    /**
     * 设置视频广告的监听事件
     */
    private void setListeners(KsRewardVideoAd prRewardVideoAd) {
        // Clicks are reported as 7 only through this inner-ad listener; the reward listener's own
        // onAdClicked below sends nothing.
        prRewardVideoAd.setInnerAdInteractionListener(new KsInnerAd.KsInnerAdInteractionListener() {
            @Override
            public void onAdShow(KsInnerAd ksInnerAd) {
                // 广告曝光成功
            }

            @Override
            public void onAdClicked(KsInnerAd ksInnerAd) {
                // 广告被点击
                notifyEvent(7);
            }
        });
        prRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onPageDismiss() {
                // 页面关闭准备回调
                notifyEvent(4);
            }

            @Override
            public void onVideoPlayError(int errorCode, int extra) {
                // 视频素材播放失败
                notifyEvent(errorCode);
            }

            @Override
            public void onVideoPlayEnd() {
                //  视频播放结束
                notifyEvent(3);
            }

            @Override
            public void onVideoPlayStart() {
                //  视频播放开始
                notifyEvent(0);
            }

            @Override
            public void onVideoSkipToEnd(long skipTimeMills) {
                // 视频播放进到尾页时跳过
                notifyEvent(6);
            }

            // Only the no-argument onRewardVerify reports the reward as 1; the map form, the
            // extra-reward callback and the step callback send nothing.
            @Override
            public void onRewardVerify(Map<String, Object> map) {
            }

            @Override
            public void onExtraRewardVerify(int rewardType) {
            }

            @Override
            public void onRewardVerify() {
                notifyEvent(1);
            }

            @Override
            public void onRewardStepVerify(int taskType, int currentTaskStatus) {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    @Override
    public void loadAd(final Activity prActivity) {
        KsScene.Builder sceneBuilder = createSceneBuilder();
        if (sceneBuilder == null) {
            return;
        }

        // The keys thirdUserId and extraData are passed to the SDK as written. A null user id or
        // extra data goes into the map unchanged, because HashMap accepts null values.
        Map<String, String> map = new HashMap<>();
        map.put("thirdUserId", userId);
        map.put("extraData", extraData);
        sceneBuilder.rewardCallbackExtraData(map);
        loading = true;
        KsAdSDK.getLoadManager().loadRewardVideoAd(sceneBuilder.build(), new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onRequestResult(int adNumber) {
            }

            @Override
            public void onError(int code, String msg) {
                //请求失败
                Log.e("KsAd", "激励视频广告请求失败" + code + msg);
                // Unlike the interstitial loader, this one forwards the error code before it
                // clears loading, and it logs the code and message first.
                notifyEvent(code);
                loading = false;
            }

            @Override
            public void onRewardVideoResult(List<KsRewardVideoAd> list) {
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                // Loading is cleared before any checks. List validation happens in showRewardAd,
                // so an empty list still ends in event 2.
                loading = false;
                showRewardAd(list, prActivity);
            }
        });
    }
}
