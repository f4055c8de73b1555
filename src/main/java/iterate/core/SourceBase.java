/*
 * Public abstract class that adds no members to AbstractSourceBase.
 */
package iterate.core;

public abstract class SourceBase extends AbstractSourceBase {
}
