/*
 * Stand-in for the captcha service (a sign-in kind of service, not rebuilt here): a plain dialog
 * in which the user passes or fails the check. Passing hands back a new pass token for the scene.
 */
package captcha;

import android.app.AlertDialog;
import android.content.Context;

import java.util.UUID;

public class CaptchaDialog {
    public interface Listener {
        void onPass(String result);

        void onFail(String error);
    }

    private final Context context;
    private AlertDialog dialog;

    public CaptchaDialog(Context context) {
        this.context = context;
    }

    public void show(String sceneId, Listener listener) {
        destroy();
        dialog = new AlertDialog.Builder(context)
                .setTitle("安全验证")
                .setMessage("请完成验证")
                .setCancelable(false)
                .setPositiveButton("通过", (d, w) -> listener.onPass(
                        "{\"scene_id\":\"" + sceneId + "\",\"pass_token\":\"" + UUID.randomUUID() + "\"}"))
                .setNegativeButton("失败", (d, w) -> listener.onFail("{\"code\":-1,\"msg\":\"verify failed\"}"))
                .show();
    }

    public void destroy() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
