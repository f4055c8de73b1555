/*
 * Holds one int constant, 0x7f030000, named after its value.
 */
package app.res;

public final class LayoutIds {
    public static final int layout_7f030000 = 0x7f030000;
}
