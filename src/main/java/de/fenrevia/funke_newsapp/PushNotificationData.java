/*
 * Carries the data of one notification or article between Android components as a Parcelable. Four
 * constructors fill the same eight fields, and each sets any value it is not given to an empty
 * string, null or false. The ArticleCard constructor copies the card's url, share url, premium
 * flag, title and picture url. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them: pushUrl, shareUrl, iconUrl, premium flag, title, card, type value,
 * ressortId.
 */
package de.fenrevia.funke_newsapp;

import android.os.Parcel;
import android.os.Parcelable;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;

public class PushNotificationData implements Parcelable {

    private final String pushUrl;
    private final String shareUrl;
    private final String iconUrl;
    private final boolean isPremium;
    private final String pushArticleTitle;
    private final ArticleCard articleCard;
    private final NotificationType notificationType;
    private final String ressortId;

    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array of nulls of
     * the given size.
     */
    public static final Parcelable.Creator<PushNotificationData> CREATOR =
            new Parcelable.Creator<PushNotificationData>() {

                @Override
                public PushNotificationData createFromParcel(Parcel source) {
                    return new PushNotificationData(source);
                }

                @Override
                public PushNotificationData[] newArray(int size) {
                    return new PushNotificationData[size];
                }
            };

    /**
     * Builds a notification with only a url, title and icon; shareUrl and ressortId become empty
     * strings, the card null and isPremium false.
     */
    public PushNotificationData(String pushUrl, String pushArticleTitle, String iconUrl,
                                NotificationType notificationType) {
        this.pushUrl = pushUrl;
        this.articleCard = null;
        this.ressortId = "";
        this.notificationType = notificationType;
        this.shareUrl = "";
        this.isPremium = false;
        this.pushArticleTitle = pushArticleTitle;
        this.iconUrl = iconUrl;
    }

    /**
     * Sets title, icon and share url to empty strings, so getters return "" rather than null for
     * them.
     */
    public PushNotificationData(String pushUrl, NotificationType notificationType, boolean isPremium) {
        this.pushUrl = pushUrl;
        this.shareUrl = "";
        this.isPremium = isPremium;
        this.pushArticleTitle = "";
        this.iconUrl = "";
        this.articleCard = null;
        this.notificationType = notificationType;
        this.ressortId = "";
    }

    /**
     * articleCard must be non-null, since its fields are read directly; the card itself is also
     * kept for getArticleCard.
     */
    public PushNotificationData(ArticleCard articleCard, NotificationType notificationType, String ressortId) {
        this.pushUrl = articleCard.articleUrl;
        this.shareUrl = articleCard.shareUrl;
        this.isPremium = articleCard.isPremium;
        this.pushArticleTitle = articleCard.title;
        this.iconUrl = articleCard.pictureUrl;
        this.articleCard = articleCard;
        this.notificationType = notificationType;
        this.ressortId = ressortId;
    }

    public PushNotificationData(String pushUrl, String shareUrl, boolean isPremium, String pushArticleTitle,
                                String iconUrl, ArticleCard articleCard, NotificationType notificationType,
                                String ressortId) {
        this.pushUrl = pushUrl;
        this.shareUrl = shareUrl;
        this.isPremium = isPremium;
        this.pushArticleTitle = pushArticleTitle;
        this.iconUrl = iconUrl;
        this.articleCard = articleCard;
        this.notificationType = notificationType;
        this.ressortId = ressortId;
    }

    protected PushNotificationData(Parcel in) {
        this.pushUrl = in.readString();
        this.shareUrl = in.readString();
        this.iconUrl = in.readString();
        // The flag travels as the string "1" or "0"; anything else, including null, reads as
        // false.
        this.isPremium = "1".equals(in.readString());
        this.pushArticleTitle = in.readString();
        // Uses ArticleCard's class loader, and gives null when writeToParcel wrote a null card.
        this.articleCard = in.readParcelable(ArticleCard.class.getClassLoader());
        // Maps the int from getVal back to its constant, e.g. 3 gives WIDGET; 5 and any unexpected
        // value become UNKNOWN.
        switch (in.readInt()) {
            case 1:
                this.notificationType = NotificationType.CLEVERPUSH;
                break;
            case 2:
                this.notificationType = NotificationType.DEEPLINK;
                break;
            case 3:
                this.notificationType = NotificationType.WIDGET;
                break;
            case 4:
                this.notificationType = NotificationType.PUSH_INBOX;
                break;
            default:
                this.notificationType = NotificationType.UNKNOWN;
                break;
        }
        this.ressortId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pushUrl);
        dest.writeString(this.shareUrl);
        dest.writeString(this.iconUrl);
        dest.writeString(this.isPremium ? "1" : "0");
        dest.writeString(this.pushArticleTitle);
        dest.writeParcelable(this.articleCard, flags);
        // notificationType must be non-null here, because getVal is called on it.
        dest.writeInt(this.notificationType.getVal());
        dest.writeString(this.ressortId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public ArticleCard getArticleCard() {
        return articleCard;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getPushArticleTitle() {
        return pushArticleTitle;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getRessortId() {
        return ressortId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public boolean isPremium() {
        return isPremium;
    }
}
