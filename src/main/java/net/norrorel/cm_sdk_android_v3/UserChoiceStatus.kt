/*
 * Whether the user has made a consent choice at all.
 */
package net.norrorel.cm_sdk_android_v3

enum class UserChoiceStatus {
    CHOICE_EXISTS,
    CHOICE_DOESNT_EXIST
}
