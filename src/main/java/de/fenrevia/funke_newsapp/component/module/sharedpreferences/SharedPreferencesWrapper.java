/*
 * Wraps an Android SharedPreferences instance with typed reads and writes in two styles. The
 * Observable methods are built with Observable.create and do their work again on each
 * subscription; the Synchronously methods run immediately. Every put method opens an editor,
 * removes an existing key, puts the new value and commits, except putStringSynchronously and
 * putIntSynchronously, which apply. Reads pass a default to SharedPreferences, with KEY_NOT_FOUND
 * as the sentinel for strings.
 */
package de.fenrevia.funke_newsapp.component.module.sharedpreferences;

import android.content.SharedPreferences;

import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesWrapper {

    private final SharedPreferences sharedPreferences;


    public SharedPreferencesWrapper(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    Observable<Boolean> hasKey(final String key) {
        // Each subscription checks the key anew, emits true or false, then completes.
        return Observable.create(subscriber -> {
            subscriber.onNext(sharedPreferences.contains(key));
            subscriber.onComplete();
        });
    }


    Observable<String> getString(final String key) {
        return Observable.create(subscriber -> {
            // The sentinel default separates an absent key from a stored string. A key holding
            // another type makes getString throw ClassCastException, which Observable.create
            // passes to onError.
            String value = sharedPreferences.getString(key, SharedPreferencesModule.KEY_NOT_FOUND);
            if (!value.equals(SharedPreferencesModule.KEY_NOT_FOUND)) {
                subscriber.onNext(value);
            }

            subscriber.onComplete();
        });
    }

    Observable<Boolean> getBoolean(final String key) {
        return Observable.create(subscriber -> {
            boolean b = false;
            try {
                b = sharedPreferences.getBoolean(key, false);
            } catch (ClassCastException ignored) {

            }
            subscriber.onNext(b);
            subscriber.onComplete();
        });
    }

    Observable<String> putString(final String key,
                                 final String value) {
        return Observable.create(subscriber -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (sharedPreferences.contains(key)) {
                // An editor applies all removals before puts on commit, so the new value still
                // ends up stored and the net result matches a plain put.
                editor.remove(key);
            }
            editor.putString(key, value);
            // commit blocks the subscribing thread until the write finishes, so the value is
            // emitted only afterwards.
            editor.commit();
            subscriber.onNext(value);
            subscriber.onComplete();
        });
    }

    Observable<Boolean> putBoolean(final String key,
                                   final boolean value) {
        return Observable.create(subscriber -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (sharedPreferences.contains(key)) {
                editor.remove(key);
            }

            editor.putBoolean(key, value);
            editor.commit();
            subscriber.onNext(value);
            subscriber.onComplete();
        });
    }


    String getStringSynchronously(final String key) {
        String value = sharedPreferences.getString(key, SharedPreferencesModule.KEY_NOT_FOUND);
        return value;
    }

    String getStringSynchronously(final String key, final String def) {
        String value = sharedPreferences.getString(key, def);
        return value;
    }

    Boolean getBooleanSynchronously(final String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    Boolean getBooleanSynchronously(final String key, final boolean defValue) {

        return sharedPreferences.getBoolean(key, defValue);

    }

    Long getLongSynchronously(final String key) {
        // Defaults to 0, so an absent key and a stored 0 look the same.
        return sharedPreferences.getLong(key, 0l);
    }

    Long getLongSynchronously(final String key, final long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    Set<String> getSetSynchronously(final String key) {
        // Copies the set because the instance returned by getStringSet must not be modified; an
        // absent key yields a fresh empty set.
        return new HashSet<>(sharedPreferences.getStringSet(key, new HashSet<>()));
    }

    String putStringSynchronously(final String key,
                              final String value) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
        }
        editor.putString(key, value);
        // apply updates the in-memory map at once and writes to disk in the background, so this
        // returns without waiting for the file.
        editor.apply();

        return value;
    }

    Boolean putBooleanSynchronously(final String key,
                                final boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
        }

        editor.putBoolean(key, value);
        editor.commit();

        return value;
    }


    Long putLongSynchronously(final String key,
                              final Long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
        }

        // Unboxes value, so a null Long throws NullPointerException here.
        editor.putLong(key, value);
        editor.commit();

        return value;
    }

    Set<String> putSetSynchronously(final String key,
                              final Set<String> value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
        }

        editor.putStringSet(key, value);
        editor.commit();

        return value;
    }

    Observable<String> remove(final String key) {
        return Observable.create(subscriber -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Commits only when the key exists, so removing an absent key writes nothing; either
            // way the key is emitted.
            if (sharedPreferences.contains(key)) {
                editor.remove(key);
                editor.commit();
            }

            subscriber.onNext(key);
            subscriber.onComplete();
        });
    }

    void removeSynchronously(final String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
            editor.commit();
        }

    }

    Observable<Void> clear() {
        return Observable.create(subscriber -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Removes every key; the Observable carries no item, since RxJava 2 rejects null
            // values, and only signals completion.
            editor.clear();
            editor.commit();
            subscriber.onComplete();
        });
    }

    public int getIntSynchronously(String key, int defaultValue) {

        return sharedPreferences.getInt(key, defaultValue);
    }

    public int getIntSynchronously(String key) {

        return sharedPreferences.getInt(key, 0);
    }

    public int putIntSynchronously(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
        }

        editor.putInt(key, value);
        // Uses apply like putStringSynchronously, so a read made right after sees the value while
        // the disk write may still be pending.
        editor.apply();

        return value;
    }

    public android.content.SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
