/*
 * Holds the parameters for a consent request as a mutable data class. The constructor sets id,
 * domain and useCase for good. The apply method lets a loosely typed map overwrite a set of the
 * var fields afterwards.
 */
package net.norrorel.cm_sdk_android_v3

/**
 * Only the vals id, domain and useCase are fixed. Among the vars, consent, bundleID, idfa,
 * attStatus and skipCookies have no key in apply, so they change only through the constructor or
 * direct assignment.
 */
data class CMPUrlParams(
    val id: String,
    val domain: String,
    val useCase: UseCase,
    var consent: String? = null,
    var language: String? = null,
    var appName: String? = null,
    var packageName: String? = null,
    var bundleID: String? = null,
    var idfa: String? = null,
    var isDebugMode: Boolean = false,
    var designId: Int? = null,
    var isTV: Boolean = false,
    var jumpToSettingsPage: Boolean = false,
    var forceOpen: Boolean = false,
    var acceptAll: Boolean = false,
    var rejectAll: Boolean = false,
    var addPurposes: List<String> = listOf(),
    var addVendors: List<String> = listOf(),
    var updateVendors: Boolean = false,
    var attStatus: Int = 0,
    var skipCookies: Boolean = false,
    var sdkVersion: String = SDK_VERSION,
    var platform: String = "Android",
    var darkMode: Boolean = false
) {
    companion object {
        /**
         * The constructor default for sdkVersion. apply falls back to its own "3.1.1" literal, so
         * both values must change together.
         */
        private const val SDK_VERSION = "3.1.1"
    }

    // Overwrites known fields from the map; values of the wrong type fall back to the field's default.
    fun apply(params: Map<String, Any?>) {
        // Keys are matched exactly and unknown keys are ignored. For example, "darkMode" to "yes"
        // sets darkMode to false, and "language" to null clears language. The list casts check
        // only that the value is a List, not its element types.
        params.forEach { entry ->
            when (entry.key) {
                "addVendors" -> addVendors = entry.value as? List<String> ?: listOf()
                "language" -> language = entry.value as? String
                "darkMode" -> darkMode = entry.value as? Boolean ?: false
                "acceptAll" -> acceptAll = entry.value as? Boolean ?: false
                "jumpToSettingsPage" -> jumpToSettingsPage = entry.value as? Boolean ?: false
                "forceOpen" -> forceOpen = entry.value as? Boolean ?: false
                "updateVendors" -> updateVendors = entry.value as? Boolean ?: false
                "isTV" -> isTV = entry.value as? Boolean ?: false
                "platform" -> platform = entry.value as? String ?: "Android"
                "appName" -> appName = entry.value as? String
                "packageName" -> packageName = entry.value as? String
                "designId" -> designId = entry.value as? Int
                "sdkVersion" -> sdkVersion = entry.value as? String ?: "3.1.1"
                "addPurposes" -> addPurposes = entry.value as? List<String> ?: listOf()
                "rejectAll" -> rejectAll = entry.value as? Boolean ?: false
                "isDebugMode" -> isDebugMode = entry.value as? Boolean ?: false
            }
        }
    }
}
