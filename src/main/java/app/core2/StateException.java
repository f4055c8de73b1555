/*
 * Unchecked exception without message or fields, identified only by its type.
 */
package app.core2;

public final class StateException extends RuntimeException
{
}
