/*
 * Stand-in for the Kuaishou ad SDK: an ad shown inside another one.
 */
package com.kwad.sdk.api;

public class KsInnerAd {
    public interface KsInnerAdInteractionListener {
        void onAdShow(KsInnerAd ad);
        void onAdClicked(KsInnerAd ad);
    }
}
