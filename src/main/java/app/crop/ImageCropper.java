/*
 * Chains the content picker and CropDialog: the chosen image is cropped, JPEG-encoded and returned
 * to the caller as a string.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.ToastUtils;

import app.ui.StringRes;

import app.device.BitmapUtils;

public abstract class ImageCropper {
    
    public interface ResultCallback {
        void onResult(String result);
    }
    
    public static void cropImage(Context context, int width, int height, double qualityCompression, ResultCallback callback) {
        ImagePicker.getInstance().pickImage(pickedImage -> {
            // The uri is null when the user cancels the chooser, and then no dialog is shown.
            if (pickedImage.uri == null)
                return;
            
            CropDialog dialog = new CropDialog(context, pickedImage.uri, width, height, result -> {
                if (result == null) {
                    // A null crop shows the cropFailed string and skips the callback.
                    ToastUtils.showShort(StringRes.cropFailed);
                    return;
                }
                // Quality is truncated: 0.8 gives 80, but 0.29 * 100 is 28.999... in double math
                // and becomes 28.
                String encodedResult = BitmapUtils.encode(result, Bitmap.CompressFormat.JPEG, (int) (qualityCompression * 100), false);
                if (callback != null)
                    callback.onResult(encodedResult);
            });
            
            dialog.show();
        });
    }
}
