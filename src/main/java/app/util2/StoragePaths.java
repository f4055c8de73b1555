package app.util2;

/**
 * The app's folders, set by MainActivity at start: the cache folder and the external files
 * folder. Each getter ends with a separator, so callers append a name.
 */
public class StoragePaths {
    private static String cacheDir = "";
    private static String externalDir = "";

    public static void setCacheDir(String dir) {
        cacheDir = dir;
    }

    public static void setExternalDir(String dir) {
        externalDir = dir;
    }

    /** The external files folder, for files the app keeps (voice records). */
    public static String getRootDir() {
        return externalDir + "/";
    }

    /** The cache folder, for downloads that may be thrown away (the update APK). */
    public static String getStorageDir() {
        return cacheDir + "/";
    }

    /** The file under the base URL or folder, e.g. ("http://h/g", "index.js") gives "http://h/g/index.js". */
    public static String resolvePath(String base, String file) {
        return base.endsWith("/") ? base + file : base + "/" + file;
    }
}
