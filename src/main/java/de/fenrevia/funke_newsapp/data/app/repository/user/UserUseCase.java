/*
 * Logs a user in with a password-grant request built from the remote Firebase config, then fetches
 * that user through UserRepository. First the config is loaded and turned into a LoginPostModel.
 * That result is zipped with the login and user endpoint URLs for the current local edition into
 * one DataHolder, the single argument the repository receives. Stored credentials replace missing
 * input.
 */
package de.fenrevia.funke_newsapp.data.app.repository.user;

import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.api.postmodel.LoginPostModel;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.presentation.lib.Tuple;

import io.reactivex.Completable;
import io.reactivex.Single;

public class UserUseCase {
    private final FirebaseRepository firebaseRepository;
    private final UserRepository userRepository;
    private final SharedPreferencesModule sharedPreferencesModule;

    public UserUseCase(FirebaseRepository firebaseRepository, UserRepository userRepository, SharedPreferencesModule sharedPreferencesModule) {
        this.firebaseRepository = firebaseRepository;
        this.userRepository = userRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    /**
     * The loading flag is set eagerly, when this method is called rather than on subscription, and
     * nothing in this class resets it. The strategy is passed through unchanged.
     */
    public Single<User> loginAndGetUser(DataModule dataModule, DataSourceStrategy strategy, String username, String password) {
        //set loading status while logging in
        dataModule.getUserRepository().setLoadingCurrentUser(true);
        // The later zipWith waits for both the request and the endpoint pair. An error in either
        // fails the whole Single before the repository is called.
        return firebaseRepository.getFirebaseDataHolder()
                .flatMap(
                        firebaseDataHolder -> {
                            FirebaseConfig firebaseConfig = firebaseDataHolder.config;
                            // "password" is the grant type and "*" the scope. All values are
                            // positional and must match the parameter order of
                            // createLoginPostModel.
                            return createLoginPostModel(
                                    firebaseConfig.clientId,
                                    firebaseConfig.clientSecret,
                                    "password",
                                    username,
                                    password,
                                    "*",
                                    firebaseConfig.appId,
                                    firebaseConfig.appendAppId
                            );
                        }
                )
                .zipWith(
                        getLoginAndUserEndpoint(),
                        DataHolder::new
                )
                .flatMap(
                        dataHolder -> userRepository
                                .loginAndGetUser(strategy, dataHolder)
                );
    }

    private Single<Tuple<String, String>> getLoginAndUserEndpoint() {
        // The edition id falls back to "sta" when none has been saved.
        String editionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta");
        // Both URLs are resolved for the same edition. Tuple::new puts the login URL in x and the
        // user URL in y, and DataHolder reads them in that order.
        return Single.zip(
                firebaseRepository.getLoginEndpointUrl(FirebaseRepository.ENDPOINT.LOGIN, editionId),
                firebaseRepository.getLoginEndpointUrl(FirebaseRepository.ENDPOINT.USER, editionId),
                Tuple::new
        );
    }

    /**
     * Package-visible fields carry everything UserRepository needs for one login attempt.
     */
    public static class DataHolder {
        final LoginPostModel loginPostModel;
        final String endpointLogin;
        final String endpointUser;

        DataHolder(
                LoginPostModel loginPostModel,
                Tuple<String, String> urls
        ) {
            this.loginPostModel = loginPostModel;
            this.endpointLogin = urls.x;
            this.endpointUser = urls.y;
        }
    }

    /**
     * Parameter names follow the form fields they fill, and the values go into LoginPostModel in
     * the same order.
     */
    private Single<LoginPostModel> createLoginPostModel(
            String client_id,
            String client_secret,
            String grant_type,
            String username,
            String password,
            String scope,
            String appId,
            Boolean appendAppId
    ) {
        return Single.fromCallable(
                () -> {
                    String loginUsername = username;
                    String loginPassword = password;
                    // fall back to the stored credentials when none were passed in
                    if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                        Tuple<String, String> loginCredentials = userRepository.getCredentials();
                        loginUsername = loginCredentials.x;
                        loginPassword = loginCredentials.y;
                    }
                    // A null client id or secret from the config is replaced by a fixed string, so
                    // the request never carries null for these two.
                    String clientId = client_id == null ? "YOUR_CLIENT_ID" : client_id;
                    String clientSecret = client_secret == null ? "YOUR_CLIENT_SECRET" : client_secret;
                    return new LoginPostModel(
                            clientId,
                            clientSecret,
                            grant_type,
                            loginUsername,
                            loginPassword,
                            scope,
                            appId,
                            appendAppId
                    );
                }
        );
    }

    /**
     * Delegates entirely, so what gets cleared is decided by UserRepository.
     */
    public Completable clearAllSavedData() {
        return userRepository.clearAllSavedData();
    }
}
