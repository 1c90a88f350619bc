/*
 * Style for the paywall screen: a background color and gradient, nested styles for the info
 * overlay, test phase view, teaser and product, and item text styles for the countdown, option
 * titles, headline, description, title, text, info text and privacy link. Gson fills every final
 * field from its JSON key. Missing keys yield null, so each nested object must be null-checked
 * before its members are read.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStylePaywall {

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    @Expose
    @SerializedName("backgroundGradient")
    public final FirebaseStyleBackgroundGradient backgroundGradient;

    @Expose
    @SerializedName("infoOverlay")
    public final FirebaseStylePaywallInfoOverlay infoOverlay;

    @Expose
    @SerializedName("testPhaseView")
    public final FirebaseStylePaywallTestPhase testPhaseView;

    @Expose
    @SerializedName("countdown")
    public final FirebaseStyleItem countdown;

    @Expose
    @SerializedName("paywallOptionsTitle")
    public final FirebaseStyleItem paywallOptionsTitle;

    /**
     * Read from its own key, separate from paywallOptionsTitle, so the two titles can be styled
     * independently.
     */
    @Expose
    @SerializedName("paywallOptionsTitleBookMark")
    public final FirebaseStyleItem paywallOptionsTitleBookMark;

    @Expose
    @SerializedName("teaser")
    public final FirebaseStylePaywallTeaser teaser;

    @Expose
    @SerializedName("product")
    public final FirebaseStylePaywallProduct product;

    @Expose
    @SerializedName("headline")
    public final FirebaseStyleItem headline;

    @Expose
    @SerializedName("description")
    public final FirebaseStyleItem description;

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    @Expose
    @SerializedName("text")
    public final FirebaseStyleItem text;

    @Expose
    @SerializedName("infoText")
    public final FirebaseStyleItem infoText;

    @Expose
    @SerializedName("privacyLink")
    public final FirebaseStyleItem privacyLink;

    /**
     * The parameter list does not follow the field order: teaser comes right after
     * paywallOptionsTitle and paywallOptionsTitleBookMark comes last, after privacyLink. Callers
     * must therefore pass arguments by this signature rather than by the field layout, and since
     * most arguments share the item type, a misplaced one still compiles.
     */
    public FirebaseStylePaywall(String backgroundColor, FirebaseStyleBackgroundGradient backgroundGradient, FirebaseStylePaywallInfoOverlay infoOverlay, FirebaseStylePaywallTestPhase testPhaseView, FirebaseStyleItem countdown, FirebaseStyleItem paywallOptionsTitle, FirebaseStylePaywallTeaser teaser, FirebaseStylePaywallProduct product, FirebaseStyleItem headline, FirebaseStyleItem description, FirebaseStyleItem title, FirebaseStyleItem text, FirebaseStyleItem infoText, FirebaseStyleItem privacyLink, FirebaseStyleItem paywallOptionsTitleBookMark) {
        this.backgroundColor = backgroundColor;
        this.backgroundGradient = backgroundGradient;
        this.infoOverlay = infoOverlay;
        this.testPhaseView = testPhaseView;
        this.countdown = countdown;
        this.paywallOptionsTitle = paywallOptionsTitle;
        this.paywallOptionsTitleBookMark  = paywallOptionsTitleBookMark;
        this.teaser = teaser;
        this.product = product;
        this.headline = headline;
        this.description = description;
        this.title = title;
        this.text = text;
        this.infoText = infoText;
        this.privacyLink = privacyLink;
    }
}
