/*
 * Wraps one AudioPlayerView: it shows, hides and shifts that view, and builds the parameters the
 * player is started with. getAudioParameters joins three parts: a mini-player style chosen by the
 * current dark-mode state, a fixed full-player style, and a feature config with menu titles taken
 * from string resources. It also adds an Intent for MainActivity and the caller's interface.
 * openApp sends a chosen subscription menu option to an external app by package name, or to that
 * package's store page. The companion keeps a single process-wide instance, bound to the first
 * view it was built with until setInstance replaces or clears it.
 */
package de.fenrevia.funke_newsapp.audio

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager

import de.fenrevia.audioplayer.config.AudioPlayerConfig
import de.fenrevia.audioplayer.config.BottomMenuOption
import de.fenrevia.audioplayer.config.BottomMenuOptions
import de.fenrevia.audioplayer.config.MiniPlayerCloseStategy
import de.fenrevia.audioplayer.styles.SerializableTypeface
import de.fenrevia.audioplayer.styles.TextViewStyle
import de.fenrevia.audioplayer.styles.v2styles.FullPlayerStyleV2
import de.fenrevia.audioplayer.styles.v2styles.MiniPlayerStyleV2
import de.fenrevia.audioplayer.ui.AudioPlayerView
import de.fenrevia.audioplayer.ui.AudioPlayerViewInterface
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.bottomsheet.menu.settings.darkmode.DarkModeController
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity

class AudioPlayerUtil constructor(
    private val audioPlayerView: AudioPlayerView,
    private val mAudioPlayerViewInterface: AudioPlayerViewInterface
) {

    companion object {
        /**
         * Stays null until the first getInstance(view, interface) call or a setInstance call.
         */
        private var instance: AudioPlayerUtil? = null

        /**
         * Creates the instance only when none exists; later calls return the existing object and
         * ignore the view and interface passed in, so binding a new view needs setInstance first.
         */
        fun getInstance(audioPlayerView: AudioPlayerView, audioPlayerViewInterface: AudioPlayerViewInterface): AudioPlayerUtil {
            if (getInstance() == null) {
                setInstance(AudioPlayerUtil(audioPlayerView, audioPlayerViewInterface))
            }
            return getInstance()!!
        }

        fun getInstance(): AudioPlayerUtil? {
            return instance
        }

        fun setInstance(instance: AudioPlayerUtil?) {
            this.instance = instance
        }
    }

    fun movePlayerViewUpward() {
        audioPlayerView.addSpaceForBottomNavigation()
    }

    /**
     * Reads visibility directly, so a show or hide still waiting on the main looper is not yet
     * reflected here.
     */
    fun isPlayerViewVisible() = audioPlayerView.visibility == View.VISIBLE

    /**
     * Posting to the main looper lets callers use it from any thread; INVISIBLE keeps the view's
     * layout space, unlike GONE.
     */
    fun hidePlayerView() {
        Handler(Looper.getMainLooper()).post { audioPlayerView.visibility = View.INVISIBLE }
    }
    fun showPlayerView() {
        Handler(Looper.getMainLooper()).post { audioPlayerView.visibility = View.VISIBLE }
    }

    fun movePlayerViewDownward() {
        audioPlayerView.removeSpaceForBottomNavigation()
    }

    /**
     * Resolved from the application object on each access, so no activity context is held.
     */
    private val context get() = App.getApplication() as Context

    private fun getMiniPlayerStyle(): MiniPlayerStyleV2 {
        // Colors are picked once per call from the current dark-mode state, so a style built
        // before a theme switch keeps its old colors until getAudioParameters runs again.
        val isDarkMode = DarkModeController.isCurrentlyDarkMode()

        val backgroundColor = if(isDarkMode) Color.parseColor("#F9F9F2") else Color.parseColor("#242424")
        val primaryColor = if(isDarkMode) Color.parseColor("#242424") else Color.WHITE
        val primaryColor2 = if(isDarkMode) Color.parseColor("#242424") else Color.WHITE

        val grayColor = Color.parseColor("#696969")
        val secondaryColor = if(isDarkMode) Color.parseColor("#242424") else Color.WHITE
        val seekbarCircleButton = if(isDarkMode) Color.parseColor("#242424") else Color.WHITE

        // Arguments are positional and must follow MiniPlayerStyleV2's constructor order; the
        // background color fills both slots of the pair, and primaryColor is passed twice.
        return MiniPlayerStyleV2(
            backgroundColor,
            Pair(backgroundColor, backgroundColor),
            primaryColor,
            primaryColor,
            TextViewStyle(primaryColor2, SerializableTypeface(ResourcesCompat.getFont(App.getApplication(), R.font.firasans_regular)), 12F),
            TextViewStyle(primaryColor2, SerializableTypeface(ResourcesCompat.getFont(App.getApplication(), R.font.firasans_medium)), 14F),
            TextViewStyle(primaryColor2, SerializableTypeface(ResourcesCompat.getFont(App.getApplication(), R.font.firasans_regular)), 12F),
            TextViewStyle(primaryColor2, SerializableTypeface(ResourcesCompat.getFont(App.getApplication(), R.font.firasans_regular)), 12F),
            Pair(grayColor, seekbarCircleButton),
            secondaryColor
        )
    }
    private fun getFullPlayerStyle(): FullPlayerStyleV2 {
        DarkModeController.isCurrentlyDarkMode()
        // Unlike the mini player, the full player gets the same fixed colors in light and dark
        // mode.
        return FullPlayerStyleV2(
            backgroundColor = Color.parseColor("#242424"),
            primaryColor = Color.parseColor("#F2F2F2"),
            secondaryColor = Color.parseColor("#F2F2F2"),
            dividerColor = Color.parseColor("#525252")
        )
    }

    /**
     * Built anew on each call, so the menu titles follow the string resources of the current
     * locale.
     */
    private fun getPlayerAudioConfig() =
        AudioPlayerConfig(
            isLazyLoadEnabled = false,
            isDeezerEnabled = true,
            isApplePodcastsEnabled = true,
            isSpotifyEnabled = false,
            isBookmarkEnabled = false,
            isSubscribeEnabled = true,
            isShareEnabled = true,
            isDebugModeEnabled = true,
            isDismissObserver = true,
            isPlayerRequieredInteraction = true,
            audioPlayerBottomSheetConfig = BottomMenuOptions(
                listOf(BottomMenuOption.SHARE_ARTICLE),
                listOf(BottomMenuOption.ABONNIEREN_SPOTIFY, BottomMenuOption.ABONNIEREN_APPLE_PODCASTS, BottomMenuOption.ABONNIEREN_DEEZER)
            ),
            audioPlayerBottomSheetTitles = hashMapOf<BottomMenuOption, String>().apply {
                put(
                    BottomMenuOption.ABONNIEREN,
                    context.getString(R.string.audio_player_option_subscribe)
                )
                put(
                    BottomMenuOption.SHARE_ARTICLE,
                    context.getString(R.string.audio_player_option_share)
                )
                put(
                    BottomMenuOption.BOOKMARK_ARTICLE,
                    context.getString(R.string.audio_player_option_bookmark)
                )

                put(
                    BottomMenuOption.ABONNIEREN_SPOTIFY,
                    context.getString(R.string.audio_player_option_subscribe_spotify)
                )
                put(
                    BottomMenuOption.ABONNIEREN_APPLE_PODCASTS,
                    context.getString(R.string.audio_player_option_subscribe_apple_podcasts)
                )
                put(
                    BottomMenuOption.ABONNIEREN_DEEZER,
                    context.getString(R.string.audio_player_option_subscribe_deezer)
                )
            },
            miniPlayerCloseStategy = MiniPlayerCloseStategy(id = null, closeOnStopAction = true),
        )

    /**
     * Each call builds fresh styles and config, so they match the dark-mode state and resources at
     * that moment; sliderChange receives the interface given to the constructor.
     */
    fun getAudioParameters(fragmentManager: FragmentManager): AudioPlayerView.AudioPlayerParams = AudioPlayerView.AudioPlayerParams(
        fragmentManager = fragmentManager,
        intentMainActivityInstance = Intent(App.getApplication(), MainActivity::class.java),
        miniPLayerStyle = getMiniPlayerStyle(),

        fullPlayerStyle = getFullPlayerStyle(),
        audioPlayerConfig = getPlayerAudioConfig(),
        sliderChange = mAudioPlayerViewInterface
    )

    private fun getColor(colorResourceId: Int) = App.getApplication().resources.getColor(colorResourceId)

    /**
     * Only the three subscription options map to a package, and every other option does nothing;
     * for example, ABONNIEREN_DEEZER with a link opens that link in the matching package if it is
     * installed.
     */
    fun openApp(option: BottomMenuOption, link: String) {
        when(option) {
            BottomMenuOption.ABONNIEREN_SPOTIFY -> openApp("com.spotify.music", link)
            BottomMenuOption.ABONNIEREN_APPLE_PODCASTS -> openApp("com.podcast.podcasts", link)
            BottomMenuOption.ABONNIEREN_DEEZER -> openApp("deezer.android.app", link)
            else -> {}
        }
    }

    // Opens the link in the installed app, or its store page if the app is missing.
    private fun openApp(packageName: String, spotifyMusicLink: String?) {
        // A non-null launch intent is the test for whether the package is installed.
        val spotifyMusic = App.getApplication().applicationContext.packageManager.getLaunchIntentForPackage(packageName)

        if (spotifyMusic != null) {
            if(spotifyMusicLink != null) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(spotifyMusicLink))
                // Setting the package makes the link open in that app and not in a browser or
                // chooser.
                intent.setPackage(packageName)
                // NEW_TASK is required because the start comes from the application context, not
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                App.getApplication().applicationContext.startActivity(intent)
            } else {
                // With no link, the installed app is simply started at its launch screen.
                App.getApplication().applicationContext.startActivity(spotifyMusic)
            }
        } else {
            // The market: scheme opens the store listing for the missing package.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${packageName}"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            App.getApplication().applicationContext.startActivity(intent)
        }
    }
}
