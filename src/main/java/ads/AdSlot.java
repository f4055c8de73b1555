/*
 * An empty abstract type with no members or behavior of its own.
 */
package ads;

public abstract class AdSlot {
}
