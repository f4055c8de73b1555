/*
 * Holds int constants named after their own hex values, all in the upper half 0x7f02. No other
 * class here uses that upper half, so these values never collide with the other classes' values.
 * No two values here are equal, and the declaration order is neither numeric nor meaningful.
 */
package app.res;

/**
 * The class is final with no declared constructor, so it cannot be subclassed, but the implicit
 * public constructor still exists.
 */
public final class DrawableIds {
    /**
     * Decimal check: 0x7f020000 is 2130837504, so 0x7f02004d is 2130837504 + 77 = 2130837581.
     */
    public static final int drawable_7f02004d = 0x7f02004d;
    public static final int drawable_7f020007 = 0x7f020007;
    public static final int drawable_7f0200c1 = 0x7f0200c1;
    public static final int drawable_7f020017 = 0x7f020017;
    public static final int drawable_7f02009b = 0x7f02009b;
    /**
     * Lowest value here. The highest is drawable_7f0200fc, which is still inside the low byte
     * range up to 0xff.
     */
    public static final int drawable_7f020002 = 0x7f020002;
    public static final int drawable_7f0200cc = 0x7f0200cc;
    public static final int drawable_7f02001d = 0x7f02001d;
    public static final int drawable_7f02006b = 0x7f02006b;
    public static final int drawable_7f02001b = 0x7f02001b;
    public static final int drawable_7f020044 = 0x7f020044;
    public static final int drawable_7f0200c2 = 0x7f0200c2;
    public static final int drawable_7f020050 = 0x7f020050;
    public static final int drawable_7f02000a = 0x7f02000a;
    public static final int drawable_7f020054 = 0x7f020054;
    public static final int drawable_7f020003 = 0x7f020003;
    public static final int drawable_7f020040 = 0x7f020040;
    public static final int drawable_7f020063 = 0x7f020063;
    public static final int drawable_7f02004e = 0x7f02004e;
    public static final int drawable_7f0200fc = 0x7f0200fc;
    public static final int drawable_7f020023 = 0x7f020023;
    public static final int drawable_7f0200bc = 0x7f0200bc;
    public static final int drawable_7f0200fb = 0x7f0200fb;
    public static final int drawable_7f02004b = 0x7f02004b;
    public static final int drawable_7f0200b1 = 0x7f0200b1;
    public static final int drawable_7f020024 = 0x7f020024;
    public static final int drawable_7f020008 = 0x7f020008;
    public static final int drawable_7f02002b = 0x7f02002b;
    public static final int drawable_7f020088 = 0x7f020088;
    public static final int drawable_7f02001e = 0x7f02001e;
    public static final int drawable_7f020005 = 0x7f020005;
    public static final int drawable_7f02006f = 0x7f02006f;
    public static final int drawable_7f020025 = 0x7f020025;
    public static final int drawable_7f0200e6 = 0x7f0200e6;
    public static final int drawable_7f02004f = 0x7f02004f;
    public static final int drawable_7f0200bb = 0x7f0200bb;
    public static final int drawable_7f020009 = 0x7f020009;
    public static final int drawable_7f02000c = 0x7f02000c;
}
