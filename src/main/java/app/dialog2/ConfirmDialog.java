/*
 * Shows a two-button confirm dialog built from resource ids and reports which button was pressed.
 * The static show, showSimple and showAlert methods create the dialog on
 * MainActivity.getInstance() with the dialog theme. onCreate inflates the layout, applies the
 * title, texts and colours, and wires both buttons. Only button clicks reach the listener, so
 * closing the dialog any other way reports nothing.
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.norlazo.pro.MainActivity;

import app.ui.ColorRes;
import app.ui.IdRes;
import app.ui.LayoutRes;
import app.ui.StringRes;
import app.ui.ThemeRes;

public class ConfirmDialog extends Dialog
{
    /**
     * A value of -1 in any of these ids keeps the layout's default. messageRes has no such check
     * and is always applied.
     */
    private int titleRes, messageRes, confirmTextRes, cancelTextRes, confirmColor, cancelColor;
    private boolean hideConfirm;
    private ResultListener listener;
    private TextView titleView, messageView;
    private Button confirmButton, cancelButton;

    public ConfirmDialog(int titleRes, int messageRes, int confirmTextRes, int cancelTextRes, int confirmColor,
                         int cancelColor, boolean hideConfirm, ResultListener listener)
    {
        super(MainActivity.getInstance(), ThemeRes.themeDialog);
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.confirmTextRes = confirmTextRes;
        this.cancelTextRes = cancelTextRes;
        this.confirmColor = confirmColor;
        this.cancelColor = cancelColor;
        this.hideConfirm = hideConfirm;
        this.listener = listener;
    }


    public static void showAlert(int titleRes, int messageRes)
    {
        // Uses the standard confirm and cancel labels with the cancel colour. Only a cancel press
        // (false) triggers the extra call, and a confirm press just closes the dialog.
        showSimple(titleRes, messageRes, StringRes.dialogConfirm, StringRes.dialogCancel, ColorRes.dialogCancel, (confirm) ->
                {
                    if (!confirm)
                    {
                        PermissionUtils.launchAppDetailsSettings();
                    }
                }
        );
    }


    public static void show(int title, int message, int confirm, int cancel, int confirmColor, int cancelColor,
                            boolean hideConfirm, boolean cancelOutside, ResultListener listener)
    {
        Dialog d = new ConfirmDialog(title, message, confirm, cancel, confirmColor, cancelColor, hideConfirm, listener);
        d.setCanceledOnTouchOutside(cancelOutside);
        d.show();
    }


    public static void showSimple(int title, int message, int confirm, int cancel, int cancelColor, ResultListener listener)
    {
        // Passing -1 keeps the layout's confirm colour. The confirm button stays visible and a
        // touch outside does not close the dialog.
        show(title, message, confirm, cancel, -1, cancelColor, false, false, listener);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.dialogConfirm);

        titleView = findViewById(IdRes.dialogTitle);
        messageView = findViewById(IdRes.dialogMessage);
        confirmButton = findViewById(IdRes.dialogConfirm);
        cancelButton = findViewById(IdRes.dialogCancel);

        // With no title id, the title view is removed from layout rather than left blank.
        if (titleRes != -1)
        {
            titleView.setText(titleRes);
        }
        else
        {
            titleView.setVisibility(View.GONE);
        }
        messageView.setText(messageRes);

        if (confirmTextRes != -1)
        {
            confirmButton.setText(confirmTextRes);
        }
        if (confirmColor != -1)
        {
            // Context.getColor exists only from API 23, so on older devices the button keeps the
            // layout colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                confirmButton.setTextColor(getContext().getColor(confirmColor));
            }
        }

        if (cancelTextRes != -1)
        {
            cancelButton.setText(cancelTextRes);
        }
        if (cancelColor != -1)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                cancelButton.setTextColor(getContext().getColor(cancelColor));
            }
        }

        if (hideConfirm)
        {
            confirmButton.setVisibility(View.GONE);
        }

        // The listener runs before dismiss. With a null listener, the button only closes the
        // dialog.
        confirmButton.setOnClickListener((v) ->
        {
            if (listener != null)
            {
                listener.onResult(true);
            }
            dismiss();
        });

        cancelButton.setOnClickListener((v) ->
        {
            if (listener != null)
            {
                listener.onResult(false);
            }
            dismiss();
        });
    }

    /**
     * onResult receives true for the confirm button and false for the cancel button.
     */
    public interface ResultListener
    {
        void onResult(boolean confirm);
    }
}
