/*
 * Gson model wrapping an optional registration banner; @Expose only matters when Gson excludes
 * unannotated fields.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FirebaseConfigBannerSettings (
    @SerializedName("registrationBanner") @Expose val registrationBanner: FirebaseRegistrationBanner?
)
