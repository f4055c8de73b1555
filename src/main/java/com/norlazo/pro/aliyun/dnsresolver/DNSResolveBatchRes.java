package com.norlazo.pro.aliyun.dnsresolver;

import java.util.List;

/** The batch answer, written by Gson: the request's op and its entries with their ips. */
public class DNSResolveBatchRes {
    public String op;
    public List<DNSResolveBatchReq.Entry> lists;
}
