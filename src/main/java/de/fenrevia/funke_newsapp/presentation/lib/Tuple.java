/*
 * Pair with public final fields read directly; the constructor accepts null for either value.
 */
package de.fenrevia.funke_newsapp.presentation.lib;

/**
 * Two values kept together.
 */
public class Tuple<X, Y> {

    public final X x;
    public final Y y;

    public Tuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }
}
