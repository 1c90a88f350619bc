/*
 * Configures and controls the app's embedded audio player view. A process-wide instance, created
 * by the first getInstance call, keeps the player view, fragment manager and player callback
 * interface. getAudioParameters combines these with a freshly built mini-player style, full-player
 * style and player config, which take their colours, fonts and strings from the application
 * context. Visibility changes are posted to the main thread, and openApp sends the subscribe menu
 * options to an external app or to its store listing.
 */
package de.fenrevia.funke_newsapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import de.fenrevia.audioplayer.config.AudioPlayerConfig;
import de.fenrevia.audioplayer.config.BottomMenuOption;
import de.fenrevia.audioplayer.config.BottomMenuOptions;
import de.fenrevia.audioplayer.config.MiniPlayerCloseStategy;
import de.fenrevia.audioplayer.styles.BottomMenuStyle;
import de.fenrevia.audioplayer.styles.v1styles.FullPlayerStyleV1;
import de.fenrevia.audioplayer.styles.MiniPlayerStyleV1;
import de.fenrevia.audioplayer.styles.SerializableTypeface;
import de.fenrevia.audioplayer.styles.SliderViewStyle;
import de.fenrevia.audioplayer.styles.TextViewStyle;
import de.fenrevia.audioplayer.ui.AudioPlayerView;
import de.fenrevia.audioplayer.ui.AudioPlayerViewInterface;
import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.Pair;

public class AudioPlayerUtil {
    // Fragment manager required for fragment operations
    FragmentManager mFragmentManager;

    AudioPlayerViewInterface mAudioPlayerViewInterface;

    /**
     * Set by the first getInstance call and never cleared here; calling the public constructor
     * directly bypasses it.
     */
    public static AudioPlayerUtil instance;

    private final AudioPlayerView audioPlayerView;

    /**
     * Arguments are only used while instance is null. Later calls ignore them and return the first
     * instance, still bound to its original view, fragment manager and interface.
     */
    public static AudioPlayerUtil getInstance(AudioPlayerView audioPlayerView, FragmentManager mFragmentManager,  AudioPlayerViewInterface mAudioPlayerViewInterface) {
            if (instance == null) {
                instance = new AudioPlayerUtil(audioPlayerView,mFragmentManager, mAudioPlayerViewInterface);
            }
            return instance;
    }

    public AudioPlayerUtil( AudioPlayerView audioPlayerView, FragmentManager mFragmentManager,  AudioPlayerViewInterface mAudioPlayerViewInterface) {
        this.mFragmentManager = mFragmentManager;
        this.mAudioPlayerViewInterface = mAudioPlayerViewInterface;
        this.audioPlayerView = audioPlayerView;
    }

    /**
     * Posting to the main looper lets callers on any thread use this, but the change runs later.
     * isPlayerViewVisible called right afterwards can still report the old state.
     */
    public void showPlayerView() {
        (new Handler(Looper.getMainLooper())).post(() -> audioPlayerView.setVisibility(View.VISIBLE));
    }

    public boolean isPlayerViewVisible(){
        return audioPlayerView.getVisibility() == View.VISIBLE;
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE; it is posted like showPlayerView, so
     * it also takes effect asynchronously.
     */
    public void hidePlayerView() {
        (new Handler(Looper.getMainLooper())).post(() -> audioPlayerView.setVisibility(View.INVISIBLE));
    }

    public void movePlayerViewUpward() {
        this.audioPlayerView.addSpaceForBottomNavigation();
    }

    public void movePlayerViewDownward() {
        this.audioPlayerView.removeSpaceForBottomNavigation();
    }

    /**
     * Builds a new params object on each call, rebuilding the styles and config from resources
     * every time; the Intent targets MainActivity.
     */
    public AudioPlayerView.AudioPlayerParams getAudioParameters() {
        return new AudioPlayerView.AudioPlayerParams(
                mFragmentManager,
                new Intent(getContext(), MainActivity.class),
                getMiniPlayerStyle(),
                getFullPlayerStyle(),
                getPlayerAudioConfig(),
                mAudioPlayerViewInterface
        );
    }

    /**
     * Regular weight is used for every text style except the 22-size one, which is the only
     * semibold style.
     */
    private FullPlayerStyleV1 getFullPlayerStyle() {
        Typeface semiboldTypeface = getFont(R.font.firasans_semibold);
        Typeface regularTypeface = getFont(R.font.firasans_regular);

        BottomMenuStyle bottomMenuStyle = new BottomMenuStyle(
                getColorById(R.color.white),
                getColorById(R.color.black),
                new TextViewStyle(getColorById(R.color.black), new SerializableTypeface(regularTypeface), 16f),
                null,
                getColorById(R.color.black)
        );

        SliderViewStyle sliderViewStyle = new SliderViewStyle(
                getColorById(R.color.white),
                getColorById(R.color.white),
                getColorById(R.color.white_30)
        );

        // 13 is shared by three text styles and 12 by the two cast-detail styles, so changing one
        // of these values changes every style that uses it.
        Float fullPlayerTextStyleSize = 13f;
        Float fullPlayerCastDetailsSize = 12f;

        // The arguments are positional and most are plain colour ints, so the compiler cannot
        // catch a swapped pair; their order must follow FullPlayerStyleV1's parameter list.
        return new FullPlayerStyleV1(
                getColorById(R.color.fullplayer_background),
                getColorById(R.color.white),
                getColorById(R.color.white),
                bottomMenuStyle,
                getColorById(R.color.white),
                getColorById(R.color.white),
                getColorById(R.color.white),
                getColorById(R.color.white),
                sliderViewStyle,
                new TextViewStyle(getColorById(R.color.white), new SerializableTypeface(regularTypeface), fullPlayerTextStyleSize),
                new TextViewStyle(getColorById(R.color.white), new SerializableTypeface(regularTypeface), fullPlayerTextStyleSize),
                new TextViewStyle(getColorById(R.color.white), new SerializableTypeface(regularTypeface), fullPlayerTextStyleSize),
                new TextViewStyle(getColorById(R.color.white), new SerializableTypeface(semiboldTypeface), 22f),
                new TextViewStyle(getColorById(R.color.white), new SerializableTypeface(regularTypeface), 12f),
                getColorById(R.color.white),
                new TextViewStyle(getColorById(R.color.white), new SerializableTypeface(regularTypeface), fullPlayerCastDetailsSize),
                getColorById(R.color.white),
                new TextViewStyle(getColorById(R.color.white), new SerializableTypeface(regularTypeface), fullPlayerCastDetailsSize),
                getColorById(R.color.white)
        );
    }

    private MiniPlayerStyleV1 getMiniPlayerStyle() {
        Typeface mediumTypeface = getFont(R.font.firasans_medium);
        Typeface regularTypeface = getFont(R.font.firasans_regular);

        Float miniPlayerTextSize = 12f;
        Float miniPlayerTitleTextSize = 14f;

        // The play style uses regular weight at size 12, while the pause style uses medium weight
        // at the larger size 14.
        TextViewStyle textOnPlayStyle = new TextViewStyle(
                getColorById(R.color.white),
                new SerializableTypeface(regularTypeface),
                miniPlayerTextSize
        );

        TextViewStyle textOnPauseStyle = new TextViewStyle(
                getColorById(R.color.white),
                new SerializableTypeface(mediumTypeface),
                miniPlayerTitleTextSize
        );

        // The first colour is transparent; the Pair holds the mini-player background colour and
        // its overlay colour.
        return new MiniPlayerStyleV1(
                getColorById(R.color.transparent),
                new Pair<>(
                        getColorById(R.color.miniplayer_background),
                        getColorById(R.color.miniplayer_background_overlay)
                ),
                getColorById(R.color.white),
                getColorById(R.color.white),
                textOnPlayStyle,
                textOnPauseStyle
        );
    }

    private AudioPlayerConfig getPlayerAudioConfig() {
        // Labels for six options are resolved from string resources, but the BottomMenuOptions
        // lists below reference four of them: share in the first list and the three streaming
        // subscribe options in the second.
        HashMap<BottomMenuOption, String> bottomMenuOptions = new HashMap<>();
        bottomMenuOptions.put(BottomMenuOption.ABONNIEREN, getContext().getString(R.string.audio_player_option_subscribe));
        bottomMenuOptions.put(BottomMenuOption.SHARE_ARTICLE, getContext().getString(R.string.audio_player_option_share));
        bottomMenuOptions.put(BottomMenuOption.BOOKMARK_ARTICLE, getContext().getString(R.string.audio_player_option_bookmark));
        bottomMenuOptions.put(BottomMenuOption.ABONNIEREN_SPOTIFY, getContext().getString(R.string.audio_player_option_subscribe_spotify));
        bottomMenuOptions.put(BottomMenuOption.ABONNIEREN_APPLE_PODCASTS, getContext().getString(R.string.audio_player_option_subscribe_apple_podcasts));
        bottomMenuOptions.put(BottomMenuOption.ABONNIEREN_DEEZER, getContext().getString(R.string.audio_player_option_subscribe_deezer));

        MiniPlayerCloseStategy miniPlayerCloseStategy = new MiniPlayerCloseStategy(
                null,
                true
        );

        // Ten positional booleans come before the menu objects; AudioPlayerConfig's parameter
        // order alone decides what each one controls, so inserting or reordering them shifts every
        // following meaning.
        return new AudioPlayerConfig(
                false,
                true,
                true,
                false,
                false,
                true,
                true,
                true,
                true,
                true,

                new BottomMenuOptions(
                        Arrays.asList(BottomMenuOption.SHARE_ARTICLE),
                        Arrays.asList(BottomMenuOption.ABONNIEREN_SPOTIFY,BottomMenuOption.ABONNIEREN_APPLE_PODCASTS,BottomMenuOption.ABONNIEREN_DEEZER)
                ),
                bottomMenuOptions,
                miniPlayerCloseStategy
        );
    }

    private Typeface getFont(int fontId) {
        // Loads the font with the application context; ResourcesCompat.getFont returns null if the
        // font cannot be retrieved, and that null would then be wrapped in SerializableTypeface.
        return ResourcesCompat.getFont(getContext(), fontId);
    }

    private int getColorById(int colorId) {
        // Resources.getColor is called without a theme, so only the plain colour resource value is
        // returned.
        return getContext().getResources().getColor(colorId);
    }

    private Context getContext() {
        // Every font, colour and string in this class comes from the application object, never
        // from an activity.
        return App.getApplication();
    }

    /**
     * Maps each of the three streaming subscribe options to that app's package name. Any other
     * option, such as SHARE_ARTICLE, falls through and does nothing.
     */
    public void openApp(Activity activity, BottomMenuOption bottomMenuOption, @Nullable String uri) {
        if (bottomMenuOption == BottomMenuOption.ABONNIEREN_DEEZER) {
            openApp(activity, "deezer.android.app", uri);
        } else if (bottomMenuOption == BottomMenuOption.ABONNIEREN_SPOTIFY) {
            openApp(activity, "com.spotify.music", uri);
        } else if (bottomMenuOption == BottomMenuOption.ABONNIEREN_APPLE_PODCASTS) {
            openApp(activity, "com.podcast.podcasts", uri);
        }
    }

    private void openApp(Activity activity, String appPackageName, @Nullable String uri) {
        final PackageManager pm = activity.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and either case leads to the store branch.
        Intent intent = pm.getLaunchIntentForPackage(appPackageName);
        if (intent != null) {
            // We found the activity now start the activity
            if (uri != null){
                // With a uri, the launch intent is replaced by an ACTION_VIEW intent restricted to
                // that package. For example, the subscribe option with a podcast link opens that
                // link inside the app, while a null uri opens the app's main screen. startActivity
                // throws ActivityNotFoundException if no activity in the package handles the URI.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setPackage(appPackageName);
            }
            activity.startActivity(intent);
        } else {
            // Bring user to the market
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            activity.startActivity(intent);
        }
    }
}
