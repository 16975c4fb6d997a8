/*
 * Runs the login screen, which signs users in with email and password or with a Google account
 * through Firebase Auth, then hands the result to AuthCheck. Every path (resume, email sign-in,
 * Google sign-in) ends in authCheck.checkAuth(), and the answer comes back through one of the
 * three AuthCallBack methods. Those callbacks unlock the UI through guiHandler, copy the profile
 * into the "userData" preferences when a document is returned, and open MainActivity. On failure
 * they show a toast through toastHandler. While a check or sign-in is pending, the progress bar is
 * visible and the sign-in buttons are disabled.
 */
package com.example.drawingmap.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.example.drawingmap.AuthCheck;
import com.example.drawingmap.MyPreferences;
import com.example.drawingmap.R;
import com.example.drawingmap.ViewPagerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;

public class LoginActivity extends AppCompatActivity implements AuthCheck.AuthCallBack{

    /**
     * Built in onCreate with an ID token request, so the account it returns can be exchanged for a
     * Firebase credential in authWithGoogle.
     */
    private GoogleSignInClient googleClient;
    private FirebaseAuth mAuth;
    /**
     * Shared by every sign-in path; each successful path calls its checkAuth(), which answers
     * through onSuccessAuth, onLocalAuth or onFailAuth.
     */
    private AuthCheck authCheck;

    private ProgressBar progressBar;
    private Button signBtn;
    private ImageButton googleSignBtn;

    /**
     * Ties the Google sign-in intent started in signInWithGoogle to its result in
     * onActivityResult.
     */
    private static final int GOOGLE_AUTH_REQUEST_CODE = 4001;

    /**
     * Created on the thread that builds the activity, so an auth callback can send an empty
     * message here from any thread, and the unlock runs later on that thread's queue.
     */
    Handler guiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Undoes the lock set in onResume and signIn: hides the progress bar and re-enables
            // both buttons.
            progressBar.setVisibility(View.INVISIBLE);
            googleSignBtn.setEnabled(true);
            signBtn.setEnabled(true);
            return false;
        }
    });

    Handler toastHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // The toast text travels in the message's data bundle under the "text" key, which
            // onFailAuth fills in.
            String text = msg.getData().getString("text");
            Toast.makeText(LoginActivity.this, text,  Toast.LENGTH_SHORT).show();
            return false;
        }
    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //Open the onboarding on first run
        SharedPreferences preferences = getSharedPreferences("localData", MODE_PRIVATE);
        // The value defaults to true when the key is missing, so onboarding opens when the flag
        // has not been stored.
        boolean firstExecute = preferences.getBoolean("firstExecute", true);
        if(firstExecute){
            // Onboarding is opened on top of this screen, and setup continues below, so leaving
            // onboarding returns to a working login screen.
            startActivity(new Intent(LoginActivity.this, ViewPagerActivity.class));
        }
        //Init the google signIn
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.auth_client_id))
                .requestEmail()
                .build();
        googleClient = GoogleSignIn.getClient(this, gso);

        //Get FirebaseAuth
        mAuth = FirebaseAuth.getInstance();

        //Check auth
        authCheck = new AuthCheck(this, getSharedPreferences("userData", MODE_PRIVATE));

        //UI
        EditText emailEdit = findViewById(R.id.email_edit);
        EditText passwordEdit = findViewById(R.id.password_edit);
        progressBar = findViewById(R.id.log_in_progress_bar);
        signBtn = findViewById(R.id.log_in_btn);
        googleSignBtn = findViewById(R.id.google_sign_in_btn);
        TextView registerTxt = findViewById(R.id.register_label);

        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailEdit.getText().toString().replace(" ", "");
                String password = passwordEdit.getText().toString();
                // If either field is empty, only a warning toast is shown and no network call is
                // made.
                if(email.isEmpty() || password.isEmpty()){
                    Toast.makeText(LoginActivity.this, getString(R.string.empty_login_fields_warning), Toast.LENGTH_SHORT).show();
                }
                else{
                    signIn(email, password);
                }
            }
        });

        googleSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInWithGoogle();
            }
        });

        registerTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration opens on top of this screen; when it closes, onResume runs the auth
                // check again.
                Intent intent = new Intent(LoginActivity.this, SigninActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including first start and the return from registration or
        // onboarding. The UI is locked right after the call, and it stays locked until a callback
        // posts to guiHandler, which happens after onResume returns.
        authCheck.checkAuth();
        progressBar.setVisibility(View.VISIBLE);
        signBtn.setEnabled(false);
        googleSignBtn.setEnabled(false);
    }

    /**
     * Locks the UI, then signs in with Firebase. On success, checkAuth() decides where to go next.
     * On failure, this method logs the exception, shows a toast and unlocks both buttons itself,
     * since no callback will come.
     */
    private void signIn(String email, String password){
        progressBar.setVisibility(View.VISIBLE);
        signBtn.setEnabled(false);
        googleSignBtn.setEnabled(false);
        mAuth.signInWithEmailAndPassword(email,password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(task.isSuccessful()){
                            authCheck.checkAuth();
                        }
                        else {
                            Toast.makeText(LoginActivity.this, "FAILED", Toast.LENGTH_SHORT).show();
                            Log.w("AUTH", task.getException());
                            progressBar.setVisibility(View.INVISIBLE);
                            signBtn.setEnabled(true);
                            googleSignBtn.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Locks only the Google button and shows progress; the email button stays usable. The outcome
     * arrives in onActivityResult under GOOGLE_AUTH_REQUEST_CODE.
     */
    private void signInWithGoogle(){
        progressBar.setVisibility(View.VISIBLE);
        googleSignBtn.setEnabled(false);
        Intent intent = googleClient.getSignInIntent();
        startActivityForResult(intent, GOOGLE_AUTH_REQUEST_CODE);
    }

    private void authWithGoogle(String idToken){
        // Only the Google ID token is used; the access token is passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(task.isSuccessful()){
                            // A successful credential sign-in sets the current Firebase user,
                            // whose email is shown before the auth check runs.
                            FirebaseUser user = mAuth.getCurrentUser();
                            Toast.makeText(LoginActivity.this,user.getEmail(), Toast.LENGTH_SHORT).show();
                            authCheck.checkAuth();
                        }
                        else {
                            // Re-enables only the Google button, matching what signInWithGoogle
                            // disabled.
                            progressBar.setVisibility(View.INVISIBLE);
                            googleSignBtn.setEnabled(true);
                            Toast.makeText(LoginActivity.this, "FAILED", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored.
        if(requestCode == GOOGLE_AUTH_REQUEST_CODE){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in fails or is cancelled. The
                // catch below then restores the Google button.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Google Sign In was successful, authenticate with Firebase
                Log.d("GOOGLE_AUTH", "firebaseAuthWithGoogle:" + account.getId());
                authWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w("GOOGLE_AUTH", "Google sign in failed", e);
                progressBar.setVisibility(View.INVISIBLE);
                googleSignBtn.setEnabled(true);
                Toast.makeText(this, "Sign in failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onSuccessAuth(DocumentSnapshot documentSnapshot) {
        // Unlocks the UI through the handler before the screen is replaced.
        guiHandler.sendEmptyMessage(0);

        MyPreferences preferences = new MyPreferences(getSharedPreferences("userData",MODE_PRIVATE));
        // Copies the profile fields from the returned document into the "userData" preferences for
        // later screens.
        preferences.setUsername(documentSnapshot.getString("username"));
        preferences.setEmail(documentSnapshot.getString("email"));
        // Firestore returns whole numbers as Long, so the value is unboxed to long and then
        // narrowed to int. The height and weight fields must be present, because unboxing a
        // missing value throws NullPointerException.
        preferences.setUserHeight((int) (long)documentSnapshot.get("height"));
        preferences.setUserWeight((int) (long)documentSnapshot.get("weight"));

        startActivity(new Intent(LoginActivity.this , MainActivity.class));
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    @Override
    public void onLocalAuth() {
        guiHandler.sendEmptyMessage(0);
        startActivity(new Intent(LoginActivity.this , MainActivity.class));
        finish();
    }

    @Override
    public void onFailAuth(int errorCode) {
        Log.w("AUTH", "FAIL");
        guiHandler.sendEmptyMessage(0);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // Error codes other than these three only unlock the UI and show no toast.
        switch (errorCode){
            case AuthCheck.CONNECTION_ERROR:
                bundle.putString("text", getString(R.string.havent_internet_warning));
                msg.setData(bundle);
                toastHandler.sendMessage(msg);
                break;
            case AuthCheck.NOT_REGISTERED_ERROR:
                bundle.putString("text", getString(R.string.havent_registered_warning));
                msg.setData(bundle);
                toastHandler.sendMessage(msg);
                // For this error only, the Firebase session is also ended.
                mAuth.signOut();
                break;
            case AuthCheck.HAVENT_USER_ERROR:
                bundle.putString("text", getString(R.string.auth_to_continue));
                msg.setData(bundle);
                toastHandler.sendMessage(msg);
                break;
        }
    }
}
