/*
 * Package-private abstract layer over RootBase with no members of its own.
 */
package app.core2;

abstract class WrapperBase extends RootBase { }
