/*
 * Mutable holder for one push inbox entry. Text, image URL and custom data may be null, and
 * toString lists every field, quoting only the non-null strings.
 */
package de.fenrevia.funke_newsapp.presentation.page.push.model

class PushInboxItem(
    var id : String,
    var date : String,
    var title : String,
    var text : String?,
    var imageUrl : String?,
    var url : String,
    var customData : Map<Any, Any>?
) {
    override fun toString(): String {
        return "PushInboxItem(id='$id', date='$date', title='$title', text=$text, imageUrl=$imageUrl, url='$url', customData=$customData)"
    }
}
