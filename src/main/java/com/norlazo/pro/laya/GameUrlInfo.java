package com.norlazo.pro.laya;

/** A game URL handed to the shell; only http and https URLs are loaded. */
public class GameUrlInfo {
    private final String url;

    public GameUrlInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isValidUrl() {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
