package de.fenrevia.audioplayer.config

/**
 * The is*Enabled flags of the menu entries decide which options the bottom menu lists; the
 * notification flags decide which buttons the media notification shows.
 */
data class AudioPlayerConfig @JvmOverloads constructor(
    val isLazyLoadEnabled: Boolean,
    val isDeezerEnabled: Boolean,
    val isApplePodcastsEnabled: Boolean,
    val isSpotifyEnabled: Boolean,
    val isBookmarkEnabled: Boolean,
    val isSubscribeEnabled: Boolean,
    val isShareEnabled: Boolean,
    val isDebugModeEnabled: Boolean,
    val isDismissObserver: Boolean,
    val isPlayerRequieredInteraction: Boolean,
    val audioPlayerBottomSheetConfig: BottomMenuOptions,
    val audioPlayerBottomSheetTitles: HashMap<BottomMenuOption, String>,
    val miniPlayerCloseStategy: MiniPlayerCloseStategy,
    val showPlayerInNotification: Boolean = true,
    val skipToNextButtonEnabled: Boolean = true,
    val skipToPreviousButtonEnabled: Boolean = true,
    val jump10SecondsForwardButtonEnabled: Boolean = true,
    val jump10SecondsRewindButtonEnabled: Boolean = true
)
