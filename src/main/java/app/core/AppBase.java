/*
 * Empty abstract base type that declares no members or behavior.
 */
package app.core;

public abstract class AppBase {
}
