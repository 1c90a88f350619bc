/*
 * Built from the clicked View's id and tag, as SearchResultFragment.onClick does, then passed
 * unchanged to Presenter.onClick.
 */
package de.fenrevia.funke_newsapp.presentation.mvp;

/**
 * A click passed from a view to its presenter: the clicked view's id and its tag.
 */
public class Clickable {

    public final int id;
    public final Object tag;

    public Clickable(int id, Object tag) {
        this.id = id;
        this.tag = tag;
    }
}
