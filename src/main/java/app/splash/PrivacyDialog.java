/*
 * Shows a splash-styled dialog that also shows a privacy panel when the stored PRIVACY_AGREE_MARK
 * preference is false. The panel has two tappable bracketed titles that open web pages. The flag
 * is read once in the constructor, and onCreate, which runs on the first show() from showPrivacy,
 * wires the panel only if that flag was false. Agreeing stores the flag, hides the panel and calls
 * MainActivity.onPrivacyAgreed. Refusing dismisses the dialog at once and finishes MainActivity.
 * closeWithDelay keeps the dialog up for at least minShowSeconds after showPrivacy by posting
 * message 1 to a main-looper Handler, which dismisses it.
 */
package app.splash;

import app.device.DeviceUtils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlazo.pro.MainActivity;
import com.norlazo.pro.R;

import app.fileutil.PrefsUtils;

/**
 * 隐私政策对话框类
 */
public class PrivacyDialog extends Dialog {
    private final Context context;
    private RelativeLayout dialogLayout;
    private TextView contentText;
    private TextView refuseText;
    private TextView agreeText;
    /**
     * Stays 0 until showPrivacy runs. A closeWithDelay(false) before that sees a huge elapsed time
     * and dismisses at once.
     */
    private long shownAtMillis;
    /**
     * Measured in seconds. closeWithDelay multiplies it by 1000.
     */
    private long minShowSeconds = 2L;
    private boolean agreed = false;

    /**
     * 构造函数
     * @param context  上下文对象
     */
    public PrivacyDialog(Context context) {
        super(context, R.style.Splash);
        this.context = context;
        // Defaults to false when nothing is stored, so on first run the privacy panel is wired and
        // shown.
        agreed = PrefsUtils.getBoolean2(context,"PRIVACY_AGREE_MARK",false);
    }

    private void onRefuseClicked(View v) {
        // Queues the dismiss without the minimum-display wait. The message is handled on a later
        // loop pass, after finish() below has been called.
        closeWithDelay(true);
        MainActivity.getInstance().finish();
    }

    private void onAgreeClicked(View v) {
        // Stored before anything else, so the next PrivacyDialog reads true and skips the panel.
        // Only the panel is hidden, and the dialog itself stays up until closeWithDelay.
        PrefsUtils.putBoolean(context,"PRIVACY_AGREE_MARK",true);
        dialogLayout.setVisibility(View.GONE);
        MainActivity.getInstance().onPrivacyAgreed();
    }

    /**
     * The privacy string must contain 《 and 》. With neither, start is -1 and setSpan throws. With
     * only one pair, both spans cover the same range.
     */
    private void setupPrivacyText() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String content = context.getString(R.string.privacy_content);
        sb.append(content);

        final int privacyColor = context.getResources().getColor(R.color.privacy_color);
        int start = content.indexOf("《");
        // The +1 makes the span include the closing 》. For example, 《 at index 4 and 》 at 9 give a
        // span over indices 4 to 9 inclusive.
        int end = content.indexOf("》") + 1;
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "https://www.privacy-docs.example/h5_info?i=1";
                DeviceUtils.openUrl(MainActivity.getInstance(), url);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Runs after super, which applies the link style, so only the color is replaced.
                ds.setColor(privacyColor);
            }
        };
        sb.setSpan(clickableSpan1, start, end, 0);

        // lastIndexOf picks the final bracket pair, so the second link covers the last title.
        start = content.lastIndexOf("《");
        end = content.lastIndexOf("》") + 1;
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "https://www.privacy-docs.example/h5_info?i=3";
                DeviceUtils.openUrl(MainActivity.getInstance(), url);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(privacyColor);
            }
        };
        sb.setSpan(clickableSpan2, start, end, 0);

        // Without LinkMovementMethod, taps never reach the ClickableSpans.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(sb, TextView.BufferType.SPANNABLE);
    }

    /**
     * 关闭对话框 - 支持延时
     */
    public void closeWithDelay(boolean immediately) {
        if (immediately) {
            dismissHandler.sendEmptyMessage(1);
        } else {
            long currentTime = System.currentTimeMillis();
            long elapsedMs = currentTime - shownAtMillis;
            long minShowMs = minShowSeconds * 1000;
            // Example: shown 500 ms ago with 2000 ms minimum, so the dismiss is delayed by 1500
            // ms.
            if (elapsedMs < minShowMs) {
                dismissHandler.sendEmptyMessageDelayed( 1, (minShowMs - elapsedMs) );
            } else {
                dismissHandler.sendEmptyMessage(  1 );
            }
        }
    }

    /**
     * 显示隐私政策
     */
    public boolean showPrivacy() {
        //显示启动图
        show();
        //记录开始显示时间
        shownAtMillis = System.currentTimeMillis();
        //返回用户是否已同意隐私政策
        return agreed;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every Back event, down and up, so the user must pick agree or refuse.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_dialog);

        // When already agreed, the panel fields stay null, and only the splash layout is shown.
        if (!agreed) {
            dialogLayout = findViewById(R.id.privacy_dlg);
            contentText = findViewById(R.id.txt_content);
            refuseText = findViewById(R.id.txt_refuse);
            agreeText = findViewById(R.id.txt_agree);

            setupPrivacyText();

            refuseText.setOnClickListener((view) -> {
                onRefuseClicked(view);
            });

            agreeText.setOnClickListener((view) -> {
                onAgreeClicked(view);
            });

            dialogLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the main looper, so dismiss() runs on the UI thread whatever thread calls
     * closeWithDelay.
     */
    Handler dismissHandler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Drops other queued dismiss messages. For example, a delayed one still pending
                // after a refuse-triggered immediate one will not call dismiss again.
                dismissHandler.removeMessages(1 );
                dismiss();
            }
        }
    };
}
