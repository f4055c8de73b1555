/*
 * Validates offline activation codes and turns them into LicNet.Result objects without network
 * access. check normalizes the raw text and dispatches on length: V1 checks a 6-hex HMAC signature
 * and a fixed YYMMDD expiry, while V3 checks an 8-symbol base-32 signature over device, type,
 * duration and issue day. V3 state lives in the zk_lic SharedPreferences as
 * firstLaunch|expireAt|lastWall under o3.<key>, plus o3t.<dev6> holding the one trial key allowed
 * per device. calibrate later re-reads that state to shrink the expiry when the wall clock moves
 * backwards.
 */
package com.dorvalix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 离线授权码校验。
 * V1：DZX + 机器码前6位 + 到期日(YYMMDD) + 6位签名。
 * V3：DZX3 + 机器码前6位 + 类型(T=试用/S=正式) + 时长(分钟) + 签发日 + 8位签名。
 * 无网络；激活结果写成普通过期授权。
 * 与 LicNet.Result 同口径：ok=true+expireAt 可激活，ok=false+msg 说原因。
 * V3 码首激活时核对机器码，并在本地记录到期时间与上次时钟，用于发现时钟回拨。
 */
public final class OfflineLic {

    /** 时钟回拨容忍（毫秒）：回拨超过此值才从到期时间中扣除回拨量；正常抖动不动。 */
    private static final long BACK_TOL = 90 * 1000L;

    /**
     * Read once into a local inside now(), so a concurrent write cannot change the value between
     * the test and the return.
     */
    private static volatile long clockForTest = 0L;

    private static long now(){
        // 测试钩子：clockForTest > 0 时用它代替系统时钟。
        long clock = clockForTest;
        if (clock > 0) return clock;
        return System.currentTimeMillis();
    }
    // HMAC 密钥的组成部分
    private static final String K1 = "<SECRET_PART_1>", K2 = "<SECRET_PART_2>", K3 = "<SECRET_PART_3>", K4 = "<SECRET_PART_4>";
    /**
     * Uses 32 symbols with I, L, O and U left out, so each symbol carries exactly 5 bits for b32e
     * and b32d.
     */
    private static final String B32 = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
    private static final String SP_NAME = "zk_lic";
    private static final String TAG = "DZX";
    private static final String TAG3 = "DZX3";
    /**
     * Activation windows counted from the issue day: a trial code must be activated within 7 days
     * or it is void, and a paid code activated later than 30 days starts counting from its issue
     * day.
     */
    private static final long TRIAL_WINDOW = 7L * 24 * 3600 * 1000;
    private static final long PAID_WINDOW  = 30L * 24 * 3600 * 1000;
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY    = 24 * 3600 * 1000L;
    /**
     * Four base-32 symbols hold 20 bits, so 1048575 minutes, about 728 days, is the longest V3
     * duration.
     */
    private static final long MAX_DUR_MIN = 0xFFFFFL;   // 20 bit 可承载上限(分钟)

    /**
     * Every issued signature depends on this joined key, so changing any part invalidates all
     * existing V1 and V3 codes.
     */
    private static String secret() {
        return K1 + K2 + K3 + K4 + "<SECRET_SUFFIX>";
    }

    /**
     * Drops spacing and separators so user formatting does not matter, e.g. " dzx3-ab12 " becomes
     * "DZX3AB12"; null becomes the empty string, which check then rejects by length.
     */
    private static String norm(String s) {
        if (s == null) return "";
        String t = s.trim().toUpperCase(Locale.US);
        StringBuilder sb = new StringBuilder(t.length());
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')) sb.append(c);
        }
        return sb.toString();
    }

    private static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret().getBytes("UTF-8"), "HmacSHA256"));
            return mac.doFinal(data.getBytes("UTF-8"));
        } catch (Throwable e) { return new byte[32]; }
    }

    /**
     * Takes the first 3 HMAC bytes as 6 uppercase hex digits, matching the 6-character V1
     * signature field.
     */
    private static String sign6(String dev6, String expiry6) {
        byte[] d = hmac(dev6 + expiry6);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) sb.append(String.format("%02X", d[i] & 0xFF));
        return sb.toString();
    }

    // ================= V3 码 =================
    private static String b32e(long n, int len) {
        char[] out = new char[len];
        // Fills from the right, so the result is big-endian and keeps only the low 5*len bits;
        // e.g. n=33, len=2 gives '1' then '1', i.e. "11".
        for (int i = len - 1; i >= 0; i--) { out[i] = B32.charAt((int)(n & 31)); n >>>= 5; }
        return new String(out);
    }
    /**
     * Inverse of b32e: b32d("11") = (1<<5)|1 = 33. Any symbol outside B32 returns -1, which
     * callers treat as invalid.
     */
    private static long b32d(String s) {
        long n = 0;
        for (int i = 0; i < s.length(); i++) {
            int v = B32.indexOf(s.charAt(i));
            if (v < 0) return -1;
            n = (n << 5) | v;
        }
        return n;
    }
    /**
     * Five HMAC bytes are 40 bits, exactly eight base-32 symbols; the "V3|" prefix keeps V3
     * signatures distinct from V1 ones over the same text.
     */
    private static String sign8(String body) {
        byte[] d = hmac("V3|" + body);
        long v = 0;
        for (int i = 0; i < 5; i++) v = (v << 8) | (d[i] & 0xFF);
        return b32e(v, 8);
    }
    private static long epoch2026() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear(); c.set(2026, 0, 1, 0, 0, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
    /**
     * Converts the V3 issue field, a day count from the fixed UTC epoch in epoch2026, into
     * milliseconds, e.g. day 10 is epoch + 10*DAY.
     */
    private static long issMs(long daySinceEpoch) { return epoch2026() + daySinceEpoch * DAY; }

    /**
     * 本机机器码（LicNet.deviceId 规整后）前 6 位，用于离线码核对；不足 6 位或出错返回空串。
     */
    public static String dev6(Context ctx) {
        // Returning "" on short or failing ids makes every device-bound code fail the equality
        // match instead of throwing.
        try {
            String mc = LicNet.deviceId(ctx);
            String n = norm(mc == null ? "" : mc);
            if (n.length() < 6) return "";
            return n.substring(0, 6);
        } catch (Throwable e) { return ""; }
    }

    /**
     * Whole days win over hours: 45 gives "45 分钟", 2880 gives "2 天", 90 gives "1 小时 30 分钟".
     */
    private static String durText(long min) {
        if (min < 60) return min + " 分钟";
        if (min % 1440 == 0) return (min / 1440) + " 天";
        long h = min / 60, m = min % 60;
        return m == 0 ? h + " 小时" : h + " 小时 " + m + " 分钟";
    }

    /**
     * @return null=不是有效离线码；否则 Result（ok=true 激活成功，否则 msg 说原因）
     */
    public static LicNet.Result check(Context ctx, String raw) {
        String key = norm(raw);
        // Length picks the format: V1 is 3+6+6+6 = 21 characters and V3 is 4+6+1+4+4+8 = 27.
        if (key.length() == 21 && key.startsWith("DZX")) return checkV1(ctx, key, raw);
        if (key.length() == 27 && key.startsWith("DZX3")) return checkV3(ctx, key, raw);
        return null;
    }

    /** V1 码：机器码 + 到期日 + 签名 */
    private static LicNet.Result checkV1(Context ctx, String key, String raw) {
        try {
            String dev6 = key.substring(3, 9), expiry6 = key.substring(9, 15), sig6 = key.substring(15, 21);
            // A bad V1 signature returns null, so callers treat the text as not an offline code
            // rather than as a rejected one.
            if (!sign6(dev6, expiry6).equals(sig6)) return null;
            // A dev6 of "000000" skips the device match, so such a code activates on any machine.
            if (!"000000".equals(dev6)) {
                String myDev = dev6(ctx);
                if (myDev == null || myDev.length() < 6 || !myDev.equals(dev6)) return null;
            }
            int yy, mm, dd;
            try { yy = Integer.parseInt(expiry6.substring(0, 2)); mm = Integer.parseInt(expiry6.substring(2, 4)); dd = Integer.parseInt(expiry6.substring(4, 6)); }
            catch (Throwable ex) { return null; }
            if (mm < 1 || mm > 12 || dd < 1 || dd > 31) return null;
            Calendar cal = Calendar.getInstance();
            cal.clear();
            // Expiry is the last second of the given day in the device's default time zone, with
            // the year taken as 2000+yy.
            cal.set(2000 + yy, mm - 1, dd, 23, 59, 59);
            long expireAt = cal.getTimeInMillis();
            if (expireAt <= now()) return null;
            LicNet.Result r = new LicNet.Result();
            r.ok = true; r.hard = false; r.msg = "离线激活成功";
            r.expireAt = expireAt; r.planName = "离线卡";
            r.code = raw == null ? "" : raw.trim().toUpperCase(Locale.US); r.serverNow = now();
            return r;
        } catch (Throwable e) { return null; }
    }

    /** V3 码：机器码 + 类型 + 时长 + 签发日 + 签名 */
    private static LicNet.Result checkV3(Context ctx, String key, String raw) {
        try {
            String dev6 = key.substring(4, 10);
            char   type = key.charAt(10);
            String durS = key.substring(11, 15);
            String issS = key.substring(15, 19);
            String sig8 = key.substring(19, 27);
            // The signature is verified before any field is interpreted; unlike V1, later semantic
            // failures return fail() with a message instead of null.
            if (!sign8(dev6 + type + durS + issS).equals(sig8)) return null;
            if (type != 'T' && type != 'S') return null;
            long durMin = b32d(durS);
            if (durMin <= 0 || durMin > MAX_DUR_MIN) return null;
            long dur = durMin * MINUTE;
            long iss = b32d(issS);
            if (iss < 0) return null;
            boolean trial = (type == 'T');

            if (!"000000".equals(dev6)) {
                String myDev = dev6(ctx);
                if (myDev == null || myDev.length() < 6 || !myDev.equals(dev6))
                    return fail("这张卡是绑设备的，不在这台机器上");
            }
            long nowK = now();
            long iss0 = issMs(iss);

            if (trial) {
                SharedPreferences sp = sp(ctx);
                // Only one trial key per device prefix is accepted; an unbound "000000" trial is
                // recorded under o3t.000000, so a second unbound trial on this install is refused
                // too.
                String bound = sp == null ? null : sp.getString("o3t." + dev6, null);
                if (bound != null && !bound.equals(key))
                    return fail("这台设备的试用时间已经用过了");
            }

            // A missing or malformed record counts as a first activation.
            long[] st = load(ctx, "o3." + key);   // [firstLaunch, expireAt, lastWall]
            if (st == null) {
                long win = trial ? TRIAL_WINDOW : PAID_WINDOW;
                long exp;
                // Late paid codes lose the elapsed time: issued on day 0 with 60 days, activated
                // on day 40, they expire on day 60 rather than day 100.
                if (nowK > iss0 + win) {
                    if (trial) return fail("这张试用卡是 " + durText(durMin) + " 的，签发超过 "
                            + (win / DAY) + " 天未激活，已作废");
                    exp = iss0 + dur;
                } else {
                    exp = nowK + dur;
                }
                // Only a late paid code whose issue day plus duration has already passed reaches
                // this refusal.
                if (exp <= nowK) return fail("这张卡已经到期了");
                st = new long[]{nowK, exp, nowK};
            } else {
                // 自校准：容许正常时钟抖动；回拨超容差才从到期时间中扣除回拨量（止回拨省时）。
                long drift = nowK - st[2];
                // Example: lastWall 10:00, now 09:50 gives drift -600000 ms, beyond 90000, so
                // expireAt moves 10 minutes earlier; a 1-minute step back is ignored.
                if (drift < 0 && (-drift) > BACK_TOL) st[1] += drift;
                st[2] = nowK;
                if (nowK >= st[1]) {
                    // An exhausted trial stays bound to this device, so its prefix cannot take
                    // another trial key.
                    if (trial) markTrial(ctx, dev6, key);
                    return fail("这张卡的时间已经用完了");
                }
            }

            // Saved on every successful check so lastWall tracks the latest seen time for the next
            // drift comparison.
            save(ctx, "o3." + key, st);
            if (trial) markTrial(ctx, dev6, key);

            LicNet.Result r = new LicNet.Result();
            r.ok = true; r.hard = false; r.msg = "离线激活成功";
            r.expireAt = st[1];
            r.planName = (trial ? "试用 " : "离线 ") + durText(durMin);
            r.code = raw == null ? "" : raw.trim().toUpperCase(Locale.US); r.serverNow = nowK;
            return r;
        } catch (Throwable e) { return null; }
    }

    /**
     * V3 码到期时间校准：已激活则按本地记录校正时钟回拨并返回记录的到期时间；
     * 未激活则按签发日推算。非 V3 码、校验失败或出错时返回传入值。
     */
    public static long calibrate(Context ctx, String raw, long fallbackExpireAt) {
        try {
            String key = norm(raw);
            // Any text that is not a correctly signed V3 code leaves the caller's expiry
            // unchanged.
            if (key.length() != 27 || !key.startsWith(TAG3)) return fallbackExpireAt;
            if (!sign8(key.substring(4, 10) + key.charAt(10)
                    + key.substring(11, 15) + key.substring(15, 19)).equals(key.substring(19, 27)))
                return fallbackExpireAt;
            long durMin = b32d(key.substring(11, 15));
            if (durMin <= 0 || durMin > MAX_DUR_MIN) return fallbackExpireAt;
            long dur = durMin * MINUTE;
            long iss = b32d(key.substring(15, 19));
            if (iss < 0) return fallbackExpireAt;
            long nowK = now();
            long[] st = load(ctx, "o3." + key);   // [firstLaunch, expireAt, lastWall]
            if (st == null) {
                long exp = issMs(iss) + dur;
                // 未激活：按签发日推算；传入值为正且更早时沿用传入值。
                if (fallbackExpireAt > 0 && fallbackExpireAt < exp) exp = fallbackExpireAt;
                return exp;
            }
            // 已激活：时钟回拨超过容差时，从到期时间中扣除回拨量。
            long drift = nowK - st[2];
            if (drift < 0 && (-drift) > BACK_TOL) st[1] += drift;
            st[2] = nowK;
            save(ctx, "o3." + key, st);
            return st[1];
        } catch (Throwable e) { return fallbackExpireAt; }
    }

    private static LicNet.Result fail(String msg) {
        LicNet.Result r = new LicNet.Result();
        // hard=true together with a message separates a refused code from the null meaning the
        // text is not an offline code.
        r.ok = false; r.hard = true; r.msg = msg;
        r.expireAt = 0; r.planName = "";
        r.code = ""; r.serverNow = now();
        return r;
    }

    /**
     * Prefers the application context; a null result makes load report no record and turns save
     * and markTrial into no-ops.
     */
    private static SharedPreferences sp(Context ctx) {
        try {
            Context c = ctx.getApplicationContext(); if (c == null) c = ctx;
            return c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        } catch (Throwable e) { return null; }
    }
    private static long[] load(Context ctx, String key) {
        SharedPreferences sp = sp(ctx); if (sp == null) return null;
        String s = sp.getString(key, null); if (s == null) return null;
        // The stored value must be exactly three '|' separated longs; anything else is treated as
        // no record.
        String[] p = s.split("\\|"); if (p.length != 3) return null;
        try { return new long[]{Long.parseLong(p[0]), Long.parseLong(p[1]), Long.parseLong(p[2])}; }
        catch (Throwable e) { return null; }
    }
    private static void save(Context ctx, String key, long[] st) {
        SharedPreferences sp = sp(ctx); if (sp == null) return;
        try { sp.edit().putString(key, st[0] + "|" + st[1] + "|" + st[2]).apply(); } catch (Throwable ignored) {}
    }
    /**
     * Stores the trial key under the device prefix that checkV3 compares against before starting a
     * new trial.
     */
    private static void markTrial(Context ctx, String dev6, String key) {
        SharedPreferences sp = sp(ctx); if (sp == null) return;
        try { sp.edit().putString("o3t." + dev6, key).apply(); } catch (Throwable ignored) {}
    }
}
