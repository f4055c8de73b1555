/*
 * Abstract BaseThrowable subtype that adds no members of its own.
 */
package app.core2;

public abstract class Failure extends BaseThrowable { }
