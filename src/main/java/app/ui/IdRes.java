/*
 * Integer view identifiers passed to findViewById. PrivacyDialog looks up four of them in the
 * layout it inflates, and the activity, dialogs and video player the named ones below; the
 * numbered ones are not read. Like the other resource holders, the fields are public, static and
 * reassignable.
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
     * Root panel, a RelativeLayout, whose height and visibility PrivacyDialog sets.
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
     * TextView kept as buttonExit; tapping it exits the app.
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
    public static int idGameContainer = 2131232256;
    public static int idSubViewContainer = 2131232257;
    public static int dialogTitle = 2131232258;
    public static int dialogMessage = 2131232259;
    public static int dialogConfirm = 2131232260;
    public static int dialogCancel = 2131232261;
    public static int cropRoot = 2131232262;
    public static int cropImageView = 2131232263;
    public static int cropClose = 2131232264;
    public static int cropConfirm = 2131232265;
    public static int messageText = 2131232266;
    public static int sizeText = 2131232267;
    public static int progressText = 2131232268;
    public static int confirmButton = 2131232269;
    public static int cancelButton = 2131232270;
    public static int progressLayout = 2131232271;
    public static int downloadLayout = 2131232272;
    public static int progressBar = 2131232273;
    public static int draggable_panel = 2131232274;
    public static int video_container = 2131232275;
    public static int video_frame = 2131232276;
    public static int texture_view = 2131232277;
    public static int touch_interceptor = 2131232278;
    public static int bottom_controls = 2131232279;
    public static int top_controls = 2131232280;
    public static int loading_indicator = 2131232281;
    public static int seek_bar = 2131232282;
    public static int btn_play_pause = 2131232283;
    public static int btn_replay = 2131232284;
    public static int btn_mode = 2131232285;
    public static int btn_rotate = 2131232286;
    public static int btn_close = 2131232287;
}
