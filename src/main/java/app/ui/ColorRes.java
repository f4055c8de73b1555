/*
 * Color resource identifiers; PrivacyDialog reads colorPrivacyLink to tint its agreement links.
 */
package app.ui;

public abstract class ColorRes {

    public static int colorRes1 = 2131034945;
    public static int colorPrivacyLink = 2131034922;
    public static int colorRes3 = 2131034929;
    public static int colorRes4 = 2131034944;
}
