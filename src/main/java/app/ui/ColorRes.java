/*
 * Color resource identifiers; PrivacyDialog reads colorPrivacyLink to tint its agreement links.
 */
package app.ui;

public abstract class ColorRes {

    public static int colorRes1 = 2131034945;
    public static int colorPrivacyLink = 2131034922;
    public static int colorRes3 = 2131034929;
    public static int colorRes4 = 2131034944;
    public static int colorToastBackground = 2131035136;
    public static int colorToastText = 2131035137;
    public static int dialogCancel = 2131035138;
}
