/*
 * Fetches one ressort path from RessortService, using the URL that FunkeUtils.getFinalUrl builds
 * with the "json" argument. The response is converted into a RootRessort by RessortTransformer,
 * which also receives the original path.
 */
package de.fenrevia.funke_newsapp.data.app.repository.ressort;

import de.fenrevia.funke_newsapp.data.api.service.RessortService;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.funke_newsapp.data.app.transformer.RessortTransformer;
import de.fenrevia.funke_newsapp.util.FunkeUtils;

import io.reactivex.Single;

public class RessortCloud {

    private final RessortService service;

    public RessortCloud(RessortService service) {
        this.service = service;
    }

    Single<RootRessort> get(String ressortPath) {
        String ressortUrlPath = FunkeUtils.Companion.getFinalUrl(ressortPath, "json");
        return service.getRessort(ressortUrlPath)
                .map(resortResponse -> RessortTransformer.transform(resortResponse, ressortPath));
    }
}
