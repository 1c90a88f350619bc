/*
 * A FrameLayout whose only extra behaviour is to turn a reveal fraction into its own transparency.
 */
package de.fenrevia.funke_newsapp.presentation.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Area above a web section page that the reader pulls down to reload the page.
 */
public class WeatherView extends FrameLayout {

    public WeatherView(Context context) {
        super(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fades the area in while it is pulled open; 0 is closed, 1 fully open.
     */
    public void updateRevealProgress(float progress) {
        // The fraction becomes the view's alpha as it is; for example, 0.5 draws the area half
        // transparent.
        setAlpha(progress);
    }
}
