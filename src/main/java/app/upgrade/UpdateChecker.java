/*
 * Fetches a version description from the URL configured as ApkUpdateUrl and reports it once to a
 * callback supplied by the caller. checkUpdate stores the callback and starts fetchVersion. The
 * download callbacks parse the body with Gson and pass the result, or null on any failure, to that
 * stored callback. A single static downloader serves both this check and the APK download started
 * by the upgrade dialog.
 */
package app.upgrade;

import app.update.FileDownloader;
import app.update.HttpFileDownloader;
import app.update.StringCallback;

import android.util.Log;

import com.norlazo.pro.upgrade.VersionInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Random;

import layaair.game.config.config;

public class UpdateChecker {

    private VersionInfo versionInfo;
    /**
     * Only the latest checkUpdate callback is kept, so a second check started before the first
     * finishes sends both results to the newer callback.
     */
    private UpdateCallback callback;

    private static UpdateChecker instance = new UpdateChecker();
    private static FileDownloader downloader = new HttpFileDownloader();

    public static UpdateChecker getInstance() {
        return instance;
    }

    private void fetchVersion(String url) {
        downloader.fetchString(url, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    versionInfo = gson.fromJson(result, VersionInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    versionInfo = null;
                } finally {
                    // This is in finally so that a malformed body still reports, with null.
                    callback.onResult(versionInfo);
                }
            }

            @Override
            public void onFailure() {
                callback.onResult(null);
            }
        });
    }

    public void checkUpdate(UpdateCallback cb) {
        callback = cb;
        String updateUrl = config.GetInstance().getProperty("ApkUpdateUrl");
        // With no ApkUpdateUrl configured, the caller gets null immediately and no request is
        // made.
        if (updateUrl != null) {
            Random random = new Random();
            // random query parameter keeps the version file from being served from a cache
            updateUrl += "?r=" + random.nextInt();
            Log.d("AppUpdater", ">>> Download version file from url: " + updateUrl);
            fetchVersion(updateUrl);
        } else {
            cb.onResult(null);
        }
    }

    public FileDownloader getDownloader() {
        return downloader;
    }
}
