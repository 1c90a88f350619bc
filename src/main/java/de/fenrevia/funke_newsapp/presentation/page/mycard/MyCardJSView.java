/*
 * Callbacks that page JavaScript reaches through MyCardWebViewInterface: set the header title and
 * open the scanner.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard;

public interface MyCardJSView {

  void setPageTitle(String title);

  void openScanner();
}
