/*
 * Downloads a URL to a file or as text, reporting through callbacks.
 */
package app.update;

import java.io.File;

public interface FileDownloader {
    void download(String url, File outputFile, DownloadCallback callback);
    void fetchString(String url, StringCallback callback);
    void cancel();
}
