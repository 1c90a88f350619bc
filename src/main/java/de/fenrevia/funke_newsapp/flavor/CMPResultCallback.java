/*
 * One method receives the consent result, which keeps this usable as a lambda; openLink needs no
 * code.
 */
package de.fenrevia.funke_newsapp.flavor;

/**
 * Result of a consent screen. Java callers pass a lambda for the result; links from the layer are
 * ignored unless openLink is overridden.
 */
public interface CMPResultCallback {
    void onResult(CMPResult result);

    default void openLink(String url) {
    }
}
