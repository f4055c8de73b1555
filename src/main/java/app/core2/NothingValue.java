/*
 * Stateless singleton, where the private constructor keeps INSTANCE the only instance.
 */
package app.core2;

public final class NothingValue
{
    public static final NothingValue INSTANCE = new NothingValue();

    private NothingValue()
    {
    }
}
