/*
 * SearchResultFragment attaches in onStart and detaches in onStop, pairing each attach with
 * exactly one detach.
 */
package de.fenrevia.funke_newsapp.presentation.mvp;

/**
 * Drives one view between attach and detach and handles its clicks.
 */
public interface Presenter<V extends PresenterView> {

    void attach(V view);

    void detach();

    void onClick(Clickable clickable);
}
