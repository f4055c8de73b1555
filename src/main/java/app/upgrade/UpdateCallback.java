/*
 * Receives the fetched version description, or null when none could be obtained.
 */
package app.upgrade;

import com.norlazo.pro.upgrade.VersionInfo;

public interface UpdateCallback {
    void onResult(VersionInfo info);
}
