/*
 * Holds an Activity behind a full-screen activation dialog until the stored license state shows a
 * code, an expiry time still ahead and a recent successful server check. After that, a main-thread
 * heartbeat keeps checking the same state. guard calls guardInner, which decides whether to show
 * the gate and starts a background verify, and then startHeartbeat. Each tick reads the
 * preferences through LicNet, looks for a clock moved backwards, expiry and a stale last check,
 * warns once near expiry and sometimes verifies again on a worker thread. Any hard failure goes to
 * lockdown, which clears the stored trust values, reopens the gate and then ends the task and the
 * process. All state is static and shared, so verify results are always posted back to the main
 * looper before they touch it.
 */
package com.dorvalix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 启动卡密守卫：未激活或授权失效时弹出全屏激活窗，并用心跳定期检查到期、调表和联网校验结果。
 */
public final class LicenseGuard {
    private static final long TICK_MS    = 15 * 1000L;         // 心跳间隔 15s
    private static final long NET_TICK_MS= 10 * 60 * 1000L;    // 网络校验：最多 10 分钟一次
    private static final long WARN_BEFORE_MS = 5 * 60 * 1000L; // 剩 ≤5 分钟提前提醒
    /**
     * A backward jump of up to 5 minutes passes: with last_seen at 12:00 and now at 11:56, 11:56
     * plus 5 minutes is 12:01, which is not before 12:00, so no lockdown follows.
     */
    private static final long CLOCK_BACK_MS  = 5 * 60 * 1000L; // 回拨容忍
    private static final long GRACE_MS       = 365L * 24 * 60 * 60 * 1000L; // 离线宽限：最多信任 365 天

    /**
     * hbAct is replaced on every guard call, so the heartbeat always checks the latest activity. A
     * non-null hbHandler marks that the single loop is already running.
     */
    private static Handler hbHandler; private static Activity hbAct;
    /**
     * Starting at 0 means the first tick always passes the 10-minute test and launches a verify.
     */
    private static long lastNetCheck = 0;
    /**
     * Holds the expiry time already warned about, so a renewal to a new expiry time allows one new
     * warning.
     */
    private static long warnedFor = 0;     // 临近到期只提醒一次
    /**
     * Nothing here clears this flag. Once it is set, tick returns at once and further lockdown
     * calls are ignored until the process ends.
     */
    private static boolean lockedDown = false; // 防好几处同时触发

    /**
     * Converts dp to pixels with the screen density and truncates the result; for example, 22dp at
     * density 2.0 gives 44px.
     */
    private static int dp(Context c, float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, c.getResources().getDisplayMetrics());
    }

    /**
     * 入口。任何异常吞掉。
     */
    public static void guard(final Activity a) {
        // Each step has its own catch, so a failure while building the gate still lets the
        // heartbeat start.
        try { guardInner(a); } catch (Throwable ignore) {}
        try { startHeartbeat(a); } catch (Throwable ignore) {}
    }

    // ─────────── 后台心跳：游戏开着时也被查到 ───────────

    private static void startHeartbeat(Activity a) {
        if (a == null) return;
        hbAct = a;
        // Repeat guard calls only swap hbAct here, so at most one loop is ever posted.
        if (hbHandler != null) return;               // 已启动
        try {
            final Handler h = new Handler(Looper.getMainLooper());
            hbHandler = h;
            h.postDelayed(new Runnable() {
                @Override public void run() {
                    try { tick(); } catch (Throwable ignore) {}
                    // The repost sits in its own try after tick, so the loop keeps running even
                    // when tick throws. It uses the captured h, which stays valid after hbHandler
                    // is nulled.
                    try { h.postDelayed(this, TICK_MS); } catch (Throwable ignore) {}
                }
            }, TICK_MS);
        } catch (Throwable ignore) {}
    }

    private static void tick() {
        final Activity act = hbAct;
        if (act == null || act.isFinishing()) return;
        if (lockedDown) return;
        long now = System.currentTimeMillis();
        SharedPreferences sp = LicNet.sp(act);
        // 防调表：真实时间突然倒退
        long last = sp.getLong("last_seen", 0);
        // last_seen is written only after this check passes, and on every tick even without a
        // code, so a clock set back between ticks is caught on the next tick.
        if (last > 0 && now + CLOCK_BACK_MS < last) {
            lockdown(act, "系统时间异常，授权已停止"); return; }
        sp.edit().putLong("last_seen", now).apply();
        final String code = LicNet.code(act);
        // A missing code or one shorter than 6 characters counts as not activated, so the
        // heartbeat then does only the clock check.
        if (code == null || code.length() < 6) return;
        long expire = LicNet.expireAt(act), lastOk = LicNet.lastOk(act);
        // An expire value of 0 means it was cleared or never set, and the expiry test is skipped;
        // lockdown and silentCheck write 0 on purpose.
        if (expire > 0 && now >= expire) {
            lockdown(act, "授权已到期，游戏已停止"); return; }
        if (lastOk > 0 && now - lastOk > GRACE_MS) {
            lockdown(act, "授权需联网校验，已离线超过 3 天"); return; }
        // 临近到期 → 提醒一次
        if (expire > 0) {
            long remain = expire - now;
            // With 4m30s left, remain is 270000, which is at most 300000, and mins is 4. With 30s
            // left, the division gives 0, and max raises it to 1.
            if (remain <= WARN_BEFORE_MS && warnedFor != expire) {
                warnedFor = expire;
                long mins = Math.max(remain / 60000L, 1);
                toast(act, "授权还剩 " + mins + " 分钟到期");
            }
        }
        // lastNetCheck is set before the thread starts, so a slow verify does not cause a second
        // launch on the next tick.
        if (now - lastNetCheck > NET_TICK_MS) {
            lastNetCheck = now;
            final Activity h = act;
            new Thread(new Runnable() { @Override public void run() {
                final LicNet.Result r = LicNet.verify(h, code);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() {
                        // A result that is neither ok nor hard leaves the stored state unchanged.
                        // The app then keeps running on last_ok until GRACE_MS runs out.
                        if (r.ok) LicNet.saveOk(h, r.expireAt, r.planName);
                        else if (r.hard) lockdown(h, r.msg != null ? r.msg : "授权已失效");
                    }
                });
            }}).start();
        }
    }

    private static void lockdown(Activity h, String msg) {
        // The early return makes the first caller win when tick, a verify result or silentCheck
        // reach this point together.
        if (lockedDown) return;
        lockedDown = true;
        // 停住心跳
        try { if (hbHandler != null) { hbHandler.removeCallbacksAndMessages(null); hbHandler = null; } } catch (Throwable ignore) {}
        // 清信任令，下次进来必重新激活
        try { LicNet.sp(h).edit().putLong("last_ok", 0).putLong("expire_at", 0).apply(); } catch (Throwable ignore) {}
        // The toast comes before the gate and the shutdown, so the reason appears right away.
        toast(h, msg != null ? msg : "授权已失效");
        try { // 立刻弹激活窗
            final Activity fh = h;
            final String code = LicNet.code(h);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    // dismissGate runs first so the "already showing" guard in showGate does not
                    // skip the new gate. The saved code is filled back into the input.
                    try { dismissGate(); showGate(fh, code, 1); } catch (Throwable ignore) {}
                }
            }, 300L);
        } catch (Throwable ignore) {}
        // 延迟杀进程：让用户先看清提示，再强退
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                // finishAffinity runs at 600ms and the kill follows 1.5s later, about 2.1s after
                // lockdown in total.
                try { h.finishAffinity(); } catch (Throwable ignore) {}
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override public void run() {
                        try { android.os.Process.killProcess(android.os.Process.myPid()); } catch (Throwable ignore) {}
                    }
                }, 1500L);
            }
        }, 600L);
    }

    // ─────────── 内部实现 ───────────

    private static void guardInner(final Activity a) {
        if (a == null) return;
        final String code = LicNet.code(a);
        long expireAt = LicNet.expireAt(a);
        long lastOk   = LicNet.lastOk(a);
        long now      = System.currentTimeMillis();

        // 未激活 / 已过期：弹全屏激活窗，必须通过才让进
        boolean activated = code != null && code.length() > 0
                && expireAt > now && (lastOk > 0)
                && (now - lastOk) < GRACE_MS;
        // For example, a code of ABCDEF with expireAt in the future but lastOk of 0 fails, so the
        // gate opens. silentCheck still runs, so a stored code the server accepts can close the
        // gate with no input.
        if (!activated) { showGate(a, code, 0); silentCheck(a, code); return; }
        // 已激活：静默联网校验
        silentCheck(a, code);
    }

    /**
     * 静默联网校验。成功 → 保存结果；激活窗正在显示时关闭它并提示。
     * 硬错误（无效/过期/禁服务）→ 激活窗在显示就显示原因；否则清掉信任令并弹激活窗。
     */
    private static void silentCheck(final Activity h, final String code) {
        // The same minimum of 6 characters as in tick applies. With no stored code, activation can
        // only happen through doActivate.
        if (code == null || code.length() < 6) return;
        new Thread(new Runnable() { @Override public void run() {
            final LicNet.Result r = LicNet.verify(h, code);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    // 闸门正在显示就同步更新它；否则悄悄处理
                    if (dialog != null && dialog.isShowing()) {
                        // While the gate is up, a success saves the result and closes the gate. A
                        // hard error only shows the reason in red and leaves the gate open for a
                        // new key.
                        if (r.ok) { LicNet.saveOk(h, r.expireAt, r.planName); dismissGate();
                                    toast(h, "授权正常 · " + r.planName); }
                        else if (r.hard) { updateGateMsg(h, r.msg, /*red*/true); }
                        return;
                    }
                    // Without a gate, a hard error zeroes last_ok and expire_at, so the next
                    // guardInner also fails the activation test.
                    if (r.ok) LicNet.saveOk(h, r.expireAt, r.planName);
                    else if (r.hard) {
                        // 清掉 lastOk 与到期时间，并弹出重新激活窗
                        LicNet.sp(h).edit().putLong("last_ok", 0).putLong("expire_at", 0).apply();
                        // With expired set to 1, the gate shows the re-activation text instead of
                        // the first-time text.
                        showGate(h, code, /*expired*/1);
                    }
                }
            });
        }}).start();
    }

    // ─────────── 激活 UI ───────────

    private static final int BG    = 0xFF080B10;
    private static final int CARD  = 0xFF121A24;
    private static final int TXT   = 0xFFE6EDF5;
    private static final int DIM   = 0xFF7D8FA3;
    private static final int MINT  = 0xFF4ADE80;
    private static final int FAINT = 0xFF4A5A6E;

    // 单激活窗：全程只这一个 Dialog，内部 ScrollView 包根，键盘弹起时内容仍可滚动看到。
    private static Dialog dialog;
    /**
     * These view fields are nulled by dismissGate, which is why every user checks them for null
     * first.
     */
    private static TextView msgView;
    private static Button submitBtn;
    private static EditText input;
    /**
     * Blocks a second submit until the result of the running verify has been handled on the main
     * thread.
     */
    private static boolean checking = false;
    private static Activity hostAct;

    /**
     * 显示激活全屏弹窗。同一时刻只允许一个（已存在则忽略）。
     * @param expired 1=授权失效需重新激活，0=首次激活
     */
    private static void showGate(final Activity a, String existing, int expired) {
        if (a.isFinishing()) return;
        // Only one gate exists at a time. A second call while it shows returns early and keeps the
        // first call's text and the activity it was built with.
        if (dialog != null && dialog.isShowing()) return;
        hostAct = a;

        Dialog d = new Dialog(a);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Besides blocking back and outside taps, the only ways out are a successful verify, the
        // exit link or lockdown.
        d.setCancelable(false);                 // 返回键/点外面都不能关
        d.setCanceledOnTouchOutside(false);

        // 根：ScrollView 铺满。键盘弹起时内部可滚，输入框和按钮永远划得到。
        ScrollView scroll = new ScrollView(a);
        scroll.setBackgroundColor(BG);
        // fillViewport stretches short content to the full height, so the CENTER gravity of root
        // can center the card.
        scroll.setFillViewport(true);

        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(dp(a, 22), dp(a, 40), dp(a, 22), dp(a, 40));
        root.setBackgroundColor(BG);
        scroll.addView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout card = new LinearLayout(a);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(a, 20), dp(a, 22), dp(a, 20), dp(a, 20));
        GradientDrawable cbg = new GradientDrawable();
        cbg.setColor(CARD); cbg.setCornerRadius(dp(a, 16)); cbg.setStroke(dp(a, 1), 0xFF1E2A38);
        card.setBackgroundDrawable(cbg);
        root.addView(card, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView t = new TextView(a); t.setText("🔒"); t.setTextSize(26); t.setGravity(Gravity.CENTER); card.addView(t);
        TextView ti = new TextView(a); ti.setText("授权激活"); ti.setTextColor(TXT);
        ti.setTextSize(19); ti.setGravity(Gravity.CENTER); ti.setPadding(0, dp(a, 10), 0, 0); card.addView(ti);

        TextView sub = new TextView(a);
        sub.setText(expired == 1 ? "授权已失效，请重新激活" : "本设备尚未激活，输入卡密后继续");
        sub.setTextColor(DIM); sub.setTextSize(12.5f); sub.setGravity(Gravity.CENTER);
        sub.setPadding(0, dp(a, 6), 0, 0); card.addView(sub);

        // 本机设备码。点击复制，文字也可长按选择。
        LinearLayout deviceBox = new LinearLayout(a);
        deviceBox.setOrientation(LinearLayout.VERTICAL);
        deviceBox.setPadding(dp(a, 14), dp(a, 12), dp(a, 14), dp(a, 12));
        GradientDrawable db = new GradientDrawable();
        db.setColor(0xFF0A1017); db.setCornerRadius(dp(a, 10));
        db.setStroke(dp(a, 1), 0xFF1A2430);
        deviceBox.setBackgroundDrawable(db);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlp.topMargin = dp(a, 18);
        card.addView(deviceBox, dlp);
        TextView dl = new TextView(a); dl.setText("本机设备码"); dl.setTextColor(FAINT); dl.setTextSize(10.5f);
        deviceBox.addView(dl);
        // The same device id is shown, selectable and copied on tap.
        final String devCode = LicNet.deviceId(a);
        TextView dv = new TextView(a); dv.setText(devCode); dv.setTextColor(MINT); dv.setTextSize(13);
        dv.setPadding(0, dp(a, 4), 0, 0); dv.setTextIsSelectable(true);
        deviceBox.addView(dv);
        TextView dh = new TextView(a); dh.setText("换机/重装请把设备码发给卖家 · 长按可复制"); dh.setTextColor(FAINT); dh.setTextSize(10.5f);
        dh.setPadding(0, dp(a, 6), 0, 0); deviceBox.addView(dh);
        deviceBox.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            try { ((android.content.ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(android.content.ClipData.newPlainText("device", devCode));
                  Toast.makeText(v.getContext(), "设备码已复制", Toast.LENGTH_SHORT).show(); } catch (Throwable ignore) {}
        }});

        // The caps flag only affects the keyboard and the filter caps input at 40 characters;
        // doActivate still uppercases whatever is entered.
        input = new EditText(a); input.setHint("DPZX-XXXX-XXXX-XXXX-XXXX");
        input.setTextColor(TXT); input.setHintTextColor(FAINT); input.setTextSize(14);
        input.setSingleLine(true); input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
        input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(40) });
        GradientDrawable ib = new GradientDrawable();
        ib.setColor(0xFF0A1017); ib.setCornerRadius(dp(a, 10)); ib.setStroke(dp(a, 1), 0xFF1E2A38);
        input.setBackgroundDrawable(ib);
        input.setPadding(dp(a, 14), dp(a, 14), dp(a, 14), dp(a, 14));
        // Pre-fills the stored code, which lets the user submit it again after a failure.
        if (existing != null && existing.length() > 0) input.setText(existing);
        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ilp.topMargin = dp(a, 14);
        card.addView(input, ilp);

        submitBtn = new Button(a); submitBtn.setText("激活");
        submitBtn.setTextColor(0xFF04140A); submitBtn.setTextSize(14.5f); submitBtn.setAllCaps(false);
        GradientDrawable bb = new GradientDrawable();
        bb.setColor(MINT); bb.setCornerRadius(dp(a, 10));
        submitBtn.setBackgroundDrawable(bb); submitBtn.setPadding(0, dp(a, 13), 0, dp(a, 13));
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        blp.topMargin = dp(a, 14);
        card.addView(submitBtn, blp);

        msgView = new TextView(a); msgView.setTextColor(DIM); msgView.setTextSize(12); msgView.setGravity(Gravity.CENTER);
        msgView.setPadding(0, dp(a, 10), 0, 0); card.addView(msgView);

        // The listener keeps the activity passed to this showGate call, and doActivate uses it for
        // verify and save.
        submitBtn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { doActivate(a); } });

        TextView exit = new TextView(a); exit.setText("退出"); exit.setTextColor(FAINT); exit.setTextSize(12);
        exit.setGravity(Gravity.CENTER); exit.setPadding(0, dp(a, 22), 0, 0);
        // The dialog closes before finish, so the window is gone before the activity goes. Only
        // this activity ends, not the task.
        exit.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dismissGate(); a.finish(); } });
        root.addView(exit);

        d.setContentView(scroll);
        Window w = d.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(BG));
            // 窗口铺满屏幕；ADJUST_RESIZE：键盘弹起时窗口随之缩小。
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // dialog is set before show so the "already showing" test sees it. If show throws, the
        // field is reset so a later call can try again.
        dialog = d;
        try { d.show(); } catch (Throwable e) { dialog = null; }
    }

    /** 提交卡密，走后端校验。成功 → 显示结果后稍等关闭闸门。 */
    private static void doActivate(final Activity a) {
        if (checking) return;
        // Trims and uppercases the key, so " abcd-1234 " becomes "ABCD-1234". Keys shorter than 6
        // characters are rejected here and never sent.
        final String key = input.getText().toString().trim().toUpperCase();
        if (key.length() < 6) { if (msgView != null) { msgView.setTextColor(0xFFF87171); msgView.setText("请输入完整卡密"); } return; }

        checking = true;
        if (submitBtn != null) { submitBtn.setText("验证中…"); submitBtn.setEnabled(false); }
        if (msgView != null) { msgView.setTextColor(DIM); msgView.setText("正在连接服务器…"); }

        new Thread(new Runnable() { @Override public void run() {
            final LicNet.Result r = LicNet.verify(a, key);
            new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
                // The checking flag and the button are reset before the result is read, so both
                // branches leave the button usable.
                checking = false;
                if (submitBtn != null) { submitBtn.setText("激活"); submitBtn.setEnabled(true); }
                if (r.ok) {
                    // save stores r.code from the result, not the typed key, along with the expiry
                    // and plan.
                    LicNet.save(a, r.code, r.expireAt, r.planName);
                    if (msgView != null) { msgView.setTextColor(MINT);
                        msgView.setText("激活成功 · " + r.planName + " · 有效期至 " + fmt(r.expireAt)); }
                    // The 900ms delay leaves time to read the success line before the gate closes.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { @Override public void run() { dismissGate(); } }, 900);
                } else {
                    if (msgView != null) { msgView.setTextColor(0xFFF87171);
                        String m = (r.msg != null ? r.msg : "验证失败");
                        // 硬错误时附上离线激活码的办法
                        if (r.hard) m += "\n\n连不上服务器时可离线激活：找卖家要一串 DZX- 开头的离线激活码，整段粘贴到上面输入框，再点下面的按钮。";
                        msgView.setText(m); }
                }
            }});
        }}).start();
    }

    private static String fmt(long ts) {
        // Uses the device's default time zone and leaves out the year. Any failure gives an empty
        // string, so the success line still shows.
        try { java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.US);
              return f.format(new java.util.Date(ts)); }
        catch (Throwable e) { return ""; }
    }

    private static void updateGateMsg(Activity a, String msg, boolean red) {
        // This does nothing once the gate is gone. A null message clears the text instead of
        // showing "null".
        if (msgView == null) return;
        msgView.setTextColor(red ? 0xFFF87171 : DIM);
        msgView.setText(msg != null ? msg : "");
    }

    private static void dismissGate() {
        // The fields are cleared even if dismiss throws, so the next showGate builds new views.
        try { if (dialog != null && dialog.isShowing()) dialog.dismiss(); } catch (Throwable ignore) {}
        dialog = null; msgView = null; submitBtn = null; input = null;
    }

    /**
     * Failures are swallowed, for example when the context can no longer show a toast.
     */
    private static void toast(Context c, String s) { try { Toast.makeText(c, s, Toast.LENGTH_SHORT).show(); } catch (Throwable ignore) {} }
}
