package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's Google provider: wraps a Google ID token as a credential (the
 * access token is not used).
 */
public class GoogleAuthProvider {
    private GoogleAuthProvider(){
    }

    public static AuthCredential getCredential(String idToken, String accessToken){
        return new AuthCredential(idToken);
    }
}
