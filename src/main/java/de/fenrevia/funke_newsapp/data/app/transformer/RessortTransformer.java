/*
 * Converts API ressort responses into the app's RootRessort tree. It builds the tree either from a
 * full ressort page or from a flat list of search hits grouped under one synthetic ressort.
 */
package de.fenrevia.funke_newsapp.data.app.transformer;

import de.fenrevia.funke_newsapp.data.api.model.ressort.ApiRessort;
import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponentTeaser;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.funke_newsapp.util.FunkeUtils;

import java.util.ArrayList;
import java.util.List;

public class RessortTransformer {

    public static RootRessort transform(ApiRessort apiRessort, String editionId) {
        // Component conversion is delegated to FunkeUtils, with the page-wide paywall flag and the
        // edition id applying to every component.
        List<Ressort> components = FunkeUtils.Companion.getRessortsFromComponents(apiRessort.components, apiRessort.paywallGloballyDisabled, editionId);
        // The root takes the meta URL and leaves its two other text fields empty.
        return new RootRessort(
                apiRessort.meta.getUrl(),
                "",
                "",
                components
        );
    }

    /**
     * Each teaser becomes one ArticleCard in input order, with the same fixed null and false
     * arguments for every teaser. An empty list still gives one "search" ressort, with no cards.
     */
    public static RootRessort transformForSearch(List<RessortComponentTeaser> ressortComponentTeasers) {
        List<ArticleCard> articleCards = new ArrayList<>();
        for (RessortComponentTeaser ressortComponentTeaser : ressortComponentTeasers) {
            articleCards.add(FunkeUtils.Companion.getSingleTeaser(ressortComponentTeaser, null, false, null, null, null));
        }
        List<Ressort> components = new ArrayList<>();
        components.add(new Ressort(
                "search",
                "search",
                "",
                "",
                articleCards,
                false));
        return new RootRessort(
                "search",
                "",
                "",
                components
        );
    }
}
