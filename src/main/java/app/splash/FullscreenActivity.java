/*
 * Gives activities a full-screen window that keeps the screen on and, from KitKat on, shows a
 * translucent status bar. An activity gets this either by extending this class or by calling the
 * static applyFullscreen.
 */
package app.splash;

import app.base.BaseActivity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

public class FullscreenActivity extends BaseActivity {

	public static void applyFullscreen(Activity activity) {
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		// The |= adds the fullscreen flag while keeping the window's other attribute flags.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyFullscreen(this);
	}
}
