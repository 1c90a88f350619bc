/*
 * Defines the row types of the push inbox list. The view model builds it as one Header, then an
 * item per notification, then one DeleteAllButton.
 */
package de.fenrevia.funke_newsapp.presentation.page.push

sealed class PushModel {
    class PushInboxItem(
        var id: String,
        var date: String,
        var title: String,
        var text: String?,
        var imageUrl: String?,
        var url: String,
        var customData: Map<Any, Any>?
    ) : PushModel() {
        override fun toString(): String =
            "PushInboxItem(id='$id', date='$date', title='$title', text=$text, imageUrl=$imageUrl, url='$url', customData=$customData)"
    }

    data object Header : PushModel()
    data object DeleteAllButton : PushModel()
}
