// Stand-in for the CleverPush SDK (not served here): a topic of the channel, as the news backend
// stand-in lists it.
package com.cleverpush;

import java.util.Map;

public class ChannelTopic {

    private String id;
    private String name;
    private String parentTopicId;
    private Boolean defaultUnchecked;
    private Map customData;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentTopicId() {
        return parentTopicId;
    }

    public Boolean getDefaultUnchecked() {
        return defaultUnchecked != null && defaultUnchecked;
    }

    public Map getCustomData() {
        return customData;
    }
}
