/*
 * Callbacks the font presenter uses to show the selected size and to close the screen.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlefont;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

public interface ArticleFontManagerView extends PresenterView {
    void onArticleFontTypeSelected(ArticleFontType fontType);
    void onClose();
}
