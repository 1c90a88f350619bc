/*
 * Declares the view side: a close call and a callback taking a QR code's string value.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard.scanner;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

public interface ScannerView extends PresenterView {

    void close();
    void onQRCodeReceived(String qrValue);
}
