package adcore;

import android.app.Activity;

/**
 * One ad request: the ad position's code id and the listener that hears its events. loading is
 * set while the request is under way.
 */
public abstract class AdLoader {
    protected final String codeId;
    protected final AdListener listener;
    protected boolean loading = false;

    public AdLoader(String codeId, AdListener listener) {
        this.codeId = codeId;
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    protected void notifyEvent(int state) {
        if (listener != null) {
            listener.onEvent(state, null);
        }
    }

    public abstract void loadAd(Activity activity);
}
