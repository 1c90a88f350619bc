// Stand-in for the CleverPush SDK (not served here): receives the inbox notifications.
package com.cleverpush.listener;

import com.cleverpush.Notification;

import java.util.Set;

public interface NotificationsCallbackListener {
    void ready(Set<Notification> notifications);
}
