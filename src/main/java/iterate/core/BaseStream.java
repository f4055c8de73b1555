/*
 * Abstract class that adds no members to AbstractBaseStream, giving it a package-private name.
 */
package iterate.core;

abstract class BaseStream extends AbstractBaseStream {
}
