/*
 * Integer identifiers for Android string resources, read through Context.getString.
 * PrivacyDialog uses the stringPrivacy fields: the agreement paragraph, the two link labels
 * searched within it, and the two URLs opened on tap; the numbered fields are not read. All fields are public, static and not final, so every caller shares one value that
 * can be reassigned at run time.
 */
package app.ui;

public abstract class StringRes {

    public static int stringRes1 = 2131820789;
    public static int stringRes2 = 2131820587;
    public static int stringRes3 = 2131820811;
    public static int stringRes4 = 2131820603;
    /**
     * URL opened when the second link label is tapped.
     */
    public static int stringPrivacyUrl2 = 2131820806;
    public static int stringRes5 = 2131820571;
    public static int stringRes6 = 2131820817;
    public static int stringRes7 = 2131820610;
    public static int stringRes8 = 2131820800;
    public static int stringRes9 = 2131820609;
    public static int stringRes10 = 2131820786;
    public static int stringRes11 = 2131820816;
    public static int stringRes12 = 2131820792;
    public static int stringRes13 = 2131820591;
    public static int stringRes14 = 2131820793;
    public static int stringRes15 = 2131820585;
    public static int stringRes16 = 2131820785;
    public static int stringRes17 = 2131820794;
    public static int stringRes18 = 2131820790;
    public static int stringRes19 = 2131820681;
    /**
     * URL opened when the first link label is tapped.
     */
    public static int stringPrivacyUrl1 = 2131820810;
    public static int stringRes20 = 2131820822;
    public static int stringRes21 = 2131820788;
    /**
     * Label PrivacyDialog searches for in stringPrivacyText; its first occurrence becomes the
     * second link.
     */
    public static int stringPrivacyLink2 = 2131820807;
    public static int stringRes22 = 2131820782;
    public static int stringRes23 = 2131820588;
    public static int stringRes24 = 2131820784;
    /**
     * Whole agreement paragraph; a link label must appear in it verbatim to become clickable.
     */
    public static int stringPrivacyText = 2131820805;
    public static int stringRes25 = 2131820633;
    public static int stringRes26 = 2131820586;
    public static int stringRes27 = 2131820804;
    public static int stringRes28 = 2131820783;
    public static int stringRes29 = 2131820820;
    public static int stringRes30 = 2131820791;
    public static int stringPrivacyLink1 = 2131820809;
    public static int stringRes31 = 2131820589;
    public static int stringRes32 = 2131820602;
    public static int stringNetworkTitle = 2131821056;
    public static int stringNetworkMessage = 2131821057;
    public static int stringNetworkSettings = 2131821058;
    public static int stringNetworkCancel = 2131821059;
    public static int stringPayFailed = 2131821060;
    public static int stringCopyText = 2131821061;
    public static int dialogConfirm = 2131821062;
    public static int dialogCancel = 2131821063;
    public static int stringPermissionTitle = 2131821064;
    public static int stringLocationDenied = 2131821065;
    public static int permissionAlertTitle = 2131821066;
    public static int micPermissionMessage = 2131821067;
    public static int permissionMessage = 2131821068;
    public static int permissionDeniedTitle = 2131821069;
    public static int permissionDeniedMessage = 2131821070;
    public static int cropFailed = 2131821071;
    public static int imageDecodeFailed = 2131821072;
    public static int emulatorNotSupported = 2131821073;
    public static int liveUrlEmpty = 2131821074;
    public static int apkSizeFormat = 2131821075;
    public static int downloading = 2131821076;
    public static int downloadHint = 2131821077;
    public static int downloadManually = 2131821078;
    public static int verifying = 2131821079;
    public static int installing = 2131821080;
    public static int installHint = 2131821081;
    public static int updateFailed = 2131821082;
    public static int failedHint = 2131821083;
    public static int skipUpdate = 2131821084;
    public static int exitApp = 2131821085;
}
