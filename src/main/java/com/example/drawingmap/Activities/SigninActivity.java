/*
 * Runs sign-up in two fragment steps. The first step gives a name, weight and height to checkData,
 * which validates them into fields and then swaps in the second step. The second step either
 * creates an email/password account or starts a Google sign-in. Both routes end in authListener,
 * which records whether the account is new and calls saveUserData to write the profile into the
 * Firestore "users" document keyed by the user id. The second step only appears after validation,
 * so the fields saveUserData reads are already set; a successful write finishes the activity.
 */
package com.example.drawingmap.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.drawingmap.Fragments.SignFragment_1;
import com.example.drawingmap.Fragments.SignFragment_2;
import com.example.drawingmap.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class SigninActivity extends AppCompatActivity
    implements SignFragment_1.NextBtnCallback, SignFragment_2.SignBtnCallback
{
    /**
     * One container holds both steps: onCreate adds the first fragment and nextFragment replaces
     * it with the second.
     */
    private static final int CONTAINER_ID = R.id.sign_fragment_container;
    /**
     * onActivityResult checks this code to pick out the result of the Google sign-in screen.
     */
    private static final int GOOGLE_AUTH_REQUEST_CODE = 4002;
    GoogleSignInClient googleClient;
    /**
     * Set only by checkUserName and checkWeightAndHeight, and read by saveUserData when the
     * profile is written.
     */
    private String userName;
    private int weight;
    private int height;
    // Whether the last sign-in created the account, so a failed profile write may remove it.
    private boolean isNewUser;

    private TextView warnView;
    private ProgressBar progressBar;

    private FirebaseAuth mAuth;
    private FirebaseFirestore firestoreDb;
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment gets this activity as its NextBtnCallback, so its button leads to
        // checkData.
        transaction.add(CONTAINER_ID, new SignFragment_1(this));
        transaction.commit();

        firestoreDb = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();

        warnView = findViewById(R.id.sign_warn_indicator);
        progressBar = findViewById(R.id.sign_progress_bar);

        // Requesting the ID token with this client id is what lets onActivityResult pass
        // account.getIdToken() on to Firebase.
        GoogleSignInOptions gso = new GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getResources().getString(R.string.auth_client_id))
            .requestEmail()
            .build();

        googleClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * The first step is replaced rather than kept, and the transaction is not added to the back
     * stack.
     */
    private void nextFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(CONTAINER_ID, new SignFragment_2(this));
        transaction.commit();
    }

    /**
     * Accepts 1 to 10 characters and checks the length before spaces are removed, so "ann lee" (7
     * characters) is stored as "annlee". A name of only spaces also passes and is stored empty.
     */
    private boolean checkUserName(String name) {
        if(name.length() > 0 && name.length() < 11) {
            userName = name.replace(" ", "");
            return true;
        }
        warnView.setText(R.string.username_warning);
        return false;
    }

    /**
     * Both values must parse as ints and lie from 1 to 299. For example, "70" and "180" are
     * accepted, while "0", "300" or "7a" set the warning. A parse failure is caught and logged.
     * The fields change only when both values pass.
     */
    private boolean checkWeightAndHeight(String w, String h) {
        try {
            int temp_w = Integer.parseInt(w);
            int temp_h = Integer.parseInt(h);

            if((temp_w > 0) && (temp_h > 0) &&
                (temp_w < 300) && (temp_h < 300))
            {
                weight = temp_w;
                height = temp_h;
                return true;
            }
        }
        catch(Exception e) {
            Log.w("USER DATA", e.toString());
        }
        warnView.setText(R.string.weight_height_warning);
        return false;
    }

    private void authWithGoogle(String tokenId) {
        // Only the Google ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(tokenId, null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(authListener);
    }

    /**
     * The Google route shows the progress bar in signInWithGoogle, so both routes reach
     * authListener with it visible.
     */
    private void authInFirebase(String email, String password) {
        progressBar.setVisibility(View.VISIBLE);
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(authListener);
    }

    /**
     * Shared by the email and Google routes; the outcome of either is handled here.
     */
    OnCompleteListener<AuthResult> authListener = new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
            progressBar.setVisibility(View.INVISIBLE);
            if (task.isSuccessful()) {
                FirebaseUser user = mAuth.getCurrentUser();
                // Kept in a field because the failure branch of saveUserData later decides whether
                // to delete the account.
                isNewUser = task.getResult().getAdditionalUserInfo().isNewUser();
                Toast.makeText(SigninActivity.this,
                        user.getEmail(), Toast.LENGTH_SHORT).show();
                saveUserData(user);
            }
            else {
                warnView.setText(R.string.havent_internet_warning);
            }
        }
    };

    /**
     * set() writes the whole document, replacing any earlier fields under the same uid.
     */
    private void saveUserData(FirebaseUser user) {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> data = new HashMap<>();
        data.put("email", user.getEmail());
        data.put("username", userName);
        data.put("height", height);
        data.put("weight", weight);

        firestoreDb.collection("users")
                .document(user.getUid())
                .set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(SigninActivity.this,
                                "Successful authentication!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SigninActivity.this,
                                "Authentication failed!", Toast.LENGTH_SHORT).show();
                        // Roll back the account when its profile could not be stored, only if this
                        // sign-in created it; a returning Google user keeps theirs.
                        (isNewUser ? mAuth.getCurrentUser().delete() : Tasks.<Void>forResult(null))
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                progressBar.setVisibility(View.INVISIBLE);
                                // The warning is set only when the rollback went through; if removal
                                // fails, only the toast remains.
                                if(task.isSuccessful()) {
                                    warnView.setText(R.string.havent_internet_warning);
                                }
                            }
                        });

                    }
                });
    }

    @Override
    public void checkData(String name, String w, String h) {
        // The && stops early, so weight and height are not checked when the name fails, and only
        // one warning is shown.
        if(checkUserName(name) && checkWeightAndHeight(w,h)) {
            nextFragment();
        }
    }

    @Override
    public void signIn(String email, String pass, String confirm) {
        // Empty fields are reported before a password mismatch, so the mismatch warning only
        // appears once all three fields are filled.
        if(!email.isEmpty() && !pass.isEmpty() && !confirm.isEmpty()) {
            if(pass.equals(confirm)) {
                authInFirebase(email,pass);
            }
            else {
                warnView.setText(R.string.passwords_warning);
            }
        }
        else {
            warnView.setText(R.string.empty_login_fields_warning);
        }
    }

    @Override
    public void signInWithGoogle() {
        // The bar stays visible until authListener or the failure branch of onActivityResult hides
        // it.
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = googleClient.getSignInIntent();
        startActivityForResult(intent, GOOGLE_AUTH_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == GOOGLE_AUTH_REQUEST_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d("GOOGLE_AUTH_SIGN_IN", "firebaseAuthWithGoogle:" + account.getId());
                authWithGoogle(account.getIdToken());
            }
            catch (ApiException e) {
                Log.w("GOOGLE_AUTH_SIGN_IN", "Google sign in failed", e);
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(SigninActivity.this,
                        "Sign in failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
