/*
 * Holds one article teaser as read from the API, with each JSON key mapped by name to a final
 * field of the same name and set once through the constructor. Dates stay as unparsed strings, and
 * the card carries both a picture URL and a wide picture URL.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class holds all article information for one article from API.
 */
public class ApiArticleCard {
    @SerializedName("id")
    @Expose
    public final String id;
    @SerializedName("pictureUrl")
    @Expose
    public final String pictureUrl;
    @SerializedName("title")
    @Expose
    public final String title;
    @SerializedName("topic")
    @Expose
    public final String topic;
    @SerializedName("teaserText")
    @Expose
    public final String teaserText;
    /**
     * publishDate and updatedAt keep the raw text from the JSON, and no date format is enforced
     * here.
     */
    @SerializedName("publishDate")
    @Expose
    public final String publishDate;
    @SerializedName("updatedAt")
    @Expose
    public final String updatedAt;
    @SerializedName("articleId")
    @Expose
    public final String articleId;
    @SerializedName("shareUrl")
    @Expose
    public final String shareUrl;
    @SerializedName("articleUrl")
    @Expose
    public final String articleUrl;
    /**
     * A primitive, so unlike the String fields this flag can never be null.
     */
    @SerializedName("isPremium")
    @Expose
    public final boolean isPremium;
    @SerializedName("label")
    @Expose
    public final String label;
    @SerializedName("labelColor")
    @Expose
    public final String labelColor;
    @SerializedName("viewType")
    @Expose
    public final String viewType;
    /**
     * May hold any number of entries, and the list reference is kept exactly as given.
     */
    @SerializedName("characteristics")
    @Expose
    public final List<String> characteristics;
    @SerializedName("teaserIcon")
    @Expose
    public final String teaserIcon;
    @SerializedName("pictureUrlWide")
    @Expose
    public final String pictureUrlWide;

    /**
     * Stores all seventeen values in the order the fields are declared, without checks or copies,
     * so a null argument leaves that field null.
     */
    public ApiArticleCard(String id, String pictureUrl, String title, String topic, String teaserText, String publishDate, String updatedAt, String articleId, String shareUrl, String articleUrl, boolean isPremium, String label, String labelColor, String viewType, List<String> characteristics, String teaserIcon, String pictureUrlWide) {
        this.id = id;
        this.pictureUrl = pictureUrl;
        this.title = title;
        this.topic = topic;
        this.teaserText = teaserText;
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
    }
}
