package de.fenrevia.audioplayer.ui.playerLayouts

/**
 * An element of a player view the user interacted with: the view family it belongs to and its
 * type name.
 */
interface ViewType {
    val category: String
    val type: String
}

/**
 * Returns the enum entry whose type matches within the family named by category; an unknown
 * category or an unmatched type gives null, so callers must cast and handle null.
 */
fun ViewType.mapToViewType(): Any? {
    when(this.category) {
        "Notification_View" -> {
            return NotificationViewType.entries.firstOrNull{it.type == this.type}
        }
        "FullPlayer_V1" -> {
            return FullPlayerV1ViewType.entries.firstOrNull{it.type == this.type}
        }
        "FullPlayer_Default" -> {
            return FullPlayerDefaultViewType.entries.firstOrNull{it.type == this.type}
        }
        "MiniPlayer_V1" -> {
            return MiniPlayerV1ViewType.entries.firstOrNull{it.type == this.type}
        }
        "MiniPlayer_Default" -> {
            return MiniPlayerDefaultViewType.entries.firstOrNull{it.type == this.type}
        }
    }
    return null
}
