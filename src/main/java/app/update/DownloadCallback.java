/*
 * Receives a download's percent progress, then the finished file or failure.
 */
package app.update;

import java.io.File;

public interface DownloadCallback {

    void onSuccess(File result);

    void onProgress(int percentage);

    void onFailure(Throwable error);
}
