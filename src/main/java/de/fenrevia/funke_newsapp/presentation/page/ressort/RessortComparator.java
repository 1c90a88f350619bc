package de.fenrevia.funke_newsapp.presentation.page.ressort;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.page.article.ArticleComparator;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders teaser models newest first by the publish date of their article card; models without a
 * card or a readable date sort after all dated ones.
 */
public class RessortComparator  implements Comparator<BaseModel> {

    @Override
    public int compare(BaseModel baseModel1, BaseModel baseModel2) {
        ArticleCard c1 = getArticleCard(baseModel1);
        ArticleCard c2 = getArticleCard(baseModel2);

        // Each date is parsed on its own with the first of three formats that reads it; items
        // without a readable date sort last and count as equal among themselves.
        Date d1 = parseDate(c1);
        Date d2 = parseDate(c2);
        if (d1 == null || d2 == null) {
            return d1 == null ? (d2 == null ? 0 : 1) : -1;
        }
        return d2.compareTo(d1);
    }

    /**
     * Returns the card's publish date read with the first format that parses it, or null.
     */
    private Date parseDate(ArticleCard card) {
        if (card == null) {
            return null;
        }
        SimpleDateFormat[] formats = {ArticleComparator.sdformat1, ArticleComparator.sdformat2, ArticleComparator.sdformat3};
        for (SimpleDateFormat format : formats) {
            try {
                return format.parse(card.publishDate);
            }
            catch (Exception ex) {
                // try the next format
            }
        }
        return null;
    }

    /**
     * Returns null for any model that is not a CellModel, or whose card is null.
     */
    private ArticleCard getArticleCard(BaseModel model) {
        ArticleCard card = null;
        if (model instanceof CellModel) {
            card = ((CellModel) model).getCard();
        }
        return card;
    }

    /**
     * A later date1 returns -1, so it sorts ahead of an earlier one (descending order).
     */
    private int parseDateAndCompare(String date1Str, String date2Str, SimpleDateFormat format) throws ParseException {
        Date date1 = format.parse(date1Str);
        Date date2 = format.parse(date2Str);
        if (date1.after(date2)) {
            return -1;
        }
        else if (date1.before(date2)) {
            return 1;
        }
        else {
            return 0;
        }
    }
}
