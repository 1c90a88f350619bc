/*
 * Fetches the raw structure from an endpoint and converts it into the app model. Each successful
 * fetch also publishes the result to a static field on App. It then persists the id of the first
 * top-menu entry of the first tab as the start resort.
 */
package de.fenrevia.funke_newsapp.data.app.repository.structure;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.data.api.model.structure.ApiStructure;
import de.fenrevia.funke_newsapp.data.api.service.StructureService;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.Tab;
import de.fenrevia.funke_newsapp.data.app.transformer.StructureTransformer;

import io.reactivex.Single;

public class StructureCloud {
    private final JsonModule jsonModule;
    private final StructureService service;

    public StructureCloud(JsonModule jsonModule, StructureService service) {
        this.jsonModule = jsonModule;
        this.service = service;
    }

    Single<Structure> get(String endpoint) {
        return service.fetchStructure(endpoint)
                .map((ApiStructure apiStructure) -> {
                    Structure transformedStructure = StructureTransformer.transform(jsonModule, apiStructure);
                    // Assigned before the start resort is read, so the global structure is already
                    // replaced even if the steps below throw.
                    App.structure = transformedStructure;
                    //Updating the locally stored start resort id
                    Tab startTab = transformedStructure.tabs.get(0);
                    // With no tabs at all, get(0) above throws and map delivers that as an error
                    // on the Single instead of a structure.
                    if (!startTab.getTopmenu().isEmpty()) {
                        String startResortId = ((StructureRessort) startTab.getTopmenu().get(0)).id;
                        if (startResortId != null && !startResortId.isEmpty()) {
                            // Written synchronously inside the mapping, so the stored id is in
                            // place before any subscriber receives the structure.
                            App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("startResortId", startResortId);
                        }
                    }
                    return transformedStructure;
                });
    }
}
