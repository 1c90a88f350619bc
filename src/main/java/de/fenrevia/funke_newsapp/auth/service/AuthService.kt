/*
 * Retrofit interface for two account lookups whose endpoint URLs the caller passes through @Url;
 * both suspend and return the parsed response body.
 */
package de.fenrevia.funke_newsapp.auth.service

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url

interface AuthService {
    @GET
    suspend fun fetchUserInfo(@Url fullUrl: String,  @Header("Authorization") accessToken: String): UserInfo

    /**
     * A null evolverId makes Retrofit leave out the ssoid query parameter.
     */
    @GET
    suspend fun fetchUserStatus(@Url fullUrl: String, @Query("date") date: String, @Query("ssoid") evolverId: String?, @Query("edition") edition: String): UserWebSubscriptionStatus
}
