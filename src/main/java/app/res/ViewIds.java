/*
 * Holds int constants named after their own hex values, all in the upper half 0x7f09, which no
 * other class here uses. No two are equal, and the declaration order does not matter.
 */
package app.res;

public final class ViewIds {
    /**
     * Decimal form: 0x7f090000 is 2131296256, so 0x7f090027 is 2131296256 + 39 = 2131296295.
     */
    public static final int view_7f090027 = 0x7f090027;
    public static final int view_7f090005 = 0x7f090005;
    public static final int view_7f09000f = 0x7f09000f;
    /**
     * Lowest value here, 0x7f090000. The highest is view_7f09001b.
     */
    public static final int view_7f090000 = 0x7f090000;
    public static final int view_7f090011 = 0x7f090011;
    public static final int view_7f090010 = 0x7f090010;
    public static final int view_7f090019 = 0x7f090019;
    public static final int view_7f09000d = 0x7f09000d;
    public static final int view_7f090002 = 0x7f090002;
    public static final int view_7f090018 = 0x7f090018;
    public static final int view_7f090013 = 0x7f090013;
    public static final int view_7f09001b = 0x7f09001b;
    public static final int view_7f090015 = 0x7f090015;
    public static final int view_7f09000b = 0x7f09000b;
    public static final int view_7f090017 = 0x7f090017;
    public static final int view_7f090012 = 0x7f090012;
    public static final int view_7f090003 = 0x7f090003;
    public static final int view_7f090016 = 0x7f090016;
    public static final int view_7f09000c = 0x7f09000c;
    public static final int view_7f09000e = 0x7f09000e;
}
