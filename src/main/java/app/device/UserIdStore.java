package app.device;

import android.content.Context;

import app.fileutil.PrefsUtils;

public class UserIdStore {
    /**
     * On first call, creates a 32-character id, stores it, and returns the stored one from then
     * on.
     */
    public static String getUserId(Context context) {
        String userUUID = PrefsUtils.getString2(context, "UserUUID", "");
        if (userUUID.isEmpty()) {
            userUUID = DeviceUtils.generateUuid();
            PrefsUtils.putString(context, "UserUUID", userUUID);
        }
        return userUUID;
    }
}
