/*
 * Second sign-up step: gathers an email, a password and its repeat and passes all three unchanged
 * to SignBtnCallback.signIn when the sign-in button is pressed. A separate image button asks the
 * callback to sign in with Google instead, without reading any of the fields. The fragment itself
 * checks nothing and keeps no state beyond the callback from its constructor.
 */
package com.example.drawingmap.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.drawingmap.R;

@SuppressLint("ValidFragment")
public class SignFragment_2 extends Fragment{

    /**
     * Only assigned in the constructor, so both button handlers depend on the fragment having been
     * built with a callback.
     */
    private SignBtnCallback mCallback;

    public SignFragment_2(SignBtnCallback callback){
        mCallback = callback;
    }

    public interface SignBtnCallback {
        void signIn(String email, String password, String passwordRepeat);

        void signInWithGoogle();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        EditText userEmailEdit = v.findViewById(R.id.email_edit);
        EditText userPasswordEdit = v.findViewById(R.id.password_edit);
        EditText userPasswordEditRepeat = v.findViewById(R.id.password_repeat_edit);
        Button signIn = v.findViewById(R.id.sign_in_btn);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both password fields go through as typed; this fragment does not compare them or
                // test for empty text.
                mCallback.signIn(userEmailEdit.getText().toString(),
                        userPasswordEdit.getText().toString(), userPasswordEditRepeat.getText().toString());
            }
        });

        ImageButton googleSignIn = v.findViewById(R.id.google_sign_in_btn_2);
        googleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered email and passwords are not passed along here.
                mCallback.signInWithGoogle();
            }
        });
    }
}
