/*
 * Builds a yes/no AlertDialog whose Yes button calls onActivityResult on the target fragment
 * directly, with no intent. The caller must set a target fragment and request code with
 * setTargetFragment before showing it. The request code comes back unchanged, which lets the
 * target tell this answer apart from other results.
 */
package ru.ixralor.centro.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ru.ixralor.centro.R;

/**
 * Asks whether to sign in to VK. "Yes" is reported to the target fragment as
 * onActivityResult(targetRequestCode, RESULT_OK, null); "No" only closes the dialog
 * (an AlertDialog button closes it by itself).
 */
public class VKAuthConfirmDialogFragment extends DialogFragment {

    /**
     * The empty public constructor lets the framework recreate the fragment after a configuration
     * change.
     */
    public VKAuthConfirmDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_vk_auth_confirm_message)
                .setPositiveButton(R.string.dialog_vk_auth_confirm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton(R.string.dialog_vk_auth_confirm_no, null)
                .create();
    }
}
