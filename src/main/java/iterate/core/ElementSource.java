/*
 * Supplies the Iterator that ElementDriver.drive passes to processAll.
 */
package iterate.core;

import java.util.Iterator;

public interface ElementSource {

    Iterator iterator();
}
