/*
 * Shows an upgrade prompt and drives the download, MD5 check and install of the new APK from its
 * buttons. A previously saved upgrade.apk is checked first; otherwise the shared UpdateChecker
 * downloader fetches it while the progress bar updates. A bad cached file is downloaded again
 * once, while a bad fresh download shows a failure. After a failure, the upgrade button opens the
 * download URL externally instead.
 */
package app.upgrade;

import app.update.DownloadCallback;

import app.device.DeviceUtils;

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
import com.norlazo.pro.R;
import com.norlazo.pro.upgrade.VersionInfo;

import app.fileutil.Md5Util;
import app.fileutil.UriPathUtils;

import java.io.File;

public class UpgradeDialog extends Dialog implements Button.OnClickListener {

    private TextView titleText;
    private TextView contentText;
    private TextView progressText;
    private Button upgradeButton;
    private Button cancelButton;
    private LinearLayout buttonLayout;
    private RelativeLayout downloadLayout;
    private ProgressBar progressBar;

    /**
     * Set as soon as an upgrade starts and never cleared, so every later upgrade press goes to the
     * external URL instead of retrying in-app.
     */
    private boolean downloaded = false;
    private VersionInfo versionInfo;
    private DismissListener dismissListener;

    public UpgradeDialog(VersionInfo info, DismissListener dismissListener) {
        super(MainActivity.getInstance(), R.style.Splash);
        versionInfo = info;
        this.dismissListener = dismissListener;
    }

    private void showUpgradeFailed(int code) {
        titleText.setText(R.string.new_version_title5);
        showRetry(R.string.upgrade_failed_tip);
    }

    private void updateProgress(int value) {
        // For value 42 this shows "42%"; the doubled percent sign prints a literal one.
        String progress = String.format("%d%%", value);
        progressText.setText(progress);
        progressBar.setProgress(value);
    }

    private void showRetry(int messageId) {
        buttonLayout.setVisibility(View.VISIBLE);
        upgradeButton.setText(R.string.button_go_download);
        downloadLayout.setVisibility(View.GONE);
        contentText.setText(messageId);
    }

    /**
     * The retry state is set before the installer is launched, so if installation is abandoned the
     * dialog is left offering the external download.
     */
    private void install(File apkFile) {
        titleText.setText(R.string.new_version_title4);
        showRetry(R.string.install_failed_tip);
        DeviceUtils.installApk(MainActivity.getInstance(), apkFile);
    }

    private void verifyApk(File apkFile, boolean autoRetry) {
        titleText.setText(R.string.new_version_title3);
        // Hashing runs asynchronously; the result arrives in onHashVerified together with whether
        // a mismatch may be fixed by downloading again.
        Md5Util.hashFileAsync(apkFile, md5 -> onHashVerified(apkFile, autoRetry, md5));
    }

    private void startUpgrade() {
        downloaded = true;
        String path = UriPathUtils.getRootDir() + "upgrade_apk";
        File apkFile = new File(path, "upgrade.apk");
        if (apkFile.exists()) {
            // autoRetry is true here so that a cached file that fails the check is replaced by a
            // fresh download.
            verifyApk(apkFile, true);
        } else {
            downloadApk(apkFile);
        }
    }

    private void downloadApk(File apkFile) {
        titleText.setText(R.string.new_version_title2);
        contentText.setText(R.string.download_tip);
        downloadLayout.setVisibility(View.VISIBLE);
        updateProgress(0);
        String downloadUrl = versionInfo.getUrl();
        Log.d("UpgradeDialog", ">>> Download apk from url: " + downloadUrl);
        UpdateChecker.getInstance().getDownloader().download(downloadUrl, apkFile, new DownloadCallback() {
            @Override
            public void onComplete(File apkFile) {
                // A fresh download gets no second retry, which stops an MD5 mismatch from
                // repeating downloads endlessly.
                verifyApk(apkFile, false);
            }

            @Override
            public void onProgress(int percent) {
                updateProgress(percent);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                showUpgradeFailed(1);
            }
        });
    }

    private void onHashVerified(File apkFile, boolean autoRetry, String md5) {
        // A null hash counts as a mismatch, and the comparison ignores case so upper- and
        // lower-case hex digests match.
        if (md5 == null || !md5.equalsIgnoreCase(versionInfo.getMd5())) {
            if (autoRetry) {
                apkFile.delete();
                downloadApk(apkFile);
            } else {
                showUpgradeFailed(2);
            }
        } else {
            install(apkFile);
        }
    }

    @Override
    public void onClick(View view) {
        if (upgradeButton == view) {
            // The button is hidden during the upgrade and only returns through showRetry, so this
            // branch runs once.
            if (!downloaded) {
                buttonLayout.setVisibility(View.GONE);
                titleText.setText(R.string.new_version_title2);
                contentText.setText("");
                startUpgrade();
            } else {
                DeviceUtils.openUrl(MainActivity.getInstance(), versionInfo.getUrl());
            }
        } else if (cancelButton == view) {
            // Forced updates can't be skipped: cancelling finishes the activity and ends the
            // process.
            if (versionInfo.isForce()) {
                MainActivity.getInstance().finish();
                System.exit(0);
            } else {
                this.dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dialog);
        this.setCancelable(false);

        titleText = findViewById(R.id.txtTitle);
        contentText = findViewById(R.id.txtContent);
        progressText = findViewById(R.id.txtProgress);
        upgradeButton = findViewById(R.id.btnUpgrade);
        cancelButton = findViewById(R.id.btnCancel);
        buttonLayout = findViewById(R.id.llButtons);
        downloadLayout = findViewById(R.id.rlDownload);
        progressBar = findViewById(R.id.pbDownload);
        upgradeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelButton.setText(versionInfo.isForce() ?
                R.string.button_quit : R.string.button_cancel);

        String updateContent = String.format(
                MainActivity.getInstance().getResources().getString(R.string.new_version_content),
                versionInfo.getApkSize());
        contentText.setText(updateContent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a running download when the dialog leaves the screen; because the downloader is
        // shared, this cancels through the same object UpdateChecker holds.
        UpdateChecker.getInstance().getDownloader().cancel();
    }
}
