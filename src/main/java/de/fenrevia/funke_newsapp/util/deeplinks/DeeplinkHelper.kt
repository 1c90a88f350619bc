package de.fenrevia.funke_newsapp.util.deeplinks

import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import java.net.URI
import timber.log.Timber

object DeeplinkHelper {

	/**
	 * Converts a desktop article url to a mobile one by appending its path to the
	 * article root url of the current local edition.
	 */
	fun convertUrlFromDesktopToMobile(urlString: String): String? {
		return try {
			val uri = URI(urlString)
			// The !! throws when no local edition is set; the catch below turns that, like a
			// malformed URI, into a null result.
			val localEdition: FirebaseConfigLocalEdition = ConfigurationManager.getInstance().currentLocalEdition!!
			// Only the path is kept, so any query or fragment of the desktop url is dropped.
			localEdition.articleRootUrl + uri.path
		} catch (e: Exception) {
			Timber.e("")
			null
		}
	}

	fun getPublicationId(): String {
		return "nrw-waz"
	}
}
