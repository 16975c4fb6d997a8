package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's extra sign-in facts: whether the sign-in created the account.
 */
public class AdditionalUserInfo {
    private final boolean newUser;

    AdditionalUserInfo(boolean newUser){
        this.newUser = newUser;
    }

    public boolean isNewUser(){
        return newUser;
    }
}
