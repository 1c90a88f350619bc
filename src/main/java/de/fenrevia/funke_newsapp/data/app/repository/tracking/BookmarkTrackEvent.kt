/*
 * Two bookmark tracking actions, ADD and DELETE, in that ordinal order.
 */
package de.fenrevia.funke_newsapp.data.app.repository.tracking

enum class BookmarkTrackEvent {
    ADD,
    DELETE,
}
