/*
 * Shows the title row heading a block of ressorts. The constructor finds the title view and sets
 * on the data binding whether ressort blocks are enabled; setup then styles the title from the
 * Firebase style data, sets its text and, when the flavor configuration asks for it, centers it.
 * The generic bindViewHolder does nothing, so the row is filled only by calling setup with a
 * ResortBlockHeaderCell.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.RessortBlocks;
import de.fenrevia.funke_newsapp.databinding.ViewResortBlockHeaderBinding;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortBlockHeaderCell;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.Util;

public class ResortBlockHeaderViewHolder extends TeaserViewHolder implements BaseViewHolder<CellModel> {
    private final TextView titleView;

    /**
     * The enabled flag is set once here, so a recycled holder keeps the value read at creation.
     */
    public ResortBlockHeaderViewHolder(final View itemView, final ViewResortBlockHeaderBinding viewResortBlockHeaderBinding) {
        super(itemView);

        titleView = itemView.findViewById(R.id.titleView);
        viewResortBlockHeaderBinding.setRessortBlockEnabled(Util.isRessortsBlockEnabled());
    }

    @Override
    public int getImageId() {
        return 0;
    }

    /**
     * The style chain up to ressortView is dereferenced without checks, so it must exist; only a
     * missing ressortBlocks entry skips the title styling.
     */
    public void setup(final ResortBlockHeaderCell resortBlockHeaderCell) {
        final RessortBlocks ressortBlocks = App.getFirebaseDataHolder().style.ressortView.ressortBlocks;
        if (ressortBlocks != null) {
            ConfigUtils.setFirebaseItemStyle(titleView, ressortBlocks.getHeaderTitle());
        }

        titleView.setText(resortBlockHeaderCell.getTitle());

        // Gravity is only ever set to centered and never reset, which holds because the flag comes
        // from the flavor configuration rather than from the cell.
        if (FlavorConfigurator.Companion.configuration().resortBlockCenterTextHorizontally()) {
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    public void bindViewHolder(CellModel cellModel, int position, ConfigurationManager.RessortCellConfig ressortCellConfig) {
    }
}
