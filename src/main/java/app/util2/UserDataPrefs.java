package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own choices and ids, kept in one preferences file. */
public class UserDataPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /** Stores a Boolean as such and any other value as its text. */
    public static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, String.valueOf(value));
        editor.apply();
    }
}
