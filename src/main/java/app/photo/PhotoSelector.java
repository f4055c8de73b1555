/*
 * Lets the user pick an image from the media store, crop it, and receive it as a Base64 PNG
 * string. selectImage stores the settings, then either asks for storage permission or opens the
 * picker, and onPermissionResult resumes after a grant. The host activity must forward its results
 * to onActivityResult. Request 1001 goes to handlePickResult, which starts the crop, and request
 * 1002 goes to handleCropResult, which reads the cropped file and passes the string to the
 * callback.
 */
package app.photo;

import app.device.DialogHelper;
import app.device.DialogResIds;
import app.device.Permissions;

import app.fileutil.FileUriUtils;
import app.fileutil.UriPathUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PhotoSelector {
    private int cropWidth = 0;
    private int cropHeight = 0;
    private double quality = 0;

    /**
     * Static, so the crop target chosen in startCrop can still be read by handleCropResult even if
     * the result reaches a different PhotoSelector instance.
     */
    private static Uri outputUri;

    private boolean awaitingPermission = false;

    private PhotoCallback callback = null;

    private String getTempImagePath(Activity activity)
    {
        // The name is fixed, so each crop overwrites the same file under the app's own folder in
        // the public Pictures directory.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + activity.getPackageName() + "/cropImage/tmp." + Bitmap.CompressFormat.JPEG.toString();
    }

    private void startCrop (Activity activity, Uri originalImageUri)
    {
        // If storage is not mounted or the file can't be created, outputUri is null, no crop
        // starts and the callback is never called.
        outputUri = createOutputUri(activity);

        if (originalImageUri != null && outputUri != null)
        {
            Intent intent = new Intent("com.android.camera.action.CROP");

            FileUriUtils.setIntentData(intent, originalImageUri, "image/*", true);

            intent.putExtra("crop", "true");
            // A 1:1 aspect ratio is requested whatever width and height were given to selectImage.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", cropWidth);
            intent.putExtra("outputY", cropHeight);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // The crop app writes to outputUri instead of returning the bitmap in the result
            // intent.
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

            activity.startActivityForResult(intent, 1002);
        }
    }

    private void handleCropResult(Context context, Intent data)
    {
        // The image is read from outputUri, not from data; data only has to be non-null for the
        // read to happen.
        if (data != null && outputUri != null)
        {
            try (InputStream in = context.getContentResolver().openInputStream(outputUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // An empty crop file decodes to nothing, and there is nothing to send.
                if (bitmap == null) {
                    return;
                }

                // quality is taken as a fraction; for example, 0.8 becomes 80.
                int compQuality = (int) (quality * 100);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, compQuality, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                String encodedImage = Base64.encodeToString(byteArray, Base64.NO_WRAP);

                if (callback != null) {
                    callback.onImageEncoded(encodedImage);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{
            Log.e("PhotoSelector", "data is null.");
        }
    }

    private Uri createOutputUri(Activity activity) {
        Uri tempFileUri = null;

        if(!UriPathUtils.isExternalStorageMounted()){
            return tempFileUri;
        }
        File tempFile = new File(getTempImagePath(activity));
        File tempFileFolder = tempFile.getParentFile();
        if (!tempFileFolder.exists()) {
            tempFileFolder.mkdirs();
        }
        try {
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Checked in finally, so a file left by an earlier run still yields a URI even if
            // createNewFile threw.
            if (tempFile.exists()) {
                tempFileUri = Uri.fromFile(tempFile);
            }
        }
        return tempFileUri;
    }

    private void handlePickResult(Activity activity, Intent data)
    {
        if (data == null)
        {
            return;
        }

        // The picked content URI is turned into a file path and then back into a URI for the crop
        // app. An empty or unresolved path ends the flow silently.
        String imagePath = UriPathUtils.getPath(activity, data.getData());
        if (imagePath != null && !imagePath.trim().isEmpty()) {
            startCrop(activity, FileUriUtils.getUriForFile(activity, new File(imagePath)));
        }
    }

    private void startPick(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 1001);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // resultCode is never read, so each handler decides from data alone.
        switch(requestCode) {
            case 1001:
                handlePickResult(activity, data);
                break;
            case 1002:
                handleCropResult(activity, data);
                break;
        }
    }

    public void selectImage(Activity activity, int width, int height, double quality, PhotoCallback callback)
    {
        cropWidth = width;
        cropHeight = height;
        this.quality = quality;
        this.callback = callback;

        // Ask for storage access first if it hasn't been granted yet
        if (!Permissions.hasStoragePermission(activity)) {
            // This flag makes onPermissionResult react only to a request this instance made. The
            // picker is then started there instead of here.
            awaitingPermission = true;
            Permissions.requestStoragePermission(activity);
            return;
        }

        startPick(activity);
    }

    public void onPermissionResult(Activity activity, int requestCode, boolean granted) {
        // If we're not awaiting a permission response abort
        if(!awaitingPermission) {
            return;
        }
        awaitingPermission = false;

        if (! granted) {
            // On refusal a dialog is shown and the flow ends; selectImage has to be called again.
            DialogHelper.showResourceDialog(activity, DialogResIds.dialogNeutralText, false, null);
        }
        else{
            // Now that the user has granted us permissions; open the picker again
            switch(requestCode){
                // Only request code 103 reopens the picker; any other code does nothing.
                case 103:
                    startPick(activity);
                    break;
            }
        }
    }

    public interface PhotoCallback {
        void onImageEncoded(String base64Image);
    }
}
