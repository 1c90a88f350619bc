// Stand-in for the CleverPush SDK (not served here): a push notification of the inbox.
package com.cleverpush;

import java.util.Map;

public class Notification {

    private String id;
    private String title;
    private String text;
    private String url;
    private String mediaUrl;
    String createdAt;
    private Map customData;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Map getCustomData() {
        return customData;
    }
}
