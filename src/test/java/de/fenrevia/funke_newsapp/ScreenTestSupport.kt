package de.fenrevia.funke_newsapp

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson

import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager

import org.robolectric.Shadows.shadowOf

/**
 * Activity holding the containers that NABaseActivity opens screens in.
 */
class ScreenHostActivity : NABaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply {
            addView(FrameLayout(context).apply { id = R.id.main_fragment_container })
            addView(FrameLayout(context).apply { id = R.id.full_screen_container })
        })
    }
}

/**
 * Loads a Remote Config with one local edition whose URLs point at baseUrl, as the app keeps it.
 */
fun useEdition(baseUrl: String) {
    val holder = Gson().fromJson(
        """{"config":{"userAgent":"NewsApp-Test","bookmarksSettings":{},"localEditions":[{"id":"nord","isDefault":true,
            "ressortUrl":"$baseUrl","articleRootUrl":"$baseUrl","imageRootUrl":"$baseUrl",
            "searchUrl":"$baseUrl/search?q="}]},"style":{}}""",
        FirebaseDataHolder::class.java
    )
    App.setFirebaseDataHolder(holder)
    ConfigurationManager.getInstance().setCurrentLocalEdition(holder.config.localEditions[0])
}

fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Idles the main looper until the condition holds, for answers that arrive from another thread.
 */
fun idleUntil(condition: () -> Boolean) {
    repeat(400) {
        idleMainLooper()
        if (condition()) return
        Thread.sleep(50)
    }
}

/**
 * Starts the app from the launcher with the onboarding done, as the app's own preferences keep it.
 */
fun launchWithOnboardingSeen(deepLink: String? = null): Activity {
    val preferences = App.getComponent().dataModule.sharedPreferencesModule
    preferences.putBooleanSynchronously("ONBOARDING_SEEN", true)
    preferences.putBooleanSynchronously("UPDATE_ONBOARDING_SEEN", true)
    return LaunchApp.launch(deepLink)
}

/**
 * Taps the view with this text (or its clickable parent) as the user would, once it is shown.
 */
fun clickText(activity: Activity, text: String) {
    val withText = { shown(activity.window.decorView).firstOrNull { it is TextView && it.text.toString() == text } }
    idleUntil { withText() != null }
    var view = withText()
    while (view != null && !view.isClickable) view = view.parent as? View
    view!!.performClick()
    idleMainLooper()
}

private fun shown(view: View): List<View> =
    if (!view.isShown) emptyList()
    else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { shown(group.getChildAt(it)) } } ?: emptyList())

/** The shown texts under the view. */
fun texts(view: View): List<String> = shown(view).filterIsInstance<TextView>().map { it.text.toString().trim() }

/** The fragments of this type anywhere in the activity's fragment tree. */
inline fun <reified T : Fragment> FragmentActivity.fragments(): List<T> = allFragments(supportFragmentManager).filterIsInstance<T>()

fun allFragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }
