/*
 * Rewrites each outgoing request's URL with the backend version from the flavor configuration
 * before passing the request down the chain.
 */
package de.fenrevia.funke_newsapp.component.module.interceptor;

import de.fenrevia.funke_newsapp.FlavorConfiguration;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the flavor's backend version as a query parameter to every request, unless the flavor
 * excludes versioning or has no version.
 */
public class QueryInterceptor implements Interceptor {

    public static final String VERSION = "version";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The configuration is read on every request rather than cached, so each call uses its
        // current values.
        FlavorConfiguration configuration = FlavorConfigurator.Companion.configuration();
        String backendVersion = configuration.backendVersion();

        if (configuration.shouldExcludeVersioning() || backendVersion.isEmpty()) {
            return chain.proceed(request);
        }

        // setQueryParameter replaces any existing version value instead of adding a second one;
        // all other parts of the URL are kept.
        HttpUrl url = request.url().newBuilder()
                .setQueryParameter(VERSION, backendVersion)
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
