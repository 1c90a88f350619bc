// Stand-in for the CleverPush SDK (not served here): told the subscription id once subscribed.
package com.cleverpush.listener;

public interface SubscribedListener {
    void subscribed(String subscriptionId);
}
