/*
 * Immutable snapshot: each connectivity change creates a new instance instead of changing an
 * existing one.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

/**
 * One connectivity state reported by ConnectionLiveData.
 */
public class ConnectionModel {

    private final boolean isConnected;

    public ConnectionModel(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean getIsConnected() {
        return isConnected;
    }
}
