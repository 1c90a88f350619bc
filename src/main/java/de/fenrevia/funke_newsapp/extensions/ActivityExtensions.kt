package de.fenrevia.funke_newsapp.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat

import de.fenrevia.funke_newsapp.R

/**
 * Setzt die Statusbar-Farbe für die aktuelle Activity und passt die Icon-Farben entsprechend an.
 * @param colorResId Die Ressourcen-ID der Statusbar-Farbe.
 */
fun Activity.setStatusBarColor(@ColorRes colorResId: Int) {
    // Statusbar-Farbe setzen
    window.statusBarColor = ContextCompat.getColor(this, colorResId)

    // Icon-Farben je nach UI-Modus anpassen
    val isDarkMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    // isAppearanceLightStatusBars = true asks for dark icons on a light bar, so light mode gets
    // dark icons and dark mode gets light ones.
    val isLightIcons = if (isDarkMode) {
        // Im Dark Mode immer helle Icons
        false
    } else {
        // Im Light Mode dunkle Icons
        ContextCompat.getColor(this, android.R.color.white)
        // The getColor result is discarded; the branch value is simply true.
        true
    }
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isLightIcons
}

/**
 * Zeigt einen Top-Alert mit einer bestimmten Nachricht und Markenfarbe an.
 *
 * @param message Der Text, der im Alert angezeigt wird.
 * @param brandColor Die Markenfarbe, die als Hintergrund für den Alert verwendet wird.
 *                    Standardmäßig wird die im Theme definierte Farbe `brandColor` verwendet.
 * @param durationMs Die Dauer in Millisekunden, für die der Alert angezeigt wird, bevor er automatisch ausgeblendet wird.
 * @param onDismiss Ein optionaler Callback, der ausgeführt wird, nachdem der Alert vollständig ausgeblendet wurde.
 */

fun Activity.showTopAlert(
    message: String,
    brandColor: Int = resources.getColor(R.color.brandColor, theme),
    durationMs: Long = 3000L,
    onDismiss: (() -> Unit)? = null
) {
    // Android.R.id.content is the activity's content frame, so the alert sits above the layout
    // without touching it.
    val rootView = findViewById<ViewGroup>(android.R.id.content)
    // Captured before any animation so both dismiss paths can restore the bar colour the alert
    // replaced.
    val originalStatusBarColor = window.statusBarColor // Ursprüngliche Statusleistenfarbe speichern

    // Layout inflaten
    val topAlertView = LayoutInflater.from(this)
        .inflate(R.layout.top_alert_layout, rootView, false)

    // These IDs must exist in top_alert_layout or the later calls throw a NullPointerException.
    val alertContentLayout = topAlertView.findViewById<LinearLayout>(R.id.alertContentLayout)
    val alertMessageText = topAlertView.findViewById<TextView>(R.id.alertMessageText)
    val alertCloseButton = topAlertView.findViewById<ImageView>(R.id.alertCloseButton)

    // Hintergrundfarbe setzen
    alertContentLayout.setBackgroundColor(brandColor)

    // Nachricht setzen
    alertMessageText.text = message

    // Schließen-Icon Farbe setzen
    alertCloseButton.setColorFilter(Color.WHITE)

    // Hinzufügen zur RootView
    topAlertView.translationY = -500f // Start außerhalb des Bildschirms
    // Adding after setting translationY keeps the first drawn frame off-screen, so the view never
    // flashes at its final position.
    rootView.addView(topAlertView)

    // Farbverlauf-Animation für die Statusleiste
    val startStatusBarColor = originalStatusBarColor
    val endStatusBarColor = brandColor

    // ofArgb interpolates per channel, so the status bar fades smoothly from its original colour
    // to brandColor.
    val colorAnimator = ValueAnimator.ofArgb(startStatusBarColor, endStatusBarColor).apply {
        addUpdateListener {
            window.statusBarColor = it.animatedValue as Int
        }
    }

    // Animation: Einblenden von oben
    val slideInAnimator = ObjectAnimator.ofFloat(topAlertView, "translationY", -500f, 0f)

    // Both animators share this 300 ms duration and decelerating curve, so the bar colour and the
    // slide finish together.
    val animatorSet = AnimatorSet().apply {
        playTogether(colorAnimator, slideInAnimator)
        duration = 300L
        interpolator = DecelerateInterpolator()
    }
    animatorSet.start()

    // Schließen-Button Listener
    alertCloseButton.setOnClickListener {
        // A tap and the timer can both reach dismissAlert; the timer checks parent only before
        // starting its own animation.
        dismissAlert(this, topAlertView, rootView, originalStatusBarColor, onDismiss)
    }

    // Nach durationMs automatisch ausblenden, sofern noch angezeigt
    Handler(Looper.getMainLooper()).postDelayed({
        // The parent turns null only after a dismiss animation has ended, so a dismiss still
        // running can be started a second time.
        if (topAlertView.parent != null) {
            dismissAlert(this, topAlertView, rootView, originalStatusBarColor, onDismiss)
        }
    }, durationMs)
}

/**
 * Animation zum Ausblenden des Alerts
 */
private fun dismissAlert(
    activity: Activity,
    topAlertView: View,
    rootView: ViewGroup,
    originalStatusBarColor: Int,
    onDismiss: (() -> Unit)?
) {
    // Starts from the current bar colour, not brandColor, so a dismiss during the slide-in fades
    // without a jump.
    val startStatusBarColor = activity.window.statusBarColor // Aktuelle Farbe speichern
    val endStatusBarColor = originalStatusBarColor

    val colorAnimator = ValueAnimator.ofArgb(startStatusBarColor, endStatusBarColor).apply {
        addUpdateListener {
            activity.window.statusBarColor = it.animatedValue as Int
        }
    }

    // Slides up by the measured height, which is 0 if the view was never laid out, so the slide
    // then has no visible motion.
    val slideOutAnimator = ObjectAnimator.ofFloat(topAlertView, "translationY", 0f, -topAlertView.height.toFloat())

    val dismissSet = AnimatorSet().apply {
        playTogether(colorAnimator, slideOutAnimator)
        duration = 300L
        interpolator = DecelerateInterpolator()
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Removal triggers only at the end of the animation; until then the view stays in
                // the hierarchy and keeps taking taps.
                rootView.removeView(topAlertView)
                onDismiss?.invoke()
            }
        })
    }

    dismissSet.start()
}

/**
 * Animiert das Ausblenden eines Splash-Views (identifiziert durch das Tag "SplashView") innerhalb der Activity,
 * entfernt ihn aus der View-Hierarchie und passt die Statusleistenfarbe entsprechend an.
 *
 * @param fromStatusBarColor Ursprüngliche Statusleistenfarbe. Wenn null, wird die aktuelle Statusleistenfarbe verwendet.
 * @param toStatusBarColor Ziel-Statusleistenfarbe nach der Animation. Standardmäßig wird `Color.WHITE` verwendet.
 * @param duration Die Dauer der Animation in Millisekunden. Standardwert ist 1000.
 * @param useDarkIcons Wird derzeit nicht ausgewertet. Standardwert ist `true`.
 * @param onAnimationComplete Callback, der nach Abschluss der Animation ausgeführt wird, optional.
 *
 * Wird kein Splash-View gefunden, passiert nichts.
 * Die Darstellung der Statusleistensymbole richtet sich nach dem UI-Modus.
 */
fun Activity.hideSplashScreen(
    fromStatusBarColor: Int? = null,
    toStatusBarColor: Int = Color.WHITE,
    duration: Long = 1000L,
    useDarkIcons: Boolean = true,
    onAnimationComplete: (() -> Unit)? = null
) {
    val rootView = findViewById<ViewGroup>(android.R.id.content)
    // Only views tagged exactly "SplashView" match; with no match the bar colour and icons stay as
    // they are.
    val splashView = rootView.findViewWithTag<View>("SplashView")
        ?: return // SplashView nicht gefunden

    val isDarkMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    // With an explicit start colour the bar is set at once, so the fade starts from that colour,
    // not the current one.
    fromStatusBarColor?.let {
        window.statusBarColor = it
        val isLightIcons = if (isDarkMode) false else {
            ContextCompat.getColor(this, android.R.color.white)
            true
        }
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isLightIcons
    }

    // Read after any override, so either way the fade starts from the colour now showing.
    val startColor = fromStatusBarColor ?: window.statusBarColor

    // Runs from 1 to 0: this drives the splash alpha directly, and 1 - value is the blend ratio
    // towards toStatusBarColor.
    val animator = ValueAnimator.ofFloat(1f, 0f).apply {
        this.duration = duration
        // A factor above 1 makes the fade start slowly and speed up near the end.
        interpolator = AccelerateInterpolator(1.5f)
        addUpdateListener { animation ->
            val alphaFactor = animation.animatedValue as Float
            splashView.alpha = alphaFactor

            // Hintergrundfarbe interpolieren
            val interpolatedColor = blendColors(startColor, toStatusBarColor, 1 - alphaFactor)
            // At alpha 0.25 the bar shows 75 % of toStatusBarColor and 25 % of startColor.
            window.statusBarColor = interpolatedColor

            // Statusleistenelemente je nach UI-Modus anpassen
            val isLightIcons = if (isDarkMode) false else {
                ContextCompat.getColor(this@hideSplashScreen, android.R.color.white)
                true
            }
            // Icon appearance depends only on the UI mode, so it is the same every frame.
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isLightIcons
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                rootView.removeView(splashView) // SplashView entfernen
                // Set explicitly because the last update frame may not land exactly on ratio 1.
                window.statusBarColor = toStatusBarColor // Ziel-Farbe setzen

                // Statusleiste im Zielzustand korrekt setzen
                val isLightIcons = if (isDarkMode) false else {
                    ContextCompat.getColor(this@hideSplashScreen, android.R.color.white)
                    true
                }
                WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isLightIcons

                // Callback aufrufen
                onAnimationComplete?.invoke()
            }
        })
    }
    animator.start()
}



/**
 * Animation zum Ausblenden eines Views
 */
fun Activity.hideView(
    view: View,
    fromStatusBarColor: Int? = null,
    toStatusBarColor: Int = Color.WHITE,
    duration: Long = 1000L,
    useDarkIcons: Boolean = true,
    onAnimationComplete: (() -> Unit)? = null
) {
    // Setze eine initiale Statusleistenfarbe, wenn eine angegeben wurde
    fromStatusBarColor?.let {
        window.statusBarColor = it
        // Light icons are forced for the starting colour, whatever useDarkIcons says.
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
    }

    val startColor = fromStatusBarColor ?: window.statusBarColor

    val animator = ValueAnimator.ofFloat(1f, 0f).apply {
        this.duration = duration
        interpolator = AccelerateInterpolator(1.5f)
        addUpdateListener { animation ->
            val alphaFactor = animation.animatedValue as Float
            view.alpha = alphaFactor

            // Hintergrundfarbe interpolieren
            val interpolatedColor = blendColors(startColor, toStatusBarColor, 1 - alphaFactor)
            // Unlike hideSplashScreen, the view is only faded and never removed, so it stays in
            // the hierarchy with alpha 0.
            window.statusBarColor = interpolatedColor

            // Dynamische Statusleistenelemente anpassen
            val isLightIcons = calculateLuminance(interpolatedColor) > 0.6
            if (isLightIcons) {
                // Wenn die Farbe heller wird, setze Icons auf dunkel, sobald wir den Grenzwert erreichen
                WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
                    useDarkIcons
            }
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                window.statusBarColor = toStatusBarColor // Ziel-Farbe setzen

                // Statusleiste im Zielzustand korrekt setzen
                WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
                    useDarkIcons

                // Callback aufrufen
                onAnimationComplete?.invoke()
            }
        })
    }
    animator.start()
}

/**
 * Ignores alpha and applies the weights to gamma-encoded channels; pure white gives 1.0 and pure
 * green about 0.715.
 */
private fun calculateLuminance(color: Int): Double {
    val red = Color.red(color) / 255.0
    val green = Color.green(color) / 255.0
    val blue = Color.blue(color) / 255.0

    // Gewichtete Helligkeit nach sRGB-Standard
    return 0.2126 * red + 0.7152 * green + 0.0722 * blue
}

/**
 * A ratio of 0 returns color1 and 1 returns color2; toInt truncates, so mid values may be one step
 * too low, e.g. 0 and 255 at 0.5 give 127.
 */
private fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
    val inverseRatio = 1f - ratio
    val a = (Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio).toInt()
    val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
    val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
    val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
    return Color.argb(a, r, g, b)
}
