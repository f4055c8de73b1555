/*
 * Fetches a URL's body as a string or copies it into a file, each request on a new thread whose
 * results are posted through MainHandler.mainHandler rather than delivered on that thread. A text
 * fetch reports onError for any non-200 status or caught exception. A file download posts
 * whole-number progress as bytes arrive, then onSuccess at end of stream or onFailure on a URL or
 * I/O exception. The volatile cancelled flag is shared by every download this instance starts:
 * cancel sets it, the copy loop checks it after each chunk, and downloadFile clears it first.
 */
package app.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.device.MainHandler;

public class HttpDownloader implements Downloader {

    private volatile boolean cancelled = false;

    @Override
    public void fetchText(final String url, final TextCallback callback) {

        new Thread() {

            @Override
            public void run() {

                HttpURLConnection connection = null;
                BufferedReader reader = null;
                String text = null;

                try {

                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Both timeouts are 5000 ms, so a stalled server ends in an IOException and
                    // onError after about five seconds.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");

                    // Any other status, such as 204 or 404, leaves text null, so onError is
                    // posted.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream inputStream = connection.getInputStream();

                        reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                        String line;
                        StringBuilder data = new StringBuilder();

                        // readLine strips line terminators and nothing is appended in their place,
                        // so a body of "a\nb" arrives as "ab".
                        while ((line = reader.readLine()) != null) {
                            data.append(line);
                        }

                        inputStream.close();

                        text = data.toString();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (ProtocolException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                    
                } finally {

                    if (reader != null) {

                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }

                    // Also reports the error when an unchecked exception is about to propagate
                    if (text != null) {

                        // A final copy is needed because the anonymous Runnable can only capture
                        // effectively final locals, and text is reassigned above.
                        final String result = text;

                        MainHandler.mainHandler.post(new Runnable() {
                            public void run() {
                                callback.onSuccess(result);
                            }
                        });

                    } else {

                        // No cause reaches the caller; the exception is only printed by the catch
                        // blocks.
                        MainHandler.mainHandler.post(new Runnable() {
                            public void run() {
                                callback.onError();
                            }
                        });
                    }
                }
            }

        }.start();
    }

    @Override
    public void downloadFile(final String url, final File file, final DownloadCallback callback) {
        // A cancel ends only the download under way, not those that come after it.
        cancelled = false;

        // Parent directories are created only when the target is absent; an existing file is
        // overwritten by the FileOutputStream below.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        new Thread() {

            @Override
            public void run() {

                try {

                    URL downloadUrl = new URL(url);

                    Log.i("", "update apk url:" + downloadUrl.toString());

                    HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();

                    // Requesting identity keeps the body uncompressed, so the bytes counted in the
                    // loop match getContentLength, which the percentage divides by.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);

                    connection.connect();

                    // A non-200 status becomes an IOException so it takes the same onFailure path
                    // as network errors, with the code in its message.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }

                    // Returns -1 when the response gives no length; the percentage guard below
                    // relies on that.
                    int fileLength = connection.getContentLength();

                    try (InputStream input = connection.getInputStream();
                         FileOutputStream output = new FileOutputStream(file)) {

                        byte[] buffer = new byte[8 * 1024];

                        int num;
                        int totalSize = 0;

                        // Last percentage posted, so each whole-number step is reported once
                        // rather than once per chunk.
                        int percentCache = 0;

                        do {

                            num = input.read(buffer);

                            if (num <= 0) {

                                MainHandler.mainHandler.post(new Runnable() {

                                    public void run() {
                                        callback.onSuccess(file);
                                    }
                                });

                                break;
                            }

                            totalSize += num;

                            // Float division keeps the fraction: with fileLength 1,000,000 and
                            // 8192-byte reads, one chunk gives 0.8192, truncated to 0, equal to
                            // percentCache, so nothing is posted; two chunks give 16384, which is
                            // 1 and is posted.
                            final int percent = (int) ((((float) totalSize) / fileLength) * 100);

                            // With no content length (-1) there is no percentage to report.
                            if (fileLength > 0 && percent != percentCache) {

                                MainHandler.mainHandler.post(new Runnable() {

                                    public void run() {
                                        callback.onProgress(percent);
                                    }
                                });

                                percentCache = percent;
                            }

                            // Each chunk is written and flushed before the cancelled check, so a
                            // cancel stops the copy after the current chunk and the bytes read so
                            // far stay in the file.
                            output.write(buffer, 0, num);
                            output.flush();

                        } while (!cancelled);
                    } finally {
                        connection.disconnect();
                    }

                } catch (MalformedURLException e) {

                    e.printStackTrace();

                    // The caught exception itself is handed to onFailure through the handler.
                    MainHandler.mainHandler.post(new Runnable() {

                        public void run() {
                            callback.onFailure(e);
                        }
                    });

                } catch (IOException e) {

                    e.printStackTrace();

                    MainHandler.mainHandler.post(new Runnable() {

                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }

        }.start();
    }

    @Override
    public void cancel() {
        // Affects only a downloadFile copy loop, which sees it after its current chunk; fetchText
        // never reads the flag.
        this.cancelled = true;
    }
}
