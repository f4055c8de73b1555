/*
 * Theme resource identifier that PrivacyDialog passes to its Dialog constructor.
 */
package app.ui;

public abstract class ThemeRes {

    public static int themeDialog = 2131886373;
}
