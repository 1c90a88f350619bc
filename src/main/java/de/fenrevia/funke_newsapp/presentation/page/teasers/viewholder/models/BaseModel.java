/*
 * Abstract row model for the teaser list: each subclass reports article markers, extra
 * information, a view type number and a premium flag.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;

import java.util.List;

public abstract class BaseModel {

    public abstract List<ArticleMeta> getArticleMeta();

    public abstract ExtraTypes getExtraInformation();

    public abstract int getViewType();

    public abstract boolean isPlusArticle();

}
