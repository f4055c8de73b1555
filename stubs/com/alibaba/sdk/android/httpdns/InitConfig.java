/*
 * Replacement for the Aliyun HttpDNS SDK: the settings for an account. The replacement resolves
 * with the system resolver, so they change nothing.
 */
package com.alibaba.sdk.android.httpdns;

public class InitConfig {
    public static class Builder {
        public Builder setEnableHttps(boolean enable) { return this; }
        public Builder setTimeout(int ms) { return this; }
        public Builder setEnableCacheIp(boolean enable) { return this; }
        public Builder setEnableExpiredIp(boolean enable) { return this; }
        public InitConfig buildFor(String accountId) { return new InitConfig(); }
    }
}
