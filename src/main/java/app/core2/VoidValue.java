/*
 * Stateless singleton whose toString always returns the fixed text kotlin.Unit.
 */
package app.core2;

public final class VoidValue
{
    public static final VoidValue INSTANCE = new VoidValue();

    private VoidValue()
    {
    }

    @Override
    public String toString()
    {
        return "kotlin.Unit";
    }
}
