/*
 * Fetches a version description from the configured ApkUpdateUrl, parses it with Gson into
 * VersionInfo, and reports it, or null, to an UpdateCallback. checkForUpdate stores the callback
 * in the singleton before starting the fetch, and the text callbacks report to whichever callback
 * is stored when they fire. The shared downloader is also exposed so the upgrade dialog downloads
 * the APK with it.
 */
package update;

import app.update.Downloader;
import app.update.HttpDownloader;
import app.update.TextCallback;

import android.util.Log;

import com.norlazo.pro.upgrade.VersionInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Random;

import layaair.game.config.config;

/**
 * Application updater.
 */
public class AppUpdater {

    private static AppUpdater INSTANCE = new AppUpdater();
    private static Downloader downloader = new HttpDownloader();

    private VersionInfo versionInfo;
    private UpdateCallback callback;

    public static AppUpdater getInstance() {
        return INSTANCE;
    }

    private void downloadVersionInfo(String url) {
        downloader.fetchText(url, new TextCallback() {
            @Override
            public void onSuccess(String content) {
                // Malformed JSON resets versionInfo to null, and the finally block reports to the
                // callback after either outcome.
                try {
                    Gson gson = new Gson();
                    versionInfo = gson.fromJson(content, VersionInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    versionInfo = null;
                } finally {
                    callback.onResult(versionInfo);
                }
            }

            @Override
            public void onError() {
                // A failed fetch reports null, the same result as a missing URL or unparsable
                // JSON.
                callback.onResult(null);
            }
        });
    }

    /**
     * 检查更新.
     *
     * @param callback 回调
     */
    public void checkForUpdate(UpdateCallback callback) {
        this.callback = callback;
        String url = config.GetInstance().getProperty("ApkUpdateUrl");
        if (url != null)
        {
            // A random query parameter makes each request URL differ, e.g. url?r=-12345; nextInt
            // may return a negative number.
            String randomUrl = url+"?r="+new Random().nextInt();
            Log.d("AppUpdater", ">>> Download version file from url: " + randomUrl);
            downloadVersionInfo(randomUrl);
        }
        else
        {
            // Without an ApkUpdateUrl property the callback receives null synchronously, before
            // checkForUpdate returns.
            callback.onResult(null);
        }
    }

    public Downloader getDownloader() {
        return downloader;
    }
}
