/*
 * Keeps every account in one static map whose lock guards all reads and writes; each sign-in path
 * checks its input and then goes through signIn, which sets the current user and returns an
 * already completed task, where the real service answers asynchronously over the network.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Auth: e-mail/password and Google sign-in against accounts kept in memory
 * for the whole process. Tasks come back already completed.
 */
public class FirebaseAuth {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final FirebaseAuth instance = new FirebaseAuth();

    // Accounts by e-mail, and the signed-in one (null when nobody is signed in).
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private static FirebaseUser currentUser;

    private FirebaseAuth(){
    }

    public static FirebaseAuth getInstance(){
        return instance;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password){
        synchronized (accounts) {
            if(!EMAIL.matcher(email).matches())
                return Tasks.forException(new FirebaseException("The email address is badly formatted."));
            if(password.length() < 6)
                return Tasks.forException(new FirebaseException("The password must be at least 6 characters."));
            if(accounts.containsKey(email))
                return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
            FirebaseUser user = new FirebaseUser(email, password);
            accounts.put(email, user);
            return signIn(user, true);
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password){
        synchronized (accounts) {
            FirebaseUser user = accounts.get(email);
            if(user == null)
                return Tasks.forException(new FirebaseException("There is no user record corresponding to this email."));
            if(user.password == null || !user.password.equals(password))
                return Tasks.forException(new FirebaseException("The password is invalid."));
            return signIn(user, false);
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential){
        synchronized (accounts) {
            if(credential.idToken == null)
                return Tasks.forException(new FirebaseException("The credential has no ID token."));
            // The Google account's e-mail is the token itself when it holds an '@', else the
            // token as a Gmail name, so one token always gives the same account.
            String email = credential.idToken.contains("@") ? credential.idToken : credential.idToken + "@gmail.com";
            FirebaseUser user = accounts.get(email);
            boolean newUser = user == null;
            if(newUser){
                user = new FirebaseUser(email, null);
                accounts.put(email, user);
            }
            return signIn(user, newUser);
        }
    }

    public FirebaseUser getCurrentUser(){
        synchronized (accounts) {
            return currentUser;
        }
    }

    public void signOut(){
        synchronized (accounts) {
            currentUser = null;
        }
    }

    private static Task<AuthResult> signIn(FirebaseUser user, boolean newUser){
        currentUser = user;
        return Tasks.forResult(new AuthResult(user, newUser));
    }

    // Called by FirebaseUser.delete().
    static void remove(FirebaseUser user){
        synchronized (accounts) {
            accounts.remove(user.getEmail(), user);
            if(currentUser == user)
                currentUser = null;
        }
    }
}
