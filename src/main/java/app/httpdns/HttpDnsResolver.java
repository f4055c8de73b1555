/*
 * Resolves host names to IP addresses through one shared HTTPDNS service, which init must set up
 * first; until then every lookup yields "". resolveAsync tries one lookup. If that finds nothing,
 * it polls every 300 ms on a handler of its own until an address appears or the timeout passes,
 * then reports the address or the original URL. resolveIps chains these calls so that batch
 * entries resolve one after another. When an HTTP proxy is configured, the service is told to
 * degrade HTTPDNS.
 */
package app.httpdns;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.InitConfig;
import com.norlazo.pro.aliyun.dnsresolver.DNSResolveBatchReq;

import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HttpDnsResolver {
    /**
     * Set by init and read by every lookup; while it is null, resolveHost returns "".
     */
    private static HttpDnsService dnsService;

    /**
     * 解析host对应的ip地址,支持http://xxxx 和xxxx两种形式
     * @param host host
     * @return 对应的ip地址，失败时返回"";
     */
    public static String resolveHost(String host) {
        URL url;
        try {
            if (!host.startsWith("http")) {
                host = "http://" + host;
            }

            url = new URL(host);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        if (!url.getHost().isEmpty() && dnsService != null) {
            // The service returns what it has at this moment; callers treat null and "" alike as
            // not resolved.
            return dnsService.getIpByHostAsync(url.getHost());
        }
        return "";
    }

    /**
     * HTTPDNS初始化
     * @param ctx
     */
    public static void init(Context ctx) {
        final String accountId = "YOUR_ACCOUNT_ID";
        new InitConfig.Builder()
                .setEnableHttps(false)
                .setTimeout(3000)
                .setEnableCacheIp(false)
                .setEnableExpiredIp(false)
                .buildFor(accountId);
        dnsService = HttpDns.getService(ctx, accountId);
        dnsService.setPreResolveAfterNetworkChanged(true);
        // The filter checks for a proxy on every host name it is asked about, so degradation
        // follows proxy changes made after init.
        DegradationFilter filter = new DegradationFilter() {
            @Override
            public boolean shouldDegradeHttpDNS(String hostName) {
                return isProxyConfigured(ctx);
            }
        };
        dnsService.setDegradationFilter(filter);
    }

    /**
     * 异步解析host对应的的ip地址
     * @param targetUrl
     * @param timeout 超时时间(毫秒)，解析到ip时回调ip，超时后回调目标URL
     * @param cb 回调
     */
    public static void resolveAsync(String targetUrl, int timeout, IpCallback cb) {
        // On an immediate hit the callback runs on the calling thread before any polling starts;
        // otherwise the result comes later from the poll handler.
        String ip = resolveHost(targetUrl);
        if (ip != null && !ip.isEmpty()) {
            if (cb != null) {
                cb.onResult(ip);
            }
            return;
        }

        startPolling(targetUrl, timeout, cb);
    }

    /**
     * 开始轮询解析; each request polls with its own handler and timer, so one does not end another.
     * @param targetUrl
     * @param timeout
     */
    private static void startPolling(String targetUrl, int timeout, IpCallback cb) {
        // The handler binds to the calling thread's Looper, so this needs a thread that has one,
        // and the callback later runs there; the Timer thread only sends messages.
        DnsPollHandler pollHandler = new DnsPollHandler(cb);
        pollHandler.timeoutMs = timeout;
        pollHandler.pollTimer = new Timer();
        // The first poll comes after 300 ms, then one every 300 ms; elapsedMs counts these same
        // steps rather than measured time.
        pollHandler.pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = targetUrl;
                pollHandler.sendMessage(msg);
            }
        }, 300, 300);
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    private static void stopPolling(DnsPollHandler pollHandler) {
        if (pollHandler.pollTimer != null) {
            pollHandler.pollTimer.cancel();
            pollHandler.pollTimer = null;
        }
    }

    private static class DnsPollHandler extends Handler {
        // 轮询DNS定时器
        private long timeoutMs;
        private long elapsedMs;
        private Timer pollTimer;
        private final IpCallback callback;

        DnsPollHandler(IpCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            String url = msg.obj.toString();
            String ip = HttpDnsResolver.resolveHost(url);
            boolean found = ip != null && !ip.isEmpty();
            // Example: a timeout of 1000 gives polls at 300, 600, 900 and 1200, so with no address
            // the callback fires on the fourth poll with the URL.
            elapsedMs += 300;
            // 超时或已解析到
            if (elapsedMs >= timeoutMs || found) {
                stopPolling(this);
                // 解析到则返回ip，超时则返回目标URL
                if (callback != null) {
                    callback.onResult(found ? ip : url);
                }
            }
        }
    }

    /**
     * 是否配置了代理
     * @param ctx Context
     * @return bool
     */
    public static boolean isProxyConfigured(Context ctx) {
        String proxyAddress;
        int proxyPort;
        // On API 14 and up the proxy comes from JVM system properties; a missing port counts as
        // -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(ctx);
            proxyPort = Proxy.getPort(ctx);
        }
        // Both a host and a port are needed; a host alone yields false.
        return proxyAddress != null && proxyPort != -1;
    }

    /**
     * Resolves each entry's host in turn, filling in its ip (or the host back after the timeout),
     * then runs done once.
     */
    public static void resolveIps(List<DNSResolveBatchReq.Entry> entries, int timeout, Runnable done) {
        resolveFrom(entries, 0, timeout, done);
    }

    private static void resolveFrom(List<DNSResolveBatchReq.Entry> entries, int index, int timeout, Runnable done) {
        // An empty list runs done at once on the calling thread.
        if (index >= entries.size()) {
            done.run();
            return;
        }
        DNSResolveBatchReq.Entry entry = entries.get(index);
        // The next entry starts only inside this entry's callback, so lookups never overlap and
        // done runs after the last one; on a timeout, entry.ip receives the host string back.
        resolveAsync(entry.host, timeout, ip -> {
            entry.ip = ip;
            resolveFrom(entries, index + 1, timeout, done);
        });
    }
}
