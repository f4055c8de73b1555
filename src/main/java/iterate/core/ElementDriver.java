/*
 * Abstract driver that feeds the elements of an ElementSource to a Consumer. Subclasses supply
 * processAll, and drive runs it over a fresh iterator from the source.
 */
package iterate.core;

import app.core2.VoidValue;
import app.callback.Consumer;
import app.marker.SuspendMarker;

import java.util.Iterator;

public abstract class ElementDriver {

    public abstract Object processAll(Iterator it, Consumer consumer);

    public abstract Object processElement(Object obj, Consumer consumer);

    // Hands back the suspend marker unchanged; any other result becomes the void value.
    public final Object drive(ElementSource src, Consumer target) {
        Object res = processAll(src.iterator(), target);
        // The comparison is by identity, so only the exact marker object passes through.
        return res == SuspendMarker.get() ? res : VoidValue.INSTANCE;
    }
}
