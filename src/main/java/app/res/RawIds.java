/*
 * Holds three int constants named after their values, all in the upper half 0x7f0c.
 */
package app.res;

public final class RawIds {
    public static final int raw_7f0c0004 = 0x7f0c0004;
    public static final int raw_7f0c00f7 = 0x7f0c00f7;
    public static final int raw_7f0c0103 = 0x7f0c0103;
}
