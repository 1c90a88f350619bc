/*
 * Holds the data for one push message: title, body, article link, background bitmap, channel id
 * and premium flag. The constructor assigns each field once and all of them are final, so they
 * cannot be re-pointed after construction.
 */
package de.fenrevia.funke_newsapp.push.model;

import android.graphics.Bitmap;

public class PushNotification {
    public final String pushTitle;
    public final String pushBody;
    public final String articleUrl;
    public final Bitmap backgroundImage;
    public final String channelId;
    public final boolean isPremium;

    public PushNotification(String pushTitle, String pushBody, String articleUrl, Bitmap backgroundImage, String channelId, boolean isPremium) {
        this.pushTitle = pushTitle;
        this.pushBody = pushBody;
        this.articleUrl = articleUrl;
        this.backgroundImage = backgroundImage;
        this.channelId = channelId;
        this.isPremium = isPremium;
    }
}
