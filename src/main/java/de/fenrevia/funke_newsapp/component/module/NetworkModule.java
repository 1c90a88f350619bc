/*
 * Builds one Retrofit client for the backend on first use and creates each REST service interface
 * from it, caching every service and interceptor in a field. The OkHttp client behind it adds a
 * default header interceptor and a query interceptor to each request and uses 100-second connect
 * and read timeouts. Retrofit is set up with RxJava 2 call adapters and Gson for JSON bodies.
 * Constructing the module builds no client or service; the first service request does. Ressort,
 * user and login services are package-private, so DataModule in the same package can reach them.
 */
package de.fenrevia.funke_newsapp.component.module;

import de.fenrevia.funke_newsapp.auth.service.AuthService;
import de.fenrevia.funke_newsapp.component.module.interceptor.DefaultHeaderInterceptor;
import de.fenrevia.funke_newsapp.component.module.interceptor.QueryInterceptor;
import de.fenrevia.funke_newsapp.data.api.service.LoginService;
import de.fenrevia.funke_newsapp.data.api.service.RessortService;
import de.fenrevia.funke_newsapp.data.api.service.SearchService;
import de.fenrevia.funke_newsapp.data.api.service.StructureService;
import de.fenrevia.funke_newsapp.data.api.service.UserService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkModule {
    /**
     * Shared by all six services and built once through getRetrofitForBackend.
     */
    private Retrofit retrofitForBackend;
    /**
     * In milliseconds: 100_000 ms is 100 seconds to connect, and READ_TIMEOUT gives the same limit
     * for each read.
     */
    private static final int CONNECTION_TIMEOUT = 100_000;
    private static final int READ_TIMEOUT = 100_000;
    private HttpLoggingInterceptor loggingInterceptor
            = new HttpLoggingInterceptor();

    private DefaultHeaderInterceptor defaultHeaderInterceptor;
    private QueryInterceptor queryInterceptor;

    private StructureService structureService;
    private RessortService ressortService;
    private SearchService searchService;

    private UserService userService;
    private LoginService loginService;
    private AuthService authService;

    /**
     * The first service request pays for building the client, and later ones reuse it.
     */
    private Retrofit getRetrofitForBackend() {
        if (retrofitForBackend == null) {
            retrofitForBackend = provideRetrofitForBackend();
        }
        return retrofitForBackend;
    }

    private Retrofit provideRetrofitForBackend() {
        // Runs once per module because getRetrofitForBackend caches its result, so one
        // OkHttpClient serves all services.
        OkHttpClient client = getOkHttpClient();

        // The call adapter lets service methods return RxJava 2 types, and the Gson converter maps
        // JSON bodies to and from model objects.
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://newsportal.example")
                .client(client)
                .build();
    }

    // options
    private OkHttpClient getOkHttpClient() {
        loggingInterceptor = null;

        // Interceptors run in the order added, header interceptor first and query interceptor
        // second, on every call.
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(getDefaultHeaderInterceptor())
                .addInterceptor(getQueryInterceptor())
                .build();
    }

    // header
    private DefaultHeaderInterceptor getDefaultHeaderInterceptor() {
        if (defaultHeaderInterceptor == null) {
            defaultHeaderInterceptor = provideDefaultHeaderInterceptor();
        }
        return defaultHeaderInterceptor;
    }
    private DefaultHeaderInterceptor provideDefaultHeaderInterceptor() {
        return new DefaultHeaderInterceptor();
    }

    // query
    private QueryInterceptor getQueryInterceptor() {
        if (queryInterceptor == null) {
            queryInterceptor = provideQueryInterceptor();
        }
        return queryInterceptor;
    }
    private QueryInterceptor provideQueryInterceptor() {
        return new QueryInterceptor();
    }

//
// Services
//
    // structure
    public StructureService getStructureService() {
        // Each service getter follows this pattern: create the proxy from the shared Retrofit on
        // the first call and return the cached one afterwards.
        if (structureService == null) {
            structureService = provideStructureService();
        }
        return structureService;
    }
    private StructureService provideStructureService() {
        // Retrofit.create builds a proxy implementing the interface, whose calls go through the
        // client and base url set above.
        return getRetrofitForBackend().create(StructureService.class);
    }

    // ressorts
    RessortService getRessortService() {
        // Package-private, so only classes in this package, such as DataModule, can get it.
        if (ressortService == null) {
            ressortService = provideRessortService();
        }
        return ressortService;
    }
    private RessortService provideRessortService() {
        return getRetrofitForBackend().create(RessortService.class);
    }

    // search
    public SearchService getSearchService(){
        if (searchService == null ) {
            searchService = provideSearchService();
        }
        return searchService;
    }
    private SearchService provideSearchService(){
        return getRetrofitForBackend().create(SearchService.class);
    }

    // user
    UserService getUserService() {
        if (userService == null ) {
            userService = provideUserService();
        }
        return userService;
    }
    private UserService provideUserService() {
        return getRetrofitForBackend().create(UserService.class);
    }

    //login
    LoginService getLoginService() {
        if (loginService == null ) {
            loginService = provideLoginService();
        }
        return loginService;
    }
    private LoginService provideLoginService(){
        return getRetrofitForBackend().create(LoginService.class);
    }

    // auth
    public AuthService getAuthService() {
        // Public like the structure and search services, so code outside this package can obtain
        // it.
        if (authService == null ) {
            authService = provideAuthService();
        }
        return authService;
    }
    private AuthService provideAuthService() {
        return getRetrofitForBackend().create(AuthService.class);
    }
}
