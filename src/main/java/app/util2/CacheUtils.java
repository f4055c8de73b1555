package app.util2;

import java.io.File;

public class CacheUtils {
    /** Bytes of all files under the path; 0 when it does not exist. */
    public static long getSize(String path) {
        File f = new File(path);
        if (f.isFile()) return f.length();
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) size += getSize(c.getPath());
        }
        return size;
    }

    /** Deletes the file or folder with all it holds; with keepRoot a folder is only emptied. */
    public static void delete(String path, boolean keepRoot) {
        File f = new File(path);
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c.getPath(), false);
        }
        if (!keepRoot) f.delete();
    }
}
