/*
 * Holds one teaser row, built either from loose values (title, full-detail and button
 * constructors) or from an ArticleCard. When a card is set, the getters for title, teaser, topic,
 * label, label style, image, premium flag and view type read the card first; otherwise they return
 * the loose fields. Only the full-detail and single-card constructors create the meta list; the
 * others leave it null. Position and ressort id are never set by a constructor and are filled in
 * afterwards through setters.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;

import java.util.ArrayList;
import java.util.List;

public class CellModel extends BaseModel {

    /**
     * A card only ever yields DEFAULT or EMPHASIZED, so OPTI_2 can arrive only through the
     * full-detail constructor.
     */
    public enum LABELSTYLE {
        DEFAULT, EMPHASIZED, OPTI_2
    }

    ;

    private String title;
    private String teaser;
    private int type;
    private int position;
    private String ressortId;
    private String cellId;
    private List<ArticleMeta> meta;
    private ArticleCard card;
    /**
     * Stays 0 unless the counter constructor sets it.
     */
    private int counter = 0;
    private ExtraTypes extraTypes;
    private boolean isPlusArticle;
    private String imageURL;
    private String topic;
    private String label;
    private LABELSTYLE labelStyle;
    /**
     * Public and set only by the button constructor, together with htmlContent.
     */
    public String htmlUrl;
    public String htmlContent;
    private boolean includeBottomSpacing = false;

    public CellModel() {
    }

    public CellModel(String title, int type) {
        this.title = title;
        this.type = type;
    }

    /**
     * Wraps the single meta value in a new one-element list, so a null meta gives a list holding
     * null rather than an empty list.
     */
    public CellModel(String cell_id, String title, String teaser, int type, ArticleMeta meta, ExtraTypes extra_information, boolean isPlusArticle, String imageURL, String topic, String label, LABELSTYLE labelStyle) {
        this.cellId = cell_id;
        this.title = title;
        this.type = type;
        this.imageURL = imageURL;
        this.teaser = teaser;
        this.extraTypes = extra_information;
        this.meta = new ArrayList<>();
        this.meta.add(meta);
        this.isPlusArticle = isPlusArticle;
        this.topic = topic;
        this.label = label;
        this.labelStyle = labelStyle;
    }

    /**
     * Button row: the link and title go into htmlUrl and htmlContent, while type stays 0 and meta
     * stays null.
     */
    public CellModel(String cell_id, String button_link, String button_title) {

        this.cellId = cell_id;
        this.htmlUrl = button_link;
        this.htmlContent = button_title;
    }

    /**
     * Takes cellId from the card's articleId and compares each characteristic exactly and
     * case-sensitively. Unknown strings are skipped and duplicates add repeated entries, e.g.
     * ["VIDEO","VIDEO","QUIZ"] gives [VIDEO, VIDEO]; a null characteristics list leaves meta
     * empty.
     */
    public CellModel(ArticleCard card) {
        this.card = card;
        cellId = card.articleId;
        meta = new ArrayList<>();
        if (card.characteristics != null) {
            for (String characteristic : card.characteristics) {
                if (characteristic.contentEquals("GALLERY")) {
                    meta.add(ArticleMeta.GALLERY);
                }
                if (characteristic.contentEquals("VIDEO")) {
                    meta.add(ArticleMeta.VIDEO);
                }
                if (characteristic.contentEquals("PODCAST")) {
                    meta.add(ArticleMeta.PODCAST);
                }
                if (characteristic.contentEquals("COMMENTS")) {
                    meta.add(ArticleMeta.COMMENTS);
                }
            }
        }
    }

    /**
     * Unlike the single-card constructor, this leaves cellId and meta null and maps no
     * characteristics.
     */
    public CellModel(ArticleCard card, int counter, boolean includeBottomSpacing) {
        this.card = card;
        this.counter = counter;
        this.includeBottomSpacing = includeBottomSpacing;
    }

    @Override
    public int getViewType() {
        int viewType = type;
        // A card always overrides the loose type; with a null pictureUrl a type 0 card stays 0,
        // because only an empty, non-null URL turns it into 1.
        if (card != null) {
            // a type 0 card with an empty picture URL is shown as type 1
            if (card.viewType == 0 && card.pictureUrl != null && card.pictureUrl.isEmpty()) {
                viewType = 1;
            } else {
                viewType = card.viewType;
            }
        }
        return viewType;
    }

    @Override
    public boolean isPlusArticle() {
        if (card != null) {
            return card.isPremium;
        } else {
            return isPlusArticle;
        }
    }

    public String getImageURL(boolean isBigCellType) {
        String imageUrl = imageURL;
        if (card != null) {

            // The wide picture is chosen only for big cells with a non-empty wide URL; otherwise
            // the regular picture is used, and if both are null or empty the loose imageURL comes
            // back, which is null for card-built models.
            if (isBigCellType && card.pictureUrlWide != null && !card.pictureUrlWide.isEmpty()) {
                imageUrl = card.pictureUrlWide;
            } else if (card.pictureUrl != null && !card.pictureUrl.isEmpty()) {
                imageUrl = card.pictureUrl;
            }
        }
        return imageUrl;
    }

    /**
     * With a card set, card.teaserText is returned even when it is null; the loose teaser counts
     * only without a card, and title, topic and label below follow the same rule.
     */
    public String getTeaser() {
        String _teaser = teaser;
        if (card != null) {
            _teaser = card.teaserText;
        }
        return _teaser;
    }

    public String getTitle() {
        String _title = title;
        if (card != null) {
            _title = card.title;
        }
        return _title;
    }

    public String getTopic() {
        String _topic = topic;
        if (card != null) {
            _topic = card.topic;
        }
        return _topic;
    }

    public String getLabel() {
        String _label = label;
        if (card != null) {
            _label = card.label;
        }
        return _label;
    }

    public LABELSTYLE getLabelStyle() {
        LABELSTYLE _labelStyle = labelStyle;
        // A card without a labelColor falls through to the loose labelStyle; any colour other than
        // "EMPHASIZED" maps to DEFAULT.
        if (card != null && card.labelColor != null) {
            if (card.labelColor.contentEquals("EMPHASIZED")) {
                _labelStyle = LABELSTYLE.EMPHASIZED;
            } else {
                _labelStyle = LABELSTYLE.DEFAULT;
            }
        }
        return _labelStyle;
    }

    public String getTeaserIconType() {
        return card.teaserIcon;
    }

    /**
     * Returns an empty string, not null, when no card is set.
     */
    public String getPublishDate() {
        if (card != null) {
            return card.publishDate;
        }
        return "";
    }

    @Override
    public List<ArticleMeta> getArticleMeta() {
        return this.meta;
    }

    public ArticleCard getCard() {
        return card;
    }

    public String getCellId() {
        return cellId;
    }

    public int getCounter() {
        return counter;
    }

    @Override
    public ExtraTypes getExtraInformation() {
        return this.extraTypes;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public int getPosition() {
        return position;
    }

    public String getRessortId() {
        return ressortId;
    }

    /**
     * The raw loose type, unlike getViewType, which lets a card override it.
     */
    public int getType() {
        return type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRessortId(String id) {
        this.ressortId = id;
    }


}
