/*
 * Holds int constants whose names end in their own hex value. All share the upper half 0x7f04,
 * which no other class here uses.
 */
package app.res;

public final class ArrayIds {
    public static final int array_7f040014 = 0x7f040014;
    public static final int array_7f040007 = 0x7f040007;
    public static final int array_7f040017 = 0x7f040017;
    public static final int array_7f040012 = 0x7f040012;
    public static final int array_7f040015 = 0x7f040015;
    public static final int array_7f040013 = 0x7f040013;
    public static final int array_7f040016 = 0x7f040016;
}
