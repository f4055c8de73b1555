/*
 * Holds int constants named after their own hex values, all in the upper half 0x7f05, with no two
 * equal. Their order is not numeric.
 */
package app.res;

public final class StringIds {
    public static final int string_7f050017 = 0x7f050017;
    public static final int string_7f05006d = 0x7f05006d;
    /**
     * Lowest value here, 0x7f050009. The highest is string_7f050071.
     */
    public static final int string_7f050009 = 0x7f050009;
    public static final int string_7f050070 = 0x7f050070;
    public static final int string_7f05006e = 0x7f05006e;
    public static final int string_7f050033 = 0x7f050033;
    public static final int string_7f05000a = 0x7f05000a;
    public static final int string_7f050029 = 0x7f050029;
    public static final int string_7f050071 = 0x7f050071;
    public static final int string_7f050016 = 0x7f050016;
    public static final int string_7f05002a = 0x7f05002a;
    public static final int string_7f050034 = 0x7f050034;
}
