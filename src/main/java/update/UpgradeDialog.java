/*
 * Non-cancelable dialog that offers a remote version, downloads its APK through the shared
 * AppUpdater downloader, checks the file's MD5 against the version info and hands it to the
 * installer. The first confirm click starts the update; once downloaded is set, confirm instead
 * opens the APK URL. A file already on disk gets one MD5 check that may trigger a fresh download,
 * while a freshly downloaded file is checked with no retry. Views are bound in onCreate, so the
 * other methods depend on it having run; onStop asks the downloader to cancel.
 */
package update;

import app.update.DownloadCallback;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlazo.pro.MainActivity;
import com.norlazo.pro.upgrade.VersionInfo;

import app.ui.IdRes;
import app.ui.LayoutRes;
import app.ui.StringRes;
import app.ui.ThemeRes;

import app.util2.HashUtils;
import app.util2.StoragePaths;

import app.device.DeviceUtils;

import java.io.File;

/**
 * 升级对话框.
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener {

  private VersionInfo versionInfo;
  private DismissListener dismissListener;

  private TextView messageText;
  private TextView sizeText;
  private TextView progressText;
  private Button confirmButton;
  private Button cancelButton;
  private LinearLayout progressLayout;
  private RelativeLayout downloadLayout;
  private ProgressBar progressBar;
  /**
   * Set as soon as an update starts, not when the file is complete; it switches the confirm button
   * from starting the update to opening the URL in a browser.
   */
  private boolean downloaded = false;

  private final int failCodeDownload = 1;
  private final int failCodeVerify = 2;

  /**
   * 构造.
   */
  public UpgradeDialog(VersionInfo remote, DismissListener dismissListener) {
    super(MainActivity.getInstance(), ThemeRes.themeDialog);
    versionInfo = remote;
    this.dismissListener = dismissListener;
  }

  /**
   * Puts the dialog into an end state: shows progressLayout, hides the download progress and
   * relabels confirm for manual download, which onClick honours because downloaded is already
   * true.
   */
  private void showStatus(int messageId) {
    progressLayout.setVisibility(View.VISIBLE);
    confirmButton.setText(StringRes.downloadManually);
    downloadLayout.setVisibility(View.GONE);
    sizeText.setText(messageId);
  }

  private void startUpdate() {
    downloaded = true;
    /** 下载路径. */
    String downloadPath = StoragePaths.getStorageDir() + "upgrade_apk";
    // A fixed file name means a file left by an earlier run is found here and verified instead of
    // downloaded again.
    File apk = new File(downloadPath, "upgrade.apk");
    // Check if file exists
    if (apk.exists()) {
      // Verify file
      verifyApk(apk, true);
    } else {
      downloadApk(apk);
    }
  }

  private void updateProgress(int percent) {
    // Example: percent 42 renders as "42%", since %% produces a literal percent sign.
    String text = String.format("%d%%", percent);
    progressText.setText(text);
    progressBar.setProgress(percent);
  }

  private void install(File apk) {
    messageText.setText(StringRes.installing);
    showStatus(StringRes.installHint);
    DeviceUtils.installApk(MainActivity.getInstance(), apk);
  }

  private void verifyApk(final File apk, boolean allowRetry) {
    messageText.setText(StringRes.verifying);
    HashUtils.computeMd5(apk, md5 -> {
      // The comparison ignores case, so an upper-case hex digest in the version info still
      // matches; a null md5 counts as a mismatch.
      if (md5 != null && md5.equalsIgnoreCase(versionInfo.getMd5())) {
        install(apk);
      } else if (allowRetry) {
        // Remove first and then download again
        apk.delete();
        // The stale file is deleted before the redownload, and the download's success path
        // verifies with allowRetry false, so one attempt redownloads at most once.
        downloadApk(apk);
      } else {
        // Verification failed
        showFailedStatus(failCodeVerify);
      }
    });
  }

  private void downloadApk(File apk) {
    messageText.setText(StringRes.downloading);
    sizeText.setText(StringRes.downloadHint);
    downloadLayout.setVisibility(View.VISIBLE);
    // Progress is reset to 0% before every download, including a redownload after a failed check.
    updateProgress(0);
    String url = versionInfo.getUrl();
    Log.d("UpgradeDialog", ">>> Download apk from url: " + url);
    // Start downloading
    AppUpdater.getInstance().getDownloader().downloadFile(url, apk, new DownloadCallback() {
      @Override
      public void onSuccess(File file) {
        // Validate file
        verifyApk(file, false);
      }

      @Override
      public void onProgress(int progress) {
        updateProgress(progress);
      }

      @Override
      public void onFailure(Throwable t) {
        t.printStackTrace();
        // A failed download ends in the failed state, where confirm opens the URL because
        // downloaded is already true.
        showFailedStatus(failCodeDownload);
      }
    });
  }

  private void showFailedStatus(int code) {
    messageText.setText(StringRes.updateFailed);
    showStatus(StringRes.failedHint);
  }

  @Override
  public void onClick(View v) {
    if (confirmButton == v) {
      if (!downloaded) {
        progressLayout.setVisibility(View.GONE);
        messageText.setText(StringRes.downloading);
        // The size line is cleared while work begins; later stages overwrite it with their own
        // hints.
        sizeText.setText("");
        startUpdate();
      } else {
        DeviceUtils.openUrl(MainActivity.getInstance(), versionInfo.getUrl());
      }
    } else if (cancelButton == v) {
      // A forced update offers no way to continue: the activity finishes and the process exits.
      if (versionInfo.isForce()) {
        // Force update, exit directly
        MainActivity.getInstance().finish();
        System.exit(0);
      } else {
        // The listener is optional and is notified only after the dialog is dismissed.
        dismiss();
        if (dismissListener != null) {
          dismissListener.onDismiss();
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutRes.dialogUpgrade);
    // Back presses and outside touches cannot close the dialog, so only the two buttons end it.
    setCancelable(false);

    messageText = findViewById(IdRes.messageText);
    sizeText = findViewById(IdRes.sizeText);
    progressText = findViewById(IdRes.progressText);
    confirmButton = findViewById(IdRes.confirmButton);
    cancelButton = findViewById(IdRes.cancelButton);
    progressLayout = findViewById(IdRes.progressLayout);
    downloadLayout = findViewById(IdRes.downloadLayout);
    progressBar = findViewById(IdRes.progressBar);
    confirmButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    cancelButton.setText(versionInfo.isForce() ? StringRes.exitApp : StringRes.skipUpdate);
    // The size format string from resources receives versionInfo.getApkSize() as its single
    // argument.
    sizeText.setText(String.format(MainActivity.getInstance().getResources().getString(StringRes.apkSizeFormat), versionInfo.getApkSize()));
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stopping the dialog asks the shared downloader to cancel, so a download in progress is
    // stopped along with the dialog.
    AppUpdater.getInstance().getDownloader().cancel();
  }

}
