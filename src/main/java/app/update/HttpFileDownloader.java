/*
 * Downloads files and fetches text with HttpURLConnection, each call on a new thread of its own,
 * and posts every callback to MainHandler.handler. download streams the body into the file in 8 KB
 * chunks and reports whole-percent progress, then completion or an error. fetchString reads the
 * whole body as UTF-8. The volatile cancelled flag is shared by all calls on one instance: cancel
 * sets it, only the download loop reads it, and each new download clears it.
 */
package app.update;

import android.util.Log;

import app.device.MainHandler;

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

public class HttpFileDownloader implements FileDownloader {

    /**
     * Volatile because cancel runs on a different thread from the download loop that reads it.
     */
    private volatile boolean cancelled = false;

    @Override
    public void download(final String urlString, final File file, final DownloadCallback callback) {
        // A cancel ends only the download under way, not those that come after it.
        cancelled = false;
        // Only the parent directories are created; an existing file is overwritten later by
        // FileOutputStream.
        if (!file.exists()) {
            file.getParentFile().mkdirs(); // Including ancestor directories
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlString);
                    Log.i("", "update apk url:" + url.toString());
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    // Asking for identity encoding keeps the bytes read in step with the content
                    // length used for progress.
                    httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.connect();
                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        // Any status other than 200 goes to onError through the IOException
                        // handler below.
                        throw new IOException("HTTP " + responseCode);
                    }
                    int contentLength = httpURLConnection.getContentLength();
                    try (InputStream inputStream = httpURLConnection.getInputStream();
                         FileOutputStream fos = new FileOutputStream(file)) {
                        int totalProgress = 0;
                        int lastProgress = 0;
                        byte[] buffer = new byte[8 * 1024];
                        int length = 0;
                        do {
                            length = inputStream.read(buffer);
                            if (length > 0) {
                                totalProgress += length;
                                // Example: 4096 of 8192 bytes gives 50. progress is fixed for each
                                // chunk, so the posted lambda keeps that chunk's value.
                                int progress = (int) (((float)totalProgress / contentLength) * 100);
                                // With no content length (-1) there is no percentage to report.
                                if (contentLength > 0 && progress != lastProgress) {
                                    // Posting only changed percentages spares the handler one
                                    // message per chunk.
                                    lastProgress = progress;
                                    MainHandler.handler.post(() -> {
                                        callback.onProgress(progress);
                                    });
                                }
                                fos.write(buffer, 0, length);
                                fos.flush();
                            } else {
                                // A read of -1 means end of stream; completion is posted only
                                // then, after every byte has been written.
                                MainHandler.handler.post(() -> {
                                    callback.onComplete(file);
                                });
                                break;
                            }
                            // Checked after each chunk is written, so a cancel leaves the bytes
                            // written so far in the file and sends no callback.
                            if (cancelled) {
                                break;
                            }
                        } while (true);
                    } finally {
                        // Runs after both streams close, whether the loop finished, was cancelled
                        // or threw.
                        httpURLConnection.disconnect();
                    }

                } catch (MalformedURLException e) {
                    // Bad URLs and I/O failures, the non-200 status included, each end in one
                    // onError posted to the handler.
                    e.printStackTrace();
                    MainHandler.handler.post(() -> {
                        callback.onError(e);
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    MainHandler.handler.post(() -> {
                        callback.onError(e);
                    });
                }
            }
        };
        thread.start();
    }

    @Override
    public void fetchString(final String urlString, final StringCallback callback) {
        Thread thread = new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                BufferedReader reader = null;

                try {
                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");

                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        // The return still passes through finally, which disconnects.
                        MainHandler.handler.post(() -> callback.onFailure());
                        return;
                    }

                    inputStream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
                        result.append(line);
                    }

                    // The reader's close in finally closes this stream a second time, and a
                    // repeated close does nothing.
                    inputStream.close();
                    String content = result.toString();
                    MainHandler.handler.post(() -> callback.onSuccess(content));

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    MainHandler.handler.post(() -> callback.onFailure());
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    MainHandler.handler.post(() -> callback.onFailure());
                } catch (IOException e) {
                    e.printStackTrace();
                    MainHandler.handler.post(() -> callback.onFailure());
                } catch (Throwable t) {
                    // 其他异常同样回调失败，然后继续抛出
                    MainHandler.handler.post(() -> callback.onFailure());
                    // Other throwables still notify the caller, then end the worker thread with
                    // the original throwable.
                    throw t;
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
                }
            }
        };
        thread.start();
    }

    @Override
    public void cancel() {
        // fetchString never reads this flag, so cancel has no effect on text fetches.
        cancelled = true;
    }
}
