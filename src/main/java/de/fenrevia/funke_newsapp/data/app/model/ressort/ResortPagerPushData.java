/*
 * Copies the eight values of a PushNotificationData into final fields, and getNotificationData
 * builds a new PushNotificationData from them.
 */
package de.fenrevia.funke_newsapp.data.app.model.ressort;

import de.fenrevia.funke_newsapp.NotificationType;
import de.fenrevia.funke_newsapp.PushNotificationData;

public class ResortPagerPushData {

    public final String pushUrl;
    public final boolean isPremium;
    public final String pushArticleTitle;
    public final String iconUrl;
    public final String shareUrl;
    public final ArticleCard articleCard;
    public final NotificationType notificationType;
    public final String ressortId;

    /**
     * Reads each value once through the getters, so later changes to notificationData are not
     * reflected here.
     */
    public ResortPagerPushData(PushNotificationData notificationData) {
        this.pushUrl = notificationData.getPushUrl();
        this.isPremium = notificationData.isPremium();
        this.pushArticleTitle = notificationData.getPushArticleTitle();
        this.iconUrl = notificationData.getIconUrl();
        this.shareUrl = notificationData.getShareUrl();
        this.articleCard = notificationData.getArticleCard();
        this.notificationType = notificationData.getNotificationType();
        this.ressortId = notificationData.getRessortId();
    }

    /**
     * Builds a new object on each call. The arguments go in the order pushUrl, shareUrl,
     * isPremium, which differs from the field order, so keep that order if PushNotificationData
     * changes. The ArticleCard is shared, not copied.
     */
    public PushNotificationData getNotificationData() {
        return new PushNotificationData(
                pushUrl,
                shareUrl,
                isPremium,
                pushArticleTitle,
                iconUrl,
                articleCard,
                notificationType,
                ressortId);
    }
}
