package pay;

import android.app.Activity;

/** The payment services' shared entry, started with the activity that pays. */
public class PayManager {
    private static PayManager instance;
    private Activity activity;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }
}
