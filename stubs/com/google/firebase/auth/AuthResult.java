package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's sign-in result: the account that was signed in, and whether the
 * sign-in created it.
 */
public class AuthResult {
    private final FirebaseUser user;
    private final AdditionalUserInfo info;

    AuthResult(FirebaseUser user, boolean newUser){
        this.user = user;
        this.info = new AdditionalUserInfo(newUser);
    }

    public FirebaseUser getUser(){
        return user;
    }

    public AdditionalUserInfo getAdditionalUserInfo(){
        return info;
    }
}
