/*
 * Lists the kinds of notification source, each with a fixed int used to write the type into a
 * Parcel.
 */
package de.fenrevia.funke_newsapp;

public enum NotificationType {
    CLEVERPUSH(1),
    DEEPLINK(2),
    WIDGET(3),
    PUSH_INBOX(4),
    UNKNOWN(5);

    private final int mValue;

    NotificationType(int val) {
        this.mValue = val;
    }

    public int getVal() {
        return mValue;
    }
}
