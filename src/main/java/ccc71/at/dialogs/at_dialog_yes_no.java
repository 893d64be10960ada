/*
 * Asks a yes-or-no question in a dialog that is shown as soon as the object is built. The answer
 * is reported with the caller's id, so one listener can tell several questions apart.
 */
package ccc71.at.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message with Yes and No at once. The listener, when there is one, gets the id back
 * with the answer.
 */
public class at_dialog_yes_no implements DialogInterface.OnClickListener {

    public interface OnAnswerListener {
        void onAnswer(int id, boolean yes);
    }

    private final int id;
    private final OnAnswerListener listener;

    public at_dialog_yes_no(Activity activity, int id, int messageRes, OnAnswerListener listener) {
        this.id = id;
        this.listener = listener;
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.yes, this)
                .setNegativeButton(android.R.string.no, this)
                .show();
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only the two buttons reach here, so dismissing the dialog any other way reports nothing.
        // A null listener drops the answer.
        if (listener != null)
            listener.onAnswer(id, which == DialogInterface.BUTTON_POSITIVE);
    }
}
