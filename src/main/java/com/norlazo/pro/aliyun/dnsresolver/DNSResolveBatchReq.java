package com.norlazo.pro.aliyun.dnsresolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The script's batch request, read by Gson: {"op":…, "timeout":ms, "lists":[{"host":…}, …]}.
 * Each entry gets its ip filled in; a request without lists has none.
 */
public class DNSResolveBatchReq {
    public String op;
    public List<Entry> lists = new ArrayList<>();
    public int timeout;

    public static class Entry {
        public String host;
        public String ip;
    }
}
