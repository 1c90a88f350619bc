/*
 * Adds fixed headers to every request that passes through this OkHttp interceptor, and retries a
 * failed call once. intercept builds the User-Agent from the system http.agent property plus a
 * suffix that is read once from shared preferences and then cached in a field. It takes Basic
 * credentials from the flavor configuration and hands the rebuilt request to executeWithRetry.
 * Only UnknownHostException and SocketTimeoutException lead to a second attempt, which is made
 * after a one-second pause.
 */
package de.fenrevia.funke_newsapp.component.module.interceptor;

import android.util.Log;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import kotlin.Pair;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DefaultHeaderInterceptor implements Interceptor {


    private static final String TAG = "DefaultHeaderInterceptor";

    public static final String AUTHORIZATION = "Authorization";
    protected static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    protected static final String CONTENT_TYPE = "Content-Type";
    protected static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    protected static final String LANGUAGE = "de-DE";
    public static final String USER_AGENT = "User-Agent";
    
    private static final long RETRY_DELAY_MS = 1000; // 1 second
    
    /**
     * Null until the first intercept call; after that it is kept, even when it holds the empty
     * fallback, so later changes to the preference are not read.
     */
    private String userAgentSuffix = null;

    @Override
    public Response intercept(Chain chain) throws IOException {
        String userAgent = null;
        
        // Get user agent from preferences with error handling
        try {
            if (userAgentSuffix == null) {
                userAgentSuffix = App.getComponent().getDataModule().getSharedPreferencesModule()
                        .getStringSynchronously(USER_AGENT, "");
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to get user agent from preferences, using empty string", e);
            // Caching the empty string here stops the failing lookup from being repeated on every
            // request.
            userAgentSuffix = "";
        }
        
        // For example, an http.agent of X and a suffix of Y give "X; Y", while an empty suffix
        // leaves the trailing separator "X; ".
        userAgent = System.getProperty("http.agent") + "; " + userAgentSuffix;

        Request request = chain.request();

        Pair<String, String> credentials = FlavorConfigurator.Companion.configuration().basicAuthCredentials();

        // addHeader appends, so a header already present on the incoming request stays next to the
        // one added here.
        Request newRequest = request.newBuilder()
                .addHeader(HEADER_ACCEPT_LANGUAGE, LANGUAGE)
                .addHeader(CONTENT_TYPE, CONTENT_TYPE_FORM)
                .addHeader(AUTHORIZATION, Credentials.basic(credentials.getFirst(), credentials.getSecond()))
                .addHeader(USER_AGENT, userAgent).build();

        // Execute request with retry logic
        return executeWithRetry(chain, newRequest);
    }
    
    /**
     * Executes a request with a single retry attempt for network-related failures
     */
    private Response executeWithRetry(Chain chain, Request request) throws IOException {
        // At most two proceed calls are made; other IOExceptions propagate without a retry, and a
        // response with an error status is returned as it is.
        try {
            // First attempt
            return chain.proceed(request);
            
        } catch (UnknownHostException | SocketTimeoutException e) {
            // These are the specific network-related exceptions that should trigger a retry
            Log.w(TAG, "Network error, retrying once - Host: " + request.url().host(), e);
            
            try {
                // Wait before retry
                Thread.sleep(RETRY_DELAY_MS);
                
                // Single retry attempt
                return chain.proceed(request);
                
            } catch (InterruptedException interruptedException) {
                // Restores the interrupt flag that sleep cleared, then reports the interruption as
                // an IOException, which intercept is allowed to throw.
                Thread.currentThread().interrupt();
                throw new IOException("Request interrupted", interruptedException);
                
            } catch (IOException retryException) {
                // If retry also fails, log and continue with existing behavior
                Log.w(TAG, "Retry failed, continuing with default behavior", retryException);
                // The caller sees the first failure, not the retry's; the retry exception only
                // reaches the log.
                throw e; // Re-throw original exception
            }
        }
    }
}
