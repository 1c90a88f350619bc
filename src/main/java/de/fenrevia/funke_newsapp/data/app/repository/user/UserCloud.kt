/*
 * Talks to the login and user web services and to the purchase-sync endpoint, and turns raw
 * responses into app models with UserTransformer and the injected jsonModule. login chooses
 * between two request shapes based on the current local edition's config. get sends the access
 * token as a Bearer header. syncPurchaseToken posts the first stored in-app purchase for the
 * current user in the background.
 */
package de.fenrevia.funke_newsapp.data.app.repository.user

import com.android.billingclient.api.Purchase
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.FlavorConfiguration
import de.fenrevia.funke_newsapp.component.module.JsonModule
import de.fenrevia.funke_newsapp.data.api.postmodel.LoginPostModel
import de.fenrevia.funke_newsapp.data.api.service.LoginService
import de.fenrevia.funke_newsapp.data.api.service.UserService
import de.fenrevia.funke_newsapp.data.app.model.login.Login
import de.fenrevia.funke_newsapp.data.app.model.user.User
import de.fenrevia.funke_newsapp.data.app.transformer.UserTransformer
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.util.FlavorConfigurator

import io.reactivex.Single

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

@Suppress("unused")
class UserCloud(
    private val jsonModule: JsonModule,
    private val loginService: LoginService,
    private val userService: UserService
) {
    fun login(endpoint: String, loginPostModel: LoginPostModel): Single<Login?> {
        // The default is the JSON-body request; only a matching local edition with
        // loginRequestEncodeInUrl set switches to the map form.
        var overrideLoginRequestForTest = false
        try {
            val sharedPreferencesModule =
                App.getComponent().dataModule.sharedPreferencesModule
            // The stored local edition id selects which configured local edition's settings apply;
            // the second argument is the fallback when nothing is stored.
            val localId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta")
            // If no edition matches, the flag stays false, so an unknown id uses the default
            // request.
            val localEdition = App.getFirebaseDataHolder().config.localEditions.firstOrNull { l -> l.id == localId }
            localEdition?.apply {
                overrideLoginRequestForTest = this.loginRequestEncodeInUrl
            }
        } catch (e: Exception) {
            // A failure while reading preferences or the remote config must not block login, so it
            // is only printed and the default request is used.
            e.printStackTrace()
            overrideLoginRequestForTest = false
        }

        // Both branches map the response through the same transformer, so callers get the same
        // Login shape either way.
        return if (overrideLoginRequestForTest) {
            loginService.loginUrlEncoded(endpoint, loginPostModel.toMap()).map { login ->
                UserTransformer.transform(jsonModule, login)
            }
        } else {
            loginService.login(endpoint, loginPostModel).map { login ->
                UserTransformer.transform(jsonModule, login)
            }
        }
    }

    fun get(endpoint: String, accessToken: String, appId: String?): Single<User?> {
        // The token is prefixed with Bearer here, so callers pass it bare; appId may be null when
        // the caller chose not to append it.
        return userService.getUser(endpoint, "Bearer $accessToken", appId)
            .map { user ->
                UserTransformer.transform(jsonModule, user)
            }
    }

    @Throws(JSONException::class)
    fun syncPurchaseToken() {
        var listPurchase: List<Purchase>? = ConfigurationManager.getInstance().userInAppPurchaseList
        // A null or empty list skips the sync entirely; when there are several purchases, only the
        // first one is sent.
        if (listPurchase?.isEmpty() == false) {
            val purchase = listPurchase.first()
            val configuration: FlavorConfiguration = FlavorConfigurator.configuration()
            val endpoint = configuration.pianoInitParams().endpoint
            val apiToken = configuration.pianoInitParams().apiToken
            val aid = configuration.pianoInitParams().aid
            val termId = configuration.pianoInitParams().termId
            // fields is a JSON string that holds the purchase signature and its original JSON
            // under the companion keys; JSONObject.put can throw JSONException, which is why the
            // method declares it.
            val fields = JSONObject().put(
                UserCloud.inAppSignatureData,purchase.signature).put(UserCloud.inAppPurchaseData,purchase.originalJson
            ).toString()

            val userId: String? = App.getComponent().dataModule.userRepository.currentUser?.userId
            // Nothing is posted when there is no logged-in user id.
            userId?.also {
                // The request runs on a new coroutine scope, so this method returns before the
                // sync finishes, and the outcome is only logged.
                CoroutineScope(Job()).launch {
                    val postData = mapOf(
                        "check_validity" to "true",
                        "uid" to it,
                        "aid" to aid,
                        "term_id" to termId,
                        "fields" to fields
                    )
                    val syncPurchaseResponse = userService.syncPurchaseToken(endpoint, apiToken, postData)
                    // The response is nullable, so a missing response logs null as the code.
                    Timber.d("piano purchase sync code: ${syncPurchaseResponse?.code}")
                }
            }
        }
    }

    /**
     * Keys for the signature and the purchase data inside the fields JSON.
     */
    companion object {
        const val inAppPurchaseData = "INAPP_PURCHASE_DATA"
        const val inAppSignatureData = "INAPP_DATA_SIGNATURE"
    }
}
