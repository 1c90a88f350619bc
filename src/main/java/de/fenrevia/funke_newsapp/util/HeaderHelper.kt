/*
 * Builds the headers shared by requests: the platform marker, Basic authorization from the flavor
 * credentials and in-app purchase data when it exists.
 */
package de.fenrevia.funke_newsapp.util

import de.fenrevia.funke_newsapp.billing.BillingHelper
import okhttp3.Credentials

object HeaderHelper {

    const val X_IAS_HEADER = "X-IAS-Info"
    private const val X_PLATFORM_HEADER = "X-Platform"
    private const val X_PLATFORM_HEADER_VALUE = "Mobile-Android"
    private const val AUTHORIZATION_HEADER_VALUE = "Authorization"

    fun getCommonHeaders(): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        headers[X_PLATFORM_HEADER] = X_PLATFORM_HEADER_VALUE
        val (user, pass) = FlavorConfigurator.configuration().basicAuthCredentials()
        // Credentials.basic produces the "Basic <base64 of user:pass>" value.
        headers[AUTHORIZATION_HEADER_VALUE] = Credentials.basic(user, pass)
        // The IAS header is added only when the purchase data is neither null nor empty.
        BillingHelper.getIapData()?.let {
            if (it.isNotEmpty()) {
                headers[X_IAS_HEADER] = it
            }
        }
        return headers
    }
}
