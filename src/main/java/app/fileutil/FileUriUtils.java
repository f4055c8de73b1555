package app.fileutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Hands files to other apps through the FileProvider that the manifest declares. */
public class FileUriUtils {
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Sets the data and type; grantRead lets the receiving app read the URI. */
    public static void setIntentData(Intent intent, Uri uri, String type, boolean grantRead) {
        intent.setDataAndType(uri, type);
        if (grantRead) intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
