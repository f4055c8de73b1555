/*
 * Answers MediaStore calls for Robolectric. install registers the provider under
 * MediaStore.AUTHORITY. insert creates an empty temp .jpg file and returns a content URI ending in
 * a numeric id, and openFile, update and delete find that file by the URI's last segment. Refusing
 * returns null from insert instead.
 */
package com.norlazo.pro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The device's media store, which Robolectric lacks: keeps each inserted image as a file, so
 * MediaStore.Images.Media.insertImage works for the tests and the start command.
 */
public class MediaStoreHost extends ContentProvider {
    /**
     * Keyed by the id string that ends each URI returned from insert.
     */
    private final Map<String, File> files = new HashMap<>();

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /** A media store that takes no image, as when storage is not allowed. */
    public static class Refusing extends MediaStoreHost {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            // Ids are counted from the map size, so the first insert gives "1" and a URI under
            // EXTERNAL_CONTENT_URI ending in /1.
            String id = String.valueOf(files.size() + 1);
            files.put(id, File.createTempFile("media", ".jpg"));
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(id).build();
        } catch (IOException e) {
            // If the temp file cannot be made, the insert fails the same way Refusing does.
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // An id that insert never returned fails as a missing file, so only inserted images can be
        // opened.
        File f = files.get(uri.getLastPathSegment());
        if (f == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports one row for a known id and none otherwise, without storing the values.
        return files.containsKey(uri.getLastPathSegment()) ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return files.remove(uri.getLastPathSegment()) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is typed as JPEG, matching the .jpg temp files.
        return "image/jpeg";
    }
}
