/*
 * Wraps one SharedPreferences store in two parallel APIs: methods returning an RxJava Observable,
 * which do their read or write only when subscribed and then emit once and complete, and
 * "Synchronously" methods, which do the same work on the calling thread. Every write opens an
 * editor, removes the key if present, puts the new value, commits, and hands back the value it was
 * given. Missing string keys come back as the literal "shared.preferences.keyNotFound" unless a
 * default is passed. String lists are kept as one joined string.
 */
package de.fenrevia.audioplayer.sharedpreferences;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedPreferencesWrapper {
    /**
     * The only backing store; every method reads or writes it, and getSharedPreferences exposes it
     * to callers.
     */
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesWrapper(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * The contains check runs at each subscription, not when hasKey is called, so a later
     * subscriber sees the current state.
     */
    protected Observable<Boolean> hasKey(final String key) {
        return Observable.create(emitter -> {
            emitter.onNext(sharedPreferences.contains(key));
            emitter.onComplete();
        });
    }

    boolean hasKeySynchronously(final String key) {
        return sharedPreferences.contains(key);
    }

    Observable<String> getStringOrKeyNotFound(final String key) {
        return Observable.create(emitter -> {
            // An absent key emits the sentinel default, so callers must compare against that exact
            // literal to detect "missing".
            emitter.onNext(sharedPreferences.getString(key, "shared.preferences.keyNotFound"));
            emitter.onComplete();
        });
    }

    Observable<String> getString(final String key) {
        return Observable.create(emitter -> {
            String result = sharedPreferences.getString(key, "shared.preferences.keyNotFound");
            // A missing key completes without any onNext. A stored value that equals the sentinel
            // text is treated as missing too.
            if (!result.equals("shared.preferences.keyNotFound")) {
                emitter.onNext(result);
            }
            emitter.onComplete();
        });
    }

    Observable<Boolean> getBoolean(final String key) {
        return Observable.create(emitter -> {
            Boolean value = false;
            try {
                // getBoolean throws ClassCastException when the key holds another type; that is
                // caught and the emitted value stays false, the same as for an absent key.
                value = sharedPreferences.getBoolean(key, false);
            } catch (ClassCastException e) {
            }
            emitter.onNext(value);
            emitter.onComplete();
        });
    }

    Observable<Integer> getInt(final String key, final int defaultValue) {
        return Observable.create(emitter -> {
            emitter.onNext(sharedPreferences.getInt(key, defaultValue));
            emitter.onComplete();
        });
    }

    Observable<Set<String>> getSet(final String key) {
        return Observable.create(emitter -> {
            // An absent key yields a fresh empty ArraySet, so subscribers never receive null for a
            // missing set.
            emitter.onNext(sharedPreferences.getStringSet(key, new ArraySet<>()));
            emitter.onComplete();
        });
    }

    Observable<String> putString(final String key, final String value) {
        return Observable.create(emitter -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (sharedPreferences.contains(key)) {
                editor.remove(key);
            }
            editor.putString(key, value);
            // commit writes on the subscribing thread; its result is not checked, so the requested
            // value is emitted even when commit returns false.
            editor.commit();
            emitter.onNext(value);
            emitter.onComplete();
        });
    }

    Observable<Boolean> putBoolean(final String key, final boolean value) {
        return Observable.create(emitter -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (sharedPreferences.contains(key)) {
                editor.remove(key);
            }
            editor.putBoolean(key, value);
            editor.commit();
            emitter.onNext(value);
            emitter.onComplete();
        });
    }

    Observable<Integer> putInt(final String key, final int value) {
        // Uses fromCallable rather than create: the returned value is the single emission, and any
        // thrown exception reaches the subscriber as onError.
        return Observable.fromCallable(() -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (sharedPreferences.contains(key)) {
                editor.remove(key);
            }
            editor.putInt(key, value);
            editor.commit();
            return value;
        });
    }

    Observable<Set<String>> putSet(final String key, final Set<String> value) {
        return Observable.create(emitter -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (sharedPreferences.contains(key)) {
                editor.remove(key);
            }
            editor.putStringSet(key, value);
            editor.commit();
            emitter.onNext(value);
            emitter.onComplete();
        });
    }

    String getStringSynchronously(final String key) {
        return sharedPreferences.getString(key, "shared.preferences.keyNotFound");
    }

    String getStringSynchronously(final String key, final String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    Boolean getBooleanSynchronously(final String key) {
        // Unlike the Observable getBoolean, a non-boolean value under this key is not caught here,
        // so the ClassCastException reaches the caller.
        return sharedPreferences.getBoolean(key, Boolean.FALSE);
    }

    Boolean getBooleanSynchronously(final String key, final boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    Long getLongSynchronously(final String key) {
        return sharedPreferences.getLong(key, 0L);
    }

    Long getLongSynchronously(final String key, final long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    Set<String> getSetSynchronously(final String key) {
        return sharedPreferences.getStringSet(key, new ArraySet<>());
    }

    /**
     * The Integer default is unboxed for getInt, so passing null throws NullPointerException.
     */
    Integer getIntSynchronously(final String key, final Integer defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    String putStringSynchronously(final String key, final String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
        }
        editor.putString(key, value);
        editor.commit();
        return value;
    }

    Boolean putBooleanSynchronously(final String key, final boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
        }
        editor.putBoolean(key, value);
        editor.commit();
        return value;
    }

    Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }

    /**
     * The Long value is unboxed for putLong, so a null value throws NullPointerException before
     * anything is committed. putIntSynchronously behaves the same way.
     */
    Long putLongSynchronously(final String key, final Long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
        }
        editor.putLong(key, value);
        editor.commit();
        return value;
    }

    Integer putIntSynchronously(final String key, final Integer value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
        }
        editor.putInt(key, value);
        editor.commit();
        return value;
    }

    Set<String> putSetSynchronously(final String key, final Set<String> set) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
        }
        editor.putStringSet(key, set);
        editor.commit();
        return set;
    }

    void removeSynchronously(final String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // When the key is absent nothing is removed and commit is never called.
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
            editor.commit();
        }
    }

    Observable<String> remove(final String key) {
        return Observable.create(emitter -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (sharedPreferences.contains(key)) {
                editor.remove(key);
                editor.commit();
            }
            // The key is emitted whether or not it existed, so subscribers cannot tell a real
            // removal from a no-op.
            emitter.onNext(key);
            emitter.onComplete();
        });
    }

    Observable<Void> clear() {
        return Observable.create(emitter -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
            // The stream is typed Void and completes with no onNext, because RxJava 2 does not
            // allow a null item.
            emitter.onComplete();
        });
    }

    void putListString(String key, List<String> stringList) {
        String[] myStringList = stringList.toArray(new String[stringList.size()]);
        // TextUtils.join puts the separator string between the elements, so ["a","b"] is stored as
        // a, the separator, then b. An element that contains the separator itself will come back
        // as more than one element.
        this.sharedPreferences.edit().putString(key, TextUtils.join("‚‗‚", myStringList)).commit();
    }

    List<String> getListString(String key) {
        // An absent key reads as "", TextUtils.split returns an empty array for it, and the result
        // is an empty list. The ArrayList copy makes the list mutable for the caller.
        return new ArrayList<>(Arrays.asList(TextUtils.split(sharedPreferences.getString(key, ""), "‚‗‚")));
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
