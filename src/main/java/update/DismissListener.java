/*
 * Notified after a non-forced upgrade dialog is dismissed by its cancel button.
 */
package update;

public interface DismissListener {
    void onDismiss();
}
