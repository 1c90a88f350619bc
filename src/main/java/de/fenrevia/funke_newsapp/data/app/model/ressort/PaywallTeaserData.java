/*
 * Immutable bundle of an ArticleCard plus ressort and article text fields and two flags. The
 * constructor takes isLoggedIn before isTrailExpired, the reverse of the field order, so callers
 * must pass the two booleans in parameter order.
 */
package de.fenrevia.funke_newsapp.data.app.model.ressort;

public class PaywallTeaserData {

    public final ArticleCard articleCard;
    public final String ressortId;
    public final String articleId;
    public final String articleImage;
    public final String articleTopic;
    public final String articleTitle;
    public final boolean isTrailExpired;
    public final boolean isLoggedIn;
    public PaywallTeaserData(ArticleCard articleCard, String ressortId, String articleId, String articleImage, String articleTopic, String articleTitle, boolean isLoggedIn, boolean isTrailExpired) {
        this.articleCard = articleCard;
        this.ressortId = ressortId;
        this.articleId = articleId;
        this.articleImage = articleImage;
        this.articleTopic = articleTopic;
        this.articleTitle = articleTitle;
        this.isTrailExpired = isTrailExpired;
        this.isLoggedIn = isLoggedIn;
    }
}
