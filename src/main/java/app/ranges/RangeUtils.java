/*
 * Static helpers for min, max and clamping of primitive values and for building int ranges,
 * reached through the public RangeHelper subclass since this class is package-private.
 */
package app.ranges;

/**
 * 范围/数值相关的通用小工具集合。
 */
abstract class RangeUtils extends RangeRoot {

    /**
     * 返回从 start 递减到 end 的数列（步长 -1）。
     */
    public static StepProgression rangeUntil(
            final int start,
            final int endExclusive
    ) {
        return StepProgression.companion.ofBounds(start, endExclusive, -1);
    }

    /**
     * minOf(int, int)
     * - 取较小值
     */
    public static int minInt(final int a, final int b) {
        return (a <= b) ? a : b;
    }

    /**
     * maxOf(float, float)
     * 返回两个 float 中较大的值。
     * 如果第一个参数是 NaN，则返回第一个参数。
     */
    public static float maxFloat(final float a, final float b) {
        // Any comparison with NaN is false, so a is returned whenever either argument is NaN, e.g.
        // maxFloat(1f, NaN) gives 1f; 0.0f and -0.0f compare equal, so a is kept.
        return (a < b) ? b : a;
    }

    /**
     * maxOf(int, int)
     * 返回两个 int 中较大的值。
     */
    public static int maxInt(final int a, final int b) {
        return (a >= b) ? a : b;
    }

    /**
     * minOf(long, long)
     * 返回两个 long 中较小的那个。
     * - 取较小值
     */
    public static long minLong(final long a, final long b) {
        return (a <= b) ? a : b;
    }

    /**
     * minOf(float, float)
     * 返回两个浮点数中较小的值。
     * 如果两个参数都是 NaN，则返回 NaN。
     * 如果两个参数的大小相等，则返回第一个参数。
     */
    public static float minFloat(final float a, final float b) {
        // Likewise a NaN in either position yields a, so minFloat(NaN, 1f) is NaN but minFloat(1f,
        // NaN) is 1f.
        return (a > b) ? b : a;
    }

    /**
     * coerceIn(Int, minimum, maximum)，作用：
     * 把 value 限制进 [minimum, maximum]
     */
    public static int coerceIn(
            int value,
            int minimum,
            int maximum)
    {
        // An inverted range is rejected before value is examined; e.g. coerceIn(15, 0, 10) returns
        // 10, coerceIn(-3, 0, 10) returns 0, and coerceIn(5, 10, 0) throws.
        if (minimum <= maximum) {
            if (value < minimum) {
                return minimum;
            }
            else if (value > maximum) {
                return maximum;
            }
            return value;

        } else {
            throw new IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " +
                            maximum + " is less than minimum " +
                            minimum + "."
            );
        }
    }


    /**
     * exclusiveRange:
     * - 返回 [start, end - 1] 的区间。
     * - end <= Integer.MIN_VALUE 时返回空区间。
     */
    public static ClosedIntRange exclusiveRange(int start, int end) {
        // 区间需要使用的比endExclusive小1的值
        // 但是如果endExclusive是Int.MIN_VALUE, 就会导致区间无法被创建
        if(end <= Integer.MIN_VALUE) {
            return ClosedIntRange.companion.empty();
        }
        // end - 1 cannot overflow here because end is above Integer.MIN_VALUE; e.g.
        // exclusiveRange(3, 7) becomes ClosedIntRange(3, 6), and start is passed on unchecked.
        return new ClosedIntRange(start, end-1);
    }
}
