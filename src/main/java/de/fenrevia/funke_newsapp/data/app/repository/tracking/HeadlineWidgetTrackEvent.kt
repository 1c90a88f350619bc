/*
 * Four headline widget actions, ordered like TrackingEvents' four headline widget constants.
 */
package de.fenrevia.funke_newsapp.data.app.repository.tracking

enum class HeadlineWidgetTrackEvent {
    ADD,
    DELETE,
    ARTICLE_CLICK,
    ALL_HEADLINES_CLICK
}
