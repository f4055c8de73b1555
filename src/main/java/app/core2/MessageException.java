/*
 * Unchecked exception that carries only the message text it is given.
 */
package app.core2;

public final class MessageException extends RuntimeException
{
    public MessageException(String messageString)
    {
        super(messageString);
    }
}
