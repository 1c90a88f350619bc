/*
 * Plain data holder for a football teaser with a share URL, an image URL and an active flag.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

data class FootballTeaser(
        val shareUrl : String,
        val imageURL : String,
        val active: Boolean)
