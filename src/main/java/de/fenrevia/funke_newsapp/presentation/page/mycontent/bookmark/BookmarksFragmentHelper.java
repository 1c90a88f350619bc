/*
 * Builds the teaser list adapter for saved bookmarks. Each ArticleCard becomes one CellModel in
 * input order. An empty input yields a single placeholder row, so the list is never blank.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark;

import android.content.Context;
import android.view.View;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;

import java.util.ArrayList;
import java.util.List;

public class BookmarksFragmentHelper {

    public TeaserAdapter onBookmarksAvailable(List<ArticleCard> list, Context context, View.OnClickListener onClickListener) {
        final ArrayList<BaseModel> models = new ArrayList<>();
        for (final ArticleCard articleCard : list) {
            models.add(new CellModel(articleCard));
        }
        if (models.isEmpty()) {
            models.add(new NoBookmarksCellModel());
        }
        // The final false flag is the one difference from the read-articles helper, which passes
        // true at this point.
        TeaserAdapter teaserAdapter = new TeaserAdapter(models, context, onClickListener, false);
        teaserAdapter.recalculateArticleFontSizeFactor();
        return teaserAdapter;
    }

    /**
     * Placeholder row that carries no article card; only its view type, 7, sets it apart from a
     * normal cell.
     */
    public static class NoBookmarksCellModel extends CellModel {

        @Override
        public int getViewType() {
            return 7;
        }
    }
}
