/*
 * Lets the user edit weight and height in a bottom sheet. The fields start with the values passed
 * to the constructor, and the save button parses both, checks their ranges and hands valid numbers
 * to OnChangesComplete.saveChanges. Text that is not a whole number becomes -1 and so fails the
 * range check, which shows a warning toast instead. The host can drive the progress bar through
 * setProgressBarVisibility.
 */
package com.example.drawingmap.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.drawingmap.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

@SuppressLint("ValidFragment")
public class SettingsFragment extends BottomSheetDialogFragment {

    private OnChangesComplete mListener;

    private ProgressBar progressBar;

    private EditText weightEdit;
    private EditText heightEdit;

    /**
     * Hold the values first shown in the fields; the user's edits are read from the fields, not
     * from these.
     */
    int weight = 0;
    int height = 0;

    public interface OnChangesComplete{
        void saveChanges(int weight, int height);
    }

    /**
     * Takes height before weight, while saveChanges delivers weight before height, so callers must
     * keep the two orders apart.
     */
    public SettingsFragment(OnChangesComplete mListener, int height, int weight) {
        this.mListener = mListener;
        this.height = height;
        this.weight = weight;
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton saveButton = view.findViewById(R.id.save_settings_btn);
        progressBar = view.findViewById(R.id.progress_bar);
        weightEdit = view.findViewById(R.id.settings_edit_weight);
        heightEdit = view.findViewById(R.id.settings_edit_height);

        //SET VALUES
        weightEdit.setText(String.valueOf(weight));
        heightEdit.setText(String.valueOf(height));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int newWeight = containsNumb(weightEdit);
                int newHeight = containsNumb(heightEdit);
                // Accepts height from 1 to 269 and weight from 1 to 209; for example weight 80 and
                // height 180 are saved, while height 270 or an unparsable field (-1) shows the
                // warning.
                if(newHeight > 0 && newHeight < 270 && newWeight > 0 && newWeight < 210)
                    mListener.saveChanges(newWeight, newHeight);
                else
                    Toast.makeText(getContext(), R.string.weight_height_warning, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Sets progress bar visible or invisible
    public void setProgressBarVisibility(boolean visible){
        // Only usable after onViewCreated has looked up the progress bar.
        if(visible){
            progressBar.setVisibility(View.VISIBLE);
        }
        else{
            progressBar.setVisibility(View.GONE);
        }
    }

    //Checks if edit_text contains int and returns it, otherwise -1
    private int containsNumb(EditText edit){
        int number = -1;
        try{
            // parseInt throws for empty text, decimals such as "70.5", or values beyond int range;
            // the exception is swallowed and -1 is returned.
            number = Integer.parseInt(edit.getText().toString());
        }
        catch (Exception e){

        }
        return number;
    }
}
