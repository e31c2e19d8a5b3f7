// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics). The real
// client needs the maker's Firebase project; this one sends nothing and keeps what it is given in
// memory, readable back through its getters.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private final List<Throwable> recordedExceptions = new ArrayList<>();

    private String userId;

    private FirebaseCrashlytics() {
    }

    /**
     * One instance per process.
     */
    public static synchronized FirebaseCrashlytics getInstance() {
        // Here the instance is created on first use with no setup, whereas the real getInstance
        // needs the default FirebaseApp to be initialized and throws IllegalStateException
        // otherwise.
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * Keeps a non-fatal exception, in the order reported. null is ignored.
     */
    public void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        synchronized (recordedExceptions) {
            recordedExceptions.add(throwable);
        }
    }

    /**
     * The user the following reports belong to.
     */
    public void setUserId(String identifier) {
        this.userId = identifier;
    }

    public List<Throwable> getRecordedExceptions() {
        synchronized (recordedExceptions) {
            return Collections.unmodifiableList(new ArrayList<>(recordedExceptions));
        }
    }

    public String getUserId() {
        return userId;
    }
}
