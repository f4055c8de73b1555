package adcore;

import java.util.Map;

/**
 * Hears each ad event as a state code; data is null when the loader has nothing to add, and the
 * caller then fills in what it knows.
 */
public interface AdListener {
    void onEvent(int state, Map<String, Object> data);
}
