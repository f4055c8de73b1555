/*
 * Integer view identifiers passed to findViewById. PrivacyDialog looks up four of them in the
 * layout it inflates; the rest are not read in the shown code. Like the other resource holders,
 * the fields are public, static and reassignable.
 */
package app.ui;

public abstract class IdRes {

    public static int idRes1 = 2131231789;
    public static int idRes2 = 2131230830;
    public static int idRes3 = 2131231977;
    public static int idRes4 = 2131230835;
    public static int idRes5 = 2131231953;
    public static int idRes6 = 2131230812;
    /**
     * Agree control; tapping it saves the agreement flag.
     */
    public static int idPrivacyAgree = 2131231979;
    public static int idRes7 = 2131230841;
    public static int idRes8 = 2131231847;
    public static int idRes9 = 2131230839;
    public static int idRes10 = 2131231702;
    public static int idRes11 = 2131231978;
    public static int idRes12 = 2131231996;
    /**
     * Root panel, cast to RelativeLayout, whose height and visibility PrivacyDialog sets.
     */
    public static int idPrivacyRoot = 2131231829;
    public static int idRes13 = 2131230833;
    public static int idRes14 = 2131231830;
    public static int idRes15 = 2131230824;
    public static int idRes16 = 2131231692;
    public static int idRes17 = 2131231845;
    public static int idRes18 = 2131231820;
    public static int idRes19 = 2131231994;
    public static int idRes20 = 2131230871;
    public static int idRes21 = 2131231976;
    /**
     * Cast to TextView and kept as textPrivacyTitle; tapping it exits the app.
     */
    public static int idPrivacyExit = 2131231981;
    public static int idRes22 = 2131232011;
    public static int idRes23 = 2131231705;
    public static int idRes24 = 2131231957;
    public static int idRes25 = 2131230879;
    public static int idRes26 = 2131230831;
    public static int idRes27 = 2131230952;
    public static int idRes28 = 2131231919;
    public static int idRes29 = 2131230859;
    public static int idRes30 = 2131230829;
    public static int idRes31 = 2131231855;
    public static int idRes32 = 2131230913;
    /**
     * TextView that receives the spannable agreement text with its clickable links.
     */
    public static int idPrivacyText = 2131231980;
    public static int idRes33 = 2131231824;
    public static int idRes34 = 2131231962;
    public static int idRes35 = 2131230832;
    public static int idRes36 = 2131230834;
}
