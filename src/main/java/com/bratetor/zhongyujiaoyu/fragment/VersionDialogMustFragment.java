/*
 * Shows the forced-update dialog. It has only "update now" and, when the flag is set, an exit
 * button. It reuses the parent's argument keys and its answer method.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.bratetor.zhongyujiaoyu.R;

/**
 * 强制更新的对话框。"立即更新"以RESULT_OK回答目标fragment的onActivityResult，
 * "VersionDialog.RESULT"为1001；没有"以后再说"，不更新只能退出。
 */
public class VersionDialogMustFragment extends VersionDialogFragment {
    /**
     * Receivers compare "VersionDialog.RESULT" with this value to tell a forced update apart from
     * the base dialog's ok or cancel.
     */
    static final int RESULT_UPDATE = 1001;

    /**
     * showExit为true时有"退出"按钮，它关闭当前Activity。
     */
    public static VersionDialogMustFragment newInstance(String title, String message, boolean showExit) {
        return withArguments(new VersionDialogMustFragment(), title, message, showExit);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.version_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is no checkbox here, so IGNORE is always false for a forced
                        // update.
                        answer(RESULT_UPDATE, false);
                    }
                });
        // ARG_OPTION, which the parent uses for the checkbox, means showExit here.
        if (getArguments().getBoolean(ARG_OPTION)) {
            builder.setNegativeButton(R.string.version_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exit only finishes the activity and sends nothing to the target fragment.
                    getActivity().finish();
                }
            });
        }
        return builder.create();
    }
}
