package app.core2;

/**
 * A marker interface.
 */
public interface Marker {}
