/*
 * Decides how a user gets in and reports it through one AuthCallBack method per checkAuth call. On
 * a worker thread it first probes the network. Online with a signed-in Firebase user, it reads
 * that user's Firestore profile and requires a username. Offline, it accepts a username cached in
 * SharedPreferences instead.
 */
package com.example.drawingmap;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuthCheck {
    /**
     * Error codes passed to onFailAuth: CONNECTION_ERROR when offline with no cached username,
     * NOT_REGISTERED_ERROR when the profile read fails or has no username, HAVENT_USER_ERROR when
     * online with no signed-in user.
     */
    public static final int CONNECTION_ERROR = 0;
    public static final int NOT_REGISTERED_ERROR = 1;
    public static final int HAVENT_USER_ERROR = 2;

    /**
     * onSuccessAuth is called from the Task listener, which the Tasks API runs on the main thread.
     * onLocalAuth and onFailAuth can also be called straight from the worker thread, so
     * implementations must not rely on one thread.
     */
    public interface AuthCallBack {
        void onSuccessAuth(DocumentSnapshot documentSnapshot);
        void onLocalAuth();
        void onFailAuth(int errorCode);
    }

    private FirebaseFirestore firestoreDb = FirebaseFirestore.getInstance();
    private SharedPreferences mPreferences;
    private AuthCallBack mCallback;
    /**
     * One worker thread, so checks queued by repeated checkAuth calls run one at a time in call
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AuthCheck(AuthCallBack callback, SharedPreferences preferences){
        this.firestoreDb.setFirestoreSettings(new FirebaseFirestoreSettings.Builder().setTimestampsInSnapshotsEnabled(true).build());
        this.mPreferences = preferences;
        mCallback = callback;
    }

    public void checkAuth(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                FirebaseUser currentUser = mAuth.getCurrentUser();
                // Probed once, so both checks below see the same answer.
                boolean online = internetExists();

                // Offline leads to the cached-name check whether or not a user is signed in.
                // Online with no user fails at once. currentUser is non-null inside the online
                // branch because of this condition.
                if (!online || currentUser != null){
                    if(online){
                        firestoreDb.collection("users").document(currentUser.getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                // A profile that exists but has no username string is treated the
                                // same as a failed read.
                                if (task.isSuccessful() && task.getResult().getString("username") != null) {
                                    mCallback.onSuccessAuth(task.getResult());
                                } else{
                                    mCallback.onFailAuth(NOT_REGISTERED_ERROR);
                                }
                            }
                        });
                    } else {
                        // A missing key reads as the empty default, so only a stored non-empty
                        // username allows offline entry.
                        if (!mPreferences.getString("username", "").equals("")) {
                            mCallback.onLocalAuth();
                        } else{
                            mCallback.onFailAuth(CONNECTION_ERROR);
                        }
                    }
                } else {
                    mCallback.onFailAuth(HAVENT_USER_ERROR);
                }
            }
        });
    }

    private boolean internetExists() {
        try {

            // The address is a setting (drawingmap.check.url); the default is the one the app checks.
            URL url = new URL(System.getProperty("drawingmap.check.url", "https://www.google.com/"));
            URLConnection urlConnection = url.openConnection();
            // The 500 ms connect timeout limits how long the worker blocks. Success only means a
            // connection opened; no response is read.
            urlConnection.setConnectTimeout(500);
            urlConnection.connect();
            return true;

        } catch (Exception e) {

            // Any exception, including a timeout or a malformed URL from the property, counts as
            // offline.
            return false;
        }
    }
}
