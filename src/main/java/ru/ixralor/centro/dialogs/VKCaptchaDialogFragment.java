/*
 * Rebuilds its dialog from the captcha error kept in the arguments Bundle, so the image and sid
 * survive recreation while the callback does not. onCreateDialog inflates the layout and starts an
 * AQuery load of the captcha image into the ImageView. It wires OK to read the EditText at click
 * time. Cancel closes the dialog without calling anything.
 */
package ru.ixralor.centro.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.AQuery;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.VKCaptchaNeededError;

/**
 * Shows the captcha image VK asked for and a field for its text. OK hands the captcha sid and the
 * typed text to the callback, which resends the comment.
 */
public class VKCaptchaDialogFragment extends DialogFragment {

    /**
     * Key for the captcha error in the arguments Bundle.
     */
    private static final String EXTRA_CAPTCHA_ERROR = "EXTRA_CAPTCHA_ERROR";

    private VKCaptchaDialogFragmentCallback callback;

    public interface VKCaptchaDialogFragmentCallback {

        /**
         * Gets the captcha sid from the VK error and the text the user typed.
         */
        public void captchaDialogFragmentCallback(String captchaSID, String captchaValue);
    }

    public static VKCaptchaDialogFragment newInstance(VKCaptchaNeededError error) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_CAPTCHA_ERROR, error);
        VKCaptchaDialogFragment fragment = new VKCaptchaDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The callback is a plain field, so the caller sets it again after recreation.
     */
    public void setCallback(VKCaptchaDialogFragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final VKCaptchaNeededError error = (VKCaptchaNeededError) getArguments().getSerializable(EXTRA_CAPTCHA_ERROR);

        // A null root is fine here because AlertDialog attaches the view itself through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_vk_captcha, null);
        ImageView captchaImage = (ImageView) view.findViewById(R.id.dialog_vk_captcha_image);
        final EditText captchaText = (EditText) view.findViewById(R.id.dialog_vk_captcha_text);
        // The load runs asynchronously, so the dialog can show before the image arrives.
        new AQuery(getActivity()).id(captchaImage).image(error.getCaptchaImg());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_vk_captcha_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_vk_captcha_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no callback set, OK just closes the dialog and the typed text is
                        // dropped; empty text is passed on as it is.
                        if (callback != null) {
                            callback.captchaDialogFragmentCallback(error.getCaptchaSID(), captchaText.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_vk_captcha_cancel, null)
                .create();
    }
}
