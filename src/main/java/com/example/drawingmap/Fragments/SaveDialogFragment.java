/*
 * Collects a drawing name and description in a bottom sheet and passes the user's choice to an
 * OnAnswerListener. Saving to the gallery or the database needs only a non-empty name, while
 * sharing also needs a description of at most 180 characters and turns on the progress bar before
 * calling the listener. Failed checks show a short toast and call nothing. The listener's destroy
 * is called from onDestroy, so the host learns when the sheet goes away.
 */
package com.example.drawingmap.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.drawingmap.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that asks for a drawing name and description. The listener and default name come in
 * through the constructor, not through arguments, so the lint check is suppressed; a restored
 * sheet answers its host activity.
 */
@SuppressLint("ValidFragment")
public class SaveDialogFragment extends BottomSheetDialogFragment {
    /**
     * Receives all button actions and the destroy notice; set by the constructor or, when that
     * left it null, taken from the host in onAttach.
     */
    private OnAnswerListener mListener;
    private String defaultName;

    private EditText drawingNameEdit;
    private EditText drawingDescriptionEdit;

    private ProgressBar progressBar;

    public SaveDialogFragment(OnAnswerListener listener, String imageName){
        mListener = listener;
        defaultName = imageName;
    }

    /**
     * Used when the fragment manager restores the sheet, e.g. after a rotation; the name field
     * keeps its restored text.
     */
    public SaveDialogFragment(){
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only taken from the context when no listener was passed in; a host that does not
        // implement OnAnswerListener makes this cast throw ClassCastException.
        if(mListener == null) mListener = (OnAnswerListener) context;
    }

    public interface OnAnswerListener{
        void saveToGallery(String name);
        void saveToDb(String name);
        void share(String name, String description);
        void destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called each time this fragment is destroyed, so the listener must be set by then.
        mListener.destroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.save_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton saveToGallery = view.findViewById(R.id.save_to_gallery_btn);
        ImageButton saveToDb = view.findViewById(R.id.save_to_db_btn);
        progressBar = view.findViewById(R.id.save_dialog_progress_bar);
        ImageButton shareBtn = view.findViewById(R.id.share_btn);
        drawingNameEdit = view.findViewById(R.id.edit_drawing_name);
        drawingDescriptionEdit = view.findViewById(R.id.edit_drawing_description);

        drawingNameEdit.setText(defaultName);

        // If the dialog or its window is unavailable the exception is printed and the sheet still
        // works, only without the keyboard forced open.
        try {
            drawingNameEdit.requestFocus();
            // Asks the window to show the soft keyboard for the focused name field.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        saveToGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery and database saves use only the name; any description text is ignored.
                if (isNotEmpty()){
                    mListener.saveToGallery(getName());
                }else{
                    Toast.makeText(getContext(), getString(R.string.name_field_empty_warning), Toast.LENGTH_SHORT).show();
                }
            }
        });

        saveToDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNotEmpty()){
                    mListener.saveToDb(getName());
                }else{
                    Toast.makeText(getContext(), getString(R.string.name_field_empty_warning), Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNotEmpty()){
                    // Fewer than 181 characters passes: a description of 180 characters is shared,
                    // one of 181 shows the length warning.
                    if(getDescription().length() < 181){
                        // The bar stays visible until setProgressBarVisibility(false) is called;
                        // nothing in this sheet turns it off.
                        setProgressBarVisibility(true);
                        mListener.share(getName(), getDescription());
                        Log.i("PRESSED", "SHARE");
                    }else{
                        Toast.makeText(getContext(), getString(R.string.description_length_warning), Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(getContext(), getString(R.string.name_field_empty_warning), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //Sets progress bar visible or invisible
    public void setProgressBarVisibility(boolean visible){
        if(visible){
            progressBar.setVisibility(View.VISIBLE);
        }
        else{
            progressBar.setVisibility(View.GONE);
        }
    }

    private boolean isNotEmpty(){
        // Appending to "" turns the Editable into a String; the text is not trimmed, so a name of
        // only spaces counts as filled.
        return !(drawingNameEdit.getText() + "").equals("");
    }
    private String getName(){
        return drawingNameEdit.getText() + "";
    }
    private String getDescription(){
        return drawingDescriptionEdit.getText()+ "";
    }
}
