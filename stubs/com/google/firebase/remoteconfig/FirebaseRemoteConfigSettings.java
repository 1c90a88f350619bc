// Stand-in for Firebase Remote Config (not served here): the settings FirebaseRepository passes.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    final long fetchTimeoutInSeconds;

    private FirebaseRemoteConfigSettings(long fetchTimeoutInSeconds) {
        this.fetchTimeoutInSeconds = fetchTimeoutInSeconds;
    }

    public static class Builder {
        private long fetchTimeoutInSeconds = 60;

        /** The app fetches only through fetch(seconds), which brings its own interval. */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            // The argument is dropped, unlike Firebase, which keeps it as the minimum fetch
            // interval.
            return this;
        }

        public Builder setFetchTimeoutInSeconds(long seconds) {
            fetchTimeoutInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(fetchTimeoutInSeconds);
        }
    }
}
