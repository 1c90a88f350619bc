package de.fenrevia.funke_newsapp.presentation.page.article.article

import android.net.Uri

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager

/**
 * Appends the app version and paid-access flag as query parameters; existing parameters are kept.
 * Access is true if the current user is subscribed or an in-app purchase exists; no user counts as
 * not subscribed.
 */
fun String.addParametersToUrl(): String = Uri.parse(this)
        .buildUpon()
        .appendQueryParameter("appVersion", "8.1.1")
        .appendQueryParameter(
                "hasPaidContentAccess",
                (App.component.dataModule.userRepository.currentUser?.isSubscribed == true ||
                        ConfigurationManager.getInstance().userHasInAppPurchase).toString()
        )
        .build()
        .toString()
