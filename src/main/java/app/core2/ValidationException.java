/*
 * Unchecked exception with only the default constructor, so it carries no message.
 */
package app.core2;

public class ValidationException extends RuntimeException {
}
