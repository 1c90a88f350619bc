package de.fenrevia.funke_newsapp

import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout

import com.google.gson.Gson

import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity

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

/**
 * Starts the app from the launcher (or from a link) after the onboarding, which the app's own preferences keep as seen.
 */
fun launchOnboarded(deepLink: String? = null): MainActivity {
    val preferences = App.getComponent().dataModule.sharedPreferencesModule
    preferences.putBooleanSynchronously("ONBOARDING_SEEN", true)
    preferences.putBooleanSynchronously("UPDATE_ONBOARDING_SEEN", true)
    return LaunchApp.launch(deepLink) as MainActivity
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
