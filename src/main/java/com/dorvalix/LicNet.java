/*
 * Checks a license card against a remote records API and binds the card to this device on first
 * use, keeping the outcome in a private preferences file. verify first defers to OfflineLic, then
 * doVerify looks the card up by code, rejects banned cards or cards bound elsewhere, and either
 * confirms expiry for a card already bound here or writes a new binding and expiry. All network
 * calls go through exec, which retries execOnce, and both use a lazily built TLS socket factory
 * shared across calls. Times come from the server's Date header when present, and dates travel as
 * UTC strings built and read by toPbDate and parsePbDate.
 */
package com.dorvalix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LicNet — 轻量 PocketBase 授权客户端（Java 8 兼容，无第三方依赖）。
 * 本机标识用 Settings.Secure.ANDROID_ID 派生。
 *
 * 按 code 查卡时只请求
 *   fields=id,code,plan,duration_min,status,device_id,expires_at,activated_at
 * 卡密通过 ?k=<code> 一并传给服务端。
 */
public final class LicNet {

    public static final String BASE = "https://auth-api.example";
    private static final String SP = "zk_lic";

    // 优先 TLSv1.2，失败回落 TLS；使用系统默认证书校验
    private static synchronized SSLSocketFactory sslFactory() {
        // The factory is built once per process. sslInit is set before any attempt, so if both
        // protocols fail the null result is cached and connections keep the platform's default
        // factory.
        if (sslInit) return sslFactory;
        sslInit = true;
        String[] protos = new String[]{"TLSv1.2", "TLS"};
        for (String p : protos) {
            try {
                SSLContext c = SSLContext.getInstance(p);
                c.init(null, null, new SecureRandom());
                sslFactory = c.getSocketFactory();
                break;
            } catch (Throwable ignore) {}
        }
        return sslFactory;
    }
    private static volatile boolean sslInit = false;
    private static SSLSocketFactory sslFactory = null;

    /**
     * Returns the address unchanged for every attempt number.
     */
    private static String altUrl(int n, String url) { return url; }
    /** 清掉系统 DNS 缓存，让手机重新解析地址 */
    private static void clearDnsCache() {
        try {
            // Reaches the non-public InetAddress.clearDnsCache through reflection; any failure is
            // ignored and the retry goes ahead.
            Method m = InetAddress.class.getDeclaredMethod("clearDnsCache");
            m.setAccessible(true);
            m.invoke(null);
        } catch (Throwable ignore) {}
    }

    /* ---------------- 本地存储 ---------------- */
    public static SharedPreferences sp(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(SP, Context.MODE_PRIVATE);
    }
    public static String code(Context c) { return sp(c).getString("code", ""); }
    public static long lastOk(Context c) { return sp(c).getLong("last_ok", 0); }
    public static String lastName(Context c) { return sp(c).getString("last_name", ""); }
    /**
     * Stores the card code together with its expiry; last_ok is stamped with local time, not
     * server time.
     */
    public static void save(Context c, String code, long expireAt, String planName) {
        sp(c).edit().putString("code", code).putLong("expire_at", expireAt)
            .putLong("last_ok", System.currentTimeMillis()).putString("last_name", planName == null ? "" : planName).apply();
    }
    /**
     * Same as save but leaves the stored code untouched, for rechecks of a card that is already
     * saved.
     */
    public static void saveOk(Context c, long expireAt, String planName) {
        sp(c).edit().putLong("expire_at", expireAt)
            .putLong("last_ok", System.currentTimeMillis()).putString("last_name", planName == null ? "" : planName).apply();
    }
    /**
     * Removes every key, the stored code included.
     */
    public static void clear(Context c) { sp(c).edit().clear().apply(); }

    /* ---------------- 本机标识 ---------------- */
    public static String deviceId(Context ctx) {
        try {
            String aid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (aid == null) aid = "";
            // Hashes "androidId|model|manufacturer|device"; an empty ANDROID_ID still yields a
            // hash of the build fields alone.
            String raw = aid + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.DEVICE;
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(raw.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Takes the first 8 digest bytes, giving 16 lowercase hex characters.
            for (int i = 0; i < 8; i++) sb.append(String.format("%02x", d[i])); // 前16hex
            return sb.toString();
        } catch (Throwable e) {
            // Any failure returns a fixed value, so devices that fail here share one id.
            return "unknown00000000";
        }
    }
    public static String deviceName(Context ctx) {
        String mf = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String md = Build.MODEL == null ? "" : Build.MODEL;
        // Drops the manufacturer when the model already starts with it. For example, manufacturer
        // "Maker" with model "maker X1" gives "maker X1", while model "X1" gives "Maker X1".
        String pre = md.toLowerCase(Locale.US).startsWith(mf.toLowerCase(Locale.US)) ? "" : mf;
        String s = (pre + " " + md).trim();
        // Capped at 60 characters before it is sent with the activation.
        return s.length() > 60 ? s.substring(0, 60) : s;
    }
    public static String androidVer() { return "Android " + Build.VERSION.RELEASE; }
    public static String appVer(Context ctx) {
        try { return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName; }
        catch (Throwable e) { return "?"; }
    }

    /* ---------------- 数据模型 ---------------- */
    public static final class Result {
        public boolean ok;          // 是否验证通过
        public boolean hard;        // true=硬拒（封/绑别机/无效）; false=瞬时故障
        public String msg;          // 用户可读反馈
        /**
         * Milliseconds since the epoch. It is 0 for a bound card whose expires_at could not be
         * parsed.
         */
        public long expireAt;
        public String planName;
        public String code;
        public long serverNow;      // 服务端权威时间(毫秒); 0=未取到
    }

    private static Result fail(boolean hard, String msg) {
        Result r = new Result(); r.ok = false; r.hard = hard; r.msg = msg; return r;
    }

    /* ---------------- 验证 + 首次激活自动绑定 ---------------- */
    public static Result verify(Context ctx, String raw) {
        // 先走离线授权判断，有结果直接返回
        Result off = OfflineLic.check(ctx, raw);
        // A non-null offline result wins, and no network request is made.
        if (off != null) return off;
        // Input shorter than 6 characters after trimming is a hard rejection, before any request.
        if (raw == null || raw.trim().length() < 6) return fail(true, "请输入完整卡密");
        final String code = raw.trim().toUpperCase(Locale.US);
        final String did = deviceId(ctx);
        Result r;
        try { r = doVerify(ctx, code, did); }
        catch (Throwable t) { r = fail(false, netMsg(t)); }
        if (r == null) r = fail(false, "验证异常");
        // The normalized code is set on failures as well as successes.
        r.code = code;
        return r;
    }

    private static String netMsg(Throwable t) {
        String tag = "N0";
        try {
            String s = t==null?"":t.getClass().getSimpleName();
            // A null message becomes the text "null" here, which matches no keyword.
            String m = t==null?"":String.valueOf(t.getMessage()).toLowerCase(java.util.Locale.US);
            // The checks run in order and the first match wins, so a TLS error whose message
            // mentions a timeout is still tagged N1. Anything unmatched stays N0.
            if (s.indexOf("SSL")>=0||s.indexOf("Cert")>=0||m.indexOf("certificate")>=0||m.indexOf("handshake")>=0||m.indexOf("tls")>=0||m.indexOf("trust")>=0) tag="N1";
            else if (s.indexOf("Timeout")>=0||m.indexOf("timed out")>=0||m.indexOf("timeout")>=0) tag="N2";
            else if (s.indexOf("UnknownHost")>=0||m.indexOf("unable to resolve")>=0) tag="N3";
            else if (s.indexOf("Connect")>=0||m.indexOf("refused")>=0||m.indexOf("unreachable")>=0) tag="N4";
        } catch (Throwable ignore) {}
        return "网络连接失败，暂时无法验证（" + tag + "）";
    }

    private static Result doVerify(Context ctx, final String code, final String did) throws Exception {
        String fields = "id,code,plan,duration_min,status,device_id,expires_at,activated_at";
        String q = URLEncoder.encode(code, "UTF-8");
        // 转义过滤表达式中的反斜杠与单引号
        String safe = code.replace("\\", "\\\\").replace("'", "\\'");
        HttpResp r = get(BASE + "/api/collections/cards/records?perPage=1&fields=" + fields + "&k=" + q + "&filter=" + URLEncoder.encode("(code='" + safe + "')", "UTF-8"));
        long nowL = r.serverNow;
        // 403 and 404 are final rejections; any other non-200 status is reported as a transient
        // server error.
        if (r.code == 403 || r.code == 404) return fail(true, "卡密校验被拒绝");
        if (r.code != 200) return fail(false, "服务器繁忙（" + r.code + "）");
        JSONObject j = new JSONObject(r.body);
        JSONArray items = j.optJSONArray("items");
        if (items == null || items.length() == 0) return fail(true, "卡密不存在，请核对后重新输入");

        JSONObject rec = items.getJSONObject(0);
        final String id = rec.optString("id");
        final String status = rec.optString("status");
        final String boundDid = rec.optString("device_id");
        final String plan = rec.optString("plan");
        // A missing duration_min reads as 0, which makes a new activation expire at nowMs.
        final int durMin = rec.optInt("duration_min", 0);
        final String expStr = rec.optString("expires_at");
        final String planName = planLabel(plan);

        // The banned check runs before the device check, so a banned card is reported as banned
        // even when it is bound elsewhere.
        if ("banned".equals(status)) return fail(true, "该卡已被停用，请联系卖家");
        // 一机一码：已绑定且不是本机 → 拒绝
        if (boundDid != null && boundDid.length() > 0 && !boundDid.equals(did))
            return fail(true, "该卡已绑定其他设备，一台机器只能用一张卡");
        // execOnce always fills serverNow, so the local clock is used here only if it reports 0.
        long nowMs = nowL > 0 ? nowL : System.currentTimeMillis();

        // 已绑定本机 -> 检查是否到期
        if (boundDid != null && boundDid.length() != 0) {
            long exp = parsePbDate(expStr);
            // exp of 0 (missing or unparseable) is not treated as expired, and the card passes.
            if (exp > 0 && exp <= nowMs) return fail(true, "卡片已到期，请续费后继续使用");
            // 记录最近心跳（失败忽略）
            try {
                JSONObject up = new JSONObject();
                up.put("device_id", did);
                up.put("expires_at", expStr);
                up.put("last_check", toPbDate(nowMs));
                up.put("check_count", rec.optInt("check_count", 0) + 1);
                // The heartbeat resends the stored expires_at unchanged and bumps check_count by
                // one. Its response status is not checked.
                patch(BASE + "/api/collections/cards/records/" + id + "?k=" + URLEncoder.encode(code, "UTF-8"), up.toString());
            } catch (Throwable ignore) {}
            log(code, did, "verify", "验证通过 " + planName);
            Result ok = new Result();
            ok.ok = true; ok.expireAt = exp; ok.planName = planName; ok.serverNow = nowMs; return ok;
        }

        // 未绑定 -> 首次激活并绑定本机
        long newExp = nowMs + (long) durMin * 60_000L;
        String expIso = toPbDate(newExp);
        String nowIso = toPbDate(nowMs);
        JSONObject up = new JSONObject();
        up.put("device_id", did);
        up.put("device_name", deviceName(ctx) + " / " + androidVer());
        up.put("activated_at", nowIso);
        up.put("expires_at", expIso);
        up.put("status", "active");
        String qcode = URLEncoder.encode(code, "UTF-8");
        // Binding happens only when this PATCH returns 200. The returned expiry is the locally
        // computed newExp, not a value read back from the server.
        HttpResp pr = patch(BASE + "/api/collections/cards/records/" + id + "?k=" + qcode,
            up.toString());
        if (pr.code == 200) {
            log(code, did, "activate", "激活成功 " + planName);
            Result ok = new Result();
            ok.ok = true; ok.expireAt = newExp; ok.planName = planName; ok.serverNow = nowMs; return ok;
        }
        // A 404 on the update is reported as another device having claimed the card first.
        if (pr.code == 404) return fail(true, "该卡已被其他设备激活");
        return fail(true, "激活失败（" + pr.code + "），请稍后重试");
    }

    /**
     * Logging is best effort: errors are swallowed, but it still goes through exec's retries,
     * which can delay the caller.
     */
    private static void log(String card, String did, String action, String result) {
        try {
            JSONObject rec = new JSONObject();
            rec.put("card_code", card);
            rec.put("device_id", did);
            rec.put("action", action);
            rec.put("result", result);
            post(BASE + "/api/collections/logs/records", rec.toString());
        } catch (Throwable ignore) {}
    }

    public static String planLabel(String plan) {
        if ("trial10m".equals(plan)) return "试用卡";
        if ("day".equals(plan)) return "天卡";
        if ("week".equals(plan)) return "周卡";
        if ("month".equals(plan)) return "月卡";
        if ("quarter".equals(plan)) return "季卡";
        // Unknown plan codes pass through unchanged, and null becomes an empty string.
        return plan == null ? "" : plan;
    }

    /* ---------------- HTTP ---------------- */
    public static final class HttpResp { public int code; public String body; public long serverNow; }
    private static HttpResp get(String u) throws Exception { return exec("GET", u, null); }
    private static HttpResp post(String u, String body) throws Exception { return exec("POST", u, body); }
    /**
     * All three helpers share exec's retry loop, so a failing write may be sent up to 4 times.
     */
    private static HttpResp patch(String u, String body) throws Exception { return exec("PATCH", u, body); }

    /** 单次请求；按 Content-Length 写出（不用 chunked） */
    private static HttpResp execOnce(String method, String u, String body) throws Exception {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(u).openConnection();
            c.setRequestMethod(method);
            // Waits 5 s to connect and 7 s for each read, per attempt.
            c.setConnectTimeout(5000);
            c.setReadTimeout(7000);
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("User-Agent", "dpzx-client");
            c.setRequestProperty("Connection", "close");
            if (c instanceof HttpsURLConnection) {
                HttpsURLConnection hc = (HttpsURLConnection) c;
                SSLSocketFactory f = sslFactory();
                if (f != null) hc.setSSLSocketFactory(f);
            }
            if (method.equals("GET")) {
                // GET 不带 body，直接 connect
                c.connect();
            } else {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                // Non-GET calls require a non-null body. Counting UTF-8 bytes keeps the fixed
                // length right for non-ASCII text such as the Chinese plan names.
                byte[] bytes = body.getBytes("UTF-8"); // 按 UTF-8 字节写，保证 Content-Length 正确
                c.setFixedLengthStreamingMode(bytes.length);
                OutputStream os = c.getOutputStream();
                os.write(bytes);
                os.flush();
                os.close();
            }
            HttpResp r = new HttpResp();
            r.code = c.getResponseCode();
            // 读服务端 HTTP Date 头作为服务端权威时间；缺失时用本地时间
            long sd = c.getHeaderFieldDate("Date", 0);
            r.serverNow = sd > 0 ? sd : System.currentTimeMillis();
            InputStream is = null;
            // For status 400 and above the error stream is read, so error bodies reach the caller
            // instead of raising an exception.
            if (r.code >= 400) is = c.getErrorStream();
            else is = c.getInputStream();
            StringBuilder sb = new StringBuilder();
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String ln;
                while ((ln = br.readLine()) != null) sb.append(ln);
                br.close();
            }
            r.body = sb.toString();
            return r;
        } finally {
            // The connection is closed even if reading fails, matching the Connection: close
            // header.
            if (c != null) c.disconnect();
        }
    }

    /** 带重试 + 刷新 DNS 的请求，最多尝试 4 次 */
    private static HttpResp exec(String method, String u, String body) throws Exception {
        HttpResp last = null;
        Exception lastEx = null;
        for (int i = 0; i < 4; i++) {
            String url = altUrl(i, u);
            // A response from an earlier attempt is kept when a later attempt throws, so the last
            // HTTP response takes precedence over an exception.
            try { last = execOnce(method, url, body); }
            catch (Exception e) { lastEx = e; }
            // Only 2xx and 3xx stop the loop; 4xx and 5xx are retried like network errors.
            if (last != null && last.code >= 200 && last.code < 400) break; // 成功则不再重试
            clearDnsCache(); // 清 DNS 缓存后重试
            // Backoff grows as 300, 600, 900 and 1200 ms. It also runs after the final failed
            // attempt, so a total failure waits about 3 s in all.
            try { Thread.sleep(300 * (i + 1)); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
        }
        if (last != null) return last;
        // The exception is thrown only when no attempt produced any HTTP response.
        if (lastEx != null) throw lastEx;
        throw new Exception("network");
    }


    /* ---------------- 日期（PocketBase 格式 yyyy-MM-dd HH:mm:ss.SSSZ） ---------------- */
    public static String toPbDate(long ms) {
        // Formats in UTC with a literal Z, giving the space-separated form with milliseconds.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }
    public static long parsePbDate(String s) {
        // Anything shorter than "yyyy-MM-dd HH:mm:ss" (19 characters) reads as 0.
        if (s == null || s.length() < 19) return 0;
        try {
            String norm = s.trim().replace("T", " ");
            if (norm.endsWith("Z")) norm = norm.substring(0, norm.length() - 1);
            // Keeps at most 23 characters, down to milliseconds, so any finer fraction digits are
            // dropped before parsing.
            String head = norm.length() > 23 ? norm.substring(0, 23) : norm;
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(head).getTime();
        } catch (Throwable e) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Fallback for values without milliseconds. The Z is stripped and the time is read
                // as UTC; 0 means unparseable.
                return f.parse(s.trim().replace("T", " ").replace("Z", "")).getTime();
            } catch (Throwable e2) { return 0; }
        }
    }

    /* ---------------- 读本地到期（经离线校准） ---------------- */
    public static long expireAt(Context c) {
        // Defaults to 0 when nothing is saved. Both the stored code and the expiry go to
        // OfflineLic.calibrate, whose result is returned as is.
        long rec = sp(c).getLong("expire_at", 0);
        return com.dorvalix.OfflineLic.calibrate(c, code(c), rec);
    }
}
