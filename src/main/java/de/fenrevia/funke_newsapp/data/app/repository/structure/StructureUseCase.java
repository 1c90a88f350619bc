/*
 * Loads the structure for the local edition stored in shared preferences. The edition id selects
 * an endpoint URL from the Firebase repository, and that URL is passed along with the caller's
 * strategy to the structure repository.
 */
package de.fenrevia.funke_newsapp.data.app.repository.structure;

import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;

import io.reactivex.Single;

public class StructureUseCase {

    private final StructureRepository structureRepository;
    private final FirebaseRepository firebaseRepository;
    private final SharedPreferencesModule sharedPreferencesModule;

    public StructureUseCase(
            StructureRepository structureRepository,
            FirebaseRepository firebaseRepository,
            SharedPreferencesModule sharedPreferencesModule
    ) {
        this.structureRepository = structureRepository;
        this.firebaseRepository = firebaseRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    /**
     * Provides a structure for the currently selected local edition.
     *
     * @return Single<Structure> with the app domain model
     */
    public Single<Structure> fetchStructure(DataSourceStrategy strategy) {

        // Read when fetchStructure is called rather than on subscription, so re-subscribing the
        // returned Single keeps this edition; "sta" is used when no edition is stored.
        String locale = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta");

        // An error while resolving the endpoint ends the chain before the structure repository is
        // asked for anything.
        return firebaseRepository
                .getEndpointUrl(FirebaseRepository.ENDPOINT.STRUCTURE, locale)
                .flatMap(endpoint -> structureRepository.getStructure(strategy, endpoint));
    }
}
