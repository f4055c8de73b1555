/*
 * Empty abstract type that declares nothing for subclasses to override.
 */
package app.dialog2;

public abstract class DialogCallback
{
}
