/*
 * Stand-in for the Kuaishou ad SDK: the settings handed to KsAdSDK.init.
 */
package com.kwad.sdk.api;

public class SdkConfig {
    final String appId;
    final KsCustomController controller;
    final KsInitCallback initCallback;
    final KsInitCallback startCallback;

    private SdkConfig(Builder b) {
        appId = b.appId;
        controller = b.controller;
        initCallback = b.initCallback;
        startCallback = b.startCallback;
    }

    public static class Builder {
        private String appId;
        private KsCustomController controller;
        private KsInitCallback initCallback;
        private KsInitCallback startCallback;

        public Builder appId(String appId) { this.appId = appId; return this; }
        public Builder customController(KsCustomController controller) { this.controller = controller; return this; }
        /**
         * The flag is dropped here, while the SDK's builder keeps it to switch on its debug
         * logging.
         */
        public Builder debug(boolean debug) { return this; }
        public Builder setInitCallback(KsInitCallback callback) { initCallback = callback; return this; }
        public Builder setStartCallback(KsInitCallback callback) { startCallback = callback; return this; }
        public SdkConfig build() { return new SdkConfig(this); }
    }
}
