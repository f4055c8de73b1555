/*
 * Contract for fetching a URL as text or into a file, with cancel.
 */
package app.update;

import java.io.File;

public interface Downloader {

    void fetchText(String url, TextCallback callback);

    void downloadFile(String url, File dest, DownloadCallback callback);

    void cancel();
}
