/*
 * Coordinates login and user loading across the cloud, disk and cache sources, and keeps the
 * current user in memory. A login yields an access token, which is then used to fetch the user.
 * Every server result is written to disk and then to the cache before it is emitted. The
 * DataSourceStrategy decides whether login goes to the server, reads a single local source, or
 * cascades through cache, disk and server. The class also forwards purchase-token syncing and
 * clears all stored login data.
 */
package de.fenrevia.funke_newsapp.data.app.repository.user

import de.fenrevia.funke_newsapp.data.api.postmodel.LoginPostModel
import de.fenrevia.funke_newsapp.data.app.model.login.Login
import de.fenrevia.funke_newsapp.data.app.model.user.User
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy
import de.fenrevia.funke_newsapp.presentation.lib.Tuple
import de.fenrevia.funke_newsapp.util.CookieHelper

import io.reactivex.Completable
import io.reactivex.Single

import org.json.JSONException

import timber.log.Timber

@Suppress("unused")
class UserRepository(
    private val cloud: UserCloud,
    private val disk: UserDisk,
    private val cache: UserCache
) {
    /**
     * Every assignment, including null, re-runs adjustCookies so that cookies follow the current
     * login state.
     */
    var currentUser: User? = null
        set(value) {
            field = value
            CookieHelper.getInstance().adjustCookies()
        }

    var isLoadingCurrentUser: Boolean = false

    fun loginAndGetUser(dataSourceStrategy: DataSourceStrategy, dataHolder: UserUseCase.DataHolder): Single<User?> {
        Timber.v("Loggin in with %s", dataHolder.toString())
        // appId reaches the user request only when the post model asks for it to be appended;
        // otherwise null is sent.
        val appId = if (dataHolder.loginPostModel.appendAppId) dataHolder.loginPostModel.appId else null
        // The user fetch starts only after login succeeds and receives that login's access token;
        // a login error ends the chain with no user request.
        return login(dataSourceStrategy, dataHolder.endpointLogin, dataHolder.loginPostModel).flatMap { response ->
            getUser(dataHolder.endpointUser, response.accessToken, appId)
        }
    }

    fun getCredentials(): Tuple<String?, String?> {
        return disk.getCredentials()
    }

    private fun login(dataSourceStrategy: DataSourceStrategy, endpoint: String, loginPostModel: LoginPostModel) : Single<Login> {
        // Any strategy not listed here falls through to the cache, then disk, then server cascade.
        return when (dataSourceStrategy) {
            DataSourceStrategy.CLOUD_ONLY -> {
                getLoginFromServerAndPersist(endpoint, loginPostModel)
            }
            DataSourceStrategy.CACHE_ONLY -> {
                getLoginFromCacheOnly()
            }
            DataSourceStrategy.TEST_DISK_ONLY -> {
                getLoginFromDiskOnly()
            }
            else -> {
                getLoginFromCacheOrDiskOrServerAndPersist(endpoint, loginPostModel)
            }
        }
    }

    private fun getLoginFromServerAndPersist(endpoint: String, loginPostModel: LoginPostModel): Single<Login> {
        // Credentials are stored only after the server accepts the login. The login is then saved
        // to disk and then to the cache, and the emitted value is whatever cache.save returns.
        return cloud
            .login(endpoint, loginPostModel)
            .doOnSuccess { _ ->
                disk.saveCredentials(loginPostModel.username, loginPostModel.password)
            }
            .flatMap { result ->
                disk.save(result)
            }
            .flatMap { result ->
                cache.save(result)
            }
    }

    private fun getLoginFromCacheOrDiskOrServerAndPersist(endpoint: String, loginPostModel: LoginPostModel): Single<Login> {
        // The order is cache first, then disk, which refills the cache on a hit, then the server;
        // each later source is tried only when the one before completes empty.
        return cache
            .getLogin()
            .switchIfEmpty(disk.getLogin().doOnSuccess { result ->
                cache.save(result)
            })
            .switchIfEmpty(getLoginFromServerAndPersist(endpoint, loginPostModel)
                .doOnSuccess { result ->
                disk
                    .save(result)
                    .flatMap { saved ->
                        cache.save(saved)
                    }
            })
    }

    private fun getUser(endpoint: String, token: String?, appId: String?): Single<User?> {
        // Without a token, no user request is made and the result is a Single that emits null.
        return if (token != null) {
            getUserFromServerAndPersist(endpoint, token, appId)
        }
        else Single.fromCallable{null}
    }

    private fun getUserFromServerAndPersist(endpoint: String, token: String, appId: String?): Single<User?> {
        // This uses the same persistence order as login: disk first, then cache, with the cache
        // result emitted.
        return cloud
            .get(endpoint, token, appId)
            .flatMap { result ->
                disk.save(result)
            }
            .flatMap { result ->
                cache.save(result)
            }
    }

    @Throws(JSONException::class)
    fun syncPurchaseTokenIfExists() {
        cloud.syncPurchaseToken()
    }

    fun clearAllSavedData(): Completable {
        // Stored credentials are removed too. The cache is cleared only after the disk clear
        // completes, and a disk error skips it.
        return clearDisk(true)
            .andThen(clearCache())
    }

    private fun clearCache(): Completable {
        return cache.clear()
    }

    private fun clearDisk(removeCredentialsAsWell: Boolean): Completable {
        return disk.clearDisk(removeCredentialsAsWell)
    }

    private fun getLoginFromDiskOnly(): Single<Login> {
        // Reads only the disk login and turns it into a Single, with no server fallback.
        return disk.login.toSingle()
    }

    private fun getLoginFromCacheOnly(): Single<Login> {
        // Reads only the cached login and turns it into a Single, with no disk or server fallback.
        return cache.login.toSingle()
    }
}
