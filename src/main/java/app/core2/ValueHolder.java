/*
 * Interface for any type that exposes one stored value as an Object.
 */
package app.core2;

public interface ValueHolder
{
    /**
     * This method returns the value contained in the holder.
     */
    Object getValue();
}
