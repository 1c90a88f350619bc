// Stand-in for Firebase Remote Config (not served here): fetches the key/value pairs from the news
// backend stand-in at ${newsbackend.url}/remoteconfig (system property newsbackend.url).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final OkHttpClient httpClient = new OkHttpClient();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched;
    private long fetchedAtMillis;
    /**
     * Fetched and active values live only in memory, so each new process starts from the defaults;
     * the SDK keeps them on disk across restarts.
     */
    private Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Like the SDK, each default is kept as its string form. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * Asks the backend off the main thread unless the last fetch is younger than the interval.
     * Fails when newsbackend.url is unset, the backend can't be reached or answers with an error.
     */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        if (fetched != null && System.currentTimeMillis() - fetchedAtMillis < TimeUnit.SECONDS.toMillis(minimumFetchIntervalInSeconds)) {
            return Tasks.forResult(null);
        }
        String backendUrl = System.getProperty("newsbackend.url");
        if (backendUrl == null || backendUrl.isEmpty()) {
            return Tasks.forException(new FirebaseException("newsbackend.url is not set"));
        }
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        OkHttpClient client = httpClient.newBuilder().callTimeout(settings.fetchTimeoutInSeconds, TimeUnit.SECONDS).build();
        client.newCall(new Request.Builder().url(backendUrl + "/remoteconfig").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures arrive as a plain FirebaseException, while the SDK raises
                // FirebaseRemoteConfigException subclasses, so checks for those never match in
                // this stub.
                result.setException(new FirebaseException("Remote Config fetch failed: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        throw new IOException("HTTP " + answer.code());
                    }
                    JSONObject json = new JSONObject(answer.body().string());
                    Map<String, String> values = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, String.valueOf(json.get(key)));
                    }
                    synchronized (FirebaseRemoteConfig.this) {
                        fetched = values;
                        fetchedAtMillis = System.currentTimeMillis();
                    }
                    result.setResult(null);
                } catch (Exception e) {
                    result.setException(new FirebaseException("Remote Config fetch failed: " + e.getMessage()));
                }
            }
        });
        return result.getTask();
    }

    /** The task's result tells whether fetched values replaced the active ones. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null || fetched.equals(active)) {
            return Tasks.forResult(false);
        }
        active = new HashMap<>(fetched);
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
