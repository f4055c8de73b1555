/*
 * Returns the stored user ID; when the stored value is empty, it generates a 32-character hex
 * UUID, saves it and returns it.
 */
package app.device;

import android.content.Context;

import app.util2.UserDataPrefs;

public class UserIdStore {
    public static String getUserId(Context context) {
        String userUUID = UserDataPrefs.getString(context, "UserUUID", "");
        if (userUUID.isEmpty()) {
            userUUID = DeviceUtils.generateUuid();
            UserDataPrefs.save(context, "UserUUID", userUUID);
        }
        return userUUID;
    }
}
