/*
 * Immutable value holder for id, domain, language and appName strings.
 */
package net.norrorel.cm_sdk_android_v3

data class UrlConfig(
    val id: String,
    val domain: String,
    val language: String,
    val appName: String
)
