package app.util2;

import java.io.File;

public class StorageHelper {
    /** Creates the folder and its parents when missing. */
    public static void prepareDir(String path) {
        new File(path).mkdirs();
    }

    /** Marks a file that is done with (uploaded or played) for removal when the process ends. */
    public static void markFile(String path) {
        new File(path).deleteOnExit();
    }
}
