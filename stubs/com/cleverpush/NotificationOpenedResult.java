// Stand-in for the CleverPush SDK (not served here): what the listeners get for a notification.
package com.cleverpush;

public class NotificationOpenedResult {

    private final Notification notification;

    NotificationOpenedResult(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }
}
