package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Auth's user: one in-memory account of FirebaseAuth.
 */
public class FirebaseUser {
    private final String email;
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    // null for an account made by Google sign-in.
    final String password;

    FirebaseUser(String email, String password){
        this.email = email;
        this.password = password;
    }

    public String getEmail(){
        return email;
    }

    public String getUid(){
        return uid;
    }

    /** Removes the account and signs it out if it is signed in. */
    public Task<Void> delete(){
        FirebaseAuth.remove(this);
        return Tasks.forResult(null);
    }
}
