/*
 * Plain holder of local-edition login values: issuer, client credentials, redirect and access
 * URLs, and the edition.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

data class FirebaseConfigLocalEditionLoginParameter(
        val issuer: String,
        val clientID: String,
        val clientSecret: String,
        val loginRedirectUrl: String,
        val endSessionRedirectUrl: String,
        val accessUrl: String,
        val edition: String
)
