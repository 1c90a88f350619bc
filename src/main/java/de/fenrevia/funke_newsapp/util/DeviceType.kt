/*
 * Maps device kinds to raw integers: Phone to 1 and Tablet to 2.
 */
package de.fenrevia.funke_newsapp.util

enum class DeviceType(val raw: Int) {
    Phone(1),
    Tablet(2);
}
