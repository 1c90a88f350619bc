// Stand-in for the CleverPush SDK (not served here): told when the user opens a notification.
package com.cleverpush.listener;

import com.cleverpush.NotificationOpenedResult;

public interface NotificationOpenedListener {
    void notificationOpened(NotificationOpenedResult result);
}
