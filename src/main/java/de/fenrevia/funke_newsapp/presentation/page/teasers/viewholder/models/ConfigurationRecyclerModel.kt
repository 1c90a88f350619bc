/*
 * Holds one selectable configuration entry: id, title, optional subtitle, selection flag and
 * untyped meta. Every BaseModel hook returns a fixed empty or default value.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models

import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes

data class ConfigurationRecyclerModel(
    var title: String,
    var subTitle: String?,
    val id: String,
    var isUserSelection: Boolean = false,
    var meta: Any? = null
) : BaseModel() {

    override fun getArticleMeta(): MutableList<ArticleMeta>? = null
    override fun getExtraInformation(): ExtraTypes? = null
    override fun getViewType(): Int = 0
    override fun isPlusArticle() = false
}
