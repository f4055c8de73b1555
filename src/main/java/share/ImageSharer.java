package share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ImageSharer {
    /** Offers the image to the apps that can send it, in a chooser under the title. */
    public static void shareImage(Activity activity, Uri image, String title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, image);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
