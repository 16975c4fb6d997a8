/*
 * Builds a non-cancelable AlertDialog for one of two fixed prompts, chosen by the task code passed
 * to the constructor: a request to turn on GPS, or an exit confirmation warning that the drawing
 * will be lost. The caller's listener is attached only to the positive button.
 */
package com.example.drawingmap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class CustomDialog extends DialogFragment {
    public static final int GPS_ENABLE = 1;
    public static final int CONFIRM_EXIT = 2; //ВЫНЕСТИ В ДРУГОЙ ФАЙЛ

    private int task;
    private Context context;
    private AlertDialog.Builder builder;
    private DialogInterface.OnClickListener clickListener;
    /**
     * task should be GPS_ENABLE or CONFIRM_EXIT. Any other value gives a dialog that shows only
     * the icon.
     */
    public CustomDialog(Context context, int task, DialogInterface.OnClickListener clickListener){
        this.context = context;
        this.task = task;
        this.clickListener = clickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_logo);
        switch (task) {
            case GPS_ENABLE: {
                gpsEnable();
                break;
            }
            case CONFIRM_EXIT: {
                confirmExit();
            }
        }
        return builder.create();
    }

    private void confirmExit(){

        // Because the dialog is not cancelable, it closes only through a button. The negative
        // button has a null listener, so it just dismisses the dialog.
        builder.setCancelable(false);
        builder.setTitle(R.string.exit_confirmation);
        builder.setMessage(R.string.lost_drawing_warning)
                .setNegativeButton(getText(R.string.canceling), null)
                .setPositiveButton(getString(R.string.confirmation), clickListener);
    }

    private void gpsEnable(){
        builder.setCancelable(false);
        builder.setTitle(R.string.gps_turning_on_request);
        // This prompt has a single positive button, so with cancel disabled the only way out is to
        // confirm.
        builder.setMessage(R.string.requires_gps_description).setPositiveButton(getString(R.string.confirmation), clickListener);
    }
}
