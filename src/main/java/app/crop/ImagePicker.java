/*
 * Runs image selection for one activity through a shared singleton: register creates the
 * permission, content, single-pick and multi-pick launchers and keeps the activity as context, so
 * it must run before any pick call. pickImage opens the content chooser and passes back only the
 * URI, while pickImageWithCrop stores crop options, checks the media read permission and then
 * opens the gallery picker. PickedImage.Builder loads a picked gallery image, optionally
 * thumbnails and downscales it, and JPEG-encodes it into strings before the stored callback gets
 * it. Callback and options are single fields, so each new pick call replaces those of the previous
 * one.
 */
package app.crop;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.device.BitmapUtils;
import app.dialog2.ConfirmDialog;
import app.ui.StringRes;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    
    public interface PickCallback {
        void onPicked(PickedImage image);
    }
    
    /**
     * Result of one pick; without compression only uri is set, so both sizes read 0 and both
     * strings stay empty.
     */
    public static class PickedImage {
        public Uri uri;
        
        private Bitmap original;
        private Bitmap scaled;
        
        private String encodedImage = "";
        private String encodedThumbnail = "";
        
        public static class Builder {
            private final PickedImage result;
            private final Context context;
            
            /**
             * Zero in either target size, or in thumbnailSize, disables scaling or the thumbnail
             * respectively.
             */
            private int targetHeight = 0;
            private int targetWidth = 0;
            
            private int thumbnailSize = 0;
            
            private boolean compress = true;
            
            public Builder(Context context) {
                this.context = context;
                this.result = new PickedImage();
            }
            
            public Builder setUri(Uri uri, boolean compress) {
                this.result.uri = uri;
                this.compress = compress;
                return this;
            }
            
            /**
             * Fills and returns the one PickedImage made by the constructor, so a second build
             * returns the same object with the bitmaps loaded again.
             */
            public PickedImage build() {
                
                if (!compress)
                    return this.result;
                
                this.result.original = BitmapUtils.loadBitmap(context, result.uri);
                
                // A URI that fails to load leaves uri set but no bitmaps, so width and height read
                // 0 and the strings stay empty.
                if (this.result.original == null)
                    return this.result;
                
                final int originalWidth = this.result.original.getWidth();
                final int originalHeight = this.result.original.getHeight();
                
                
                // Generate thumbnail
                if (thumbnailSize > 0) {
                    // The thumbnail uses thumbnailSize and is encoded at JPEG quality 100 into
                    // encodedThumbnail.
                    Bitmap thumbnail = BitmapUtils.thumbnail(this.result.original, thumbnailSize, false);
                    this.result.encodedThumbnail = BitmapUtils.encode(thumbnail, Bitmap.CompressFormat.JPEG, 100, false);
                }
                
                // Case (max) is set scale bitmap
                if (targetWidth > 0 && targetHeight > 0 && (originalWidth > targetWidth || originalHeight > targetHeight)) {
                    this.result.scaled = BitmapUtils.scale(this.result.original, targetWidth, targetHeight, false);
                }
                
                // Encode the image
                this.result.encodedImage = BitmapUtils.encode((this.result.scaled != null) ? this.result.scaled : this.result.original, Bitmap.CompressFormat.JPEG, 80, false);
                
                return this.result;
            }
            
            public Builder setTargetSize(int width, int height) {
                this.targetWidth = width;
                this.targetHeight = height;
                return this;
            }
            
            public Builder setThumbnailSize(int thumbnailSize) {
                this.thumbnailSize = thumbnailSize;
                return this;
            }
        }
        
        public String getEncodedThumbnail() {
            return this.encodedThumbnail == null ? "" : this.encodedThumbnail;
        }
        
        public int getWidth() {
            return this.scaled != null ? this.scaled.getWidth() : (this.original != null ? this.original.getWidth() : 0);
        }
        
        public String getEncodedImage() { return this.encodedImage == null ? "" : this.encodedImage; }
        public int getHeight() { return this.scaled != null ? this.scaled.getHeight() : (this.original != null ? this.original.getHeight() : 0); }
    }
    
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ImagePicker instance;
    
    /**
     * callback is shared by every launcher, and cropOptions is read by launchPicker and the
     * single-pick result handler.
     */
    private PickCallback callback = null;
    private Context context = null;
    private CropOptions cropOptions = null;
    
    ActivityResultLauncher permissionLauncher;
    
    ActivityResultLauncher contentLauncher;
    ActivityResultLauncher cropPickLauncher;
    ActivityResultLauncher multiPickLauncher;
    
    private ImagePicker() {
    }
    
    private void launchPicker() {
        // quality defaults to 1, so the single-pick gallery launcher is used unless a caller
        // raises it; higher values go to the multi-select launcher.
        if (cropOptions.quality <= 1)
            cropPickLauncher.launch("image/*");
        else
            multiPickLauncher.launch("image/*");
    }
    
    private void requestPermissionAndPick() {
        // Android 13 (TIRAMISU) moved image access to READ_MEDIA_IMAGES; older versions need
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        
        // When permission is already granted the prompt is skipped; otherwise the permission
        // handler from register decides whether to launch.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
            launchPicker();
        else
            permissionLauncher.launch(permission);
    }
    
    public static ImagePicker getInstance() {
        if (instance == null)
            instance = new ImagePicker();
        return instance;
    }
    
    public void pickImage(PickCallback callback) {
        this.callback = callback;
        // If register has not run, nothing opens, but the callback is still replaced.
        if (this.contentLauncher != null)
            this.contentLauncher.launch("image/*");
    }
    
    public static class CropOptions {
        public int width;
        public int height;
        public int thumbnailSize;
        
        public int quality = 1;
        
        public CropOptions setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
        
        public CropOptions setThumbnailSize(int thumbnailSize) {
            this.thumbnailSize = thumbnailSize;
            return this;
        }
    }
    
    public void register(AppCompatActivity activity) {
        
        // The activity serves as context for permission checks and bitmap loading, so it is kept
        // until register is called again.
        this.context = activity;
        
        // The Activity Result API requires registration before the activity starts; a denial shows
        // an alert instead of picking.
        this.permissionLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted)
                launchPicker();
            else {
                // Show dialog: Permission denied
                ConfirmDialog.showAlert(StringRes.permissionDeniedTitle, StringRes.permissionDeniedMessage);
            }
        });
        
        contentLauncher = activity.registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            // GetContent gives null when the user backs out, and the callback still runs with a
            // null uri; compress false skips loading.
            if (callback != null)
                callback.onPicked(new PickedImage.Builder(context).setUri(uri, false).build());
        });
        
        cropPickLauncher = activity.registerForActivityResult(new ActivityResultContract<String, Uri>() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, String input) {
                // ACTION_PICK on the external images collection; the MIME input string is not
                // used.
                return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            
            @Override
            public Uri parseResult(int resultCode, @Nullable Intent intent) {
                // resultCode is not checked; a missing intent means no selection and yields null,
                // which the result handler drops.
                return intent == null ? null : intent.getData();
            }
        }, uri -> {
            if (uri != null) {
                // Target size comes from cropOptions width and height, with its thumbnail size;
                // all decoding and encoding finish before the callback.
                PickedImage image = new PickedImage.Builder(context).setUri(uri, true).setTargetSize(cropOptions.width, cropOptions.height).setThumbnailSize(cropOptions.thumbnailSize).build();
                if (callback != null)
                    callback.onPicked(image);
            }
        });
        
        this.multiPickLauncher = activity.registerForActivityResult(new ActivityResultContract<String, List<Uri>>() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, String input) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                return intent;
            }
            
            @Override
            public List<Uri> parseResult(int resultCode, @Nullable Intent intent) {
                List<Uri> list = new ArrayList<>();
                if (intent != null) {
                    // Multi-selection arrives in ClipData, a single choice may come only through
                    // getData, and a missing intent gives an empty list.
                    if (intent.getClipData() != null) {
                        ClipData clip = intent.getClipData();
                        final int pickedItemCount = clip.getItemCount();
                        
                        for (int i = 0; i < pickedItemCount; i++)
                            list.add(clip.getItemAt(i).getUri());
                        
                    } else if (intent.getData() != null)
                        list.add(intent.getData());
                }
                return list;
            }
        }, uris -> {
        
        });
    }
    
    public void pickImageWithCrop(CropOptions cropOptions, PickCallback callback) {
        // Options and callback are stored first because the permission result may launch later and
        // read them from these fields.
        this.cropOptions = cropOptions;
        this.callback = callback;
        requestPermissionAndPick();
    }
}
