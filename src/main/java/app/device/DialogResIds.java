/*
 * Fixed integer resource IDs for the dialog title and button texts, read by DialogHelper.
 */
package app.device;

public final class DialogResIds {
    public static final int dialogTitle = 2131427387;
    public static final int dialogNeutralText = 2131427384;

    public static final int negativeButtonText = 2131427385;
    public static final int positiveButtonText = 2131427386;
}
