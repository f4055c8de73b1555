/*
 * Static factory that wraps two objects, in order, in a new ObjectPair.
 */
package app.core2;

public abstract class PairUtils {

    public static final ObjectPair pairOf(Object o1, Object o2) {
        return new ObjectPair(o1, o2);
    }

}
