/*
 * Three-way consent outcome, where toBoolean treats both DENIED and CHOICE_DOESNT_EXIST as false.
 */
package net.norrorel.cm_sdk_android_v3

enum class ConsentStatus {
    CHOICE_DOESNT_EXIST,
    GRANTED,
    DENIED;

    internal fun toBoolean(): Boolean = this == GRANTED
}
