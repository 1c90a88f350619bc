// Stand-in for the CleverPush SDK (not served here): told how an unsubscribe ended.
package com.cleverpush.listener;

public interface UnsubscribedListener {
    void onSuccess();

    void onFailure(Throwable exception);
}
