/*
 * First sign-up step: collects a username, weight and height and passes them, unparsed and
 * unchecked, to NextBtnCallback.checkData when the next button is pressed.
 */
package com.example.drawingmap.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.drawingmap.R;

@SuppressLint("ValidFragment")
public class SignFragment_1 extends Fragment{
    /**
     * Only set through the constructor; a fragment built any other way has no callback to call.
     */
    private NextBtnCallback mCallback;

    public SignFragment_1(NextBtnCallback callback){
        mCallback = callback;
    }

    public interface NextBtnCallback{
        void checkData(String username, String weight, String height);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in_1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        EditText userNameEdit = v.findViewById(R.id.username_edit);
        EditText userWeight = v.findViewById(R.id.weight_edit);
        EditText userHeight = v.findViewById(R.id.height_edit);
        Button signIn = v.findViewById(R.id.sign_next_btn);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the raw text of all three fields, including empty strings; parsing and
                // validation are left to checkData.
                mCallback.checkData(userNameEdit.getText().toString(),
                        userWeight.getText().toString(), userHeight.getText().toString());
            }
        });
    }
}
