package de.fenrevia.funke_newsapp.presentation.mvp;

/**
 * The view side of a presenter.
 */
public interface PresenterView {
}
