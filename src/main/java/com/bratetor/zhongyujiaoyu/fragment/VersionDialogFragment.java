/*
 * Shows the optional-update dialog and sends the user's choice to the target fragment as an
 * Intent. newInstance stores the title, message and option flag as arguments, and onCreateDialog
 * reads them back. Both buttons call answer, which puts the choice and the checkbox state into
 * extras. VersionDialogMustFragment reuses the same argument keys, withArguments and answer.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.bratetor.zhongyujiaoyu.R;

/**
 * 可选更新的对话框。"立即更新"和"以后再说"都以RESULT_OK回答目标fragment的onActivityResult：
 * "VersionDialog.RESULT"为android.R.string.ok或android.R.string.cancel，
 * "VersionDialog.IGNORE"为"忽略此版本"是否勾选。
 */
public class VersionDialogFragment extends DialogFragment {
    /**
     * The subclass reads these same keys, and for it ARG_OPTION switches the exit button instead
     * of the checkbox.
     */
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_MESSAGE = "message";
    protected static final String ARG_OPTION = "option";

    /**
     * showIgnore为true时对话框里有"忽略此版本"的勾选框。
     */
    public static VersionDialogFragment newInstance(String title, String message, boolean showIgnore) {
        return withArguments(new VersionDialogFragment(), title, message, showIgnore);
    }

    /**
     * Being generic lets a subclass's newInstance reuse this and still get back its own type
     * without a cast.
     */
    protected static <F extends DialogFragment> F withArguments(F fragment, String title, String message, boolean option) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_OPTION, option);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The checkbox is created even when it is not shown, so both listeners can read it; when
        // hidden it stays unchecked and IGNORE is false.
        final CheckBox ignoreBox = new CheckBox(getActivity());
        ignoreBox.setText(R.string.version_ignore);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.version_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(android.R.string.ok, ignoreBox.isChecked());
                    }
                })
                .setNegativeButton(R.string.version_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(android.R.string.cancel, ignoreBox.isChecked());
                    }
                });
        // With ARG_OPTION false, the dialog has no custom view and shows only the title, message
        // and two buttons.
        if (getArguments().getBoolean(ARG_OPTION)) {
            // Converts 20dp to pixels for the screen's density; for example, on a density of 3.0
            // this gives 60px on the left and right.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    getResources().getDisplayMetrics());
            FrameLayout frame = new FrameLayout(getActivity());
            frame.setPadding(padding, 0, padding, 0);
            frame.addView(ignoreBox);
            builder.setView(frame);
        }
        return builder.create();
    }

    /**
     * resultCode is RESULT_OK for every button, so the receiver has to read "VersionDialog.RESULT"
     * to learn which button was pressed.
     */
    protected void answer(int result, boolean ignore) {
        Intent data = new Intent();
        data.putExtra("VersionDialog.RESULT", result);
        data.putExtra("VersionDialog.IGNORE", ignore);
        // With no target fragment the answer is dropped, but the button still closes the dialog.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}
