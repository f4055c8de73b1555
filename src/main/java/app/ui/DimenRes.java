/*
 * Integer dimension resource identifiers in public static, non-final fields; none are read in the
 * shown code.
 */
package app.ui;

public abstract class DimenRes {

    public static int dimenSize1 = 2131165696;
    public static int dimenSize2 = 2131165681;
    public static int dimenSize3 = 2131165699;
    public static int dimenSize4 = 2131165694;
    public static int dimenSize5 = 2131165697;
    public static int dimenSize6 = 2131165695;
    public static int dimenSize7 = 2131165698;
    public static int dimen1 = 2131165952;
    public static int dimen3 = 2131165953;
    public static int dimen4 = 2131165954;
    public static int dimen5 = 2131165955;
    public static int dimen6 = 2131165956;
    public static int dimen7 = 2131165957;
}
