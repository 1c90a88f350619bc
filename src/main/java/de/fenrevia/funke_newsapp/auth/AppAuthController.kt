/*
 * Runs an OpenID Connect login and logout with the AppAuth library and turns the result into the
 * app's current user. startAuthProcess fetches the issuer's discovery document and opens the
 * browser. The intent that comes back is handed to parseCodeAndExchangeForToken, which trades the
 * code for tokens. fetchUserInfo then reads the userinfo endpoint and a user status call, and
 * stores a User in the repository. authState and authService are shared by every step, and
 * authState is saved as JSON in shared preferences after each change so it survives restarts.
 * Logout goes through startLogoutProcess, and its returning intent is handled by endSession.
 */
package de.fenrevia.funke_newsapp.auth

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition
import de.fenrevia.funke_newsapp.data.app.model.user.User
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEvent
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEventListener
import de.fenrevia.funke_newsapp.util.AppRate

import java.nio.charset.Charset
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.EndSessionResponse
import net.openid.appauth.browser.AnyBrowserMatcher
import net.openid.appauth.connectivity.DefaultConnectionBuilder

import okio.buffer
import okio.source

import org.json.JSONObject

import timber.log.Timber

/**
 * Holds the Context used for the authorization service, pending intents and shared preferences;
 * both fields are set up as soon as the object is built.
 */
class AppAuthController(private val context: Context) {

    /**
     * Replaced by recreateAuthorizationService, which disposes the old instance first.
     */
    private var authService: AuthorizationService = createAuthorizationService()
    /**
     * Restored from shared preferences at construction; it is null when nothing is stored or the
     * stored JSON cannot be parsed.
     */
    internal var authState: AuthState? = readAuthState()

    /**
     * Does nothing when the current edition has no issuer.
     */
    fun startAuthProcess() {
        val localEdition = ConfigurationManager.getInstance().currentLocalEdition
        // Disposes the previous service and builds a new one before each login attempt.
        recreateAuthorizationService()

        if (localEdition?.loginParameter?.issuer != null) {
            val issuerUri = Uri.parse(localEdition.loginParameter.issuer)
            // Fetches the issuer's discovery document asynchronously. A discovery error returns
            // early, so no browser opens and nothing is reported.
            AuthorizationServiceConfiguration.fetchFromIssuer(issuerUri, { configuration, authorizationException ->
                if (authorizationException != null) {
                    return@fetchFromIssuer
                }

                configuration?.let {
                    // A new AuthState replaces any earlier one, dropping its tokens. It is saved
                    // before the browser opens so the returning response has a state to update.
                    authState = AuthState(it)
                    writeAuthState()
                    executeLoginAuthRequest(it, localEdition)
                }
            }, DefaultConnectionBuilder.INSTANCE)
        }
    }

    private fun executeLoginAuthRequest(
        serviceConfiguration: AuthorizationServiceConfiguration,
        localEdition: FirebaseConfigLocalEdition
    ) {
        // Uses the authorization code flow with the client ID and redirect URL from the edition's
        // login parameters; offline_access in the scope asks the server for a refresh token.
        val authRequestBuilder = AuthorizationRequest.Builder(
            serviceConfiguration,
            localEdition.loginParameter.clientID,
            "code",
            Uri.parse(localEdition.loginParameter.loginRedirectUrl)
        )
        .setScope("openid email profile offline_access")
        
        val authRequest = authRequestBuilder.build()
        authenticate(authRequest)
    }

    private fun authenticate(authRequest: AuthorizationRequest) {
        try {
            val customTabsIntent = authService
                .createCustomTabsIntentBuilder(authRequest.toUri())
                .build()
                
            // Intent used when the authorization is cancelled
            val receiverIntent = Intent(context, MainActivity::class.java)
            // CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new one
            // on top.
            receiverIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            
            // Intent used when the authorization completes
            val successIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            
            // From Android 12 a PendingIntent must state whether it is mutable. FLAG_MUTABLE lets
            // AppAuth add the response extras to the completion intent.
            val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE
            } else {
                0
            }
            
            // Both PendingIntents target MainActivity with request code 0. The result is told
            // apart by the extras that AuthorizationResponse and AuthorizationException read from
            // the intent.
            authService.performAuthorizationRequest(
                authRequest,
                PendingIntent.getActivity(context, 0, successIntent, pendingIntentFlags),
                PendingIntent.getActivity(context, 0, receiverIntent, pendingIntentFlags),
                customTabsIntent
            )
        } catch (e: Exception) {
            // Any failure while building or launching the request is only logged, and the login
            // stops there.
            Timber.e(e)
        }
    }
    
    /**
     * Accepts any installed browser and uses AppAuth's default HTTP connections.
     */
    private fun createAuthorizationService(): AuthorizationService {
        val builder = AppAuthConfiguration.Builder()
        builder.setBrowserMatcher(AnyBrowserMatcher.INSTANCE)
        builder.setConnectionBuilder(DefaultConnectionBuilder.INSTANCE)
        return AuthorizationService(context, builder.build())
    }
    
    private fun recreateAuthorizationService() {
        authService.dispose()
        authService = createAuthorizationService()
    }

    /**
     * Expects an intent carrying AppAuth result extras. If authState is null the update is
     * skipped, but a successful response is still exchanged.
     */
    fun parseCodeAndExchangeForToken(intent: Intent, onLoadingCompleted: Runnable) {
        val authorizationResponse = AuthorizationResponse.fromIntent(intent)
        val authorizationException = AuthorizationException.fromIntent(intent)
        
        // Update auth state with the response/exception
        authState?.update(authorizationResponse, authorizationException)
        writeAuthState()
        
        // Without a response, displayError clears the user and marks the user as logged out.
        if (authorizationResponse != null) {
            exchangeCode(authorizationResponse, onLoadingCompleted)
        } else {
            displayError(authorizationException)
        }
    }

    /**
     * createTokenExchangeRequest builds the token request from the response's code and original
     * request; a client_secret is added as an extra parameter when one is configured.
     */
    private fun exchangeCode(authorizationResponse: AuthorizationResponse?, onLoadingCompleted: Runnable) {
        authorizationResponse?.let { response ->
            val tokenRequest = response.createTokenExchangeRequest(getClientSecretParams())
            
            // The callback runs asynchronously. Tokens are stored in authState before the user
            // info is requested.
            authService.performTokenRequest(tokenRequest) { tokenResponse, tokenException ->
                authState?.update(tokenResponse, tokenException)
                writeAuthState()
                
                if (tokenResponse != null) {
                    fetchUserInfo(onLoadingCompleted)
                } else {
                    displayError(tokenException)
                }
            }
        }
    }

    /**
     * showAlertMessage is false on the silent reload path from loadCurrentUser. If the discovery
     * document has no userinfo endpoint, the coroutine does nothing.
     */
    private fun fetchUserInfo(onLoadingCompleted: Runnable?, showAlertMessage: Boolean = true) {
        val localEdition = ConfigurationManager.getInstance().currentLocalEdition
        val userInfoEndpoint = authState?.authorizationServiceConfiguration?.discoveryDoc?.userinfoEndpoint

        try {
            // A scope built only from a Job runs on Dispatchers.Default; the blocking network work
            // below moves to Dispatchers.IO.
            val scope = CoroutineScope(Job())
            scope.launch {
                userInfoEndpoint?.let { userInfoEndpoint ->
                    val connection = DefaultConnectionBuilder.INSTANCE.openConnection(userInfoEndpoint)
                    withContext(Dispatchers.IO) {
                        // The current access token from authState goes in a Bearer header.
                        connection.setRequestProperty("Authorization", "Bearer ${authState?.accessToken}")
                        connection.instanceFollowRedirects = false
                        try {
                            val source = connection.inputStream
                            // Reads the whole response body as one UTF-8 string before parsing it
                            // as JSON.
                            val jsonStr = source.source().buffer().readString(Charset.forName("UTF-8"))
                            val jsonObject = JSONObject(jsonStr)
                            
                            // Missing claims become null instead of throwing, so a partial profile
                            // still yields a User.
                            val evolverid = jsonObject.getStringOrNull( "evolverid")
                            val givenName = jsonObject.getStringOrNull("given_name")
                            val familyName = jsonObject.getStringOrNull("family_name")
                            
                            // Today's local date as a zero-padded year-month-day string, passed to
                            // the status call.
                            val requestDate = getRequestDate()
                            localEdition?.let {
                                // Called synchronously inside the IO context; its access value
                                // becomes the user's access field.
                                val statusJob = App.getComponent().dataModule.networkModule.authService.fetchUserStatus(
                                    localEdition.loginParameter.accessUrl,
                                    requestDate,
                                    evolverid,
                                    localEdition.loginParameter.edition
                                )
                                val user = User(
                                    evolverid,
                                    givenName,
                                    familyName,
                                    statusJob.access,
                                    "",
                                    ""
                                )
                                // The user is stored, the loading flag is cleared and the login
                                // status is set to true, in that order, before the callback runs.
                                App.getComponent().dataModule.userRepository.currentUser = user
                                App.getComponent().dataModule.userRepository.isLoadingCurrentUser = false
                                AppRate.setUserLoginStatus(true)

                                connection.disconnect()
                                // Runs on an IO thread, so callers must switch threads themselves
                                // before touching UI.
                                onLoadingCompleted?.run()

                                if (showAlertMessage) {
                                    MainEventListener.dispatch(MainEvent.ShowAlertMessage("Anmeldung erfolgreich"))
                                }
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                            App.getComponent().dataModule.userRepository.isLoadingCurrentUser = false
                            onLoadingCompleted?.run()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Only catches errors raised while launching; exceptions inside the coroutine are
            // handled by the inner catch.
            Timber.e(e)
        }
    }

    /**
     * Uses the system default time zone and the pattern yyyy-MM-dd.
     */
    internal fun getRequestDate(): String {
        val current = LocalDateTime.now()
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        return current.format(formatter)
    }

    /**
     * Needs an authState with a service configuration; without one no request is sent and no
     * message is shown.
     */
    fun startLogoutProcess() {
        val localEdition = ConfigurationManager.getInstance().currentLocalEdition
        val endSessionRequest = authState?.authorizationServiceConfiguration?.let {
            EndSessionRequest.Builder(it)
                .setIdTokenHint(authState?.idToken)
                .setPostLogoutRedirectUri(Uri.parse(localEdition?.loginParameter?.endSessionRedirectUrl))
                .build()
        }
        
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            0
        }

        endSessionRequest?.let {
            authService.performEndSessionRequest(
                it, 
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, MainActivity::class.java),
                    pendingIntentFlags
                ),
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, MainActivity::class.java),
                    pendingIntentFlags
                )
            )
            // Shown as soon as the browser request is launched, before endSession receives the
            // result.
            MainEventListener.dispatch(MainEvent.ShowAlertMessage("Abmeldung erfolgreich"))
        }
    }

    /**
     * The user is cleared when the repository is present; the exception is logged only on the path
     * where it is null.
     */
    private fun displayError(ex: AuthorizationException?) {
        App.getComponent().dataModule.userRepository?.let {
            it.currentUser = null
            it.isLoadingCurrentUser = false
        } ?: run {
            Timber.e(ex)
        }
        AppRate.setUserLoginStatus(false)
    }

    /**
     * Returns null both for a missing key and for JSON that fails to deserialize.
     */
    private fun readAuthState(): AuthState? {
        return try {
            val authStateJson = context
                .getSharedPreferences(AUTH_SHARED_PREFS, Context.MODE_PRIVATE)
                .getString(AUTH_KEY, null)
                
            if (authStateJson != null) {
                AuthState.jsonDeserialize(authStateJson)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun writeAuthState() {
        val editor = context.getSharedPreferences(AUTH_SHARED_PREFS, Context.MODE_PRIVATE).edit()
        
        // let yields the editor when authState is set. Otherwise null is written, which
        // SharedPreferences treats as removing the key.
        if (authState?.let { editor.putString(AUTH_KEY, it.jsonSerializeString()) } == null) {
            editor.putString(AUTH_KEY, null)
        }
        
        // apply writes asynchronously, so the in-memory authState is the current value until the
        // disk write finishes.
        editor.apply()
    }

    /**
     * performActionWithFreshTokens refreshes the access token when needed. On failure the state is
     * wiped. onLoadingCompleted runs only after user info is fetched, so it never runs when there
     * is no token or the refresh fails.
     */
    fun loadCurrentUser(onLoadingCompleted: Runnable) {
        if (shouldRefreshUser()) {
            authState?.performActionWithFreshTokens(authService, getClientSecretParams()) { _, _, exception ->
                if (exception != null) {
                    authState = null
                    writeAuthState()
                } else {
                    fetchUserInfo(onLoadingCompleted, false)
                }
            }
        }
    }

    /**
     * True whenever any access token is stored, even an expired one; expiry is left to
     * performActionWithFreshTokens.
     */
    private fun shouldRefreshUser(): Boolean {
        val authAlive = authState?.accessToken != null
        return authAlive
    }

    /**
     * Whatever the outcome, user data is cleared and the callback runs synchronously on the
     * calling thread.
     */
    fun endSession(intent: Intent, onLoadingCompleted: Runnable) {
        val authorizationResponse = EndSessionResponse.fromIntent(intent)
        val authorizationException = AuthorizationException.fromIntent(intent)

        if (authorizationResponse != null) {
            // authState is dropped only when the server confirmed the logout.
            authState = null
            writeAuthState()
        } else {
            displayError(authorizationException)
        }
        
        clearUserData()
        onLoadingCompleted.run()
    }

    private fun clearUserData() {
        App.getComponent().dataModule.userRepository.currentUser = null
        App.getComponent().dataModule.userRepository.isLoadingCurrentUser = false
        AppRate.setUserLoginStatus(false)
    }

    /**
     * Used for both the code exchange and the token refresh.
     */
    private fun getClientSecretParams(): Map<String, String> {
        val localEdition = ConfigurationManager.getInstance().currentLocalEdition
        
        return if (localEdition?.loginParameter?.clientSecret != null) {
            mapOf("client_secret" to localEdition.loginParameter.clientSecret)
        } else {
            emptyMap()
        }
    }

    /**
     * Starts a login when there is no stored access token, or after checkAuthStateIsValidOrReset
     * has discarded the stored state.
     */
    fun maybeStartAuthProcess() {
        val state = checkAuthStateIsValidOrReset()
        if (state?.accessToken.isNullOrEmpty()) {
            startAuthProcess()
        }
    }

    private fun checkAuthStateIsValidOrReset(): AuthState? {
        // Reads from shared preferences rather than the authState field.
        var result = readAuthState()
        
        // Stored tokens with no current user in the repository count as stale. Both the stored and
        // the in-memory state are cleared, so the caller starts a fresh login.
        if (result != null && App.getComponent().dataModule.userRepository.currentUser == null) {
            result = null
            authState = null
            writeAuthState()
        }
        
        return result
    }

    companion object {
        /**
         * Shared preferences file and key that hold the serialized AuthState.
         */
        const val AUTH_SHARED_PREFS = "auth_shared_prefs"
        const val AUTH_KEY = "authStateJson"
    }

    /**
     * getString throws for a missing key; that case and any other exception become null.
     */
    internal fun JSONObject.getStringOrNull(key: String): String? {
        return try {
            this.getString(key)
        } catch (e: Exception) {
            null
        }
    }
}
