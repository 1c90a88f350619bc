package de.fenrevia.funke_newsapp.presentation.page.ressort;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.page.article.ArticleComparator;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;

import java.util.Comparator;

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
        return ArticleComparator.comparePublishDates(c1 != null ? c1.publishDate : null, c2 != null ? c2.publishDate : null);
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
}
