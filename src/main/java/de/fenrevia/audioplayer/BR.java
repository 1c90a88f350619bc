/*
 * setVariable in the binding classes compares variable ids against these constants.
 */
package de.fenrevia.audioplayer;

/**
 * Ids for data binding properties; _all is 0 and the named ones count up from 1.
 */
public class BR {
  public static final int _all = 0;

  public static final int imageUrl = 1;
}
