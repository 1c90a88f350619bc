/*
 * One read-only property whose getter has no backing field and runs on every access.
 */
package de.fenrevia.funke_newsapp.data.app.repository.tracking

object TrackingHelper {
    val sourcePublication: String
        get() = ""
}
