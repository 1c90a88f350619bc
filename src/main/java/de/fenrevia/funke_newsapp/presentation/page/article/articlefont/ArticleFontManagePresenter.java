/*
 * Holds the font size the user is choosing. attach loads the stored size and shows it, and option
 * clicks change only the pending choice. Save stores the choice, broadcasts
 * ACTION_CHANGE_FONT_SIZE to UrlPresenter receivers, and closes the screen.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlefont;

import android.content.Intent;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;

public class ArticleFontManagePresenter implements Presenter<ArticleFontManagerView> {

    /**
     * UrlPresenter registers its receiver for this same action string.
     */
    public static final String ACTION_CHANGE_FONT_SIZE = "pp_article_change_font_size";

    private ArticleFontManagerView view;
    private final SharedPreferencesModule sharedPreferencesModule;

    /**
     * Pending choice, persisted only by onSave.
     */
    private ArticleFontType articleFontType;

    public ArticleFontManagePresenter(SharedPreferencesModule sharedPreferencesModule) {
        this.sharedPreferencesModule = sharedPreferencesModule;
        articleFontType = ArticleFontType.Medium;
    }

    @Override
    public void attach(ArticleFontManagerView view) {
        this.view = view;

        long articleFontSize = sharedPreferencesModule.getLongSynchronously("key_article_font_size",
		        ArticleFontType.Medium.getVal());

        // Any stored value other than 0 or 2, including the default 1, maps to Medium. For
        // example, a stored 2 gives Large.
        ArticleFontType fontType = articleFontType = ArticleFontType.Medium;
        if (articleFontSize == ArticleFontType.Small.getVal()) {
            this.articleFontType = fontType = ArticleFontType.Small;
        } else if (articleFontSize == ArticleFontType.Large.getVal()) {
            this.articleFontType = fontType = ArticleFontType.Large;
        }

        this.view.onArticleFontTypeSelected(fontType);
    }

    private void onSave() {
        // Written before the broadcast, so receivers that read this preference in onReceive see
        // the new value.
        sharedPreferencesModule.putLongSynchronously("key_article_font_size",
        		(long) articleFontType.getVal());

        Intent i = new Intent(ACTION_CHANGE_FONT_SIZE);
        App.getApplication().sendBroadcast(i);

        view.onClose();
    }

    @Override
    public void onClick(Clickable clickable) {
        // Clicks are ignored while detached, since every branch, including onSave, uses the view.
        if (view == null) {
            return;
        }

        if (clickable.id == R.id.tvOptionSmall){
            this.articleFontType = ArticleFontType.Small;
            this.view.onArticleFontTypeSelected(ArticleFontType.Small);
        } else if (clickable.id == R.id.tvOptionMedium) {
            this.articleFontType = ArticleFontType.Medium;
            this.view.onArticleFontTypeSelected(ArticleFontType.Medium);
        } else if (clickable.id == R.id.tvOptionLarge) {
            this.articleFontType = ArticleFontType.Large;
            this.view.onArticleFontTypeSelected(ArticleFontType.Large);
        } else if (clickable.id == R.id.btnSave) {
            onSave();
        } else if (clickable.id == R.id.ivClose || clickable.id == R.id.ivCloseMamo) {
            this.view.onClose();
        }
    }

    @Override
    public void detach() {
        // The pending choice is kept, but the next attach overwrites it with the stored value.
        view = null;
    }
}
