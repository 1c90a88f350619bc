/*
 * Constructor parameters are copied into public read-only properties under other names; for
 * example, id becomes articleId, which AudioPlayerModule uses to tell items apart. The audio url
 * stays private and is read through getProgressiveUrlMp3. The four progress flags start as false
 * and change only through their setters and resetCheckPoints.
 */
package de.fenrevia.audioplayer.models

/**
 * One audio item: the article it belongs to, its mp3 stream and the texts and artwork shown for
 * it. The progress check points record which completion bands were already reported.
 */
class PlayItem(
    id: String,
    private val audioUrl: String,
    title: String,
    subtitle: String?,
    iconResourceId: Int,
    artworkUrl: String?,
    episodesUrl: String,
    additionalData: Map<String, Any>?
) {
    val articleId: String = id
    val episodeTitle: String = title
    val podcastTitle: String? = subtitle
    val imageUrl: String? = artworkUrl
    val extras: Map<String, Any>? = additionalData

    private var progressCheck25PointReached = false
    private var progressCheck50PointReached = false
    private var progressCheck75PointReached = false
    private var progressCheck95PointReached = false

    fun getProgressiveUrlMp3(): String = audioUrl

    /**
     * Clears all four flags at once, so each band counts as not yet reported.
     */
    fun resetCheckPoints() {
        progressCheck25PointReached = false
        progressCheck50PointReached = false
        progressCheck75PointReached = false
        progressCheck95PointReached = false
    }

    fun isProgressCheck_25_PointReached() = progressCheck25PointReached

    /**
     * Each flag is set on its own; nothing here ties the 50 flag to the 25 flag.
     */
    fun setProgressCheck_25_PointReached(reached: Boolean) {
        progressCheck25PointReached = reached
    }

    fun isProgressCheck_50_PointReached() = progressCheck50PointReached

    fun setProgressCheck_50_PointReached(reached: Boolean) {
        progressCheck50PointReached = reached
    }

    fun isProgressCheck_75_PointReached() = progressCheck75PointReached

    fun setProgressCheck_75_PointReached(reached: Boolean) {
        progressCheck75PointReached = reached
    }

    fun isProgressCheck_95_PointReached() = progressCheck95PointReached

    fun setProgressCheck_95_PointReached(reached: Boolean) {
        progressCheck95PointReached = reached
    }
}
