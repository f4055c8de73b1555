/*
 * Holds int constants named after their own hex values, all in the upper half 0x7f07, which no
 * other class here uses. No two are equal, and their order is not numeric. Each is a compile-time
 * constant, so it is copied into the classes that read it, and a changed value reaches them only
 * when they are recompiled.
 */
package app.res;

public final class DimenIds {
    /**
     * Example of the decimal form: 0x7f070000 is 2131165184, so 0x7f07005e is 2131165184 + 94 =
     * 2131165278.
     */
    public static final int dimen_7f07005e = 0x7f07005e;
    public static final int dimen_7f07000b = 0x7f07000b;
    public static final int dimen_7f07007c = 0x7f07007c;
    public static final int dimen_7f070015 = 0x7f070015;
    public static final int dimen_7f070074 = 0x7f070074;
    /**
     * Lowest value in this class. The highest is dimen_7f070091, and the low half skips many
     * numbers between them.
     */
    public static final int dimen_7f070006 = 0x7f070006;
    public static final int dimen_7f070082 = 0x7f070082;
    public static final int dimen_7f070024 = 0x7f070024;
    public static final int dimen_7f070071 = 0x7f070071;
    public static final int dimen_7f07001a = 0x7f07001a;
    public static final int dimen_7f070040 = 0x7f070040;
    public static final int dimen_7f07008f = 0x7f07008f;
    public static final int dimen_7f07007d = 0x7f07007d;
    public static final int dimen_7f07008d = 0x7f07008d;
    public static final int dimen_7f07006c = 0x7f07006c;
    public static final int dimen_7f070012 = 0x7f070012;
    public static final int dimen_7f07006f = 0x7f07006f;
    public static final int dimen_7f070007 = 0x7f070007;
    public static final int dimen_7f070036 = 0x7f070036;
    public static final int dimen_7f070070 = 0x7f070070;
    public static final int dimen_7f07006a = 0x7f07006a;
    public static final int dimen_7f07008b = 0x7f07008b;
    public static final int dimen_7f070030 = 0x7f070030;
    public static final int dimen_7f070078 = 0x7f070078;
    public static final int dimen_7f07008a = 0x7f07008a;
    public static final int dimen_7f07008e = 0x7f07008e;
    public static final int dimen_7f070053 = 0x7f070053;
    public static final int dimen_7f070075 = 0x7f070075;
    public static final int dimen_7f070031 = 0x7f070031;
    public static final int dimen_7f07000c = 0x7f07000c;
    public static final int dimen_7f070033 = 0x7f070033;
    public static final int dimen_7f070073 = 0x7f070073;
    public static final int dimen_7f07002f = 0x7f07002f;
    public static final int dimen_7f070008 = 0x7f070008;
    public static final int dimen_7f070072 = 0x7f070072;
    public static final int dimen_7f070032 = 0x7f070032;
    public static final int dimen_7f070083 = 0x7f070083;
    public static final int dimen_7f070091 = 0x7f070091;
    public static final int dimen_7f07006b = 0x7f07006b;
    public static final int dimen_7f070076 = 0x7f070076;
    public static final int dimen_7f07000e = 0x7f07000e;
    public static final int dimen_7f070014 = 0x7f070014;
}
