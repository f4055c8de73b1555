/*
 * Tracks the device's connection kind and tells listeners when it changes. After register,
 * connectivity broadcasts reach the nested ConnectivityReceiver, which classifies the active
 * network and hands the code to the instance from getInstance. That instance stores it in
 * networkType and calls each listener only when the code differs from the stored one; listeners
 * then read it through getNetworkType.
 */
package app.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {

    /**
     * Created lazily on the first getInstance call; the receiver always reports to this instance.
     */
    private static NetworkMonitor instance;

    private List<NetworkListener> listeners = new ArrayList<>();

    /**
     * Starts at -1, which queryNetworkType never returns, so the first broadcast always counts as
     * a change.
     */
    private int networkType = -1;

    private boolean registered = false;

    private final ConnectivityReceiver receiver = new ConnectivityReceiver();

    public static NetworkMonitor getInstance() {

        if (instance == null) {
            instance = new NetworkMonitor();
        }

        return instance;
    }

    private void updateNetworkType(int newType) {

        // Example: moving from 1 to 2 notifies each listener once; a repeated 2 notifies none.
        if (this.networkType != newType) {

            this.networkType = newType;

            for (NetworkListener listener : this.listeners) {
                listener.onNetworkChanged();
            }
        }
    }

    public void register(Context context) {

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(this.receiver, filter);

        this.registered = true;
    }

    public void unregister(Context context) {

        // Clearing the flag first makes repeat calls no-ops; an exception from unregisterReceiver
        // is printed and swallowed.
        if (this.registered) {

            this.registered = false;

            try {
                context.unregisterReceiver(this.receiver);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public void addListener(NetworkListener listener) {

        // Null and an already-added listener (by equals) are ignored, so none is called twice per
        // change.
        if (listener == null || this.listeners.contains(listener)) {
            return;
        }

        this.listeners.add(listener);
    }

    static class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                int networkType = queryNetworkType(context);

                NetworkMonitor.getInstance().updateNetworkType(networkType);
            }
        }

        // 0 = no network, 1 = Wi-Fi, 2 = any other available network
        int queryNetworkType(Context context) {

            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo network = connManager.getActiveNetworkInfo();

            // An active network that reports itself unavailable counts as no network.
            if (network != null && network.isAvailable()) {

                if (network.getType() == ConnectivityManager.TYPE_WIFI)
                    return 1;

                else
                    return 2;
            }

            return 0;
        }
    }

    public interface NetworkListener {
        void onNetworkChanged();
    }
}
