/*
 * Holds int constants named after their own hex values, all in the upper half 0x7f0b. No two are
 * equal, and their order is not numeric.
 */
package app.res;

public final class MenuIds {
    public static final int menu_7f0b0016 = 0x7f0b0016;
    public static final int menu_7f0b001b = 0x7f0b001b;
    /**
     * Lowest value here, 0x7f0b0001. The highest is menu_7f0b0021.
     */
    public static final int menu_7f0b0001 = 0x7f0b0001;
    public static final int menu_7f0b001d = 0x7f0b001d;
    public static final int menu_7f0b001c = 0x7f0b001c;
    public static final int menu_7f0b0019 = 0x7f0b0019;
    public static final int menu_7f0b0014 = 0x7f0b0014;
    public static final int menu_7f0b0017 = 0x7f0b0017;
    public static final int menu_7f0b0021 = 0x7f0b0021;
    public static final int menu_7f0b0015 = 0x7f0b0015;
    public static final int menu_7f0b0018 = 0x7f0b0018;
    public static final int menu_7f0b001a = 0x7f0b001a;
}
