/*
 * Presenter for the detailed info dialog that holds three fixed texts, draws them into the view as
 * soon as it is attached, and closes the dialog when the curtain or the close area is clicked.
 */
package de.fenrevia.funke_newsapp.presentation.page.purchases.detailedinfo;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.model.purchase.detailedinfo.DetailedInfoViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;

public class DetailedInfoPresenter implements Presenter<DetailedInfoView> {
    private DetailedInfoView view;
    private final String title, description, fullDescription;

    /**
     * The first argument becomes the title shown in the dialog.
     */
    public DetailedInfoPresenter(String articleId, String description, String fullDescription) {
        this.title = articleId;
        this.description = description;
        this.fullDescription = fullDescription;
    }

    @Override
    public void attach(DetailedInfoView view) {
        this.view = view;
        load();
    }

    @Override
    public void detach() {

    }

    @Override
    public void onClick(Clickable clickable) {
        switch (clickable.id) {
            case R.id.detailed_info_curtain:
            case R.id.detailed_info_close_area:
                view.close();
                break;
        }
    }

    private void load() {
        view.draw(new DetailedInfoViewModel(title, description, fullDescription));
    }
}
