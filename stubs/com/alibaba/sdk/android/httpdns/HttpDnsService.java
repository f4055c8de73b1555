/*
 * Replacement for the Aliyun HttpDNS SDK: resolves hosts with the system resolver on a background
 * thread and answers from what it has resolved so far; a host not yet resolved answers null and
 * starts its resolution.
 */
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {
    private final Map<String, String> resolved = new ConcurrentHashMap<>();
    private final Set<String> pending = ConcurrentHashMap.newKeySet();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "httpdns");
        t.setDaemon(true);
        return t;
    });
    private DegradationFilter filter;

    public void setPreResolveAfterNetworkChanged(boolean enable) {
    }

    public void setDegradationFilter(DegradationFilter filter) {
        this.filter = filter;
    }

    public String getIpByHostAsync(String host) {
        if (filter != null && filter.shouldDegradeHttpDNS(host)) return null;
        String ip = resolved.get(host);
        if (ip == null && pending.add(host)) {
            worker.execute(() -> {
                try {
                    resolved.put(host, InetAddress.getByName(host).getHostAddress());
                } catch (Exception e) {
                    // Unknown host: nothing to answer with.
                } finally {
                    pending.remove(host);
                }
            });
        }
        return ip;
    }
}
