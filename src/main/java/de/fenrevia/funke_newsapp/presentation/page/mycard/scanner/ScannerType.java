/*
 * Each constant keeps its own int, and getIntValue returns it, so the bundle value does not depend
 * on the order of the constants.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard.scanner;

/**
 * Kinds of code the scanner reads; the launch bundle carries them as their int values.
 */
public enum ScannerType {
    QR_CODE(0);

    private final int intValue;

    ScannerType(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
