/*
 * Holds one teaser card of a ressort feed and moves it between three forms: Gson-mapped JSON
 * fields, an Android Parcel and a Firestore-style map. The four short constructors fill each field
 * they are not given with an empty string, an empty characteristics list or zero, so only variant,
 * teasers, ressortId and ressortPath can be left null by them. The full constructor copies its
 * arguments as given. writeToParcel and the Parcel constructor must use the same field order, and
 * neither carries teasers, ressortId or ressortPath. toFirestoreMap and toArticleCard pair on the
 * keys id, url, location and paid.
 */
package de.fenrevia.funke_newsapp.data.app.model.ressort;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponentTeaser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ArticleCard implements Parcelable {
    /**
     * Not final; it is separate from articleId and can be null after the full constructor or
     * toArticleCard, while the short constructors set a random UUID or an empty string.
     */
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("title")
    public final String title;
    @Expose
    @SerializedName("teaserText")
    public final String teaserText;
    /**
     * Carries no Gson annotations, unlike its neighbours; in the Firestore map it is stored under
     * the key location.
     */
    public final String teaserLocation;
    @Expose
    @SerializedName("publishDate")
    public final String publishDate;
    @Expose
    @SerializedName("updatedAt")
    public final String updatedAt;
    @Expose
    @SerializedName("articleId")
    public final String articleId;
    @Expose
    @SerializedName("shareUrl")
    public final String shareUrl;
    @Expose
    @SerializedName("articleUrl")
    public final String articleUrl;
    /**
     * Parcelled as the string 1 or 0 rather than as a boolean, and stored under paid in the
     * Firestore map.
     */
    @Expose
    @SerializedName("isPremium")
    public final boolean isPremium;
    @Expose
    @SerializedName("label")
    public String label;
    @Expose
    @SerializedName("labelColor")
    public final String labelColor;

    public int viewType;
    @Expose
    @SerializedName("topic")
    public final String topic;

    public String variant;
    /**
     * Set by no constructor here, and not parcelled, so it is null unless assigned after
     * construction.
     */
    public String ressortId;
    public String ressortPath;

    /**
     * Not parcelled and not put in the Firestore map, so it is null after either round trip; only
     * the full constructor and the (viewType, variant, teasers) constructor set it.
     */
    public List<RessortComponentTeaser> teasers;
    @Expose
    @SerializedName("characteristics")
    public final List<String> characteristics;
    @Expose
    @SerializedName("pictureUrl")
    public final String pictureUrl;
    @Expose
    @SerializedName("pictureUrlWide")
    public final String pictureUrlWide;
    @Expose
    @SerializedName("teaserIcon")
    public final String teaserIcon;
    public String author;
    public final int articleIndex;

    public final String flags;

    /**
     * id and articleId each get a fresh random UUID, so two cards built from the same arguments
     * still differ in both ids; every text field not passed becomes an empty string and viewType
     * is 0.
     */
    public ArticleCard(String pictureUrl, String title, String articleUrl, boolean isPremium, String shareUrl, String pictureUrlWide) {
        this.pictureUrlWide = pictureUrlWide;
        this.id = UUID.randomUUID().toString();
        this.pictureUrl = pictureUrl;
        this.title = title;
        this.topic = "";
        this.teaserText = "";
        this.teaserLocation = "";
        this.publishDate = "";
        this.updatedAt = "";
        this.articleId = UUID.randomUUID().toString();
        this.shareUrl = shareUrl;
        this.articleUrl = articleUrl;
        this.isPremium = isPremium;
        this.label = "";
        this.labelColor = "";
        this.viewType = 0;
        this.characteristics = new ArrayList<>();
        this.teaserIcon = "";
        this.author = "";
        this.articleIndex = 0;
        this.flags = "";
        this.variant = "";
    }

    /**
     * Copies all 24 arguments without checks or defaults; imageUrl lands in pictureUrl. ressortId
     * is not a parameter and stays null. toArticleCard uses this constructor and passes null for
     * most fields.
     */
    public ArticleCard(String id, String imageUrl, String title, String topic, String teaserText, String teaserLocation, String publishDate, String updatedAt, String articleId, String shareUrl, String articleUrl, boolean isPremium, String label, String labelColor, int viewType, List<String> characteristics, String teaserIcon, String pictureUrlWide, String author, int articleIndex, String flags, String variant, List<RessortComponentTeaser> teasers, String ressortPath) {
        this.id = id;
        this.pictureUrl = imageUrl;
        this.title = title;
        this.topic = topic;
        this.teaserText = teaserText;
        this.teaserLocation = teaserLocation;
        this.publishDate = publishDate;
        this.updatedAt = updatedAt;
        this.articleId = articleId;
        this.shareUrl = shareUrl;
        this.articleUrl = articleUrl;
        this.isPremium = isPremium;
        this.label = label;
        this.labelColor = labelColor;
        this.viewType = viewType;
        this.characteristics = characteristics;
        this.teaserIcon = teaserIcon;
        this.pictureUrlWide = pictureUrlWide;
        this.author = author;
        this.articleIndex = articleIndex;
        this.flags = flags;
        this.variant = variant;
        this.teasers = teasers;
        this.ressortPath= ressortPath;
    }

    /**
     * id gets a random UUID but articleId is empty, and no images or links are set.
     */
    public ArticleCard(String title, int viewType, String variant, String ressortPath) {
        this.id = UUID.randomUUID().toString();
        this.pictureUrlWide = "";
        this.pictureUrl = "";
        this.title = title;
        this.topic = "";
        this.teaserText = "";
        this.teaserLocation = "";
        this.publishDate = "";
        this.updatedAt = "";
        this.articleId = "";
        this.shareUrl = "";
        this.articleUrl = "";
        this.isPremium = false;
        this.label = "";
        this.labelColor = "";
        this.viewType = viewType;
        this.characteristics = new ArrayList<>();
        this.teaserIcon = "";
        this.author = "";
        this.articleIndex = 0;
        this.flags = "";
        this.variant = variant;
        this.ressortPath = ressortPath;
    }
    /**
     * The card's content is the given teasers list; id and articleId are both empty strings, so
     * such cards cannot be told apart by id.
     */
    public ArticleCard(int viewType, String variant, List<RessortComponentTeaser> teasers) {
        this.id = "";
        this.pictureUrlWide = "";
        this.pictureUrl = "";
        this.title = "";
        this.topic = "";
        this.teaserText = "";
        this.teaserLocation = "";
        this.publishDate = "";
        this.updatedAt = "";
        this.articleId = "";
        this.shareUrl = "";
        this.articleUrl = "";
        this.isPremium = false;
        this.label = "";
        this.labelColor = "";
        this.viewType = viewType;
        this.characteristics = new ArrayList<>();
        this.teaserIcon = "";
        this.author = "";
        this.articleIndex = 0;
        this.flags = "";
        this.variant = variant;
        this.teasers = teasers;
    }
    /**
     * The one URL fills both pictureUrl and pictureUrlWide. variant is not assigned and stays
     * null, as do teasers and ressortPath.
     */
    public ArticleCard(int viewType,String articleUrl, String pictureUrlWide) {
        this.id = "";
        this.pictureUrlWide = pictureUrlWide;
        this.pictureUrl = pictureUrlWide;
        this.title = "";
        this.topic = "";
        this.teaserText = "";
        this.teaserLocation = "";
        this.publishDate = "";
        this.updatedAt = "";
        this.articleId = "";
        this.shareUrl = "";
        this.articleUrl = articleUrl;
        this.isPremium = false;
        this.label = "";
        this.labelColor = "";
        this.viewType = viewType;
        this.characteristics = new ArrayList<>();
        this.teaserIcon = "";
        this.author = "";
        this.articleIndex = 0;
        this.flags = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one side must
     * go in at the same position on the other, or every later value shifts. isPremium is true only
     * for the string 1, so a null read gives false. teasers, ressortId and ressortPath are not in
     * the parcel and come back null.
     */
    protected ArticleCard(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.topic = in.readString();
        this.teaserText = in.readString();
        this.teaserLocation = in.readString();
        this.publishDate = in.readString();
        this.updatedAt = in.readString();
        this.articleId = in.readString();
        this.shareUrl = in.readString();
        this.articleUrl = in.readString();
        String isPremiumString = in.readString();
        this.isPremium = isPremiumString != null && isPremiumString.equals("1");
        this.label = in.readString();
        this.labelColor = in.readString();
        this.viewType = in.readInt();
        this.characteristics = in.createStringArrayList();
        this.teaserIcon = in.readString();
        this.pictureUrl = in.readString();
        this.pictureUrlWide = in.readString();
        author = in.readString();
        this.articleIndex = in.readInt();
        this.flags = in.readString();
        this.variant = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags parameter is the Parcelable write flag and is not used; the card's own flags field
     * is written second to last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.topic);
        dest.writeString(this.teaserText);
        dest.writeString(this.teaserLocation);
        dest.writeString(this.publishDate);
        dest.writeString(this.updatedAt);
        dest.writeString(this.articleId);
        dest.writeString(this.shareUrl);
        dest.writeString(this.articleUrl);
        dest.writeString(this.isPremium ? "1" : "0");
        dest.writeString(this.label);
        dest.writeString(this.labelColor);
        dest.writeInt(this.viewType);
        dest.writeStringList(this.characteristics);
        dest.writeString(this.teaserIcon);
        dest.writeString(this.pictureUrl);
        dest.writeString(this.pictureUrlWide);
        dest.writeString(this.author);
        dest.writeInt(this.articleIndex);
        dest.writeString(this.flags);
        dest.writeString(this.variant);
    }

    /**
     * Works only on the argument, not on this instance, so card.toFirestoreMap(other) maps other.
     * The id key takes articleId, with null turned into an empty string; every other value is
     * stored as is, nulls included. Example: a card with articleUrl a and teaserLocation b yields
     * url=a and location=b.
     */
    public Map<String, Object> toFirestoreMap(ArticleCard articleCard) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", articleCard.articleId != null ? articleCard.articleId : "");
        map.put("title", articleCard.title);
        map.put("topic", articleCard.topic);
        map.put("pictureUrl", articleCard.pictureUrl);
        map.put("teaserText", articleCard.teaserText);
        map.put("publishDate", articleCard.publishDate);
        map.put("url", articleCard.articleUrl);
        map.put("shareUrl", articleCard.shareUrl);
        map.put("location", articleCard.teaserLocation);
        map.put("paid", articleCard.isPremium);

        return map;
    }

    /**
     * Reverses toFirestoreMap: the id key becomes articleId and the card's own id stays null. Text
     * values are cast directly, so a non-string under a text key throws ClassCastException; a
     * missing key gives null, and a missing paid gives false.
     */
    public static ArticleCard toArticleCard(Map<String, Object> map) {
        String id =(String) map.get("id");
        String title = (String)map.get("title");
        String topic = (String)map.get("topic");
        String teaserText = (String)map.get("teaserText");
        Date date = null;
        // publishDate may be a Number, read as epoch milliseconds, or a String; any other type or
        // a missing key leaves both null. A Double is truncated to a long here.
        Long time = map.get("publishDate") instanceof Number ? ((Number) map.get("publishDate")).longValue() : null;
        String storedDate = map.get("publishDate") instanceof String ? (String) map.get("publishDate") : null;
        String pictureUrl = (String)map.get("pictureUrl");
        String url = (String)map.get("url");
        String shareUrl = (String)map.get("shareUrl");
        String location = (String)map.get("location");
        Boolean isPaid = (Boolean)map.get("paid");

        if (time != null) {
            try {
                date = new Date(time);
            } catch (Exception e){
                date = null;
            }
        }

        // A numeric publishDate becomes Date.toString() in the default time zone, not the original
        // epoch value, so its format changes; a text publishDate is kept as stored.
        return new ArticleCard(
                null,
                pictureUrl,
                title,
                topic,
                teaserText,
                location,
                date != null ? date.toString() : storedDate,
                null,
                id,
                shareUrl,
                url,
                isPaid != null ? isPaid.booleanValue() : false,
                null,
                null,
                0,
                null,
                null,
                null,
                null,
                0,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Required by Parcelable to rebuild cards: createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<ArticleCard> CREATOR = new Parcelable.Creator<ArticleCard>() {
        @Override
        public ArticleCard createFromParcel(Parcel source) {
            return new ArticleCard(source);
        }

        @Override
        public ArticleCard[] newArray(int size) {
            return new ArticleCard[size];
        }
    };

}
