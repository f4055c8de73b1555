package reflection.model;

/** Marker interface extended by {@link NamedElement}. */
public interface Declarable
{
}
