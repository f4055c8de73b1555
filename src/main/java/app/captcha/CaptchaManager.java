/*
 * Holds one CaptchaDialog in a single instance that is made on first use. init must run before
 * show or showScene, since showScene uses the dialog directly, while destroy does nothing if init
 * never ran.
 */
package app.captcha;

import android.app.Activity;

import com.norlazo.pro.JSBridge;

import captcha.CaptchaDialog;

/** Shows the captcha check for the script: oTj_Ct4_Ok with what the check hands back, or oTj_Ct4_Err. */
public class CaptchaManager {
    private static CaptchaManager instance;
    private CaptchaDialog captcha;

    /**
     * The instance is created on the first call and then kept for the life of the process.
     */
    public static CaptchaManager getInstance() {
        if (instance == null) {
            instance = new CaptchaManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        captcha = new CaptchaDialog(activity);
    }

    public void show() {
        showScene("");
    }

    public void showScene(String sceneId) {
        // Each call passes a new listener, so results never return to the caller; they go to the
        // script by the two JSBridge callback names.
        captcha.show(sceneId, new CaptchaDialog.Listener() {
            @Override
            public void onPass(String result) {
                JSBridge.callJSMethodWithJson("oTj_Ct4_Ok", result);
            }

            @Override
            public void onFail(String error) {
                JSBridge.callJSMethodWithJson("oTj_Ct4_Err", error);
            }
        });
    }

    public void destroy() {
        if (captcha != null) {
            captcha.destroy();
        }
    }
}
