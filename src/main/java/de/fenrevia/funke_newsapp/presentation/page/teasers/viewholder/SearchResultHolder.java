/*
 * Shows the header row of a search result list: the constructor inflates the information layout
 * into the parent and finds the count and term views, and bindViewHolder fills them from a
 * SearchResultModel.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.SearchResultModel;

public class SearchResultHolder extends TeaserViewHolder implements BaseViewHolder<SearchResultModel> {
    private TextView textViewCount;
    private TextView textViewTerm;

    public SearchResultHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_search_information, parent, false));

        this.textViewCount = itemView.findViewById(R.id.search_count);
        this.textViewTerm = itemView.findViewById(R.id.search_term);
    }

    @Override
    public int getImageId() {
        return 0;
    }

    @Override
    public void bindViewHolder(SearchResultModel searchResultModel, int position, ConfigurationManager.RessortCellConfig ressortCellConfig) {
        // The count is the only format argument, so the string resource's placeholder must accept
        // it; the position and cell config are not used.
        String infoLabel = String.format(itemView.getContext().getString(R.string.search_result_found_items_info), searchResultModel.getSearchResultCount());
        // The term is quoted with a leading space, so the term climate is shown as  "climate".
        String searchTerm = " \"" + searchResultModel.getSearchTerm() + "\"";

        textViewCount.setText(infoLabel);
        textViewTerm.setText(searchTerm);
    }
}
