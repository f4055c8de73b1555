/*
 * Shows a dark-themed alert dialog with fixed title and button texts and reports the pressed
 * button through ConfirmCallback. showResourceDialog resolves a string resource and delegates to
 * showDialog. The click listeners route to private handlers that turn the button into the
 * callback's boolean.
 */
package app.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
    public interface ConfirmCallback {
        /**
         * Receives true for the negative button and false for the positive one.
         */
        void onResult(boolean negativeResult);
    }
    private static void onNegativeClick(ConfirmCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(true);
        }
    }
    private static void onPositiveClick(ConfirmCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(false);
        }
    }
    public static AlertDialog showResourceDialog(final Context context, int resId,
                                          boolean positiveActive, ConfirmCallback callback)
    {
        return showDialog(context, context.getResources().getString(resId), positiveActive, callback);
    }

    public static AlertDialog showDialog
                (Context context, String msgText, boolean positiveActive, ConfirmCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                .setTitle(DialogResIds.dialogTitle)
                .setMessage(msgText)
                .setPositiveButton(DialogResIds.positiveButtonText,
                        (d, w) -> onPositiveClick(callback, d, w));
        // The negative button is added only when positiveActive is true; otherwise the dialog has
        // just the positive button.
        if (positiveActive) {
            builder.setNegativeButton(DialogResIds.negativeButtonText,
                    (d, w) -> onNegativeClick(callback, d, w));
        }

        AlertDialog promptDialog = builder.create();
        // With a callback present, neither back nor an outside touch dismisses the dialog, so a
        // button must be used.
        promptDialog.setCancelable(callback == null);
        promptDialog.setCanceledOnTouchOutside(callback == null);
        promptDialog.show();

        return promptDialog;
    }
}
