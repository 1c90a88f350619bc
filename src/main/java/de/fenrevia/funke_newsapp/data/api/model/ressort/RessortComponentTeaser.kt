package de.fenrevia.funke_newsapp.data.api.model.ressort

/**
 * One article teaser of a ressort component or a search answer; publishDate is in epoch seconds.
 */
data class RessortComponentTeaser(
    val fullPath: String?,
    val shareUrl: String?,
    val teaserTitle: String?,
    val teaserSubtitle: String?,
    val teaserIntro: String?,
    val teaserLocation: String?,
    val teaserImage: TeaserImage?,
    val publishDate: Long?,
    val paid: Boolean?,
    val authors: List<Author>,
    val flags: List<String>
)
