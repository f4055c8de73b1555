package com.norlazo.pro.upgrade;

/**
 * The update server's version file, read by Gson:
 * {"version":code, "url":apk, "md5":hex, "force":bool, "apkSize":"12.3MB"}.
 */
public class VersionInfo {
    private int version;
    private String url;
    private String md5;
    private boolean force;
    private String apkSize;

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isForce() {
        return force;
    }

    public String getApkSize() {
        return apkSize;
    }
}
