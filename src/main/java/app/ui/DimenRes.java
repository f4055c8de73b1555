/*
 * Integer resource identifiers in public static, non-final fields. The named ones are drawables:
 * VideoPlayerView's button icons and WeChatHelper's share thumbnail; the numbered ones are not read.
 */
package app.ui;

public abstract class DimenRes {

    public static int dimenSize1 = 2131165696;
    public static int shareThumb = 2131165681;
    public static int dimenSize3 = 2131165699;
    public static int dimenSize4 = 2131165694;
    public static int dimenSize5 = 2131165697;
    public static int dimenSize6 = 2131165695;
    public static int dimenSize7 = 2131165698;
    public static int videoReplay = 2131165952;
    public static int videoModeFull = 2131165953;
    public static int videoPause = 2131165954;
    public static int videoRotate = 2131165955;
    public static int videoPlay = 2131165956;
    public static int videoModeSmall = 2131165957;
}
