/*
 * Shows a full-window dialog where the user crops an image from a URI at a locked aspect ratio,
 * then passes the crop, resized to the requested size, to a callback.
 */
package app.crop;

import app.view.ViewUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.canhub.cropper.CropImageView;

import app.ui.IdRes;
import app.ui.LayoutRes;
import app.ui.ThemeRes;

public class CropDialog extends Dialog {
    
    public interface CropCallback {
        void onCropped(Bitmap result);
    }
    
    public CropDialog(Context context, Uri input, final int width, final int height, CropCallback callback) {
        super(context, ThemeRes.themeDialog);
        
        setContentView(LayoutRes.dialogCrop);
        
        // Edge-to-Edge Insets
        ViewUtils.applyWindowInsets(findViewById(IdRes.cropRoot));
        
        // Disable cancelOnTouchOutside
        this.setCanceledOnTouchOutside(false);
        
        // Image to crop
        CropImageView cropImageView = findViewById(IdRes.cropImageView);
        // Loading is asynchronous, so confirming before it finishes can give a null bitmap, which
        // ImageCropper reports as a failure.
        cropImageView.setImageUriAsync(input);
        // Lock ratio, to the requested width by height when both are given
        cropImageView.setFixedAspectRatio(true);
        if (width > 0 && height > 0) {
            cropImageView.setAspectRatio(width, height);
        }
        
        findViewById(IdRes.cropClose).setOnClickListener(v -> {
            this.dismiss();
        });
        
        findViewById(IdRes.cropConfirm).setOnClickListener(v -> {
            // The crop is resized to width by height, and the callback runs before dismiss.
            Bitmap resultBitmap = cropImageView.getCroppedImage(width, height);
            if (callback != null)
                callback.onCropped(resultBitmap);
            this.dismiss();
        });
    }
}
