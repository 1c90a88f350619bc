/*
 * Retrofit endpoints for user data; each call is given its whole URL through @Url rather than a
 * path relative to the base URL.
 */
package de.fenrevia.funke_newsapp.data.api.service

import de.fenrevia.funke_newsapp.data.api.model.user.ApiUser
import de.fenrevia.funke_newsapp.data.app.model.user.PurchaseSyncResponse
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface UserService {

    @GET
    fun getUser(
            @Url fullUrl: String,
            @Header("Authorization") accessToken: String,
            @Query("appId") appId: String?
    ): Single<ApiUser>

    @FormUrlEncoded
    @POST
    suspend fun syncPurchaseToken(
            @Url fullUrl: String,
            @Header("api_token") apiToken: String,
            @FieldMap purchaseSyncPostModel: Map<String, String>
    ): PurchaseSyncResponse

}
