/*
 * Holds a single enabled flag for the registration banner, read from JSON.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

data class FirebaseRegistrationBanner(
        @SerializedName("enabled") val enabled: Boolean
)
