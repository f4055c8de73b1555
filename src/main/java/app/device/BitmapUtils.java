package app.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Loads, scales and encodes bitmaps for the image picker and cropper. Each recycle flag frees the
 * source bitmap once the result is made.
 */
public class BitmapUtils {
    /**
     * Returns null when the URI cannot be opened or holds no image.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shrinks the bitmap to a height of at most size, keeping its aspect ratio.
     */
    public static Bitmap thumbnail(Bitmap src, int size, boolean recycle) {
        return scale(src, Integer.MAX_VALUE, size, recycle);
    }

    /**
     * Shrinks the bitmap to fit within width by height, keeping its aspect ratio; a bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap scale(Bitmap src, int width, int height, boolean recycle) {
        float ratio = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        if (ratio >= 1) return src;
        Bitmap out = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * ratio)),
                Math.max(1, Math.round(src.getHeight() * ratio)), true);
        if (recycle && out != src) src.recycle();
        return out;
    }

    /**
     * The compressed bitmap as Base64 text with no line breaks.
     */
    public static String encode(Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        if (recycle) bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
