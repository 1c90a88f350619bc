/*
 * Builds the app's repositories and use cases on first request and caches each one in a field, so
 * later calls return the same instance. The use cases share one FirebaseRepository and the
 * SharedPreferencesModule. Ressort and user use cases get their repositories through getters,
 * while the structure repository is built inline and kept by no field here. Every network-backed
 * object takes its service from the single NetworkModule created in the constructor.
 */
package de.fenrevia.funke_newsapp.component.module;

import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.consentmanager.ConsentProvider;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseDisk;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortCache;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortCacheController;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortCloud;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortRepository;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortUseCase;
import de.fenrevia.funke_newsapp.data.app.repository.structure.StructureCache;
import de.fenrevia.funke_newsapp.data.app.repository.structure.StructureCloud;
import de.fenrevia.funke_newsapp.data.app.repository.structure.StructureRepository;
import de.fenrevia.funke_newsapp.data.app.repository.structure.StructureUseCase;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserCache;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserCloud;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserDisk;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserUseCase;
import de.fenrevia.funke_newsapp.flavor.ConsentManagement;

public class DataModule {

    private final JsonModule jsonModule;

    private final SharedPreferencesModule sharedPreferencesModule;

    /**
     * Created in the constructor and never reassigned here, so it is non-null for every provider
     * below.
     */
    private NetworkModule networkModule;

    private RessortCacheController ressortCacheController;
    private RessortRepository ressortRepository;
    private RessortUseCase     ressortUseCase;

    private StructureUseCase structureUseCase;

    private UserRepository userRepository;
    private UserUseCase    userUseCase;

    private FirebaseRepository firebaseRepository;

    private TrackingRepository trackingRepository;

    private ConsentManagement consentManagement;

    /**
     * Only stores its arguments and creates the NetworkModule; no repository or service exists
     * until a getter asks for it.
     */
    public DataModule(JsonModule jsonModule, SharedPreferencesModule sharedPreferencesModule) {
        this.jsonModule = jsonModule;
        this.sharedPreferencesModule = sharedPreferencesModule;
        networkModule = new NetworkModule();
    }

    /**
     * Builds a ConsentProvider, which the field stores as a ConsentManagement, on the first call
     * and returns that object afterwards; the tracking repository is given the same instance.
     */
    public ConsentManagement getConsentManagement (){
        if (consentManagement == null) {
            consentManagement = provideConsentManagement();
        }
        return consentManagement;
    }

    private ConsentProvider provideConsentManagement (){
        return new ConsentProvider();
    }

    /**
     * Cached after the first call, which also builds and caches the ressort repository if no other
     * getter has yet.
     */
    public RessortUseCase getRessortUseCase() {
        if (ressortUseCase == null) {
            ressortUseCase = provideRessortUseCase();
        }
        return ressortUseCase;
    }

    /**
     * Passes getFirebaseRepository(), so the repository is built and cached if it does not exist
     * yet, whatever getter was called first.
     */
    private RessortUseCase provideRessortUseCase() {
        return new RessortUseCase(
                getRessortRepository(),
                getFirebaseRepository(),
                getSharedPreferencesModule());
    }

    /**
     * Cached after the first call; its StructureRepository, cache and cloud are reachable only
     * through this use case.
     */
    public StructureUseCase getStructureUseCase() {
        if (structureUseCase == null) {
            structureUseCase = provideStructureUseCase();
        }
        return structureUseCase;
    }

    private StructureUseCase provideStructureUseCase() {
        // The structure cloud takes the JSON module and the structure service, and its first
        // service request builds the shared Retrofit instance in NetworkModule.
        return new StructureUseCase(
                new StructureRepository(
                        new StructureCache(),
                        new StructureCloud(jsonModule, networkModule.getStructureService())),
                getFirebaseRepository(),
                sharedPreferencesModule);
    }

    /**
     * Building it creates the user repository and Firebase repository through their getters, so
     * the use case holds the same instances other callers get.
     */
    public UserUseCase getUserUseCase() {
        if (userUseCase == null) {
            userUseCase = provideUserUseCase();
        }
        return userUseCase;
    }

    private UserUseCase provideUserUseCase() {
        return new UserUseCase(
                getFirebaseRepository(),
                getUserRepository(),
                sharedPreferencesModule);
    }

    /**
     * One instance is shared by the ressort, structure and user use cases, since each of their
     * providers goes through this getter.
     */
    public FirebaseRepository getFirebaseRepository() {
        if (firebaseRepository == null) {
            firebaseRepository = provideFirebaseRepository();
        }
        return firebaseRepository;
    }

    private FirebaseRepository provideFirebaseRepository() {
        return new FirebaseRepository(jsonModule,
                new FirebaseDisk(jsonModule),
                sharedPreferencesModule);
    }

    public RessortRepository getRessortRepository() {
        if (ressortRepository == null) {
            ressortRepository = provideRessortRepository();
        }
        return ressortRepository;
    }

    /**
     * The ressort cloud takes only the network service, while the structure and user clouds also
     * take the JSON module.
     */
    private RessortRepository provideRessortRepository() {
        return new RessortRepository(
                new RessortCache(),
                new RessortCloud(
                        networkModule.getRessortService()));
    }

    public UserRepository getUserRepository() {
        if (userRepository == null) {
            userRepository = provideUserRepository();
        }
        return userRepository;
    }

    /**
     * Combines a UserCloud on the JSON module and the login and user services, a UserDisk on the
     * JSON and shared preferences modules, and a new UserCache.
     */
    private UserRepository provideUserRepository() {
        if (networkModule == null) {
            return null;
        }

        return new UserRepository(
                new UserCloud(
                        jsonModule,
                        networkModule.getLoginService(),
                        networkModule.getUserService()
                ),
                new UserDisk(
                        jsonModule,
                        sharedPreferencesModule
                ),
                new UserCache());
    }

    public TrackingRepository getTrackingRepository() {
        if (trackingRepository == null) {
            trackingRepository = provideTrackingRepository();
        }
        return trackingRepository;
    }

    /**
     * Built with the consent manager returned by getConsentManagement, which is created at this
     * point if no caller has asked for it yet.
     */
    private TrackingRepository provideTrackingRepository() {
        return new TrackingRepository(getSharedPreferencesModule(), getConsentManagement());
    }

    // provide Repositories as Singletons
    // ressortCacheController
    public RessortCacheController provideRessortCacheController() {
        // Needs no dependencies, so the first call constructs it directly and later calls return
        // that same instance.
        if (ressortCacheController == null) {
            ressortCacheController = new RessortCacheController();
        }
        return ressortCacheController;
    }

    public NetworkModule getNetworkModule() {
        return networkModule;
    }

    /**
     * Returns false and touches no state, so calling it changes nothing the getters return.
     */
    public boolean init() {
        // keep empty
        return false;
    }

    public SharedPreferencesModule getSharedPreferencesModule() {
        return sharedPreferencesModule;
    }

}
