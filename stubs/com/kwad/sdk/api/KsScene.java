/*
 * Stand-in for the Kuaishou ad SDK: an ad request for one ad position.
 */
package com.kwad.sdk.api;

import java.util.Map;

public class KsScene {
    final long posId;
    final Map<String, String> rewardExtra;

    private KsScene(Builder b) {
        posId = b.posId;
        rewardExtra = b.rewardExtra;
    }

    public static class Builder {
        private final long posId;
        private Map<String, String> rewardExtra;

        public Builder(long posId) { this.posId = posId; }
        public Builder rewardCallbackExtraData(Map<String, String> extra) { rewardExtra = extra; return this; }
        public KsScene build() { return new KsScene(this); }
    }
}
