/*
 * Builds the adapter for read articles the same way the bookmarks helper does. Cards map
 * one-to-one to CellModels, and an empty list is replaced by a single placeholder row. The adapter
 * is built with its last flag set to true, then its font size factor is recalculated.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.read;

import android.content.Context;
import android.view.View;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;

import java.util.ArrayList;
import java.util.List;

public class ReadArticlesFragmentHelper {

    public TeaserAdapter onReadArticlesAvailable(List<ArticleCard> list, Context context, View.OnClickListener onClickListener) {
        final ArrayList<BaseModel> models = new ArrayList<>();
        for (final ArticleCard articleCard : list) {
            models.add(new CellModel(articleCard));
        }
        if (models.isEmpty()) {
            models.add(new NoReadArticlesCellModel());
        }
        TeaserAdapter teaserAdapter = new TeaserAdapter(models, context, onClickListener, true);
        teaserAdapter.recalculateArticleFontSizeFactor();
        return teaserAdapter;
    }

    /**
     * Placeholder shown only when there are no read articles; it carries no card and differs from
     * a plain cell only by returning view type 23.
     */
    public static class NoReadArticlesCellModel extends CellModel {

        @Override
        public int getViewType() {
            return 23;
        }
    }
}
