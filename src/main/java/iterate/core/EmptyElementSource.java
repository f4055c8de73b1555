/*
 * Shared singleton ElementSource whose iterator is always the shared Iterators.EMPTY object.
 */
package iterate.core;

import java.util.Iterator;

import app.collections.Iterators;

final class EmptyElementSource implements ElementSource {
    public static final EmptyElementSource INSTANCE = new EmptyElementSource();

    /**
     * The private constructor keeps INSTANCE the only instance.
     */
    private EmptyElementSource() {
    }

    @Override
    public Iterator iterator() {
        return Iterators.EMPTY;
    }
}
