/*
 * Receives the parsed remote version, or null when checking failed.
 */
package update;

import com.norlazo.pro.upgrade.VersionInfo;

public interface UpdateCallback {
    void onResult(VersionInfo remote);
}
