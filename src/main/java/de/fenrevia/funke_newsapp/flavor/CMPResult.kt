/*
 * Three result states, NotOpened, Seen and Error, with no data attached to any of them.
 */
package de.fenrevia.funke_newsapp.flavor

enum class CMPResult {
    NotOpened,
    Seen,
    Error
}
