/*
 * Package-private abstract class that adds no members to AbstractStreamBase.
 */
package iterate.core;

abstract class StreamBase extends AbstractStreamBase {
}
