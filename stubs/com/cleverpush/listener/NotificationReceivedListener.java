// Stand-in for the CleverPush SDK (not served here): told of each notification that arrives.
package com.cleverpush.listener;

import com.cleverpush.NotificationOpenedResult;

public interface NotificationReceivedListener {
    void notificationReceived(NotificationOpenedResult result);
}
