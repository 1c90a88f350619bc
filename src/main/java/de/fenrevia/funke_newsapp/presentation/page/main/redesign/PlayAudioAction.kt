/*
 * Builds a PlayItem from an audio bridge payload and starts it in the player of the main bottom
 * sheet.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.audioplayer.models.PlayItem
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.audio.AudioHandlerModels
import timber.log.Timber

class PlayAudioAction(private val event: Pair<String, JsEventData?>?, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        (event?.second as? AudioHandlerModels.TAudio)?.let {
            try {
                // The map keeps insertion order: subscriptions, shareUrl, then allEpisodesUrl. The
                // two optional entries are added only when non-null, while shareUrl is always set.
                // For example, a payload with no subscribe and no overviewUrl yields a map holding
                // just shareUrl.
                val additionalData = LinkedHashMap<String, Any>()
                it.subscribe?.let { subscribe -> additionalData["subscriptions"] = subscribe }
                additionalData["shareUrl"] = it.sharingLink
                it.overviewUrl?.let { overviewUrl -> additionalData["allEpisodesUrl"] = overviewUrl }
                // The icon resource id is 0 and episodesUrl is empty. The overview URL reaches the
                // player only through additionalData, under allEpisodesUrl.
                val playItem = PlayItem(
                    id = it.id,
                    audioUrl = it.url,
                    title = it.title,
                    subtitle = it.subTitle,
                    iconResourceId = 0,
                    artworkUrl = it.image,
                    episodesUrl = "",
                    additionalData = additionalData
                )
                activity.mainBottomSheetView.playItem(playItem)
            } catch(e: Exception) {
                Timber.e(e)
            }
        }
    }
}
