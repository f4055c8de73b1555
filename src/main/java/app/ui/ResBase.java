/*
 * Empty abstract class; declares no fields or methods.
 */
package app.ui;

public abstract class ResBase {
}
