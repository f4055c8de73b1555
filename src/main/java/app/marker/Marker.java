package app.marker;

/**
 * A marker interface.
 */
public interface Marker {}
