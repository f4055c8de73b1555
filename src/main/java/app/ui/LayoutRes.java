/*
 * Integer layout resource identifiers; PrivacyDialog inflates layoutPrivacyDialog, and the
 * activity, dialogs and video player the named ones below; the numbered ones are not read.
 */
package app.ui;

public abstract class LayoutRes {

    public static int layoutRes1 = 2131427633;
    public static int layoutPrivacy = 2131427356;
    public static int layoutRes3 = 2131427641;
    public static int layoutRes4 = 2131427579;
    public static int layoutPrivacyDialog = 2131427637;
    public static int layoutRes6 = 2131427632;
    public static int layoutRes7 = 2131427639;
    public static int layoutRes8 = 2131427642;
    public static int layoutMain = 2131427840;
    public static int dialogConfirm = 2131427841;
    public static int dialogCrop = 2131427842;
    public static int dialogUpgrade = 2131427843;
    public static int layout_custom_videoplayer = 2131427844;
}
