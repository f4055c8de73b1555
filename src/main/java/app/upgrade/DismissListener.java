/*
 * Callback run after a non-forced upgrade dialog is closed with its cancel button.
 */
package app.upgrade;

public interface DismissListener {
    void onDismiss();
}
