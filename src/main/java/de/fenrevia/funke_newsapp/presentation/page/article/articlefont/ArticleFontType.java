/*
 * Three article text sizes whose int values 0, 1 and 2 are stored under the font size preference
 * key and passed to the article view.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlefont;

public enum ArticleFontType {
    Small(0),
    Medium(1),
    Large(2),
    ;

    private final int val;

    ArticleFontType(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
