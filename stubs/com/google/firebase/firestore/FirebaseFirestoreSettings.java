/*
 * Builds a settings object that only stores the timestamps flag, which defaults to true.
 */
package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's settings: holds the timestamps flag the app sets.
 */
public class FirebaseFirestoreSettings {
    private final boolean timestampsInSnapshotsEnabled;

    private FirebaseFirestoreSettings(boolean timestampsInSnapshotsEnabled){
        this.timestampsInSnapshotsEnabled = timestampsInSnapshotsEnabled;
    }

    public static class Builder {
        private boolean timestampsInSnapshotsEnabled = true;

        public Builder setTimestampsInSnapshotsEnabled(boolean enabled){
            timestampsInSnapshotsEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build(){
            return new FirebaseFirestoreSettings(timestampsInSnapshotsEnabled);
        }
    }
}
