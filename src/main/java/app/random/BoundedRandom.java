/*
 * Produces bounded random ints by delegating to the java.util.Random that subclasses return from
 * getRandom; a non-positive bound throws IllegalArgumentException.
 */
package app.random;

import java.util.Random;

/**
 * 绑定随机源：
 * - 有界随机整数直接委托给 getRandom() 返回的 Random 实例
 */
public abstract class BoundedRandom extends RandomBase {

    /**
     * 使用 getRandom().nextInt(bound) 实现随机整数。
     * return 0..(bound-1)
     */
    @Override
    public int nextIntBounded(final int bound) {
        return getRandom().nextInt(bound);
    }

    public abstract Random getRandom();
}
