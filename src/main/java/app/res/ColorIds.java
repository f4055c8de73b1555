/*
 * Holds compile-time int constants, each named after its own hex value. All share the upper half
 * 0x7f06, which no other class here uses, so none can equal a constant in another class. No two
 * values in this class are equal. The declaration order is not numeric and does not matter,
 * because callers use each constant by name.
 */
package app.res;

public final class ColorIds {
    /**
     * These are public static final ints with constant values, so they are inlined into the code
     * that reads them. A changed value reaches that code only after those classes are recompiled.
     * Decimal form: 0x7f060034 is 2131099648 + 52 = 2131099700.
     */
    public static final int color_7f060034 = 0x7f060034;
    public static final int color_7f060006 = 0x7f060006;
    public static final int color_7f060047 = 0x7f060047;
    public static final int color_7f06000f = 0x7f06000f;
    public static final int color_7f060042 = 0x7f060042;
    /**
     * Lowest value here, 0x7f060000, which is 2131099648 in decimal. The highest is
     * color_7f060053.
     */
    public static final int color_7f060000 = 0x7f060000;
    public static final int color_7f060049 = 0x7f060049;
    public static final int color_7f060012 = 0x7f060012;
    public static final int color_7f06003f = 0x7f06003f;
    public static final int color_7f060011 = 0x7f060011;
    public static final int color_7f06001d = 0x7f06001d;
    public static final int color_7f06004f = 0x7f06004f;
    public static final int color_7f060048 = 0x7f060048;
    public static final int color_7f06004d = 0x7f06004d;
    public static final int color_7f060037 = 0x7f060037;
    public static final int color_7f06000d = 0x7f06000d;
    public static final int color_7f060038 = 0x7f060038;
    public static final int color_7f060002 = 0x7f060002;
    public static final int color_7f06001c = 0x7f06001c;
    public static final int color_7f06003e = 0x7f06003e;
    public static final int color_7f060035 = 0x7f060035;
    public static final int color_7f06004c = 0x7f06004c;
    public static final int color_7f060016 = 0x7f060016;
    public static final int color_7f060045 = 0x7f060045;
    public static final int color_7f06004b = 0x7f06004b;
    public static final int color_7f06004e = 0x7f06004e;
    public static final int color_7f060029 = 0x7f060029;
    public static final int color_7f060043 = 0x7f060043;
    public static final int color_7f060018 = 0x7f060018;
    public static final int color_7f060007 = 0x7f060007;
    public static final int color_7f06001b = 0x7f06001b;
    public static final int color_7f060052 = 0x7f060052;
    public static final int color_7f060041 = 0x7f060041;
    public static final int color_7f060013 = 0x7f060013;
    public static final int color_7f060003 = 0x7f060003;
    public static final int color_7f060040 = 0x7f060040;
    public static final int color_7f060019 = 0x7f060019;
    /**
     * The top byte 0x7f keeps every value below Integer.MAX_VALUE (0x7fffffff), so all of them are
     * positive ints.
     */
    public static final int color_7f060053 = 0x7f060053;
    public static final int color_7f06004a = 0x7f06004a;
    public static final int color_7f060050 = 0x7f060050;
    public static final int color_7f060036 = 0x7f060036;
    public static final int color_7f060044 = 0x7f060044;
    public static final int color_7f060051 = 0x7f060051;
    public static final int color_7f060008 = 0x7f060008;
    public static final int color_7f06000e = 0x7f06000e;
}
