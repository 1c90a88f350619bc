/*
 * Connects the audio player view to the app. The controller registers itself as the player's
 * callback interface and forwards start and close events to callbacks supplied by the host. It
 * turns play and pause interactions into package-scoped broadcasts that carry the last played
 * article id. initPlayer must run first, because it stores the callbacks and obtains the
 * AudioPlayerUtil that setFragmentManager and the bottom-menu handler use; before then, those
 * calls do nothing. Bottom-menu choices become subscription links opened through the util, or a
 * share through MainActivity.
 */
package de.fenrevia.funke_newsapp.audio

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentManager

import de.fenrevia.audioplayer.config.BottomMenuOption
import de.fenrevia.audioplayer.models.PlayItem
import de.fenrevia.audioplayer.ui.AudioPlayerView
import de.fenrevia.audioplayer.ui.AudioPlayerViewInterface
import de.fenrevia.audioplayer.ui.playerLayouts.FullPlayerDefaultViewType
import de.fenrevia.audioplayer.ui.playerLayouts.FullPlayerV1ViewType
import de.fenrevia.audioplayer.ui.playerLayouts.MiniPlayerDefaultViewType
import de.fenrevia.audioplayer.ui.playerLayouts.MiniPlayerV1ViewType
import de.fenrevia.audioplayer.ui.playerLayouts.NotificationViewType
import de.fenrevia.audioplayer.ui.playerLayouts.ViewType
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.extensions.getActivity
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.audio.AudioHandlerModels
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment

class AudioController(private val audioPlayerView: AudioPlayerView) : AudioPlayerViewInterface {

    /**
     * Null until initPlayer succeeds; every use goes through a safe call.
     */
    private var playerUtil: AudioPlayerUtil? = null
    /**
     * Set by initPlayer and invoked with safe calls, so player events that arrive before
     * initialization are ignored.
     */
    private var hidePlayer: (() -> Unit)? = null
    private var showPlayer: (() -> Unit)? = null
    private var onPlayerClose: (() -> Unit)? = null

    // Fields to hold last played item for later access
    private var lastPlayedItem: PlayItem? = null

    fun initPlayer(onPlayerInactive: () -> Unit, onPlayerActive: () -> Unit, onPlayerCloseClicked: () -> Unit) {
        try {
            this.hidePlayer = onPlayerInactive
            this.showPlayer = onPlayerActive
            this.onPlayerClose = onPlayerCloseClicked

            // The callbacks are assigned before this call, so if getInstance throws they remain
            // stored while playerUtil stays null, the component keeps its previous util, and the
            // exception is only printed.
            this.playerUtil = AudioPlayerUtil.getInstance(audioPlayerView = audioPlayerView, audioPlayerViewInterface = this)

            // Set util in component for access by other classes
            App.getComponent().audioPlayerUtil = playerUtil

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPlayerStartedPlaying() {
        showPlayer?.invoke()
    }

    override fun onPlayerViewClosed() {
        hidePlayer?.invoke()
    }

    override fun onPlayerPaused() {
    }

    override fun onPlayerResumed() {
    }

    override fun onPlayerEndedPlaying(item: PlayItem?) {
    }

    override fun onProgressUpdated(currentPlaybackTime: Int, currentPlaybackDuration: Int) {
    }

    override fun onPlayerError(localizedMessage: String?) {
    }

    /**
     * Example: a mini-player view type whose type is "Play" passes through the close handling
     * unchanged and sends actionAudioStarted. "Close" runs the close callback and sends no
     * broadcast. Unrecognised view types yield null and are ignored.
     */
    override fun onViewItemInteracted(itemType: ViewType) {
        getTypeFromObjectType(itemType)?.let {
            handlePlayerAction(it)

            // send implicit broadcast for observing remotely
            when (it) {
                "Play" -> sendPlay()
                "Pause" -> sendPause()
            }
        }
    }

    /**
     * Each listed layout type exposes its own type string; because the parameter is Any, any other
     * object falls through to null.
     */
    private fun getTypeFromObjectType(objectType: Any): String? {
        return when (objectType) {
            is MiniPlayerDefaultViewType -> {
                objectType.type
            }
            is MiniPlayerV1ViewType -> {
                objectType.type
            }
            is FullPlayerDefaultViewType -> {
                objectType.type
            }
            is FullPlayerV1ViewType -> {
                objectType.type
            }
            is NotificationViewType -> {
                objectType.type
            }
            else -> {
                null
            }
        }
    }

    private fun handlePlayerAction(type: String) {
        when (type) {
            "Close" -> onPlayerClose?.invoke()
        }
    }

    private fun sendPlay() {
        sendAudioBroadcast("actionAudioStarted")
    }

    private fun sendPause() {
        sendAudioBroadcast("actionAudioStopped")
    }

    /**
     * setPackage limits delivery to this app's own package. audioId is null until playItem has
     * stored an item, and exceptions are printed rather than rethrown.
     */
    private fun sendAudioBroadcast(action: String) {
        try {
            val intent = Intent(action).apply {
                setPackage(App.getApplication().packageName)
                putExtra("audioId", lastPlayedItem?.articleId)
            }
            App.getApplication().sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * link stays null unless a subscription option is chosen and its field is non-null, and only
     * then is it opened through the util. If extras are null, nothing at all happens.
     */
    override fun onBottomMenuOptionSelected(playItem: PlayItem?, bottomMenuOption: BottomMenuOption) {
        var link: String? = null
        playItem?.extras?.let { extras ->
            val appleSubscribe = (extras["subscriptions"] as AudioHandlerModels.TAudioSubscribe)
            val allFullEpisodesLink = extras["allEpisodesUrl"].toString()
            when (bottomMenuOption) {
                BottomMenuOption.ABONNIEREN_DEEZER -> {
                    link = appleSubscribe.deezer
                }
                BottomMenuOption.ABONNIEREN_SPOTIFY -> {
                    link = appleSubscribe.spotify
                }
                BottomMenuOption.ABONNIEREN_APPLE_PODCASTS -> {
                    link = appleSubscribe.apple
                }
                BottomMenuOption.ABONNIEREN_GOOGLE_PODCASTS -> {
                    link = appleSubscribe.google
                }
                BottomMenuOption.SHARE_ARTICLE -> {
                    shareAudioItem(playItem)
                }
                BottomMenuOption.ALLE_FOLGEN -> {
                    val webRessortFragment = WebRessortFragment()
                    val bundle = Bundle()
                    bundle.putString("title", "Alle Folgen")
                    bundle.putString("url", allFullEpisodesLink)
                    bundle.putBoolean("isMainFragment", false)

                    webRessortFragment.arguments = bundle
                }
                else -> {
                }
            }
        }
        link?.let {
            playerUtil?.openApp(bottomMenuOption, it)
        }
    }

    private fun shareAudioItem(playItem: PlayItem) {
        try {
            val articleLink = playItem.extras?.get("shareUrl").toString()
            val podTitle = playItem.podcastTitle

            if (articleLink.isNotEmpty() ) {
                // Sharing happens only when the view's context resolves to a MainActivity;
                // otherwise nothing is shared, and a missing podcast title is sent as an empty
                // string.
                val activity: MainActivity? = audioPlayerView.context?.let { it.getActivity() as? MainActivity }
                activity?.share(articleLink, podTitle.orEmpty())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The item is stored before playback starts, so that later play and pause broadcasts can carry
     * its articleId.
     */
    fun playItem(lastPlayedItem: PlayItem) {
        this.lastPlayedItem = lastPlayedItem
        audioPlayerView.playItem(lastPlayedItem)
    }

    /**
     * Has no effect until initPlayer has set playerUtil, or when the util returns no parameters
     * for this fragment manager.
     */
    fun setFragmentManager(fragmentManager: FragmentManager) {
        playerUtil?.getAudioParameters(fragmentManager)?.let { params ->
            audioPlayerView.init(params)
        }
    }

    override fun onPlayerViewToggled(isFullPlayerShown: Boolean) {

    }

}
