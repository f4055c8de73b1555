/*
 * Public abstract class over package-private WrapperBase, adding no members.
 */
package app.core2;

public abstract class Wrapper extends WrapperBase {}
