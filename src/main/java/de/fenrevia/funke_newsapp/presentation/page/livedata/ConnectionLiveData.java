/*
 * When the LiveData gains an active observer, onActive publishes the current state and registers a
 * callback. Losing the last observer unregisters it, so the system callback exists only while
 * someone listens.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import de.fenrevia.funke_newsapp.util.NetUtils;

/**
 * Reports whether the device has a network connection. While observed it starts with the current
 * state and then follows the default network: available is connected, lost is not.
 */
public class ConnectionLiveData extends LiveData<ConnectionModel> {

    private final Context context;
    private final ConnectivityManager connectivityManager;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            // postValue is used because the callback runs off the main thread, where setValue
            // would throw.
            postValue(new ConnectionModel(true));
        }

        @Override
        public void onLost(@NonNull Network network) {
            postValue(new ConnectionModel(false));
        }
    };

    public ConnectionLiveData(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onActive() {
        super.onActive();
        // setValue works here because onActive runs on the main thread. It gives new observers a
        // value before any callback arrives.
        setValue(new ConnectionModel(NetUtils.isNetworkAvailable(context)));
        // Paired with the unregister in onInactive. Registering the same callback twice without it
        // in between would throw.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    protected void onInactive() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
        super.onInactive();
    }
}
