/*
 * Keeps the latest Login and User in memory and exposes them as RxJava sources, so callers in this
 * package can read and write them the same way they read and write disk. All work is deferred, so
 * nothing is stored or read until a returned source is subscribed.
 */
package de.fenrevia.funke_newsapp.data.app.repository.user;

import de.fenrevia.funke_newsapp.data.app.model.login.Login;
import de.fenrevia.funke_newsapp.data.app.model.user.User;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

public class UserCache {
    /**
     * Null means nothing is cached, and getLogin then completes empty.
     */
    private Login cachedLogin = null;
    private User cachedUser = null;

    Single<Login> save(Login login) {
        return Single.fromCallable(
                () -> {
                    cachedLogin = login;
                    return login;
                }
        );
    }

    /**
     * Reads the field at subscription time, not when the Maybe is built, so a later save is seen.
     * The onComplete after onSuccess is ignored by Maybe, so a hit emits one value.
     */
    Maybe<Login> getLogin() {
        return Maybe.create(
                emitter -> {
                    Login login = cachedLogin;
                    if (login != null) {
                        emitter.onSuccess(login);
                    }
                    emitter.onComplete();
                }
        );
    }

    Single<User> save(User user) {
        return Single.fromCallable(
                () -> {
                    cachedUser = user;
                    return user;
                }
        );
    }

    Maybe<User> getUser() {
        return Maybe.create(
                emitter -> {
                    User user = cachedUser;
                    if (user != null) {
                        emitter.onSuccess(user);
                    }
                    emitter.onComplete();
                }
        );
    }

    /**
     * Drops both values together. Completable.fromCallable discards the returned true.
     */
    Completable clear() {
        return Completable.fromCallable(
                () -> {
                    cachedLogin = null;
                    cachedUser = null;
                    return true;
                }
        );
    }
}
