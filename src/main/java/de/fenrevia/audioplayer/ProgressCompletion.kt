/*
 * Listed in ascending order, one value for each PlayItem progress check flag.
 */
package de.fenrevia.audioplayer

/**
 * Share of the current item that has been played, reported once per item and band.
 */
enum class ProgressCompletion {
    PROGRESS_25,
    PROGRESS_50,
    PROGRESS_75,
    PROGRESS_95
}
