/*
 * Holds what the article pager needs to start: its list of pages and the index of the page to show
 * first. Both fields are fixed when the object is built.
 */
package de.fenrevia.funke_newsapp.presentation.model.articlepager;

import de.fenrevia.funke_newsapp.data.app.model.resortpager.ResortPager;

import java.util.List;

/**
 * The pages of the article pager and the index of the page to show.
 */
public class ArticlePagerViewModel {
    public final List<ResortPager> resortPagerList;
    public final int articlePosition;

    public ArticlePagerViewModel(List<ResortPager> resortPagerList, int articlePosition) {
        this.resortPagerList = resortPagerList;
        this.articlePosition = articlePosition;
    }
}
