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
 * card compare as equal.
 */
public class RessortComparator  implements Comparator<BaseModel> {

    @Override
    public int compare(BaseModel baseModel1, BaseModel baseModel2) {
        ArticleCard c1 = getArticleCard(baseModel1);
        ArticleCard c2 = getArticleCard(baseModel2);

        // Three date formats are tried in turn; the first that parses both dates decides, and if
        // none parses, the pair counts as equal.
        if (c1 != null && c2 != null) {
            try {
                return parseDateAndCompare(c1.publishDate, c2.publishDate, ArticleComparator.sdformat1);
            }
            catch (Exception ex1) {
                try {
                    return parseDateAndCompare(c1.publishDate, c2.publishDate, ArticleComparator.sdformat2);
                }
                catch (Exception ex2) {
                    try {
                        return parseDateAndCompare(c1.publishDate, c2.publishDate, ArticleComparator.sdformat3);
                    }
                    catch (Exception ex3) {
                        // Returning zero on unparseable dates keeps the sort from throwing, but
                        // such items stay wherever the sort leaves them.
                        return 0;
                    }
                }
            }
        }
        else {
            return 0;
        }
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
