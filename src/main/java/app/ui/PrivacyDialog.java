/*
 * Shows a modal privacy-agreement dialog whose acceptance is persisted under the
 * PRIVACY_AGREE_MARK preference. The constructor reads that flag, and onCreate builds the
 * agreement panel only when it is false. Callers use showAndCheckAgreed, which shows the dialog,
 * records the show time and returns the loaded flag; dismissDelayed later closes it through a
 * main-looper handler, keeping a minimum on-screen time. Agree saves the flag, hides the panel and
 * lets MainActivity continue; exit closes the dialog and finishes MainActivity.
 */
package app.ui;

import com.blankj.utilcode.util.ScreenUtils;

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
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlazo.pro.MainActivity;

import app.util2.UserDataPrefs;

import app.device.DeviceUtils;

public class PrivacyDialog extends Dialog
{
	private final Context context;
	/**
	 * Minimum on-screen time in seconds for a non-immediate dismiss; dismissDelayed multiplies it
	 * by 1000.
	 */
	private long dismissDelaySeconds=2;
	/**
	 * Loaded once in the constructor; onAgreeClick writes the preference but not this field, so
	 * showAndCheckAgreed keeps returning the constructor-time value.
	 */
	private boolean agreedFlag=false;

	private RelativeLayout layoutPrivacyRoot;
	private TextView textPrivacyContent;
	private TextView buttonExit;
	private TextView buttonAgree;
	/**
	 * Set by showAndCheckAgreed; if it stays 0, the elapsed time is huge and any delayed dismiss
	 * happens at once.
	 */
	private long shownTime;

	public PrivacyDialog(Context context) {
		super(context, ThemeRes.themeDialog);
		this.context = context;
		agreedFlag = UserDataPrefs.getBoolean(
				context,
				"PRIVACY_AGREE_MARK",
				Boolean.FALSE );
	}
	
	/**
	 * Bound to the main looper so dismiss runs on the UI thread from any caller; what 1 first
	 * clears other queued dismiss messages so a pending delayed one does not fire again.
	 */
	Handler delayHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					delayHandler.removeMessages(1);
					PrivacyDialog.this.dismiss();
					break;
			}
		}
	};
	
	/**
	 * 关闭对话框
	 * immediately: true 时立即关闭，否则在显示满 dismissDelaySeconds 秒后关闭
	 */
	public void dismissDelayed(boolean immediately){
		if (immediately) {
			delayHandler.sendEmptyMessage(1);
		} else {
			long nowMillis = System.currentTimeMillis();
			// Elapsed milliseconds since showing; e.g. shown 500 ms ago with the default 2
			// seconds, the dismiss is posted 2000 - 500 = 1500 ms later.
			long elapsedMillis = nowMillis - shownTime;
			long neededMillis = dismissDelaySeconds * 1000;
			if (elapsedMillis >= neededMillis){
				delayHandler.sendEmptyMessage(1);
			} else {
				delayHandler.sendEmptyMessageDelayed(1,
						neededMillis - elapsedMillis);
			}
		}
	}

	private void onExitClick(View view) {
		dismissDelayed(true);
		// Finishing the main activity after closing the dialog leaves the app.
		MainActivity.getInstance().finish();
	}

	private void onAgreeClick(View view) {
		UserDataPrefs.save(
				context,
				"PRIVACY_AGREE_MARK",
				Boolean.TRUE );
		// Only the panel is hidden here; the dialog itself stays open while MainActivity runs its
		// network check and start-up.
		layoutPrivacyRoot.setVisibility(View.GONE);
		MainActivity.getInstance().checkNetworkThenInit();
	}

	/**
	 * 显示对话框并返回是否已同意
	 */
	public boolean showAndCheckAgreed() {
		// show runs onCreate on first display, so the panel exists before shownTime is recorded.
		this.show();
		shownTime = System.currentTimeMillis();
		// 返回本地保存的同意状态
		return agreedFlag;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutRes.layoutPrivacyDialog);
		// When already agreed, the view fields stay null, so setupPrivacyText and the click
		// handlers are reached only on this branch.
		if(!agreedFlag)
		{
			layoutPrivacyRoot = findViewById(IdRes.idPrivacyRoot);
			textPrivacyContent = findViewById(IdRes.idPrivacyText);
			buttonExit = findViewById(IdRes.idPrivacyExit);
			buttonAgree = findViewById(IdRes.idPrivacyAgree);
			
			//计算弹出框布局
			ViewGroup.LayoutParams lparams = layoutPrivacyRoot.getLayoutParams();
			// Panel height is 54% of screen height, e.g. 1852 px gives (int) 1000.08 = 1000 px.
			lparams.height = (int) (ScreenUtils.getScreenHeight() * 0.54);
			layoutPrivacyRoot.setLayoutParams(lparams);

			//隐私协议文本
			setupPrivacyText();

			//按钮点击事件
			//完全退出
			buttonExit.setOnClickListener(v -> {
				onExitClick(v);
			});

			//同意服务协议
			buttonAgree.setOnClickListener(v -> {
				onAgreeClick(v);
			});
			layoutPrivacyRoot.setVisibility(View.VISIBLE);
		}
    }


	/**
	 * 设置带可点击链接的隐私协议文本
	 * 包含两个协议链接，通过 ClickableSpan 实现点击跳转
	 */
	private void setupPrivacyText() {
		// 构建富文本（SpannableStringBuilder）以支持内部 ClickableSpan
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// 整段隐私文本
		String privacyText = this.context.getString(StringRes.stringPrivacyText);
		ssb.append(privacyText);
		
		// 第一个协议链接文本
		String link1 = this.context.getString(StringRes.stringPrivacyLink1);
		int color = this.context.getResources().getColor(
				ColorRes.colorPrivacyLink);
		// Each link is found by searching the full text for its label; only the first occurrence
		// is linked, and an absent label gets no span and stays plain.
		int linkStart = privacyText.indexOf(link1);
		// 若找到子串则设置为可点击跳转
		if (linkStart >= 0) {
			int linkEnd = linkStart + link1.length();
			// updateDrawState keeps default link styling but overrides the color with the shared
			// link color.
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					DeviceUtils.openUrl(MainActivity.getInstance(),
							PrivacyDialog.this.context.getResources().getString(
									StringRes.stringPrivacyUrl1));
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color);
				}
			}, linkStart, linkEnd, 0);
		}
		
		// 第二个协议链接文本
		String link2 = this.context.getString(StringRes.stringPrivacyLink2);
		linkStart = privacyText.indexOf(link2);
		// 若找到子串则设置为可点击跳转
		if (linkStart >= 0) {
			int linkEnd = linkStart + link2.length();
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					DeviceUtils.openUrl(MainActivity.getInstance(),
							PrivacyDialog.this.context.getResources().getString(
									StringRes.stringPrivacyUrl2));
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color);
				}
			}, linkStart, linkEnd, 0);
		}
		
		// 设置文本视图支持点击链接并展示富文本
		textPrivacyContent.setMovementMethod(LinkMovementMethod.getInstance());
		textPrivacyContent.setText(ssb, TextView.BufferType.SPANNABLE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Consuming every back key event stops back from cancelling the dialog, so only the exit
		// or agree controls move on.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			return true;
		}else
			return super.dispatchKeyEvent(event);
	}
}
