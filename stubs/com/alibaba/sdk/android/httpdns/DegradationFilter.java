/*
 * Replacement for the Aliyun HttpDNS SDK (not served by any registry): lets the app fall back to
 * the system resolver for a host.
 */
package com.alibaba.sdk.android.httpdns;

public interface DegradationFilter {
    boolean shouldDegradeHttpDNS(String hostName);
}
