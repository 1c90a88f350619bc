/*
 * Overrides both touch entry points on the same flag, which defaults to true. The flag is read on
 * every event, so a change applies from the next touch on.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlepager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the article pages; swiping between pages can be switched off, e.g. while offline.
 */
public class ArticlePagerViewGroup extends ViewPager {

    private boolean swipeEnabled = true;

    public ArticlePagerViewGroup(Context context) {
        super(context);
    }

    public ArticlePagerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the flag is off, the short-circuit means super is never called. The pager then
        // starts no drag and its children keep the gesture.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
