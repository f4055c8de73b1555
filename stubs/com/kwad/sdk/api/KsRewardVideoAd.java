/*
 * Stand-in for the Kuaishou ad SDK: a rewarded video that plays straight through: start, end,
 * the reward, then the page closes.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import java.util.Map;

public class KsRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdClicked();
        void onPageDismiss();
        void onVideoPlayError(int code, int extra);
        void onVideoPlayEnd();
        void onVideoPlayStart();
        void onVideoSkipToEnd(long skipTimeMills);
        void onRewardVerify();
        void onRewardVerify(Map<String, Object> extra);
        void onExtraRewardVerify(int rewardType);
        void onRewardStepVerify(int taskType, int currentTaskStatus);
    }

    private RewardAdInteractionListener listener;
    private KsInnerAd.KsInnerAdInteractionListener innerListener;

    public boolean isAdEnable() { return true; }
    public void setRewardAdInteractionListener(RewardAdInteractionListener l) { listener = l; }
    public void setInnerAdInteractionListener(KsInnerAd.KsInnerAdInteractionListener l) { innerListener = l; }

    /**
     * Ignores activity and config, calling back within this call; the SDK shows its ad page and
     * calls back as it plays.
     */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        if (listener == null) return;
        listener.onVideoPlayStart();
        listener.onVideoPlayEnd();
        listener.onRewardVerify();
        listener.onPageDismiss();
    }
}
