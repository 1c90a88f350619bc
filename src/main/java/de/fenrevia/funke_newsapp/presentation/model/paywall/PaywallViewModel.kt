/*
 * Holds the teaser article shown with a paywall plus a registration link; every field except the
 * position may be null.
 */
package de.fenrevia.funke_newsapp.presentation.model.paywall

data class PaywallViewModel(val teaserArticleId:String?,
                            val teaserArticleImage:String?,
                            val teaserArticleTitle:String?,
                            val teaserArticleTopic:String?,
                            val teaserArticlePosition:Int,
                            val registerUrl:String?)
