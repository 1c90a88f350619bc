/*
 * Whether a consent mode setting is granted or denied.
 */
package net.norrorel.cm_sdk_android_v3

enum class ConsentModeStatus {
    GRANTED,
    DENIED
}
