// Stand-in for the CleverPush SDK (not served here): told when a change is done.
package com.cleverpush.listener;

public interface CompletionListener {
    void onComplete();
}
